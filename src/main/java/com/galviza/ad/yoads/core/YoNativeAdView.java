/*
 * A FrameLayout that holds the views an integrator supplies for each part of a native ad in a
 * ViewCache, and then binds an INativeAd to them. On binding, it records a show and wires the
 * call-to-action view so that a tap opens the ad's jump URL, notifies the ad's listener and
 * records a click. addLogo puts a label and a close button onto a container, and close empties and
 * hides that container and notifies the listener. The call-to-action view has to be set before
 * setNativeAd, because the click handler is attached only at bind time.
 */
package com.galviza.ad.yoads.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeAdView;
import com.galviza.ad.yoads.YoAds;
import com.galviza.ad.yoads.cache.AdApi;
import com.galviza.ad.yoads.cache.AdEventListener;
import com.galviza.ad.yoads.util.Logger;
import com.galviza.ad.yoads.util.ViewCache;

@Keep
public class YoNativeAdView extends FrameLayout implements INativeAdView {

    /**
     * Null until setNativeAd runs; onAdClick and close read it.
     */
    private INativeAd ad;

    /**
     * Holds the part views by key until destroy releases it.
     */
    private ViewCache nativeViewUtil = ViewCache.create();

    /**
     * Keys for the cache, one per ad part; this class only relies on their being distinct.
     */
    private static final String KEY_HEADLINE = "2001";
    private static final String KEY_CALLTOACTION = "2002";
    private static final String KEY_ICON = "2003";
    private static final String KEY_BODY = "2004";
    private static final String KEY_IMAGE = "2005";

    public YoNativeAdView(@NonNull Context context) {
        super(context);
    }

    public YoNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YoNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void setCallToActionView(View view) {
        nativeViewUtil.putView(KEY_CALLTOACTION, view);
    }

    @Override
    public final View getCallToActionView() {
        return nativeViewUtil.getView(KEY_CALLTOACTION);
    }

    @Override
    public final void setHeadlineView(View view) {
        nativeViewUtil.putView(KEY_HEADLINE, view);

    }

    @Override
    public final View getHeadlineView() {
        return nativeViewUtil.getView(KEY_HEADLINE);
    }

    @Override
    public final void setIconView(View view) {
        nativeViewUtil.putView(KEY_ICON, view);
    }

    @Override
    public final View getIconView() {
        return nativeViewUtil.getView(KEY_ICON);
    }

    @Override
    public final void setBodyView(View view) {
        nativeViewUtil.putView(KEY_BODY, view);
    }

    @Override
    public final View getBodyView() {
        return nativeViewUtil.getView(KEY_BODY);
    }

    @Override
    public final void setImageView(View view) {
        nativeViewUtil.putView(KEY_IMAGE, view);
    }

    @Override
    public final View getImageView() {
        return nativeViewUtil.getView(KEY_IMAGE);
    }

    @Override
    public void setNativeAd(INativeAd ad) {
        this.ad = ad;
        // Read at bind time, so a call-to-action view set later gets no click handler, and any
        // listener already on it is replaced.
        View btn = nativeViewUtil.getView(KEY_CALLTOACTION);
        if (null != btn) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }
        // A show is recorded on every call, even for a null ad, which is recorded with an empty
        // name.
        recordYoAdShow(ad == null ? "" : ad.getAdName());
    }

    public final void setStoreView(View view) {
    }

    public final void setPriceView(View view) {
    }

    public final void setStarRatingView(View view) {

    }

    private void onAdClick() {
        // If there is no ad or its jump URL is empty, a tap does nothing at all, and no click is
        // recorded either.
        if (ad != null && !TextUtils.isEmpty(ad.getAdJumpUrl())) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(ad.getAdJumpUrl()));
                // Needed because getContext() may not be an Activity, and starting an activity
                // from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                if (ad!=null && ad.getListener()!=null){
                    // Reached only if startActivity did not throw, for example when an activity
                    // was found to handle the URL.
                    ad.getListener().onAdClick(2);
                }
            } catch (Exception e) {
                // Errors such as ActivityNotFoundException are logged and swallowed, so the tap
                // never crashes the host.
                Logger.info("on native Ad click ,jump to Ad get exception, msg:" + e.getMessage());
            }
            // This sits outside the try block, so the click is recorded even when opening the URL
            // failed.
            recordYoAdClick(ad.getAdName());
        }

    }

    /**
     * add ads logo
     *
     * @param parent   ads container
     * @param listener click listener
     */
    @Override
    public void addLogo(ViewGroup parent, OnClickListener listener) {
        TextView textView = new TextView(getContext());
        textView.setText(new String(new byte[]{65, 68, 83}));
        textView.setTextColor(Color.WHITE);
        // The drawable is looked up by name at runtime; if it is missing, getIdentifier returns 0
        // and no background is set.
        textView.setBackgroundResource(getContext().getResources().getIdentifier("yoads_logo_bg", "drawable", getContext().getPackageName()));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This gravity takes effect when parent is a FrameLayout.
        textParams.gravity = Gravity.TOP | Gravity.START;
        textView.setLayoutParams(textParams);
        // Converts 3dp to pixels with rounding; at density 2.0 that is 6.5, giving 6px, so the
        // right padding is 6 + 2 = 8px.
        int pad = (int) (3 * getContext().getResources().getDisplayMetrics().density + 0.5F);
        textView.setPadding(pad, 0, pad + (pad / 3), 0);
        parent.addView(textView);

        ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(getContext().getResources().getIdentifier("yoads_btn_close", "drawable", getContext().getPackageName()));
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.TOP | Gravity.END;
        imgParams.topMargin = pad;
        imgParams.rightMargin = pad;
        imgView.setLayoutParams(imgParams);
        // The caller's listener decides what closing means; the button does not call close itself.
        imgView.setOnClickListener(listener);
        parent.addView(imgView);
    }

    /**
     * close native ad
     *
     * @param parent ads container
     */
    @Override
    public void close(ViewGroup parent) {
        // A null parent is skipped, but the listener is still notified below.
        if (parent != null) {
            parent.removeAllViews();
            parent.setVisibility(GONE);
        }
        if (ad!=null && ad.getListener()!=null){
            ad.getListener().onAdClose(2);
        }
    }

    @Override
    public void destroy() {
        // Only the view cache is released; the bound ad and its listener stay referenced.
        nativeViewUtil.release();
    }

    private void recordYoAdShow(String adName) {
        // Fire-and-forget: the empty dispatch ignores whatever result comes back.
        AdApi.INSTANCE.recordShow(getContext(), YoAds.getYoAdsChannel(), 2, 0, adName, new AdEventListener() {
            @Override
            public void dispatch(int code, Object payload, Object extra) {
            }
        });
    }

    private void recordYoAdClick(String adName) {
        // Same fire-and-forget pattern as recordYoAdShow, here for clicks.
        AdApi.INSTANCE.recordClick(getContext(), YoAds.getYoAdsChannel(), 2, 0, adName, new AdEventListener() {
            @Override
            public void dispatch(int code, Object payload, Object extra) {
            }
        });
    }
}
