/*
 * Provides a base layout that wraps a WebView showing an ad page and bridges its JavaScript back
 * to native listeners. Each constructor runs initView, which inflates the layout by resource name
 * and configures the WebView. On API 17 and above, initView also registers the view itself as the
 * JavaScript object "android". Callers set a YoAdBean and call loadAd, which loads the bean's page
 * URL or reports a load failure. The page then calls onYoAdShow, onYoAdViewClick and
 * onYoAdViewCloseClick, which forward to the ClickListener from setOnYoAdClick and the
 * YoAdListener2 from setOnYoAdViewListener.
 */
package com.galviza.ad.yoads.core

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import com.galviza.ad.yoads.cache.AdApi
import com.galviza.ad.yoads.model.YoAdBean
import com.galviza.ad.yoads.util.DeviceInfo
import com.galviza.ad.yoads.util.Logger

/**
 * State lives in JvmField fields, so Java code sees them as plain fields, with protected accessors
 * alongside.
 */
abstract class YoAdView : RelativeLayout {
    @JvmField protected var mCtx: Context ?= null
    /**
     * Passed as the type argument of onAdLoad; the value 1 lets onYoAdShow report without
     * markShown.
     */
    @JvmField protected var mYoAdViewType = 0
    /**
     * Pixel size from the context's display metrics at construction, 0 if the metrics are null.
     */
    @JvmField protected var mScreenWidth = 0
    @JvmField protected var mScreenHeight = 0
    @JvmField protected var mNewWidth = 0
    @JvmField protected var mNewHeight = 0
    @JvmField protected var mOnListener: YoAdListener2 ?= null
    @JvmField protected var mYoAdsWebView: WebView ?= null
    /**
     * Only changes through setMIsLoaded; isLoaded reports it.
     */
    @JvmField protected var mIsLoaded = false
    @JvmField protected var mYoAdBean: YoAdBean ?= null
    private var clickListener: ClickListener ?= null
    /**
     * One-shot gate set by markShown or setAllow and cleared by the next report in onYoAdShow.
     */
    private var allowed = false
    /**
     * Defaults to true and is passed unchanged to onAdLoad.
     */
    private var isFinalLoad: Boolean = true

    companion object {}

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mCtx = context
        val layoutId = resources.getIdentifier("layout_yoads", "layout", context.packageName)
        LayoutInflater.from(context).inflate(layoutId, this, true)
        val displayMetrics = context.resources?.displayMetrics
        mScreenWidth = displayMetrics?.widthPixels?:0
        mScreenHeight = displayMetrics?.heightPixels?:0
        mYoAdsWebView = findViewById(resources.getIdentifier("id_yoads_wv_web", "id", context.packageName))
        mYoAdsWebView?.isHorizontalScrollBarEnabled = false
        mYoAdsWebView?.isVerticalScrollBarEnabled = false
        mYoAdsWebView?.isFocusable = true
        mYoAdsWebView?.requestFocus()
        // The interface and JavaScript are both enabled only from API 17, where the page can reach
        // only methods marked @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= 17) {
            mYoAdsWebView?.addJavascriptInterface(this, "android")
        }
        val scale = computeInitialScale(context)
        mYoAdsWebView?.setInitialScale(scale)

        val settings = mYoAdsWebView?.settings
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings?.loadWithOverviewMode = true
        settings?.useWideViewPort = true
        settings?.displayZoomControls = false
        settings?.domStorageEnabled = true
        settings?.builtInZoomControls = false
        settings?.javaScriptEnabled = Build.VERSION.SDK_INT >= 17
        settings?.supportMultipleWindows()
        settings?.setSupportZoom(true)
        settings?.setDatabaseEnabled(true)
        val databasePath = context.applicationContext?.getDir("database", Context.MODE_PRIVATE)
        settings?.databasePath = databasePath?.path
        settings?.setAppCacheEnabled(true)
        val cachePath = context.applicationContext?.getDir("cache", Context.MODE_PRIVATE)
        settings?.setAppCachePath(cachePath?.path)
        // LOAD_CACHE_ELSE_NETWORK uses cached copies even when expired and goes to the network
        // only on a miss; the app cache is capped at 8 * 1024 * 1024 = 8388608 bytes.
        settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings?.setAppCacheMaxSize(8 * 1024 * 1024)
        settings?.allowFileAccess = true
        settings?.setNeedInitialFocus(true)
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.loadsImagesAutomatically = true
        settings?.defaultTextEncodingName = "utf-8"
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        defaultDisplay.getMetrics(dm)
        val density = dm.densityDpi
        // Low density maps to CLOSE, medium to MEDIUM, and high, xhigh and tv to FAR; any other
        // value, such as 480 dpi, falls to MEDIUM.
        when (density) {
            DisplayMetrics.DENSITY_LOW -> settings?.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
            DisplayMetrics.DENSITY_MEDIUM -> settings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_TV ->
                settings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            else -> settings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        }
        // ChromeClient overrides nothing, so the page gets default WebChromeClient behaviour.
        val chromeClient = ChromeClient()
        mYoAdsWebView?.setWebChromeClient(chromeClient)

    }

    /**
     * Returns a percentage that fits a 1280-wide landscape or 720-wide portrait page to the
     * display width, e.g. portrait 1080 gives 1080/720*100 = 150, landscape 1920 gives 150, and
     * portrait 800 gives 111.1, truncated to 111. It uses defaultDisplay.width, not the metrics
     * read in initView.
     */
    private fun computeInitialScale(context: Context): Int {
        var scale: Float
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val displayWidth = defaultDisplay.width
        scale = if (DeviceInfo.isLandscape(context)) {
            (displayWidth.toFloat() * 1.0f / 1280.0f) * 100.0f
        } else {
            (displayWidth.toFloat() * 1.0f / 720.0f) * 100.0f
        }
        return scale.toInt()
    }

    /**
     * The protected accessors mirror the fields; the public setters setOnYoAdViewListener,
     * setYoAdBean and setYoAdViewType write the same fields.
     */
    protected fun getMNewWidth(): Int {
        return mNewWidth
    }

    protected fun setMNewWidth(mNewWidth: Int) {
        this.mNewWidth = mNewWidth
    }

    protected fun getMNewHeight(): Int {
        return mNewHeight
    }

    protected fun setMNewHeight(mNewHeight: Int) {
        this.mNewHeight = mNewHeight
    }

    protected fun getMOnListener(): YoAdListener2? {
        return mOnListener
    }

    protected fun setMOnListener(l: YoAdListener2?) {
        this.mOnListener = l
    }

    fun setOnYoAdViewListener(l: YoAdListener2?) {
        this.mOnListener = l
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onAdReady() {

    }

    protected fun getMScreenWidth(): Int {
        return mScreenWidth
    }

    protected fun setMScreenWidth(mScreenWidth: Int) {
        this.mScreenWidth = mScreenWidth
    }

    protected fun getMScreenHeight(): Int {
        return mScreenHeight
    }

    protected fun setMScreenHeight(mScreenHeight: Int) {
        this.mScreenHeight = mScreenHeight
    }

    protected fun getMCtx(): Context? {
        return mCtx
    }

    protected fun setMCtx(ctx: Context?) {
        this.mCtx = ctx
    }

    protected fun getMIsLoaded(): Boolean {
        return mIsLoaded
    }

    protected fun setMIsLoaded(mIsLoaded: Boolean) {
        this.mIsLoaded = mIsLoaded
    }

    protected fun getMYoAdBean(): YoAdBean? {
        return mYoAdBean
    }

    protected fun setMYoAdBean(bean: YoAdBean?) {
        this.mYoAdBean = bean
    }

    fun setYoAdBean(bean: YoAdBean?) {
        this.mYoAdBean = bean;
    }

    /**
     * Needs a bean with a non-empty adPageUrl; otherwise nothing is loaded and onAdLoad gets
     * errorCode 111 with the bean's ad id (null when there is no bean), the current type and
     * isFinalLoad.
     */
    open fun loadAd() {
        if (null != mYoAdBean && !TextUtils.isEmpty(mYoAdBean!!.adPageUrl)) {
            mYoAdsWebView?.loadUrl(mYoAdBean!!.adPageUrl!!)
        } else {
            mOnListener?.onAdLoad(mYoAdBean?.adId, mYoAdViewType, getIsFinalLoad(), 111)
        }
    }

    fun isLoaded(): Boolean {
        return mIsLoaded
    }

    protected fun getMYoAdsWebView(): WebView? {
        return mYoAdsWebView
    }

    protected fun setMYoAdsWebView(mYoAdsWebView: WebView?) {
        this.mYoAdsWebView = mYoAdsWebView
    }

    protected fun getMYoAdViewType(): Int {
        return mYoAdViewType
    }

    protected fun setMYoAdViewType(mYoAdViewType: Int) {
        this.mYoAdViewType = mYoAdViewType
    }

    fun setYoAdViewType(type: Int) {
        this.mYoAdViewType = type
    }

    /**
     * Called by page JavaScript on a WebView background thread; it reports to AdApi only for type
     * 1 or while allowed is set, and clears allowed. For example, with type 0, one markShown
     * followed by two calls gives one report.
     */
    @JavascriptInterface
    fun onYoAdShow(urlParam: String) {
        Logger.info("YoAdView on Ad show. urlParam is $urlParam")
        if (1 == getMYoAdViewType() || this.allowed) {
            this.allowed = false;
            AdApi.reportShow(urlParam)
        }
    }

    /**
     * Sets the gate before asking the page to run its onYoAdShow function, so a callback into
     * onYoAdShow from the page passes the gate.
     */
    fun markShown() {
        Logger.info("YoAdView on Ad show. javascript")
        this.allowed = true
        mYoAdsWebView?.loadUrl("javascript:onYoAdShow()")
    }


    /**
     * Runs on a WebView background thread; ClickListener goes first, which YoAdActivity hands to
     * its main-looper handler, then YoAdListener2.
     */
    @JavascriptInterface
    fun onYoAdViewClick(adId: String, type: Int) {
        Logger.info("YoAdView on Ad clicked. adId is $adId, type is $type")
        clickListener?.onClick(adId, type)
        mOnListener?.onAdClick(adId, type)
    }

    /**
     * Same thread and order as the click callback, ending in onAdClose on the listener.
     */
    @JavascriptInterface
    fun onYoAdViewCloseClick(adId: String, type: Int) {
        Logger.info("YoAdView on Ad close clicked. adId is $adId, type is $type")
        clickListener?.onCloseClick(adId, type)
        mOnListener?.onAdClose(adId, type)
    }

    fun setOnYoAdClick(_l: ClickListener) {
        clickListener = _l
    }

    /**
     * Opens or closes the report gate without running page JavaScript.
     */
    fun setAllow(allow : Boolean) {
        this.allowed = allow
    }

    private class ChromeClient internal constructor() : WebChromeClient()

    interface ClickListener {
        fun onCloseClick(adId: String?, type: Int)

        fun onClick(adId: String?, type: Int)
    }

    /**
     * type is the reporting view's type, and YoAdActivity passes 0; onAdLoad also carries
     * isFinalLoad and an error code.
     */
    interface YoAdListener2 {
        fun onAdShow(adId: String?, type: Int)

        fun onAdClose(adId: String?, type: Int)

        fun onAdClick(adId: String?, type: Int)

        fun onAdFail(adId: String?, type: Int)

        fun onAdLoad(adId: String?, type: Int, isFinalLoad: Boolean, errorCode: Int)
    }

    fun getIsFinalLoad(): Boolean {
        return isFinalLoad
    }

    fun setIsFinalLoad(finalLoad: Boolean) {
        isFinalLoad = finalLoad
    }
}
