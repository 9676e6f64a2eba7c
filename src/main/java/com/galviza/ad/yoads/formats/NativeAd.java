/*
 * Value object for one native ad, created only through NativeAdBuilder because the constructor is
 * private and there are no setters. The builder collects text fields, the jump URL, the icon, the
 * image list and the ad listener in any order, and build passes them to a new NativeAd; unset
 * fields stay null. Getters return the stored references directly, so the list given to setImages
 * is the same object callers later get from getImages.
 */
package com.galviza.ad.yoads.formats;

import android.support.annotation.Keep;

import com.galviza.ad.IAdListener;
import com.galviza.ad.IImage;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;

import java.util.List;

@Keep
public class NativeAd implements INativeAd {
    private String adJumpUrl;
    private String adName;
    private String body;
    private String callToAction;
    private String headline;
    private Image icon;
    private List<IImage> images;
    private IAdListener listener;

    /**
     * Each setter returns the builder so calls chain; setting a field twice keeps the last value,
     * and several ads built from one builder share the same icon, images and listener objects.
     */
    public static class NativeAdBuilder {
        private String adJumpUrl;
        private String adName;
        private String body;
        private String callToAction;
        private String headline;
        private Image icon;
        private List<IImage> images;
        private IAdListener listener;

        public NativeAdBuilder setAdJumpUrl(String adJumpUrl) {
            this.adJumpUrl = adJumpUrl;
            return this;
        }

        public NativeAdBuilder setAdName(String adName) {
            this.adName = adName;
            return this;
        }

        public NativeAdBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public NativeAdBuilder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public NativeAdBuilder setHeadline(String headline) {
            this.headline = headline;
            return this;
        }

        public NativeAdBuilder setIcon(Image icon) {
            this.icon = icon;
            return this;
        }

        public NativeAdBuilder setImages(List<IImage> images) {
            this.images = images;
            return this;
        }

        public NativeAdBuilder setListener(IAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAd build() {
            // Arguments are positional and in a different order from the setters. The constructor
            // takes headline, body, callToAction and adJumpUrl after the icon.
            return new NativeAd(adName, images, icon, headline, body, callToAction, adJumpUrl, listener);
        }
    }

    @Keep
    public interface OnAdLoadedListener extends INativeListener {
    }

    /**
     * Parameter order must match the call in NativeAdBuilder.build; swapping two String parameters
     * here would still compile but would exchange, for example, headline and body.
     */
    private NativeAd(String adName, List<IImage> images, Image icon, String headline, String body, String callToAction, String adJumpUrl, IAdListener listener) {
        this.adName = adName;
        this.images = images;
        this.icon = icon;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adJumpUrl = adJumpUrl;
        this.listener = listener;
    }

    @Keep
    @Override
    public String getAdJumpUrl() {
        return this.adJumpUrl;
    }

    @Keep
    @Override
    public String getAdName() {
        return this.adName;
    }

    @Keep
    @Override
    public String getBody() {
        return this.body;
    }

    @Keep
    @Override
    public String getCallToAction() {
        return this.callToAction;
    }

    @Keep
    @Override
    public String getHeadline() {
        return this.headline;
    }

    @Keep
    @Override
    public Image getIcon() {
        return this.icon;
    }

    @Keep
    @Override
    public List<IImage> getImages() {
        return this.images;
    }

    @Override
    public IAdListener getListener() {
        return this.listener;
    }
}
