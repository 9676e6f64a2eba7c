/*
 * Displays a banner ad in a WebView that spans the screen width, and runs a timed refresh through
 * a Handler. loadAd2 first calls setupView, which sets the layout params, attaches a WebViewClient
 * that reports the page outcome to mOnListener, and creates the refresh Handler; only then does it
 * load the ad and mark it loaded. The refresh path runs from scheduleRefresh to RefreshRunnable
 * after 70000 ms, then to a REFRESH_AD_MSG message, then to handleMessage, which either calls
 * refreshListener.onRefresh or schedules again. resume, pause and destroy switch refreshEnabled,
 * and destroy drops the handler and runnable so no refresh can be posted afterwards.
 */
package com.galviza.ad.yoads.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.galviza.ad.IAdSize
import com.galviza.yogroup.yoads.AdSize
import com.galviza.ad.yoads.util.Logger
import com.galviza.ad.yoads.util.NetworkUtils2

class YoBannerView : YoAdView {
    /**
     * Set to true only by loadAd2, and only when a bean is present; the refresh handler keeps
     * rescheduling until this is true.
     */
    private var adLoaded = false
    private var refreshListener: RefreshListener? = null
    private var refreshEnabled = false
    /**
     * Created in setupView, so it is null before loadAd2 and after destroy; in both states
     * scheduleRefresh posts nothing.
     */
    private var handler: Handler? = null
    private var refreshRunnable: Runnable? = RefreshRunnable()
    private var adType = BANNER
    private var adSize: IAdSize = AdSize.BANNER

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun setupView() {
        setYoAdViewType(BANNER)
        updateLayoutSize()
        // The height comes from the mNewHeight value that updateLayoutSize just computed, so the
        // banner keeps the ad size's aspect ratio across the full width.
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mNewHeight)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        this.layoutParams = lp
        if (mYoAdsWebView != null) {
            mYoAdsWebView!!.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    CookieSyncManager.createInstance(mCtx).sync()
                    CookieManager.getInstance().setAcceptCookie(true)
                    // A resource error at any point in the load hides the WebView and reports
                    // onAdLoad with code 111. Otherwise the WebView is shown and onAdFail is
                    // reported, followed by onAdShow.
                    if (hasError) {
                        if (mYoAdsWebView != null) mYoAdsWebView!!.visibility = View.GONE
                        mOnListener?.onAdLoad(mYoAdBean?.adId, mYoAdViewType, getIsFinalLoad(), 111)
                    } else {
                        if (mYoAdsWebView != null) mYoAdsWebView!!.visibility = View.VISIBLE
                        mOnListener?.onAdFail(mYoAdBean?.adId, mYoAdViewType)
                        mOnListener?.onAdShow(mYoAdBean?.adId, mYoAdViewType)
                    }
                }

                // Set by onReceivedError and never cleared, so after one error every later
                // onPageFinished on this client takes the error branch.
                private var hasError = false
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    hasError = true
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    if (NetworkUtils2.allowSslError(view, error) && handler != null) {
                        handler.proceed()
                    } else {
                        super.onReceivedSslError(view, handler, error)

                    }
                }

                // Returning true after loading the URL in the same view keeps navigation inside
                // this WebView.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url!!)
                    return true
                }
            }
        }
        refreshEnabled = true
        handler = object : Handler() {
            @SuppressLint("HandlerLeak")
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val what = msg?.what
                // Refresh happens only when the view is visible, refresh is enabled and an ad has
                // been loaded. In any other state the check is posted again, so it polls every 70
                // s until those conditions hold.
                if (what != null && what == REFRESH_AD_MSG && mYoAdBean != null) {
                    if (visibility == View.VISIBLE && refreshEnabled && adLoaded) {
                        Logger.info("Scheduled Yo banner view refreshing...")
                        refreshListener?.onRefresh()
                    } else {
                        // not ready to refresh yet, re-schedule and continue checking
                        scheduleRefresh()
                    }
                }
            }
        }
    }

    private fun prepareRefresh() {
        resetState()
    }

    private fun scheduleRefresh() {
        prepareRefresh()
        if (refreshRunnable != null && handler != null) {
            // Removing the pending runnable before posting means there is at most one pending
            // refresh. Repeated calls restart the 70 s timer instead of stacking runs.
            handler!!.removeCallbacks(refreshRunnable!!)
            handler!!.postDelayed(refreshRunnable!!, 70000L)
        }
    }

    private fun resetState() {
    }

    /**
     * The hidden argument is not read; while refresh is enabled, every call restarts the timer.
     */
    fun onVisibilityChanged(hidden: Boolean) {
        if (refreshEnabled) {
            scheduleRefresh()
        }
    }

    fun onAdClick() {
        if (!TextUtils.isEmpty(mYoAdBean?.adJumpUrl)) {
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val url = mYoAdBean?.adJumpUrl
                val content_url = Uri.parse(url)
                intent.data = content_url
                // FLAG_ACTIVITY_NEW_TASK is required when mCtx is not an Activity. Failures such
                // as no app handling the URI are caught and logged.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mCtx?.startActivity(intent)
            } catch (e: Exception) {
                Logger.error("on banner Ad click ,jump to Ad get exception, msg:" + e.message)
            }
        }
    }

    /**
     * update Ad layout size
     */
    fun updateLayoutSize() {
        val adWidth = adSize.width
        val adHeight = adSize.height
        val dm = mCtx?.resources?.displayMetrics
        mScreenHeight = dm?.heightPixels ?: 0
        mScreenWidth = dm?.widthPixels ?: 0
        mNewWidth = mScreenWidth
        // Scales the ad height by screen width over ad width. For example, a 320x50 size on a 1080
        // px wide screen gives 50 × 3.375 = 168.75, which truncates to 168. If there are no
        // display metrics, the width and height become 0.
        mNewHeight = (adHeight * (1f * mScreenWidth / adWidth)).toInt()
    }

    fun loadAd2() {
        setupView()
        if (mYoAdBean != null) {
            resetState()
            loadAd()
            // Set right after loadAd is called, not when the page finishes loading.
            adLoaded = true
        }
    }

    fun resume() {
        refreshEnabled = true
        scheduleRefresh()
    }

    fun pause() {
        refreshEnabled = false
    }

    fun destroy() {
        refreshEnabled = false
        resetState()
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        refreshRunnable = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = childCount
        var child: View
        for (i in 0 until count) {
            child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        updateLayoutSize()
        // When the parent gives a width constraint, the measured width replaces the screen width
        // and the height is rescaled from it. With UNSPECIFIED, the values from updateLayoutSize
        // stay in effect.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            mScreenWidth = MeasureSpec.getSize(widthMeasureSpec)
            mNewWidth = mScreenWidth
            mNewHeight = (adSize.height * (1f * mScreenWidth / adSize.width)).toInt()
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mNewWidth, widthMode), MeasureSpec.makeMeasureSpec(mNewHeight, heightMode))
    }

    fun setAdSize(adSize: IAdSize) {
        this.adSize = adSize
    }

    fun setOnYoBannerRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    interface RefreshListener {
        fun onRefresh()
    }

    private inner class RefreshRunnable : Runnable {
        override fun run() {
            // Sends the message rather than calling onRefresh directly, so the readiness check
            // runs in handleMessage.
            handler?.sendEmptyMessage(REFRESH_AD_MSG)
        }

    }

    companion object {
        private const val BANNER = 1
        private const val REFRESH_AD_MSG = 16
    }

}
