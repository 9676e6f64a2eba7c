/*
 * Shows an interstitial ad by loading its page in a web view and then launching a separate
 * activity to display it. initWebView installs a WebViewClient that records load errors, notifies
 * the listener when the page finishes, serves URLs that match DomainMap suffixes from a local
 * cache, and keeps navigations inside the view. onAdReady builds the launch intent from the ad
 * bean, so setActivityName and mYoAdBean must be set before it runs.
 */
package com.galviza.ad.yoads.core

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galviza.ad.yoads.netcache.DomainMap
import com.galviza.ad.yoads.util.Logger
import com.galviza.ad.yoads.util.NetworkUtils2

class YoInterstitialView : YoAdView {
    /**
     * Class name of the activity that onAdReady launches; if it is unset, the !! there throws and
     * the exception is only logged.
     */
    private var activityName: String? = null

    fun setActivityName(activityName: String?) {
        this.activityName = activityName
    }

    constructor(context: Context) : super(context) {
        initWebView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initWebView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initWebView()
    }

    /**
     * Every constructor calls this, so all creation paths mark the view as type 0. The client is
     * attached only if the base class has created mYoAdsWebView.
     */
    private fun initWebView() {
        setYoAdViewType(0)
        mYoAdsWebView?.let {
            it.setWebViewClient(object : WebViewClient() {
                // Set once a load error hits the main frame or the current page
                private var hasError = false

                // Cookies are synced on every finish. hasError picks the branch: with no recorded
                // error the view is marked loaded and shown, otherwise it is hidden and the
                // listener gets getIsFinalLoad() and 111. hasError is never reset, so once it is
                // set every later finish takes the error branch.
                final override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    CookieSyncManager.createInstance(mCtx).sync()
                    CookieManager.getInstance().setAcceptCookie(true)
                    if (!hasError) {
                        mIsLoaded = true
                        markShown()
                        mYoAdsWebView?.visibility = View.VISIBLE
                        mOnListener?.onAdFail(
                            mYoAdBean?.adId,
                            mYoAdViewType
                        )
                    } else {
                        mIsLoaded = false
                        mYoAdsWebView?.visibility = View.GONE
                        mOnListener?.onAdLoad(
                            mYoAdBean?.adId,
                            mYoAdViewType,
                            getIsFinalLoad(),
                            111
                        )
                    }
                }

                final override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                }

                final override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // From Lollipop on, only errors for the main frame or for the URL the view
                    // currently shows count, so subresource failures are ignored. Below Lollipop
                    // any error counts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (request?.isForMainFrame ?: throw NullPointerException()) {
                            hasError = true
                        } else if (TextUtils.equals(view?.url, request.url.toString())) {
                            hasError = true
                        }
                    } else {
                        hasError = true
                    }
                }


                final override fun shouldInterceptRequest(
                    view: WebView?,
                    url: String?
                ): WebResourceResponse? {
                    if (url == null) return null
                    // Serve URLs ending with a mapped suffix from the local loader
                    DomainMap.map.entries.forEach {
                        // The first entry whose key is a suffix of the URL decides the result. Its
                        // value is the MIME type. If the cache gives no stream or the type is
                        // null, null is returned and later entries are not checked. Example: a key
                        // ".js" matches "lib/app.js".
                        val key = it.key
                        val mimeType = it.value
                        key?.let { domain ->
                            if (url.endsWith(domain)) {
                                val inputStream = DomainMap.cache.load(url)
                                return inputStream?.let { stream ->
                                    mimeType?.let {
                                        WebResourceResponse(
                                            mimeType,
                                            "utf-8",
                                            stream
                                        )
                                    }
                                }
                            }
                        }
                    }
                    return null
                }

                final override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // Runs the same suffix lookup on the request URL. If nothing matches, it
                    // defers to the default implementation, and a null URL returns null. Below
                    // Lollipop it only calls the default.
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val url = request?.url?.toString()
                        url?.let { urlStr ->
                            DomainMap.map.entries.forEach {
                                val mimeType = it.value
                                it.key?.let { domain ->
                                    if (urlStr.endsWith(domain)) {
                                        val inputStream = DomainMap.cache.load(urlStr)
                                        return inputStream?.let { stream ->
                                            mimeType?.let {
                                                WebResourceResponse(
                                                    mimeType,
                                                    "utf-8",
                                                    stream
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            return super.shouldInterceptRequest(view, request)
                        }
                        null
                    } else {
                        super.shouldInterceptRequest(view, request)
                    }
                }

                final override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // Proceed only when the SSL error passes the check
                    if (NetworkUtils2.allowSslError(view, error) && handler != null) {
                        handler.proceed()
                    } else {
                        super.onReceivedSslError(view, handler, error)
                    }
                }


                final override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    // Each navigation loads in this same WebView. Returning true tells WebView the
                    // app handled it, so links stay in the ad view.
                    view?.loadUrl(url!!)
                    return true
                }
            })
        }
    }


    /**
     * Starts activityName in this app's package with the bean's page URL, ad id, jump URL and a
     * final flag. Any failure, including a null context or activity name, is caught and only
     * logged.
     */
    final override fun onAdReady() {
        if (mYoAdBean == null) {
            Logger.warn("Please set [mYoAdBean] varible first.")
        } else {
            try {
                val intent = Intent()
                intent.component = ComponentName(mCtx!!.packageName, activityName!!)
                intent.putExtras(Bundle().also {
                    it.putString("yo.intent.ad.yoadbean.PAGE_URL", mYoAdBean?.adPageUrl)
                    it.putString("yo.intent.ad.yoadbean.AD_ID", mYoAdBean?.adId)
                    it.putString("yo.intent.ad.yoadbean.JUMP_URL", mYoAdBean?.adJumpUrl)
                    it.putBoolean("yo.intent.ad.is.final", true)
                })
                // Needed because mCtx may not be an Activity, and starting an activity from such a
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mCtx?.startActivity(intent)
                if (mCtx is Activity) {
                    (mCtx as Activity).overridePendingTransition(
                        resources.getIdentifier(
                            "anim_yoads_fade_in",
                            "anim",
                            context.packageName
                        ), 0
                    )
                }
            } catch (e: Exception) {
                Logger.debug("start yo interstitial ad get exception,  msg:" + e.message)
            }
        }
    }

    companion object {
        private const val DEFAULT_WIDTH = 480
        private const val DEFAULT_HEIGHT = 800
        private const val SMALL_SIZE = 75
        private const val LARGE_SIZE = 150
    }
}
