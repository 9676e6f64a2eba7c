package com.galviza.ad.yoads.formats;

import android.support.annotation.Keep;

import com.galviza.ad.IAdListener;
import com.galviza.ad.IImage;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;

import java.util.List;

/**
 * Value holder built by NativeAdBuilder. Fields that are never set stay null, and the images list
 * is stored and returned as given.
 */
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

    public static class NativeAdBuilder {
        private String adJumpUrl;
        private String adName;
        private String body;
        private String callToAction;
        private String headline;
        private Image icon;
        private List<IImage> images;
        private IAdListener listener;

        public NativeAdBuilder setAdJumpUrl(String str) {
            this.adJumpUrl = str;
            return this;
        }

        public NativeAdBuilder setAdName(String str) {
            this.adName = str;
            return this;
        }

        public NativeAdBuilder setBody(String str) {
            this.body = str;
            return this;
        }

        public NativeAdBuilder setCallToAction(String str) {
            this.callToAction = str;
            return this;
        }

        public NativeAdBuilder setHeadline(String str) {
            this.headline = str;
            return this;
        }

        public NativeAdBuilder setIcon(Image image) {
            this.icon = image;
            return this;
        }

        public NativeAdBuilder setImages(List<IImage> iImage) {
            this.images = iImage;
            return this;
        }

        public NativeAdBuilder setListener(IAdListener iAdListener) {
            this.listener = iAdListener;
            return this;
        }

        public NativeAd build() {
            // Arguments are positional and in a different order from the setters. The constructor
            // maps str2 to headline, str3 to body, str4 to callToAction and str5 to adJumpUrl.
            return new NativeAd(adName, images, icon, headline, body, callToAction, adJumpUrl, listener);
        }
    }

    /**
     * Declares no members beyond those of INativeListener.
     */
    @Keep
    public interface OnAdLoadedListener extends INativeListener {
    }

    private NativeAd(String str, List<IImage> iImage, Image image, String str2, String str3, String str4, String str5, IAdListener iAdListener) {
        this.adName = str;
        this.images = iImage;
        this.icon = image;
        this.headline = str2;
        this.body = str3;
        this.callToAction = str4;
        this.adJumpUrl = str5;
        this.listener = iAdListener;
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

    /**
     * AdLoader passes its own IAdListener here, so ad events reach the loader's listener.
     */
    @Override
    public IAdListener getListener() {
        return this.listener;
    }
}
