/*
 * Instance helpers around the com.google.android.gms.ads SDK that build an AdRequest, start a load
 * and, on success, fill a caller-supplied ViewGroup. Banner and native loads replace the
 * container's children with the ad view, make the container visible and append a 10dp light gray
 * divider after the ad. Native loading uses an AdLoader that can accept app-install and content
 * formats; the callback for whichever format arrives fills the matching pre-inflated view through
 * populateAppInstallAdView or populateContentAdView. Interstitials are shown from their load
 * callback. The class has no fields, so each call stands alone.
 */
package com.telnovel.palmplay.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.util.DisplayUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hzay.market.R;

import java.util.List;

public class AdMobHelper {

    /**
     * Creates a standard-size banner for adUnitId and places it in containerView when it loads.
     * With a null container the banner still loads but is never attached.
     */
    public void loadBannerAd(final Context context, String adUnitId, final ViewGroup containerView, AdsResouceContainer adsResouceContainer) {
        //创建一个广告视图
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        //创建一个定位请求并把它装载的adview
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (containerView != null) {
                    // Clearing first makes a later load replace the previous banner, and the
                    // divider is added after the ad in child order.
                    containerView.removeAllViews();
                    containerView.addView(adView);
                    containerView.setVisibility(View.VISIBLE);
                    //插入灰度分割线
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    // This divider is 10dp high, while the Facebook helper uses 8dp.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 10.0F));
                    divider.setLayoutParams(layoutParams);
                    containerView.addView(divider);
                }
            }
        });
    }

    /**
     * Builds a new InterstitialAd on every call and shows it as soon as it loads. onAdClosed is
     * empty, so no further ad is requested after dismissal.
     */
    public void loadInterstitialAd(Context context, String adUnitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad from the callback only while interstitialAd.isLoaded() is true.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        });

        // A request goes out only when interstitialAd.isLoading() and interstitialAd.isLoaded()
        // are both false; otherwise this call sends nothing.
        if(!interstitialAd.isLoading()){
            AdRequest adRequest = new AdRequest.Builder().build();
            if(!interstitialAd.isLoaded()){
                interstitialAd.loadAd(adRequest);
            }
        }

    }

    /**
     * Sends a request only when at least one format flag is true and at least one target view is
     * non-null. For example, bAppInstall=false with bContentView=false returns without any
     * request, whatever views are passed. The callbacks use containerView without a null check, so
     * it must be non-null whenever a request is made.
     */
    public void loadNativeAd(boolean bAppInstall, boolean bContentView, final Context context, String adUnitId, final ViewGroup containerView,
                             final View appInstallAdView, final View contentAdView, AdsResouceContainer adsResouceContainer) {

        if ((bAppInstall || bContentView) && (appInstallAdView != null || contentAdView != null)) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

            if (bAppInstall) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        // The cast requires appInstallAdView to be a NativeAppInstallAdView, and
                        // the view is filled before it is attached to the container.
                        populateAppInstallAdView(appInstallAd, (NativeAppInstallAdView) appInstallAdView);
                        containerView.removeAllViews();
                        containerView.addView(appInstallAdView);
                        containerView.setVisibility(View.VISIBLE);
                        //插入灰度分割线
                        View divider = new View(context);
                        divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 10.0F));
                        divider.setLayoutParams(layoutParams);
                        containerView.addView(divider);
                    }
                });
            }

            // When both flags are set, both listeners sit on the same builder, and the format of
            // the ad that arrives decides which view is shown.
            if (bContentView) {
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener(){
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        populateContentAdView(contentAd, (NativeContentAdView) contentAdView);
                        containerView.removeAllViews();
                        containerView.addView(contentAdView);
                        containerView.setVisibility(View.VISIBLE);
                        //插入灰度分割线
                        View divider = new View(context);
                        divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 10.0F));
                        divider.setLayoutParams(layoutParams);
                        containerView.addView(divider);
                    }
                });
            }

            // The failure callback is empty, so a failed load leaves the container's contents and
            // visibility unchanged.
            AdLoader adLoader = builder.withAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            }).build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }


    }

    /**
     * Binds the layout's appinstall_* child views to the NativeAppInstallAdView, fills the
     * headline, body, icon and star rating, and then attaches the ad. getHeadline, getBody and
     * getIcon are dereferenced without checks, so the ad must supply all three.
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline().toString());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody().toString());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // A missing rating hides the RatingBar but keeps its space. A rating such as 4.5 is set as
        // 4.5f and the bar is shown again.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd  the object containing the ad's assets
     * @param adView           the view to be populated
     */
    public void populateContentAdView(NativeContentAd nativeContentAd,
                                             NativeContentAdView adView) {

        // Set the headline, image and body views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // These ids must exist in the contentAdView layout, because the views are cast and used
        // right away.
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        // Only the first image is used, and getImages() must return a list rather than null. An
        // empty list leaves the ImageView unchanged.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

}
