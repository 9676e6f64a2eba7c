/*
 * A variant of the CPM ad WebView that reports to an AdsListener instead of relying on a
 * container. Its style is fixed to LIST, so it installs no touch listener and the page handles
 * touches itself. URL building and loading match CpmAdsView. Page-level errors set loadFailed and
 * report a code and description through onAdLoadFailed. The first 100% progress without a failure
 * hands this view to onAdLoaded exactly once. Bridge navigations also report onClicked. The class
 * implements AdsListener itself, and each callback forwards only when a listener was given.
 */
package com.telnovel.palmplay.ads_v6_8.cpm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.NetworkState;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;

import java.net.URLEncoder;

public class LauncherCpmAdsView extends WebView implements View.OnTouchListener, AdsListener {

    private static final String TAG = LauncherCpmAdsView.class.getSimpleName();
    private AdStyle adStyle;
    public String adUrl;
    private ViewGroup container;
    /**
     * Cleared right after the first onAdLoaded and never set again here. The listener therefore
     * gets at most one success per view, even after later loadUrl calls.
     */
    private boolean attachAllowed = true;
    private PageParamInfo pageParams;
    private boolean loadFailed;
    /**
     * May be null; every AdsListener method checks it before forwarding.
     */
    private AdsListener listener;

    public LauncherCpmAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherCpmAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LauncherCpmAdsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Fixes the style to LIST and starts with no container. The AttributeSet constructors leave
     * pageParams and the listener unset, which the initial loadUrl(url, true) needs.
     */
    public LauncherCpmAdsView(Context context, String adUrl, AdsListener listener, PageParamInfo pageParams) {
        super(context);
        this.adStyle = AdStyle.LIST;
        this.adUrl = adUrl;
        this.container = null;
        this.pageParams = pageParams;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.listener = listener;
        // Because adStyle is always LIST here, the touch listener is cleared. The WebView keeps
        // its normal touch handling and the page receives taps directly.
        if (AdStyle.TOP.name().equalsIgnoreCase(this.adStyle.name())) {
            setOnTouchListener(this);

        } else if (AdStyle.LIST.name().equalsIgnoreCase(this.adStyle.name())) {
            setOnTouchListener(null);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        //开启javascript脚本支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        //添加接口
        addJavascriptInterface(this, "cpmAd");

        setWebViewClient(adWebViewClient);
        setWebChromeClient(adWebChromeClient);
        loadUrl(this.adUrl, true);
    }

    public WebViewClient adWebViewClient = new WebViewClient() {
        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On M and above the newer overload below handles errors, so this check avoids a
            // second onAdLoadFailed for the same main-frame failure. The message is the
            // description with the "onReceivedError1" prefix.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                loadFailed = true;
                onAdLoadFailed(errorCode,"onReceivedError1" + description);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Uses the same main-frame or current-URL filter as CpmAdsView. If error is null, the
            // report falls back to code -1 and the text "WebResourceError".
            if (request.isForMainFrame() || request.getUrl().toString().equalsIgnoreCase(getUrl())) {
                loadFailed = true;
                int errorCode = -1;
                CharSequence description = "WebResourceError";
                if (error != null) {
                    errorCode = error.getErrorCode();
                    description = error.getDescription() ;
                }
                onAdLoadFailed(errorCode, "onReceivedError2:" + description);
            }
        }
    };

    public WebChromeClient adWebChromeClient = new WebChromeClient() {
        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LogUtils.e(TAG,"-----------------------------onProgressChanged = " + newProgress);
            // A failed load leaves attachAllowed true. A later loadUrl that clears loadFailed and
            // completes can therefore still report success.
            if (100 == newProgress && !loadFailed && attachAllowed) {
                //remove old ad view
                if (container != null) {
                    container.removeAllViews();
                }
                // Hands this view itself to the listener as the loaded ad.
                onAdLoaded(LauncherCpmAdsView.this);
                attachAllowed = false;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the container reference when the view leaves the window.
        if (container != null) {
            container = null;
        }
    }

    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float touchSlop;

    private float deltaX;
    private float deltaY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Records the down point and, on release or cancel, classifies the gesture in handleSwipe.
        // Returning true consumes every event passed here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                handleSwipe();
                break;
            case MotionEvent.ACTION_CANCEL:
                upX = event.getX();
                upY = event.getY();
                handleSwipe();
                break;
        }
        return true;
    }

    private void handleSwipe() {
        deltaX = upX - downX;
        deltaY = upY - downY;
        // Same thresholds as CpmAdsView: both deltas within touchSlop mean a tap and call
        // clickFun. A horizontal delta beyond the slop slides to the previous (positive) or next
        // (negative) page.
        if (Math.abs(deltaX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
            loadUrl("javascript:clickFun()");
        } else {
            if (deltaX > touchSlop) {
                loadUrl("javascript:swiper.slidePrev(true, 300)");
            } else if (deltaX < -touchSlop) {
                loadUrl("javascript:swiper.slideNext(true, 300)");
            }
        }
    }

    @JavascriptInterface
    public void goToAppDetailPage(final String appId, final String appName, final String icon, final String source) {
        post(new Runnable() {
            @Override
            public void run() {
                AppDetailActivity.switchToAppDetailFragment(getContext(), appName, appId, icon, source, source);
            }
        });
        // onClicked runs at once on the bridge thread, before the posted navigation runs on the UI
        // thread. The listener is therefore notified first and off the main thread.
        onClicked();
    }

    @JavascriptInterface
    public void goToInnerBrowser(final String url, final String page) {
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("WebSite", url);
                intent.putExtra("lastPage", page);
                intent.putExtra("curPage", page);
                getContext().startActivity(intent);
            }
        });
        // As above, the click is reported before the browser activity is started.
        onClicked();
    }

    @JavascriptInterface
    public void goToRankDetailPage(final String rankType, final String rankName, final String rankUrl, final String source) {
        post(new Runnable() {
            @Override
            public void run() {
                HomeTypeMoreActivity.switcToRankFragmentByType(getContext(), rankType, rankName, rankUrl, source, source);
            }
        });
        // As above, the click is reported before the rank screen opens.
        onClicked();
    }

    /**
     * With no network, nothing loads and no failure is reported, so the listener hears nothing for
     * that attempt. Otherwise the URL is rewritten the same way as in CpmAdsView.
     */
    public void loadUrl(String url, boolean show_common_request) {
        if (NetworkState.UNAVAILABLE != NetworkUtils.getNetworkState(getContext())) {
            adUrl = url;
            loadFailed = false;

            if (show_common_request) {
                RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
                requestParams.put("lastPage", URLEncoder.encode(pageParams.getLastPage()));
                requestParams.put("curPage", URLEncoder.encode(pageParams.getCurPage()));
                requestParams.put("display", DisplayUtil.getScreenWidthPx(getContext()) + "*" + DisplayUtil.getScreenHeightPx(getContext()));

                if (!adUrl.contains("noChangePage")) {
                    if (!adUrl.contains("http")) {
                        adUrl = "https://" + adUrl;
                    }
                    if (!adUrl.contains("?")) {
                        adUrl += "?";
                    } else if (!adUrl.endsWith("&")) {
                        adUrl += "&";
                    }
                    String params = requestParams.toString();
                    adUrl += params;
                }
            }
            super.loadUrl(adUrl);
        }
    }

    public enum AdStyle {
        TOP, LIST
    }

    /**
     * Each AdsListener method here only forwards to the listener passed to the constructor, if
     * there is one.
     */
    @Override
    public void onAdLoaded(View parent) {
        if (listener != null) {
            listener.onAdLoaded(parent);
        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        if (listener != null) {
            listener.onAdLoadFailed(errorCode, msg);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    /**
     * Clears only the container reference; it does not call destroy on the WebView.
     */
    public void onDestroy(){
        this.container = null;
    }
}
