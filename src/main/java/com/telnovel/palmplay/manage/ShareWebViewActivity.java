/*
 * Shows the web page whose address arrives in the "WebSite" intent extra, inside a WebView with a
 * progress bar and a back button that closes the screen. onCreate configures the WebView settings,
 * starts the load, then attaches the nested client and the chrome client. The client sends links
 * whose scheme lacks "http" to an installed app that can view them and loads the other links in
 * place. The chrome client drives the progress bar, and onDestroy detaches the WebView and tears
 * it down.
 */
package com.telnovel.palmplay.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class ShareWebViewActivity extends BaseEventFragmentActivity implements View.OnClickListener{

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds the extra at creation, then the address of each page as it starts loading. It is null
     * if the intent carries no such extra.
     */
    private String url;

    @Override
    public void onClick(View v) {
        // Only the title-bar back view is handled; clicks from any other view do nothing.
        switch (v.getId()){
            case R.id.layout_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        if(getIntent() != null){
            url = getIntent().getStringExtra("WebSite");
        }

        findViewById(R.id.layout_title_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_content);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        WebSettings ws = webView.getSettings();
        webView.setFocusable(true);
        webView.requestFocus();
        ws.setJavaScriptEnabled(true);
        // Lets the page's viewport meta tag set the layout width instead of the WebView's own
        // width.
        ws.setUseWideViewPort(true);
        //Zoom out so the content fits the screen width
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);// Set support scaling
        ws.setBuiltInZoomControls(true);
        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        ws.setDisplayZoomControls(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.supportMultipleWindows();

        // Setting App cache pattern
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setAllowFileAccess(true);//Set can access files
        // File URLs may be opened, but script in a file page cannot read other files or
        // cross-origin content.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setNeedInitialFocus(true); //When the web page to set loading, the node will be focus
        ws.setJavaScriptCanOpenWindowsAutomatically(true); //Support automatically open window js
        ws.setLoadsImagesAutomatically(true);//The setting can automatically load the image
        ws.setDefaultTextEncodingName("utf-8");//The default setting code
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // DOM storage lets pages use localStorage and sessionStorage.
        ws.setDomStorageEnabled(true);
        ws.setBlockNetworkImage(false);

        webView.loadUrl(url);
        webView.setWebViewClient(new DetailsWebViewClicent());
        webView.setWebChromeClient(chromeClient);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                ((ViewGroup)webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Setting details of the page Webclient
     */
    public class DetailsWebViewClicent extends WebViewClient {

        /**
         * Returns true only when the URL's scheme is missing or lacks "http" and some installed
         * activity handles ACTION_VIEW for it. The check is a substring test, so https counts as
         * http as well. For example, tel:123 with a dialer installed gives true, and any parse
         * failure gives false.
         */
        private boolean canResolveExternally(String url) {
            boolean externalActivitiesFound = false;
            try {
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (null != uri) {
                    scheme = uri.getScheme();
                }

                //  不是http开头的连接， 查看手机中是否安装打开其协议连接的应用
                if (TextUtils.isEmpty(scheme) || !scheme.contains("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    if (null != intent.resolveActivity(getPackageManager())) {
                        externalActivitiesFound = true;
                    }
                }
            } catch (Exception e) {

            }

            return externalActivitiesFound;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps the activity's url field in step with each page that starts loading.
            ShareWebViewActivity.this.url = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reported through this callback hides the whole WebView, while the title
            // bar stays visible.
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, so a page with a failing certificate does
            // not load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (canResolveExternally(url)) {
                try {
                    // URI_INTENT_SCHEME turns intent: URLs into the intent they describe, and
                    // other URLs into an ACTION_VIEW intent with that data.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // Clearing the component and selector and adding BROWSABLE limits the launch
                    // to activities that accept browser links. This holds whatever the intent: URL
                    // named.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // If parsing or startActivity throws, the exception is swallowed and the
                    // method returns false without loading the URL.
                    startActivity(intent);

                    return false;
                } catch (Exception e) {
                }
            } else {
                // http and https links, and links no installed app can open, are loaded in this
                // WebView by an explicit loadUrl call.
                view.loadUrl(url);
            }

            return false;
        }
    }

    /**
     * Settings details page of webchromeclient to modify the progress bar effect when loading
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 0 and progress 100 both hide the bar. Values from 1 to 99 show it at that
            // value; for example, 45 shows 45 on the bar.
            if (100 == newProgress || newProgress == 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


}
