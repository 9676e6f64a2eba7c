/*
 * Binds an INativeAd to app-supplied views: setters register the headline, body, call-to-action,
 * icon and image views and getters return them. addLogo places a logo into a parent with a click
 * handler, close receives the native ad layout, and destroy releases the view.
 */
package com.galviza.ad;

import android.view.View;
import android.view.ViewGroup;

public interface INativeAdView {
    void setNativeAd(INativeAd nativeAd);

    void setHeadlineView(View headline);

    void setBodyView(View body);

    void setCallToActionView(View callToAction);

    void setIconView(View icon);

    void setImageView(View image);

    View getHeadlineView();

    View getBodyView();

    View getCallToActionView();

    View getIconView();

    void destroy();

    View getImageView();

    void addLogo(ViewGroup parent, View.OnClickListener listener);

    void close(final ViewGroup nativeAdLayout);
}
