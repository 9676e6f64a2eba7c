/*
 * Static helpers shared by the ad loaders and list code: placing a loaded ad view into a display
 * group with optional 8 dp dividers, wrapping a native ad in an inflated frame with an ad tag,
 * mapping Google ad error codes to text, filling a Facebook native ad layout, and keeping a list's
 * key lists in step with a newly filtered key list.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.util.DisplayUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class AdsUtils {
    /**
     * Reported by AdsLoadProxy when the daily startup Facebook cap is reached on the last
     * configured entry.
     */
    public static final int ADS_ERROR_FACEBOOK_DISP_EXCEEDING_CODE = -10086;
    public static final String ADS_ERROR_FACEBOOK_DISP_EXCEEDING_MSG = "Facebook ads exceeding the maximum number.";

    /**
     * Replaces the group's contents with an optional top divider, the ad view and an optional
     * bottom divider, then shows the group. With a null group nothing is placed and the view is
     * returned as is.
     */
    public static View addAdViewToDisplay(Context context, ViewGroup displayGroup,
                                          View view, boolean addBottomDivider,
                                          boolean addTopDivider) {

        if (displayGroup != null) {

            // Clearing first keeps repeat loads into the same group from stacking old ads and
            // dividers.
            displayGroup.removeAllViews();

            if (addTopDivider) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                // Dividers span the full width and are 8 dp tall, converted to pixels through
                // DisplayUtil.
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(context, 8)));
                displayGroup.addView(divider);
            }

            // The view is detached by clearing its whole former parent, not just removing the
            // view, since a View that has a parent cannot be added elsewhere.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            displayGroup.addView(view);

            if (addBottomDivider) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(context, 8)));
                displayGroup.addView(divider);
            }

            displayGroup.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Builds a fresh frame from native_facebook_ad_root_layout and puts the dividers and the ad
     * into its native_ad_real_content box; the frame, not the view, is placed into the group and
     * returned. The view must have no parent, since it is not detached here, and the frame is
     * built even when the group is null.
     */
    public static View addAdvertisingLogToDisplay(Context context, ViewGroup displayGroup,
                                                  View view, boolean addBottomDivider,
                                                  boolean addTopDivider) {


        View rootView = View.inflate(context, R.layout.native_facebook_ad_root_layout, null);
        LinearLayout nativeAdRealContent = (LinearLayout) rootView.findViewById(R.id.native_ad_real_content);
        nativeAdRealContent.removeAllViews();

        if (addTopDivider) {
            //topDivider
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 8)));
            nativeAdRealContent.addView(divider);
            //append margintop to adTagTv
            TextView adTagTv = (TextView) rootView.findViewById(R.id.ad_tag_tv);
            ViewGroup.LayoutParams layoutParams = adTagTv.getLayoutParams();
            // The ad tag gets an 8 dp top margin, matching the divider height, only when its
            // layout params support margins.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DisplayUtil.dip2px(context,8);
            }
        }

        nativeAdRealContent.addView(view);

        if (addBottomDivider) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 8)));
            nativeAdRealContent.addView(divider);
        }


        if (displayGroup != null) {

            displayGroup.removeAllViews();
            displayGroup.addView(rootView);
            displayGroup.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Codes 1, 2 and 3 get their names, and 0 or any other code falls back to "internal error";
     * e.g. 3 gives "no fill" and 7 gives "internal error".
     */
    public static final String getGoogleAdErrorMessage(int errorCode) {
        String msg = "internal error";
        switch (errorCode) {
            case 1:
                msg = "invalid request";
                break;

            case 2:
                msg = "network error";
                break;

            case 3:
                msg = "no fill";
                break;

            default:
                break;
        }

        return msg;
    }

    /**
     * Brings dataFilterKeys, and originKeys with it, in line with a newly filtered key list.
     * Growth is treated as an append: the tail past the old size is copied into both lists without
     * checking earlier entries. Shrinking, or an equal size with any position holding a different
     * object, counts as an error: the proxy is refreshed and both lists are replaced by
     * filteredKeys. Any null argument makes it do nothing.
     */
    public static void adsCheckOrderInsert(List originKeys, List dataFilterKeys, List filteredKeys, AdsLoadListProxy adsLoadListProxy) {
        boolean errorExist = false;
        if (originKeys == null || dataFilterKeys == null || filteredKeys == null || adsLoadListProxy == null) {
            return;
        }
        int filteredSize = filteredKeys.size();
        int dataFilterSize = dataFilterKeys.size();
        int position;
        if (filteredSize < dataFilterSize) {
            errorExist = true;
        } else if (filteredSize > dataFilterSize) {    //append the new tail directly
            position = dataFilterKeys.size();   //first index after the old data
            if (position < 0) {
                position = 0;   //预防出现position<0造成崩溃
            }
            // E.g. old [a, b] and new [a, b, c, d]: position is 2, so c and d are appended to both
            // lists.
            for (int i = position; i < filteredKeys.size(); i++) {
                dataFilterKeys.add(filteredKeys.get(i));
                originKeys.add(filteredKeys.get(i));
            }

        } else {
            //数据数量相等情况下,判断一下顺序和原来的是否一致
            if (dataFilterKeys.size() > 0 && dataFilterKeys.size() == filteredKeys.size()) {
                // Two empty lists skip this check and change nothing.
                for (position = 0; position < dataFilterKeys.size() && position < filteredKeys.size(); position++) {
                    // Keys are compared by identity, and the first position that differs triggers
                    // the rebuild.
                    if (dataFilterKeys.get(position) != filteredKeys.get(position)) {
                        errorExist = true;
                        break;
                    }
                }
            }
        }
        if (errorExist) {
            adsLoadListProxy.refresh();
            dataFilterKeys.clear();
            originKeys.clear();
            dataFilterKeys.addAll(filteredKeys);
            originKeys.addAll(filteredKeys);
        }
    }

    /**
     * inflate FB NativeAd
     */
    public static void inflateNativeFacebookAd(NativeAd nativeAd, View adView) {

        // Unregistering first releases views the ad was bound to before, so it can be registered
        // with this layout.
        nativeAd.unregisterView();
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd);
        // Index 0 puts the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);

        // Register the title, CTA button and icon as clickable views.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
