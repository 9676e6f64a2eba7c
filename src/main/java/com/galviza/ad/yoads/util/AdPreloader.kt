/*
 * Loads one ad at a time through AdApi and, on success, stores the returned bean, reports a
 * request for its ad name and loads its page in a WebView that is not attached to any layout.
 * loadAd is the entry point. It returns early unless the process looks foreground and no load is
 * pending; the loading flag then stays set until AdLoadCallback.dispatch clears it. The preload
 * WebView sends its requests through PreloadWebViewClient, which answers suffix-matched URLs from
 * DomainMap's cache. All state lives in the singleton: adBean, loading and the single preload
 * WebView.
 */
package com.galviza.ad.yoads.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.cache.AdApi
import com.galviza.ad.yoads.cache.AdEventListener
import com.galviza.ad.yoads.model.YoAdBean
import com.galviza.ad.yoads.netcache.DomainMap

/**
 * Holds the last ad bean delivered with code 0; outside code can read it but only AdLoadCallback
 * and reset change it.
 */
object AdPreloader {
    var adBean: YoAdBean? = null
        private set

    // Returns true when the app process is not in the foreground
    private fun isAppInForeground(context: Context): Boolean {
        // getSystemService returns Any?, so the type check guards the use as ActivityManager;
        // without one the method falls through to false.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
        if (activityManager != null && activityManager is ActivityManager) {
            val appProcesses = activityManager.runningAppProcesses
            // Only the entry whose process name equals the package name decides. If no entry
            // matches or the list is null, the result is false, which loadAd treats as foreground
            // and continues.
            appProcesses?.forEach { process ->
                if (process.processName == context.packageName) {
                    Log.i("SkyDev", "is foreground loading is ${process.importance}")
                    // An importance of IMPORTANCE_FOREGROUND gives false and loadAd proceeds; any
                    // other importance, such as a background one, gives true and loadAd returns
                    // early.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
            }
        }
        return false
    }

    /**
     * Called only right after adBean is replaced, so the reported name is that of the ad just
     * loaded.
     */
    private fun requestAdInternal() {
        // The !! calls throw if YoAds has no app context or no channel, so YoAds must be set up
        // before a successful load reaches here.
        val context = YoAds.getInstance().appContext!!
        AdApi.recordRequest(
            context,
            YoAds.getYoAdsChannel()!!,
            0,
            0,
            adBean?.adName,
            EmptyAdCallback()
        )
    }

    /**
     * Ignores every code and payload, so the outcome of recordRequest is neither retried nor
     * logged here.
     */
    class EmptyAdCallback : AdEventListener {
        override fun dispatch(code: Int, payload: Any?, extra: Any?) {
        }
    }

    /**
     * Keeps AdApi.loadAd calls from overlapping. It stays true from loadAd until
     * AdLoadCallback.dispatch or setLoading(false) runs, and every loadAd in that window returns
     * without requesting.
     */
    private var loading = false

    class PreloadWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Logger.debug("NetCache, onPageFinished url is $url")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.debug("NetCache,onPageStarted url is $url")
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            Logger.debug("NetCache, url is ")
            super.onReceivedError(view, request, error)
        }

        /**
         * Each DomainMap entry pairs a URL suffix with the MIME type for the response, and the
         * first key the URL ends with decides. Returning null lets WebView fetch over the network,
         * which happens on a cache miss, a null MIME type or no match. Later keys are not tried
         * after a match. Suppose a key matches and the cache holds that URL: the stream is
         * returned with that MIME type and UTF-8 encoding.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            url: String?
        ): WebResourceResponse? {
            Logger.info("NetCache, shouldInterceptRequest cur 1 Id is ${Thread.currentThread().id}, url = $url")
            if (url != null) {
                for ((key, value) in DomainMap.map) {
                    if (key != null && url.endsWith(key)) { // 代表mimetype起作用
                        val inputStream = DomainMap.cache.load(url) ?: return null
                        val type = value ?: return null
                        return WebResourceResponse(type, "utf-8", inputStream)
                    }
                }
            }
            return null
        }

        /**
         * Runs the same suffix lookup on the request's URL. When nothing matches it defers to the
         * superclass, a null URL returns null, and below Lollipop the lookup is skipped entirely.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            Logger.info("NetCache, shouldInterceptRequest cur 2 Id is ${Thread.currentThread().id}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val url: String? = request?.url?.toString()
                if (url != null) {
                    Logger.info("NetCache, shouldInterceptRequest cur 2 Id is ${Thread.currentThread().id}, url = $url")
                    for ((key, value) in DomainMap.map) {
                        if (key != null && url.endsWith(key)) { // 代表mimetype起作用
                            val inputStream = DomainMap.cache.load(url) ?: return null
                            val type = value ?: return null
                            return WebResourceResponse(type, "utf-8", inputStream)
                        }
                    }
                    return super.shouldInterceptRequest(view, request)
                }
                return null
            } else {
                return super.shouldInterceptRequest(view, request)
            }
        }

    }

    private var preloadView: WebView? = null

    /**
     * The ad page loads in a WebView that is kept only until the next preload replaces it, so its
     * requests only pass through PreloadWebViewClient.
     */
    private fun preloadWebView() {
        val context = YoAds.getInstance().appContext!!
        // Destroying the previous view first means at most one preload WebView is held. Each
        // successful load replaces it, even when the new bean has no page URL.
        preloadView?.destroy()
        val view = WebView(context)
        preloadView = view
        view.isHorizontalScrollBarEnabled = false
        view.isVerticalScrollBarEnabled = false
        val webSettings = view.settings
        webSettings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings?.setLoadWithOverviewMode(true)
        webSettings?.setUseWideViewPort(true)
        webSettings?.setDisplayZoomControls(false)
        webSettings?.setDomStorageEnabled(true)
        webSettings?.setBuiltInZoomControls(false)
        // JavaScript stays off, so the page's scripts do not run in this view, while DOM storage,
        // the database and file access are enabled.
        webSettings?.setJavaScriptEnabled(false)
        webSettings?.supportMultipleWindows()
        webSettings?.setSupportZoom(true)
        webSettings?.setDatabaseEnabled(true)
        // getDir creates or opens private directories under the app's data folder, used here as
        // the database and app cache paths.
        val dir = context.applicationContext?.getDir("database", Context.MODE_PRIVATE)?.path
        webSettings?.setDatabasePath(dir)
        webSettings?.setAppCacheEnabled(true)
        val cacheDir = context.applicationContext
            ?.getDir("cache", Context.MODE_PRIVATE)?.path
        webSettings?.setAppCachePath(cacheDir)
        // LOAD_NO_CACHE tells WebView to ignore its HTTP cache and load from the network. The app
        // cache limit is 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webSettings?.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        webSettings?.setAllowFileAccess(true)
        webSettings?.setNeedInitialFocus(true)
        webSettings?.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings?.setLoadsImagesAutomatically(true)
        webSettings?.setDefaultTextEncodingName("utf-8")
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        // A 320 dpi screen (DENSITY_XHIGH) gets FAR, 120 dpi (DENSITY_LOW) gets CLOSE, and an
        // unlisted density such as 480 falls to MEDIUM.
        when (dm.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
            }

            DisplayMetrics.DENSITY_MEDIUM -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            }

            DisplayMetrics.DENSITY_HIGH -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            }

            DisplayMetrics.DENSITY_XHIGH -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            }

            DisplayMetrics.DENSITY_TV -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            }

            else -> {
                webSettings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            }
        }
        view.webViewClient = PreloadWebViewClient()
        val url = adBean?.adPageUrl
        // With a null or empty page URL, the new view is still created and configured but loads
        // nothing.
        if (!url.isNullOrEmpty()) {
            view.loadUrl(url)
        }
    }

    /**
     * Public, so code outside this object can clear the flag and let the next loadAd proceed.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun loadAd() {
        val appContext = YoAds.getInstance().appContext!!
        // The helper returns true when the process is not foreground, so loading goes on only
        // while the app is in front or its process entry is not found.
        if (isAppInForeground(appContext)) {
            Log.i("SkyDev", "is background return")
            return
        }
        Log.i("SkyDev", "is foreground loading is $loading")
        if (loading) {
            return
        }
        // Set before the call, so a second loadAd made while this request is pending returns
        // early.
        loading = true
        AdApi.loadAd(
            appContext,
            YoAds.getYoAdsChannel()!!,
            0,
            AdLoadCallback()
        )
    }

    class AdLoadCallback : AdEventListener {
        override fun dispatch(code: Int, payload: Any?, extra: Any?) {
            // adBean must be set first, because requestAdInternal reads adName and preloadWebView
            // reads adPageUrl. Any other code leaves the previous bean in place.
            if (code == 0 && payload != null && payload is YoAdBean) {
                adBean = payload
                requestAdInternal()
                preloadWebView()
            }
            // Runs for every code, success or not, so a failed load frees loadAd for the next
            // attempt and leaves adBean unchanged.
            setLoading(false)
        }
    }

    fun reset() {
        // Clearing first means adBean stays null if the next load fails. It also stays null if
        // loadAd returns early because the app is in the background or a load is pending, until a
        // later load succeeds.
        adBean = null
        loadAd()
    }
}
