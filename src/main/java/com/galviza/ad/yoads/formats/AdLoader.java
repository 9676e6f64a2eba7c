/*
 * Loads one native ad through AdApi for the channel configured in YoAds and turns the returned
 * YoAdBean into an INativeAd. A caller sets optional listeners on Builder, builds an AdLoader and
 * calls loadAds. The AdApi callback then does one of two things: it records the request and hands
 * a NativeAd to the native listener, or it reports a failure to the ad listener. The loading flag
 * is set at the start of loadAds and cleared on each outcome, including a missing channel, and the
 * ad listener is also stored on every NativeAd built here.
 */
package com.galviza.ad.yoads.formats;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.galviza.ad.IAdListener;
import com.galviza.ad.IImage;
import com.galviza.ad.INativeAd;
import com.galviza.ad.INativeListener;
import com.galviza.ad.INativeLoader;
import com.galviza.ad.INativeLoaderBuilder;
import com.galviza.ad.yoads.YoAds;
import com.galviza.ad.yoads.cache.AdApi;
import com.galviza.ad.yoads.cache.AdEventListener;
import com.galviza.ad.yoads.core.AdConstants;
import com.galviza.ad.yoads.model.YoAdBean;
import com.galviza.ad.yoads.util.Logger;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AdLoader implements INativeLoader {
    private final Context mContext;
    private final INativeListener nativeListener;
    private final IAdListener listener;
    /**
     * True from the start of loadAds until the callback or the empty-channel check clears it;
     * loadAds does not read it, so a second call starts another request.
     */
    private boolean loading;

    private AdLoader(Context context, INativeListener nativeListener, IAdListener listener) {
        this.mContext = context;
        this.nativeListener = nativeListener;
        this.listener = listener;
    }

    /**
     * Picks the call-to-action label from the jump URL: a URL ending in "game.apk" gives
     * "Download", while a null or empty URL, or one without ".apk", gives "Visit".
     */
    private String guessActionName(String adJumpUrl) {
        return (TextUtils.isEmpty(adJumpUrl) || !adJumpUrl.contains(".apk")) ? "Visit" : "Download";
    }

    /**
     * Success path: clears the flag, records the request under the ad's name, then notifies the ad
     * listener with 2, the same type value loadAds passes to AdApi, before giving the converted ad
     * to the native listener.
     */
    private void onNativeAdLoad(YoAdBean yoAdBean) {
        this.loading = false;
        recordYoAdRequest(yoAdBean.getAdName());
        if (this.listener != null) {
            this.listener.onAdLoadSuccess(2);
        }
        if (this.nativeListener != null) {
            this.nativeListener.onContentLoaded(toNativeAd(yoAdBean));
        }
    }

    private void recordYoAdRequest(String adName) {
        // The outcome of recording is ignored, since this callback body is empty.
        AdApi.INSTANCE.recordRequest(this.mContext, YoAds.getYoAdsChannel(), 2, 0, adName, new AdEventListener() {
            @Override
            public void dispatch(int code, Object payload, Object extra) {
            }
        });
    }

    private Image toImage(String url) {
        return new Image(url);
    }

    /**
     * Wraps the single inner image URL in a one-element list; a null URL still yields one Image
     * whose getUrl returns null.
     */
    private List<IImage> toImages(String url) {
        List<IImage> images = new ArrayList<>();
        images.add(new Image(url));
        return images;
    }

    private INativeAd toNativeAd(YoAdBean yoAdBean) {
        // Maps the raw title to headline and the raw description to body, and derives the call to
        // action from the same jump URL that is stored on the ad.
        return new NativeAd.NativeAdBuilder().setAdName(yoAdBean.getAdName()).setBody(yoAdBean.getRawDesc()).setHeadline(yoAdBean.getRawTitle()).setAdJumpUrl(yoAdBean.getAdJumpUrl()).setCallToAction(guessActionName(yoAdBean.getAdJumpUrl())).setIcon(toImage(yoAdBean.getRawIcon())).setImages(toImages(yoAdBean.getRawInnerImage())).setListener(this.listener).build();
    }

    public Context getContext() {
        return this.mContext;
    }

    public IAdListener getListener() {
        return this.listener;
    }

    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public void loadAds() {
        this.loading = true;
        String yoAdsChannel = YoAds.getYoAdsChannel();
        // A null or empty channel ends the load here without calling either listener.
        if (TextUtils.isEmpty(yoAdsChannel)) {
            this.loading = false;
            Logger.info("Yo native Ad channel is null, please set channel first.");
            return;
        }
        Logger.debug("start loading native Ad, channel:" + yoAdsChannel);
        AdApi.INSTANCE.loadAd(this.mContext, yoAdsChannel, 2, new AdEventListener() {
            @Override
            public void dispatch(int code, Object payload, Object extra) {
                // Only code 0 with a YoAdBean payload counts as success; instanceof already
                // rejects null. Any other code or payload falls through to the failure path, which
                // reports the code and message from AdConstants rather than this callback's code.
                if (code == 0 && payload != null && (payload instanceof YoAdBean)) {
                    YoAdBean yoAdBean = (YoAdBean) payload;
                    onNativeAdLoad(yoAdBean);
                    return;
                }
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(AdConstants.codes.getErrorCode(), AdConstants.codes.getErrorMessage());
                }
            }
        });
    }

    @Keep
    public static class Builder implements INativeLoaderBuilder {
        private final Context mContext;
        private IAdListener listener;
        private INativeListener nativeListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        @Override
        public AdLoader build() {
            return new AdLoader(this.mContext, this.nativeListener, this.listener);
        }

        @Override
        public Builder forNativeAd(INativeListener nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        @Override
        public Builder withAdListener(IAdListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
