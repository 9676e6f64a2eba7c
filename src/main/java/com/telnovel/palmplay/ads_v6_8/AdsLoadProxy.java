/*
 * Loads one ad slot by walking the parallel sdkType, adId and category arrays of an AdsInfoBean
 * from index adsIndex upward, handing each entry to the loader class for its network and format.
 * The caller's listeners are wrapped, so a load failure reported by any loader advances adsIndex
 * and calls startloadAds again; only a failure on the last entry reaches the caller. Entries
 * skipped without a request (an unknown network, a capped startup Facebook ad, or a YoAds
 * interstitial whose loadAd returns true) advance the index directly inside startloadAds. The
 * shared AdsResouceContainer stores what gets loaded and, through a weak reference, can stop the
 * walk by calling onDestroy.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.util.DateHelper;
import com.telnovel.util.log.LogUtils;

/**
 * load ads proxy, tries the configured ads networks one after another: <br/>
 * 1.(any ads network) ----> 2.(any ads network) ----> ...
 */
public class AdsLoadProxy {
    // which index of ads should be requested
    private int adsIndex;
    // request ads parameters
    private AdsInterstitialListener interstitialListener;
    /**
     * Always a ListenerWrapper after construction, never null, so failures from banner and native
     * loaders feed back into the fallback walk.
     */
    private AdsListener adsListener;
    /**
     * Must be non-null: the constructor registers this proxy with it, and every loader receives it
     * to store the ad object it creates.
     */
    private AdsResouceContainer resourceContainer;
    /**
     * Its sdkType, adId and category arrays are read at the same index, so adId and category must
     * be at least as long as sdkType.
     */
    private AdsInfoBean adsInfo;
    /**
     * Passed to banner and native loaders as the place to show the ad; ListenerWrapper.onAdClose
     * hides it.
     */
    private ViewGroup displayGroup;
    private boolean addBottomDivider;
    private boolean addTopDivider;// Default is false

    /**
     * Wraps the caller's listeners and registers with the container but sends no request; call
     * startloadAds, or use loadAds, to begin. The interstitial wrapper is made only for a non-null
     * listener, so interstitial loaders otherwise receive null.
     */
    public AdsLoadProxy(AdsInfoBean _need_check_adsInfo, AdsListener needCheckListener,
                        AdsInterstitialListener _needcheck_interstitialListener, AdsResouceContainer _needcheckeContainer,
                        ViewGroup _needcheckDisplayGroup, boolean addBottomDivider, boolean addTopDivider) {
        this.adsInfo = _need_check_adsInfo;
        this.adsListener = new ListenerWrapper(needCheckListener);
        if (_needcheck_interstitialListener != null) {
            interstitialListener = new InterstitialListenerWrapper(_needcheck_interstitialListener);
        }
        resourceContainer = _needcheckeContainer;
        this.displayGroup = _needcheckDisplayGroup;
        this.addBottomDivider = addBottomDivider;
        this.addTopDivider = addTopDivider;
        // The container keeps only a weak reference, so its onDestroy can halt the fallback
        // without keeping this proxy alive.
        resourceContainer.setAdsLoadProxyWeakReference(this);
    }

    public AdsLoadProxy(AdsInfoBean adsInfo, AdsListener adsListener, AdsResouceContainer resourceContainer,
                        ViewGroup displayGroup, boolean addBottomDivider) {
        // No interstitial listener and no top divider, so this form suits banner and native slots.
        this(adsInfo, adsListener, null, resourceContainer, displayGroup, addBottomDivider, false);
    }

    /**
     * Builds a proxy with the top divider off and starts the first attempt at once; the returned
     * proxy may still move on to later entries as failures arrive.
     */
    public static AdsLoadProxy loadAds(AdsInfoBean _needCheckAdsInfo, AdsListener needCheckAdsListener,
                                       AdsInterstitialListener needCheckInterstitialListener, AdsResouceContainer _needCheckResourceContainer,
                                       ViewGroup _needCheckDisplayGroup, boolean addBottomDivider) {
        return new AdsLoadProxy(_needCheckAdsInfo, needCheckAdsListener, needCheckInterstitialListener,
                _needCheckResourceContainer, _needCheckDisplayGroup, addBottomDivider, false).startloadAds();
    }

    public static AdsLoadProxy loadAds(AdsInfoBean _needCheckAdsInfo, AdsListener needCheckAdsListener,
                                       AdsInterstitialListener needCheckInterstitialListener, AdsResouceContainer _needCheckResourceContainer,
                                       ViewGroup _needCheckDisplayGroup, boolean addBottomDivider, boolean addTopDivider) {
        return new AdsLoadProxy(_needCheckAdsInfo, needCheckAdsListener, needCheckInterstitialListener,
                _needCheckResourceContainer, _needCheckDisplayGroup, addBottomDivider, addTopDivider).startloadAds();
    }

    public void onDestroy() {
        // Any index this far past the array end makes the bounds check in startloadAds return at
        // once and makes both wrappers' range checks fail, so later failures go straight to the
        // caller and no further network is tried, for arrays shorter than 10000.
        adsIndex = 10000;// prevent load other sdkType
    }

    /**
     * Only loaders created after this call see the new value, since each loader gets the flag when
     * it is constructed.
     */
    public AdsLoadProxy setAddTopDivider(boolean addTopDivider) {
        this.addTopDivider = addTopDivider;
        return this;
    }

    public AdsLoadProxy startloadAds() {

        // Stays true when sdkType names no known network, so such entries are skipped.
        boolean loadOtherSdkType = true;
        // A null sdkType array or an exhausted index ends the walk silently; no failure callback
        // is sent from here.
        if (adsInfo.sdkType == null || adsIndex >= adsInfo.sdkType.length) {
            // ads index out of bounds
            return this;
        }

        String sdkType = adsInfo.sdkType[adsIndex];
        String adId = adsInfo.adId[adsIndex];
        String category = adsInfo.category[adsIndex];

        LogUtils.d(AdsLoadBase.TAG,
                "AdsLoadProxy startloadAds:" + String.format("location=%s, sdkType=%s, adId=%s, category=%s, locationDetail=%d",
                        adsInfo.location, sdkType, adId, category, adsInfo.locationDetail));

        // Facebook entries at the STARTUP location with a positive showTimes are capped per day by
        // comparing today with the request date and count stored in SPManager.
        if (AdsInfoBean.SdkType.FB.name().equals(sdkType)) {
            //1.check app launcher locker facebook ads need load or not
            if (AdsInfoBean.AdsLocation.STARTUP.name().equals(adsInfo.location) &&
                    adsInfo.showTimes > 0) {
                //today
                String nowDate = DateHelper.getNowTime();
                DateHelper.getNowTime();

                String lastFacebookAdShowDate = SPManager.getInstance().getString("launcher_facebook_ad_request_date", null);
                int facebookAdShowTimes = SPManager.getInstance().getInt("launcher_facebook_ad_request_times", 0);
                // The cap applies only when the stored date equals today and the count has reached
                // showTimes; e.g. showTimes 2, stored date today and count 2 skips this entry,
                // while a stored date from another day loads normally.
                if (nowDate.equals(lastFacebookAdShowDate)
                        && facebookAdShowTimes >= adsInfo.showTimes) {

                    LogUtils.e("AdsLoadProxy", "startloadAds(), lastFacebookAdShowDate=" + lastFacebookAdShowDate
                            + ", facebookAdShowTimes=" + facebookAdShowTimes);

                    // On the last entry the caller must still hear of the failure. It goes through
                    // ListenerWrapper, which bumps adsIndex to the array length and forwards the
                    // failure; the increment below then bumps it once more and the recursive call
                    // returns at the bounds check, e.g. two entries capped at index 1 leave
                    // adsIndex at 3.
                    if (adsIndex + 1 == adsInfo.sdkType.length && adsListener != null) {
                        adsListener.onAdLoadFailed(AdsUtils.ADS_ERROR_FACEBOOK_DISP_EXCEEDING_CODE,
                                AdsUtils.ADS_ERROR_FACEBOOK_DISP_EXCEEDING_MSG);
                    }
                    // this is facebook sdkType, and show times is exceeding, load other sdkType
                    loadOtherSdkType = true;
                } else {
                    loadOtherSdkType = false;
                }
            } else {
                loadOtherSdkType = false;
            }

            if (!loadOtherSdkType) {
                // The category picks the loader; anything other than BANNER or INTERSTITIAL,
                // including null, goes to the native loader.
                if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                    FacebookBannerAdLoad facebookBannerAdLoad = new FacebookBannerAdLoad(displayGroup, adsListener,
                            resourceContainer, addBottomDivider, addTopDivider);
                    facebookBannerAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);

                } else if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                    FacebookInterstitialAdLoad facebookInterstitialAdLoad = new FacebookInterstitialAdLoad(
                            interstitialListener, resourceContainer);
                    // Interstitial loaders report through interstitialListener rather than
                    // adsListener, so their failures take the InterstitialListenerWrapper path.
                    facebookInterstitialAdLoad.loadAd(PalmplayApplication.getAppInstance(), adId);

                } else {
                    FacebookNativeAdLoad facebookNativeAdLoad = new FacebookNativeAdLoad(displayGroup,
                            adsListener, resourceContainer, addBottomDivider, addTopDivider);
                    facebookNativeAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);
                }
            }

        } else if (AdsInfoBean.SdkType.YOADS.name().equals(sdkType)) {
            if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                YoAdsBannerAdLoad yoAdsBannerAdLoad = new YoAdsBannerAdLoad(displayGroup, adsListener,
                        resourceContainer, addBottomDivider, addTopDivider);
                yoAdsBannerAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);
                loadOtherSdkType = false;

            } else if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                YoAdsInterstitialAdLoad yoAdsInterstitialAdLoad = new YoAdsInterstitialAdLoad(
                        interstitialListener, resourceContainer);
                // Here the loader's return value decides whether to move on; true skips to the
                // next entry at once without waiting for a callback.
                loadOtherSdkType = yoAdsInterstitialAdLoad.loadAd(PalmplayApplication.getAppInstance(), adId);
            } else {
                // Unlike the Facebook loaders, the YoAds and Google native loaders also receive
                // the category string.
                YoAdsNativeAdLoad yoAdsNativeAdLoad = new YoAdsNativeAdLoad(displayGroup, adsListener,
                        resourceContainer, addBottomDivider, category, addTopDivider);
                yoAdsNativeAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);
                loadOtherSdkType = false;
            }

        } else if (AdsInfoBean.SdkType.ADMO.name().equals(sdkType)) {
            if (AdsInfoBean.AdsCategory.BANNER.name().equals(category)) {
                GoogleBannerAdLoad googleBannerAdLoad = new GoogleBannerAdLoad(displayGroup, adsListener,
                        resourceContainer, addBottomDivider, addTopDivider);
                googleBannerAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);
                loadOtherSdkType = false;

            } else if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category)) {
                GoogleInterstitialAdLoad googleInterstitialAdLoad = new GoogleInterstitialAdLoad(
                        interstitialListener, resourceContainer);
                googleInterstitialAdLoad.loadAd(PalmplayApplication.getAppInstance(), adId);
                loadOtherSdkType = false;

            } else {
                GoogleNativeAdLoad googleNativeAdLoad = new GoogleNativeAdLoad(displayGroup, adsListener,
                        resourceContainer, addBottomDivider, category, addTopDivider);
                googleNativeAdLoad.loadAd(adsInfo.location, PalmplayApplication.getAppInstance(), adId);
                loadOtherSdkType = false;
            }

        }

        // Reached only when this entry was skipped rather than requested; loaders that did send a
        // request advance the index through the wrappers' failure callbacks instead.
        if (loadOtherSdkType) {
            // check current ads sdkType unavailable, load other ads
            adsIndex++;
            // Recursion depth grows by one per skipped entry, bounded by the array length.
            startloadAds();
        }

        // Returns this for chaining; the result says nothing about whether an ad loaded.
        return this;
    }

    /**
     * AdsInterstitialListener wrapper
     */
    final class InterstitialListenerWrapper implements AdsInterstitialListener {

        /**
         * The caller's interstitial listener; every callback is logged and forwarded to it, except
         * failures while entries remain.
         */
        private AdsInterstitialListener listener;

        public InterstitialListenerWrapper(AdsInterstitialListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAdLoadFailed(int errorCode, String errorMsg) {
            // Logs the index of the entry that failed, before the increment; ListenerWrapper logs
            // after it.
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onAdLoadFailed()"
                    + String.format("mAdsIndex=%d, errorCode=%d, errorMsg=%s", adsIndex, errorCode, errorMsg));
            adsIndex++;
            // With entries left the failure is swallowed and the next network is tried; e.g.
            // sdkType [FB, ADMO] failing at index 0 moves on to ADMO, and a failure there reaches
            // the caller with ADMO's code and message.
            if (adsInfo.sdkType != null && adsIndex < adsInfo.sdkType.length) {
                // load other sdk type
                startloadAds();
                return;
            }

            if (listener != null) {
                listener.onAdLoadFailed(errorCode, errorMsg);
            }
        }

        @Override
        public final void onAdLoaded(Object ad) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onAdLoaded()");
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public final void onClicked(Object ad) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onClicked()");
            if (listener != null) {
                listener.onClicked(ad);
            }
        }

        @Override
        public final void onInterstitialDismissed(Object ad) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onInterstitialDismissed()");
            if (listener != null) {
                listener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public final void onInterstitialDisplayed(Object ad) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onInterstitialDisplayed()");
            if (listener != null) {
                listener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public final void onLoggingImpression(Object ad) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsInterstitialListener onLoggingImpression()");
            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }

    }

    /**
     * AdsListener wrapper
     */
    final class ListenerWrapper implements AdsListener {

        /**
         * The caller's view ad listener, possibly null, so each forward checks it first.
         */
        private AdsListener listener;

        ListenerWrapper(AdsListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAdClose() {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsListenerWrapper onAdClose()");
            // The whole display group is hidden before the caller is told, so the caller may show
            // it again in its own onAdClose.
            if (displayGroup != null) {
                displayGroup.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onAdClose();
            }
        }

        @Override
        public final void onAdLoadFailed(int errorCode, String errorMsg) {
            // Incremented before the log, so the logged mAdsIndex is the entry to try next, not
            // the one that failed.
            adsIndex++;
            LogUtils.d(AdsLoadBase.TAG, "MyAdsListenerWrapper onAdLoadFailed()"
                    + String.format("mAdsIndex=%d, errorCode=%d, errorMsg=%s", adsIndex, errorCode, errorMsg));
            // Same fallback rule as the interstitial wrapper: only the last entry's failure
            // reaches the caller.
            if (adsInfo.sdkType != null && adsIndex < adsInfo.sdkType.length) {
                // load other sdk type
                startloadAds();
                return;
            }

            if (listener != null) {
                listener.onAdLoadFailed(errorCode, errorMsg);
            }
        }

        @Override
        public final void onAdLoaded(View adView) {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsListenerWrapper onAdLoaded()");
            if (listener != null) {
                listener.onAdLoaded(adView);
            }
        }

        @Override
        public final void onClicked() {
            LogUtils.d(AdsLoadBase.TAG, "MyAdsListenerWrapper onClicked()");
            if (listener != null) {
                listener.onClicked();
            }
        }
    }
}
