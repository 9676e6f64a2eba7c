// Stand-in for the Facebook Audience Network SDK: base of the native ads.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    final AdController controller;

    NativeAdBase(String placementId) {
        controller = new AdController(placementId, this);
    }

    public void setAdListener(NativeAdListener listener) {
        controller.listener = listener;
    }

    public void loadAd() {
        controller.loadAd();
    }

    public void destroy() {
        controller.destroy();
    }

    public boolean isAdInvalidated() {
        return controller.isAdInvalidated();
    }

    public void unregisterView() {
        controller.unregisterView();
    }

    public boolean hasCallToAction() {
        return controller.hasCallToAction();
    }

    public String getAdvertiserName() {
        return controller.getAdvertiserName();
    }

    public String getAdBodyText() {
        return controller.getAdBodyText();
    }

    public String getAdCallToAction() {
        return controller.getAdCallToAction();
    }

    public String getAdSocialContext() {
        return controller.getAdSocialContext();
    }

    public String getSponsoredTranslation() {
        return controller.getSponsoredTranslation();
    }
}
