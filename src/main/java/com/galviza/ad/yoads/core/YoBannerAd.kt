/*
 * Shows a banner ad inside a RelativeLayout by wrapping one YoBannerView child and relaying its
 * events to an IAdListener. loadBannerAd asks AdApi for an ad for the YoAds channel and the
 * current size; a returned YoAdBean is handed to the child view, kept in yoAdBean, and a request
 * is recorded. The child's callbacks become Messages with integer codes, which MessageHandler
 * replays to show or hide the child, notify the listener and record shows and clicks through
 * AdApi. A refresh from the child, or a configuration change once a load has started, runs
 * loadBannerAd again, so setAdSize must be called before loading for the size to apply.
 */
package com.galviza.ad.yoads.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.annotation.Keep
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.galviza.ad.IAdListener
import com.galviza.ad.IAdSize
import com.galviza.ad.IBanner
import com.galviza.yogroup.yoads.AdSize
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.cache.AdApi
import com.galviza.ad.yoads.cache.AdEventListener
import com.galviza.ad.yoads.model.YoAdBean
import com.galviza.ad.yoads.util.Logger

class YoBannerAd : RelativeLayout, IBanner {
    /**
     * Set once in initBanner and later force-unwrapped by every AdApi call, so those calls assume
     * a constructor has run.
     */
    private var context: Context? = null
    /**
     * The only child view; it starts GONE and is shown or hidden only through applyVisibility.
     */
    private var bannerView: YoBannerView? = null
    private var paddingTop = 0
    private var paddingLeft = 0
    private var paddingRight = 0
    /**
     * Last ad returned by AdApi or passed to setYoAdBean; its adName labels the recorded request,
     * show and click, and its adId is sent with a refresh.
     */
    private var yoAdBean: YoAdBean? = null
    private var handler: Handler? = null
    private var adListener: IAdListener? = null
    /**
     * Set to true when a load is started and never cleared here, so every later configuration
     * change reloads the banner.
     */
    private var yoAdLoading = false
    private var adSize: IAdSize = AdSize.BANNER
    constructor(context: Context) : super(context) {
        initBanner(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initBanner(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initBanner(context)
    }

    companion object {}

    override fun getView(): View = this

    /**
     * Only the Yo ad type code shows the child; any other code, including adTypeNone, sets it to
     * GONE.
     */
    private fun applyVisibility(state: Int) {
        if (state == AdConstants.codes.adTypeYo()) {
            bannerView?.let {
                it.visibility = VISIBLE
            }
        } else {
            bannerView?.let {
                it.visibility = GONE
            }
        }
    }

    /**
     * Messages are posted only when the callback code is 1; any other code drops the event
     * silently.
     */
    private fun sendMessage(code: Int, msgType: Int, payload: Any?) {
        if (code == 1)  {
            val message = Message()
            message.what = msgType
            message.obj = payload
            handler?.sendMessage(message)
        }
    }

    /**
     * Shared by all three constructors: builds the child, wires its listeners to sendMessage, and
     * installs the handler that receives those messages.
     */
    private fun initBanner(context: Context) {
        this.context = context
        bannerView = YoBannerView(context)
        bannerView?.visibility = GONE
        bannerView?.setOnYoBannerRefreshListener(object : YoBannerView.RefreshListener {
            override fun onRefresh() {
                // A refresh always posts with code 1, so it is never dropped, and carries the
                // stored ad's id.
                sendMessage(1, 32597, yoAdBean?.adId)
            }
        })
        bannerView?.setOnYoAdViewListener(object : YoAdView.YoAdListener2 {
            override fun onAdClose(adId: String?, code: Int) {
                sendMessage(code, 32592,  adId)
            }

            override fun onAdLoad(adId: String?, code: Int,  isFinalLoad: Boolean, errorCode: Int) {
                // The payload here is the isFinalLoad flag rather than an id, and the handler
                // casts it to Boolean.
                sendMessage(code, 32596, isFinalLoad)
            }

            override fun onAdClick(adId: String?, code: Int) {
                sendMessage(code, 32594, adId)
            }

            override fun onAdFail(adId: String?, code: Int) {
                sendMessage(code, 32595, adId)
            }

            override fun onAdShow(adId: String?, code: Int) {
                sendMessage(code, 32593, adId)
            }
        })

        // Clearing first leaves bannerView as the single child of this layout.
        removeAllViews()
        addView(bannerView)
        paddingTop = getPaddingTop()
        paddingLeft = getPaddingLeft()
        paddingRight = getPaddingRight()
        // A no-arg Handler binds to the Looper of the constructing thread, so child callbacks are
        // replayed on that thread.
        handler = MessageHandler()
    }

    /**
     * Returns early with only a log line when the YoAds channel is empty, without telling the
     * listener.
     */
    @Keep
    override fun loadBannerAd() {
        if(TextUtils.isEmpty(YoAds.getYoAdsChannel())){
            Logger.error("Yo Banner Ad channel is null, please set channel first.")
            return
        }
        bannerView?.setAdSize(adSize)
        // On API levels below 17 the listener gets the low-API error and no request is made.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Banner is not support below API 17
            adListener?.onAdLoadFailed(AdConstants.codes.adTypeYo(), AdConstants.codes.errorLowApi())
        } else {
            yoAdLoading = true
            Logger.debug("Load Yo Ad config suc, first Banner is YoAd, will load YoAd...")
            // Passes 1 and the size's toString() to AdApi; the callback below runs for both
            // success and failure.
            AdApi.loadAd(context!!, YoAds.getYoAdsChannel()!!, 1,
                adSize.toString(), object : AdEventListener {
                    override fun dispatch(code: Int, payload: Any?, extra: Any?) {
                        // Success needs code 0 and a YoAdBean payload; for example code 0 with a
                        // null payload goes to the failure branch.
                        if(code == 0 && payload is YoAdBean){
                            bannerView?.let {
                               it.setYoAdBean(payload)
                                it.loadAd2()
                            }
                            yoAdBean = payload
                            loadYoAdBanner(payload)
                        } else {
                            adListener?.onAdLoadFailed(AdConstants.codes.adTypeYo(), AdConstants.codes.errorLoadFailed())
                        }
                    }
                })
        }
    }

    /**
     * Records the request for the loaded ad; the result callback is ignored.
     */
    private fun loadYoAdBanner(yoAdBean: YoAdBean?){
        AdApi.recordRequest(context!!, YoAds.getYoAdsChannel()!!, 1,
            0, yoAdBean?.adName, object : AdEventListener{
                override fun dispatch(code: Int, payload: Any?, extra: Any?) {
                }
            })
    }

    /**
     * Called when the banner is shown; records a show for the current ad and ignores the result.
     */
    private fun loadYoAdFallback(yoAdBean: YoAdBean?){
        AdApi.recordShow(context!!, YoAds.getYoAdsChannel()!!, 1,
            0, yoAdBean?.adName, object : AdEventListener{
                override fun dispatch(code: Int, payload: Any?, extra: Any?) {
                }
            })
    }

    /**
     * Called on a click; records a click for the current ad and ignores the result.
     */
    private fun loadYoAdDirect(yoAdBean: YoAdBean?){
        AdApi.recordClick(context!!, YoAds.getYoAdsChannel()!!, 1,
            0, yoAdBean?.adName, object : AdEventListener{
                override fun dispatch(code: Int, payload: Any?, extra: Any?) {
                }
            })
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Hides the child before reloading so the old ad is not visible while the new one loads.
        if(yoAdLoading){
            applyVisibility(AdConstants.codes.adTypeNone())
            loadBannerAd()
        }
    }

    /**
     * Returns this for chaining; it changes only the stored bean, not what the child view is
     * showing.
     */
    @Keep
    fun setYoAdBean(yoAdBean: YoAdBean?) =
        this.apply {
            this.yoAdBean = yoAdBean
        }

    @Keep
    override fun setYoAdListener(adListener: IAdListener?) {
        this.adListener = adListener
    }

    @Keep
    override fun setAdSize(adSize: IAdSize) {
        this.adSize = adSize
    }

    @Keep
    override fun onYoAdPause() {
        bannerView?.pause()
    }

    @Keep
    override fun onYoAdResume() {
        bannerView?.resume()
    }

    @Keep
    override fun onYoAdDestroy() {
        bannerView?.destroy()
    }

    /**
     * Inner class so it can reach the banner's fields and listener; every branch reports the Yo ad
     * type to the listener.
     */
    @SuppressLint("HandlerLeak")
    internal inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg?.what) {
                32592 -> {
                    // when banner closed.
                    applyVisibility(AdConstants.codes.adTypeNone())
                    adListener?.onAdClose(AdConstants.codes.adTypeYo())
                }
                32594 -> {
                    // when banner clicked.
                    bannerView?.onAdClick()
                    adListener?.onAdClick(AdConstants.codes.adTypeYo())
                    loadYoAdDirect(yoAdBean)
                }
                // Reached from the child's onAdLoad callback; the Boolean payload picks between
                // reporting a failure and posting another message.
                32596 -> {
                    Logger.info("on YoBannerAd load failed.")
                    // load failed
                    val fallback = msg?.obj as Boolean
                    // The child is hidden and told it is no longer visible before the listener is
                    // notified.
                    applyVisibility(AdConstants.codes.adTypeNone())
                    bannerView?.onVisibilityChanged(false)
                    if(fallback){
                        // on load failed
                        adListener?.onAdLoadFailed(AdConstants.codes.adTypeYo(),
                            AdConstants.codes.errorLoadFailed()
                        )
                    } else {
                        handler?.sendEmptyMessage(65297)
                    }
                }
                32593 -> {
                    // banner shown
                    adListener?.onAdOpened(AdConstants.codes.adTypeYo())
                    // load yo fallback
                    loadYoAdFallback(yoAdBean)
                }
                // Starts a full new load, including the channel and API level checks.
                32597 -> {
                    // refresh
                    loadBannerAd()
                }
                // Reached from the child's onAdFail callback; it shows the child, notifies the
                // listener, then tells the child it is visible.
                32595 -> {
                    // load success
                    Logger.info("on YoBannerAd load success.")
                    applyVisibility(AdConstants.codes.adTypeYo())
                    adListener?.onAdLoadSuccess(AdConstants.codes.adTypeYo())
                    bannerView?.onVisibilityChanged(true)
                }
            }
        }
    }
}
