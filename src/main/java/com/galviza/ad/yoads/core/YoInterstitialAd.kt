/*
 * Implements IInterstitial for a Yo interstitial ad. loadInterstitialAd gets a YoAdBean either
 * from AdPreloader or from AdApi, and onInterstitialAdLoad then creates or reuses a
 * YoInterstitialView held in YoAdCache under the bean's adPageUrl. The view's callbacks go to
 * mYoInterstitialAdListener, which wraps them as Messages for mHandle. The handler forwards each
 * one to the app's IAdListener, clears state on close or failure, and records clicks and shows
 * through AdApi. isLoaded and show look up the cached view by the current bean's page URL, so they
 * do nothing useful until a load has set mYoAdBean and marked mTsAdLoadedResult as loaded.
 */
package com.galviza.ad.yoads.core

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.annotation.Keep
import android.text.TextUtils
import com.galviza.ad.IAdListener
import com.galviza.ad.IInterstitial
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.cache.AdApi
import com.galviza.ad.yoads.cache.AdEventListener
import com.galviza.ad.yoads.model.InterstitialAdHolder
import com.galviza.ad.yoads.model.YoAdBean
import com.galviza.ad.yoads.util.AdPreloader
import com.galviza.ad.yoads.util.Logger
import com.galviza.ad.yoads.util.NetworkUtils2

@Keep
class YoInterstitialAd : IInterstitial {
    val context: Context
    private var activityName: String? = ""
    /**
     * Compared against AdConstants.loaded(). It is set when a bean arrives in onInterstitialAdLoad
     * and reset to notLoaded when a close message is handled.
     */
    private var mTsAdLoadedResult = AdConstants.notLoaded()
    private var mContext: Context? = null
    private var mYoAdListener: IAdListener? = null
    private var mYoAdBean: YoAdBean? = null
    private var mHandle: Handler? = null
    private var mYoInterstitialAdListener: YoAdView.YoAdListener2? = null

    @Keep
    constructor(context: Context) {
        this.context = context
        mContext = context
        init()
    }

    private fun init() {
        // Each view callback becomes a handler message. onAdLoad maps to TS_AD_MSG_FAILED,
        // carrying errorCode in arg1; onAdFail maps to TS_AD_MSG_SUCCESS; onAdShow maps to
        // TS_AD_MSG_OPENED; close and click keep their own codes.
        mYoInterstitialAdListener = object : YoAdView.YoAdListener2 {
            override fun onAdClose(adId: String?, adViewType: Int) {
                pushYoAdMessage(adViewType, TS_AD_MSG_CLOSE, adId, 0)
            }

            override fun onAdLoad(adId: String?, adViewType: Int, finalLoad: Boolean, errorCode: Int) {
                pushYoAdMessage(adViewType, TS_AD_MSG_FAILED, adId, errorCode)
            }

            override fun onAdClick(adId: String?, adViewType: Int) {
                pushYoAdMessage(adViewType, TS_AD_MSG_CLICK, adId, 0)
            }

            override fun onAdFail(adId: String?, adViewType: Int) {
                pushYoAdMessage(adViewType, TS_AD_MSG_SUCCESS, adId, 0)
            }

            override fun onAdShow(adId: String?, adViewType: Int) {
                pushYoAdMessage(adViewType, TS_AD_MSG_OPENED, adId, 0)
            }
        }

        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so IAdListener callbacks arrive on that thread.
        mHandle = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val what = msg?.what
                if (what != null && what == TS_AD_MSG_CLOSE) {
                    //for advertisers close event
                    mTsAdLoadedResult = AdConstants.notLoaded()
                    if (mYoAdListener != null) {
                        mYoAdListener?.onAdClose(AdConstants.loaded())
                    }
                } else if (what != null && what == TS_AD_MSG_CLICK) {
                    //for advertisers click event
                    if (mYoAdListener != null) {
                        mYoAdListener!!.onAdClick(AdConstants.loaded())
                    }
                    recordYoAdClick()
                } else if (what != null && what == TS_AD_MSG_FAILED) {
                    val loadError = msg.arg1
                    if (null != mYoAdListener) {
                        mYoAdListener!!.onAdLoadFailed(AdConstants.loaded(), loadError)
                    }
                    // Dropping the cached holder on failure makes the next onInterstitialAdLoad
                    // build a new view instead of reusing this one.
                    YoAdCache.remove(mYoAdBean?.adPageUrl)
                } else if (what != null && what == TS_AD_MSG_SUCCESS) {
                    if (null != mYoAdListener) {
                        mYoAdListener!!.onAdLoadSuccess(AdConstants.loaded())
                    }
                } else if (what != null && what == TS_AD_MSG_OPENED) {
                    if (null != mYoAdListener) {
                        mYoAdListener!!.onAdOpened(AdConstants.loaded())
                    }
                    recordYoAdShow()
                }
            }
        }
    }

    private fun onInterstitialAdLoad(yoAdBean: YoAdBean?, needReport: Boolean) {
        if (yoAdBean != null) {
            mTsAdLoadedResult = AdConstants.loaded()
            // The cache is keyed by page URL, so a view may already exist for it. In that case it
            // is rebound to the new bean and this instance's listener, and its holder is replaced
            // so the holder carries the current listener.
            val holder = YoAdCache.get(yoAdBean.adPageUrl)
            if (holder == null) {
                val yoInterstitialView = YoInterstitialView(context)
                yoInterstitialView.setActivityName(activityName)
                yoInterstitialView.setYoAdBean(yoAdBean)
                yoInterstitialView.setIsFinalLoad(true)
                yoInterstitialView.setOnYoAdViewListener(mYoInterstitialAdListener)
                yoInterstitialView.loadAd()
                YoAdCache.put2(yoAdBean.adPageUrl, InterstitialAdHolder(yoInterstitialView, mYoInterstitialAdListener))
            } else {
                holder.interstitialView?.setYoAdBean(yoAdBean)
                holder.interstitialView?.setOnYoAdViewListener(mYoInterstitialAdListener)
                YoAdCache.put2(yoAdBean.adPageUrl, InterstitialAdHolder(holder.interstitialView, mYoInterstitialAdListener))
                holder.interstitialView?.setIsFinalLoad(true)
                holder.interstitialView?.loadAd()
            }
            // The preloaded-bean path passes false, so only beans fetched through AdApi are
            // recorded as requests.
            if (needReport) {
                recordYoAdRequest()
            }
        }
    }

    override fun setActivityName(activityName: String?) {
        this.activityName = activityName
    }

    private fun pushYoAdMessage(adViewType: Int, msg: Int, adId: String?, arg: Int) {
        if (adViewType == 0) { // only interstitial view callbacks are forwarded
            val message = Message()
            // what selects the branch in mHandle, obj carries adId, and arg1 carries the error
            // code, which is read only for TS_AD_MSG_FAILED.
            message.what = msg
            message.obj = adId
            message.arg1 = arg
            mHandle?.sendMessage(message)
        }
    }

    @Keep
    override fun isLoaded(): Boolean {
        // Both the loaded flag and a bean are required, and then the answer comes from the cached
        // view. If no view is cached for the page URL, the result is false.
        if (mTsAdLoadedResult == AdConstants.loaded() && mYoAdBean != null) {
            val cache = YoAdCache.get(mYoAdBean?.adPageUrl)
            return cache?.interstitialView?.isLoaded() ?: false
        }
        return false
    }

    @Keep
    override fun loadInterstitialAd() {
        if (TextUtils.isEmpty(YoAds.getYoAdsChannel())) {
            Logger.error("Yo Interstitial Ad channel is null, please set channel first.")
            return
        }
        Logger.debug("start loading interstitial Ad, channel: " + YoAds.getYoAdsChannel())
        // On API levels below 17 the listener gets an unsupportedVersion failure and no request is
        // made.
        if (Build.VERSION.SDK_INT < 17) {
            mYoAdListener?.onAdLoadFailed(AdConstants.loaded(), AdConstants.unsupportedVersion())
        } else {
            // use the preloaded Ad if there is a matching one
            val adBean = AdPreloader.adBean
            if (adBean != null && adBean.isClicked == NetworkUtils2.isNetworkAvailable(YoAds2.context)) {
                // skip requesting from advertiser
                mYoAdBean = adBean
                onInterstitialAdLoad(mYoAdBean, false)
                // Resetting the preloader means a preloaded bean serves only one load.
                AdPreloader.reset()
            } else {

                Logger.debug("Get Ads Config, first Interstitial Ad is Yo Ad, will load YoAd.")
                AdApi
                        .loadAd(context, YoAds.getYoAdsChannel()!!, 0, object : AdEventListener {
                            override fun dispatch(code: Int, payload: Any?, extra: Any?) {
                                // Only code 0 with a YoAdBean payload counts as success. Any other
                                // response reports requestFailed to the listener.
                                if (code == 0 && payload != null && payload is YoAdBean) {
                                    mYoAdBean = payload
                                    onInterstitialAdLoad(mYoAdBean, true)
                                } else {
                                    if (mYoAdListener != null)
                                        mYoAdListener?.onAdLoadFailed(AdConstants.loaded(), AdConstants.requestFailed())
                                }
                            }
                        })
            }
        }
    }

    @Keep
    override fun setYoAdListener(adListener: IAdListener?) {
        mYoAdListener = adListener
    }

    @Keep
    override fun show() {
        if (mTsAdLoadedResult == AdConstants.loaded() && mYoAdBean != null) {
            // Returns early when the bean has no page URL. With no cached view for that URL, show
            // does nothing.
            val pageUrl = mYoAdBean?.adPageUrl ?: return
            val cache = YoAdCache.get(pageUrl)
            cache?.interstitialView?.onAdReady()
        }
    }

    private fun recordYoAdRequest() {
        // mContext is set in the constructor, so it is non-null here. The channel, however, is
        // read again at call time.
        AdApi.recordRequest(mContext!!, YoAds.getYoAdsChannel()!!, 0, 0, mYoAdBean?.adName, RequestCallback())
    }

    private fun recordYoAdShow() {
        AdApi.recordShow(mContext!!, YoAds.getYoAdsChannel()!!, 0, 0, mYoAdBean?.adName, ShowCallback())
    }

    private fun recordYoAdClick() {
        AdApi.recordClick(mContext!!, YoAds.getYoAdsChannel()!!, 0, 0, mYoAdBean?.adName, NoOpCallback())
    }

    /**
     * Logs every response at error level, whatever the code or payload.
     */
    private class RequestCallback : AdEventListener {
        override fun dispatch(code: Int, payload: Any?, extra: Any?) {
            Logger.error("response============interstitial")
        }
    }

    private class ShowCallback : AdEventListener {
        override fun dispatch(code: Int, payload: Any?, extra: Any?) {}
    }

    private class NoOpCallback : AdEventListener {
        override fun dispatch(code: Int, payload: Any?, extra: Any?) {}
    }

    companion object {
        /**
         * These what codes are the only values mHandle acts on; any other message is ignored.
         */
        private const val TS_AD_MSG_CLOSE = 276
        private const val TS_AD_MSG_CLICK = 277
        private const val TS_AD_MSG_FAILED = 273
        private const val TS_AD_MSG_SUCCESS = 274
        private const val TS_AD_MSG_OPENED = 275
    }
}
