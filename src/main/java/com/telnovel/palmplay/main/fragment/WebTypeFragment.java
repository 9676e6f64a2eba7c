/*
 * Shows a web page in a tab and lets the page's scripts call native phone features. The load URL
 * comes from the fragment arguments, gets common device parameters appended, and is shown in a
 * WebView whose progress and error callbacks switch between a loading overlay, a network-error
 * layer and the page. Scripts reach the fragment under the name "android" for downloads,
 * shortcuts, ringtones, wallpaper, browser and share actions. A second bridge installs a reading
 * plugin through PluginManager, reports download progress through the fragment's Handler, and
 * after a successful install calls onEventMainThread to launch it. onCreate must supply the URL
 * before initContentView uses it, and onDestroy tears down the WebView, queued messages and
 * listeners.
 */
package com.telnovel.palmplay.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.download.InterfaceStatusChangeImpl;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageMusicLocalFragment;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.ShortCutUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hzay.market.R;
import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.util.FormatUtil;
import com.welvalix.XRefreshView;
import com.welvalix.view.XWebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * response for "Web(H5)" types page
 */
public class WebTypeFragment extends BaseHomeFragment {

    /**
     * Read from the arguments in onCreate, then rewritten in initContentView with a scheme prefix
     * and the request-parameter suffix; its host later decides which clicked links stay inside the
     * WebView.
     */
    private String url;
    private XWebView webView;
    private LinearLayout loadingLayout;
    /**
     * Error layer shown when a load fails; onDestroy sets it to null.
     */
    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    private FunTabItem tabItem;
    /**
     * Links with this prefix go to a store app; the text after its 20 characters is the package id
     * used for the web fallback.
     */
    private final String marketUrlPrefix = "market://details?id=";
    public static final String PALMSTORE_EBOOK_URL = "http://abs.ireaderm.net/zyhw/app/app.php?ca=Channel.Index&key=YOUR_CHANNEL_KEY&p2=YOUR_P2&p3=YOUR_P3&pluginjs=palmplay";
    /**
     * Static, so it is shared by every instance; a successful plugin install replaces it with a
     * new timestamped tag, and onEventMainThread accepts only events whose action ends with the
     * current tag.
     */
    public static String IREADER_TAG;
    /**
     * Set by the error callbacks and read when progress reaches 100 to choose between the error
     * layer and the page; the retry button clears it.
     */
    private boolean loadFailed;
    /**
     * Holds the ringtone file while the system write-settings screen is open, so onActivityResult
     * with request 20 can apply it afterwards.
     */
    private String ringtonePath;

    private XRefreshView refreshView;
    /**
     * Set from the page through webViewRefreshable; chooses whether pull-to-refresh asks the page
     * to refresh itself or reloads the whole URL.
     */
    private boolean refreshable = false;

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Only events whose action is the fixed prefix plus the current tag are handled;
        // openPlugin builds that event once an install finishes, carrying the requested action
        // name and its parameter.
        super.onEventMainThread(event);
        if (event.getAction().equals("com.hzay.marketaction.ireader.javascript.ansy.entry" + IREADER_TAG)) {
            // Binds the plugin service first when the host is MainActivity, before any launch
            // below.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).bindPlugService();
            }
            String interfaceName = event.getString("JavascriptInterfaceName");
            String jsParam = event.getString("JavascriptParam1");
            if (interfaceName != null) {
                switch (interfaceName) {
                    case "openBookDetail":
                        // The parameter carries a book id as decimal text, e.g. "123" becomes 123;
                        // text that is not a number makes parseInt throw here.
                        int id = Integer.parseInt(jsParam);
                        PluginManager.startPluginByAction(getActivity(), id, pluginCallback);
                        break;

                    case "openBookShelf":
                        PluginManager.startPluginMain(getActivity(), pluginCallback);
                        break;

                    case "openWebPage":
                        PluginManager.startPluginWithData(getActivity(), jsParam, pluginCallback);
                        break;

                    default:
                        // Any other non-empty name becomes a view intent on a custom-scheme URI
                        // built from this app's package name and the interface name; a failure to
                        // start it is ignored.
                        if (!TextUtils.isEmpty(interfaceName)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("ireaderplugin://" + getActivity().getPackageName() + "/" + interfaceName));
                                getActivity().startActivity(intent);
                            } catch (Exception ex) {

                            }
                        }
                        break;

                }

            }
        }
    }

    /**
     * Launch callback for the event path above: it supplies the enter and exit animations, and its
     * other callbacks only write log lines.
     */
    private PluginManager.LaunchCallback pluginCallback = new PluginManager.LaunchCallback() {
        @Override
        public void prepareIntent(Intent intent) {
            LogUtils.e("iread", "onLaunchPlugin");
        }

        // 获取启动插件的进入和退出动画
        @Override
        public int[] getTransitionAnim() {
            // Index 0 holds the enter animation and index 1 the exit animation.
            int[] anims = new int[2];
            anims[0] = R.anim.plugin_enter;
            anims[1] = R.anim.plugin_out;
            return anims;
        }

        // 插件未安装
        @Override
        public void onNotInstalled() {
            LogUtils.e("iread", "onPluginNotInstall");

        }

        @Override
        public void onDisabled() {
            LogUtils.e("iread", "onPluginInstalling");
        }

    };

    public WebTypeFragment() {
        // Sets the current page name before any arguments are read, so the request parameters
        // built in initContentView carry "Fun_H5".
        pageParamInfo.setCurPage("Fun_H5");
    }

    @Override
    protected final synchronized void initContentView(LayoutInflater inflater, boolean isInit) {
        // Returns early when the base class has no container; otherwise it clears the container
        // each time so the layout is never added twice.
        super.initContentView(inflater, isInit);
        if (frameLayout == null) {
            return;
        }
        frameLayout.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_fun_webview, frameLayout, false);
        frameLayout.addView(view);

        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        ImageView loadingIv = (ImageView) view.findViewById(R.id.loading);

        // The loading image is square with a side of one eighth of the screen width, e.g. 1080 px
        // wide gives 135 px.
        int loadingDefaultLength = DisplayUtil.getScreenWidthPx(getActivity()) / 8;
        loadingIv.getLayoutParams().width = loadingDefaultLength;
        loadingIv.getLayoutParams().height = loadingDefaultLength;

        ImageLoader.startLoadingAnimation(loadingIv);

        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Only pull-down refresh is used; pull-up loading is switched off.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(500);

        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // When the page has declared itself refreshable it reloads its own data through a
                // script call and later reports back through webViewRefreshCompeled; otherwise the
                // full URL is reloaded and the progress callback ends the refresh.
                if (refreshable) {
                    webView.loadUrl("javascript:doGetTabListDataListener()");
                } else {
                    webView.loadUrl(url);
                }
            }
        });

        // The error layer starts hidden with its network-settings button hidden; only the retry
        // button is acted on.
        networkErrorUtil.inflate(getActivity(), frameLayout, true).setVisibility(View.GONE)
                .setNetworkConfigureVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (v != null) {
                            int id = v.getId();
                            if (id == R.id.tv_retry) {
                                // 重置加载失败标记
                                loadFailed = false;
                                // 隐藏响应页面
                                networkErrorUtil.setVisibility(View.GONE);
                                // Pull is enabled, the loading overlay is shown, the URL is
                                // reloaded, and pull ends up disabled until progress 100 enables
                                // it again.
                                refreshView.pullRefreshDisabled = false;

                                parseArguments();
                                // 重新加载WebView
                                webView.loadUrl(url);
                                refreshView.pullRefreshDisabled = true;
                            }
                        }
                    }
                });

        webView = (XWebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        /* 设置是否可以触摸缩放 */
        webSettings.setSupportZoom(true);
        /* 设置是否可以缩放 */
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        /* 设置是否支持网页的文件访问 */
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        /* 设置是否可以打开窗口 */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /* 设置是否自动加载图片 */
        webSettings.setLoadsImagesAutomatically(true);
        /* 设置默认的编码方式 */
        webSettings.setDefaultTextEncodingName("utf-8");
        /* 软件自动吧内容调整在屏幕范围之内 */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);

        // 根据url后缀参数noCache=yes，设置cache模式
        if (url.contains("noCache=yes") || url.contains("noCache%3Dyes")) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        /***********添加与js交互代码***/
        webView.addJavascriptInterface(this, "android");
        // The second bridge holds this fragment only through a weak reference and is kept in a
        // field so onResume can reuse it.
        jsBridge = new PluginJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "ZhangYueJS");

        // The common device parameters are extended with the encoded page trail and the screen
        // size, e.g. "1080*1920" for a 1080 by 1920 display.
        RequestParams params = PhoneDeviceInfo.getCommonRequestParams();
        params.put("lastPage", java.net.URLEncoder.encode(pageParamInfo.getLastPage()));
        params.put("curPage", java.net.URLEncoder.encode(pageParamInfo.getCurPage()));
        Display displayDensity = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = displayDensity.getWidth();
        int screenHeight = displayDensity.getHeight();
        String defaultDisplay = screenWidth + "*" + screenHeight;
        params.put("display", defaultDisplay);
        if (!url.contains("http")) {
            //设置地址前辍
            url = "https://" + url;
        }

        // Picks the joining character: no "?" appends "?", and an existing query not ending in "&"
        // appends "&", so "…?x=1" plus the parameters becomes "…?x=1&…".
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("&")) {
            url += "&";
        }
        String suffix = params.toString();
        url += suffix;

        // Both clients are attached before loadUrl so the first load already reports its progress
        // and errors to them.
        webView.setWebViewClient(new DetailsWebViewClicent());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl(url);

        // Registers download status changes for this fragment; onDestroy removes the registration.
        DownloadStatusManager.getInstance().putStatusChangeListener(this, statusChangeListener);

        // Runs after loadUrl to show the loading overlay and block pull-to-refresh until progress
        // 100 undoes both.
        parseArguments();

        downloadProgressBar = (ProgressBar) view.findViewById(R.id.plugin_downloading_progressbar);
        pluginInfoText = (TextView) view.findViewById(R.id.plugin_tv);
        pluginLoadingLayout = view.findViewById(R.id.plugin_loading_layout);
        pluginLoadingLayout.setVisibility(View.GONE);

        // Created here on the UI thread, so plugin callbacks that post to it update the bar on
        // that thread. Message 1 shows the current progress; message 2 adds 1 per second until
        // 100, e.g. from 90 it needs ten ticks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        downloadProgressBar.setProgress((int) progress);
                        break;
                    case 2:
                        //模拟
                        progress++;
                        if (progress < 100) {
                            handler.sendEmptyMessageDelayed(2, 1000);
                        } else {
                            progress = 100;
                        }
                        downloadProgressBar.setProgress((int) progress);
                        break;
                }
            }
        };

    }

    @JavascriptInterface
    public void jumpToH5Page(String webSite) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebSite", webSite);
                intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 comes from setRingtone; the path stored there is applied only if write
        // permission was granted meanwhile, otherwise a failure toast is shown.
        if (requestCode == 20) {
            if (Settings.System.canWrite(PalmplayApplication.getAppInstance().getApplicationContext()) && !TextUtils.isEmpty(ringtonePath)) {
                LogUtils.i(ManageMusicLocalFragment.class.getSimpleName(), "onActivityResult write settings granted");
                PhoneDeviceInfo.setMyRingtone(ringtonePath);
            } else {
                ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(), R.string.text_set_failed);
            }
        }
    }


    @JavascriptInterface
    public void createShortCut(final String iconUrl, final String shortCutName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmap(getActivity(), iconUrl, new SimpleTarget() {
                    @Override
                    public void onResourceReady(final Object resource, GlideAnimation glideAnimation) {
                        Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) resource, 142, 142, true);
                        ShortCutUtil.addWebShortcut(PalmplayApplication.getAppInstance().getApplicationContext(), bitmap, shortCutName, "", url);
                    }
                });
            }
        });
    }

    @Override
    protected final synchronized void requestData() {
        super.requestData();
    }

    @JavascriptInterface
    public int getFileDownloadInfo(String itemID, String title, String iconUrl, String pageName, String downloadType) {
        return CommonUtils.queryDownloadStatus(itemID, title, iconUrl, pageName, downloadType);
    }

    @JavascriptInterface
    public void queryBalance() {

    }

    @JavascriptInterface
    public void setRingtone(final String itemID) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfo(itemID);
                if (fileDownloadInfo != null && fileDownloadInfo.isNeedActive()) {
                    DownloadDecorator.activeDownloadedItem(getActivity(), fileDownloadInfo, null);
                    return;
                }
                if (fileDownloadInfo != null) {
                    String setRingPath = PhoneDeviceInfo.setRingBeforeCopyFile(FilePathManager.getDownloadedFilePath(fileDownloadInfo), fileDownloadInfo.name);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!Settings.System.canWrite(getActivity())) {
                            ringtonePath = setRingPath;
                            Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            grantIntent.setData(Uri.parse("package:" + PalmplayApplication.getAppInstance().getApplicationContext().getPackageName()));
                            startActivityForResult(grantIntent, 20);
                            return;
                        }
                    }
                    PhoneDeviceInfo.setMyRingtone(setRingPath);
                    return;
                }
                ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(), R.string.text_set_failed);
            }
        });

    }

    @JavascriptInterface
    public void setWallpaper(final String wallpaperUrl) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmap(getActivity(), wallpaperUrl, new SimpleTarget() {
                    @Override
                    public void onResourceReady(final Object resource, GlideAnimation glideAnimation) {
                        Bitmap bitmap = (Bitmap) resource;
                        PhoneDeviceInfo.setWallPaper(getContext(), bitmap);
                    }
                });
            }
        });
    }


    /**
     * js调用，用系统浏览器打开网页传来的链接。
     */
    @JavascriptInterface
    public void openNativeBrowser(final String url) {
        // An empty address is ignored; anything else is handed to the system as a view intent.
        if (!TextUtils.isEmpty(url)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }

    }


    /**
     * js调用，通过系统分享面板分享网页传来的文本。
     */
    @JavascriptInterface
    public void openNativeShare(final String text) {
        // Empty text is ignored; otherwise the system chooser opens titled with the share string.
        if (!TextUtils.isEmpty(text)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share)));
                }
            });
        }

    }


    @JavascriptInterface
    public void startDownloading(String itemID, String iconUrl, String title, String pageName, String versionCode, int isUpdate) {
        // The local page info derived from this fragment's info and URL shadows the field; the
        // download is skipped once the fragment is detached, and this form always passes the type
        // "webview".
        PageParamInfo pageParamInfo = PageConstants.deliverPageParamInfo(this.pageParamInfo, this.url);
        if (getActivity() != null) {
            CommonUtils.startDownloadingForWebView(getActivity(), webView, pageParamInfo, itemID, iconUrl, title, pageName, versionCode, isUpdate, "webview");
        }
    }

    @JavascriptInterface
    public void startDownloading(String itemID, String iconUrl, String title, String pageName, String versionCode, int isUpdate, String type) {
        // Same as the six-argument form except that the page chooses the download type.
        PageParamInfo pageParamInfo = PageConstants.deliverPageParamInfo(this.pageParamInfo, this.url);
        if (getActivity() != null) {
            CommonUtils.startDownloadingForWebView(getActivity(), webView, pageParamInfo, itemID, iconUrl, title, pageName, versionCode, isUpdate, type);
        }
    }

    @JavascriptInterface
    public void webViewRefreshCompeled() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                refreshView.pullRefreshDisabled = false;
                refreshView.stopRefresh();
                LogUtils.e("webViewRefreshCompeled");


            }
        });
    }

    @JavascriptInterface
    public void webViewRefreshable(final String flag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact text "T" enables page-driven refresh; null, empty or any other
                // value turns it off.
                if (!TextUtils.isEmpty(flag) && flag.equals("T")) {
                    refreshable = true;
                } else {
                    refreshable = false;
                }
                LogUtils.e("webViewRefreshable＝" + flag);


            }
        });
    }

    private void parseArguments() {
        // Shows the loading overlay and blocks pull-to-refresh; progress 100,
        // webViewRefreshCompeled or the error path decide what happens next.
        loadingLayout.setVisibility(View.VISIBLE);
        refreshView.pullRefreshDisabled = true;
    }

    /**
     * Returns true when the link was handled here so the WebView does not load it: an address
     * ending in ".apk" goes to a view intent, and a market link goes to a store app or else to the
     * web address of the same listing.
     */
    private boolean handleApkOrMarketUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".apk")) {
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
                return true;
            } else if (url.startsWith(marketUrlPrefix)) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(url));
                if (rateIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(rateIntent);
                } else {
                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + url.substring(marketUrlPrefix.length())));
                    if (rateIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(rateIntent);
                    }
                }
                // The market-link statistic is recorded even when no app could open either form of
                // the link.
                PageParamInfo pageParamInfo = new PageParamInfo();
                pageParamInfo.deliverPageParamInfo(getActivity().getIntent(), "MarketUrl");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * At 100 percent the loading overlay and refresh animation end; the error layer is then shown
     * with pull blocked if any error was seen, or hidden with pull allowed.
     */
    private final class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient(){
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.e("onProgressChanged", "onProgressChanged: " + newProgress);
            if (newProgress == 100) {
                loadingLayout.setVisibility(View.GONE);
                refreshView.pullRefreshDisabled = false;
                refreshView.stopRefresh();
                if (loadFailed) {
                    networkErrorUtil.setVisibility(View.VISIBLE);
                    refreshView.pullRefreshDisabled = true;
                } else {
                    networkErrorUtil.setVisibility(View.GONE);
                    refreshView.pullRefreshDisabled = false;
                }
            }
        }
    }

    public class DetailsWebViewClicent extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each finished page the cookies are flushed and cookie acceptance is turned on.
            CookieSyncManager.createInstance(getActivity()).sync();
            CookieManager.getInstance().setAcceptCookie(true);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This older callback marks every reported error as a failure; the error layer appears
            // only when progress reaches 100.
            loadFailed = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only errors for the main frame or for the page's own current address count, so a
            // failing image or script does not cover the page; here the error layer appears at
            // once. The super call also forwards main-frame errors to the older callback above.
            if (request.isForMainFrame() || request.getUrl().toString().equalsIgnoreCase(webView.getUrl())) {
                loadFailed = true;
                networkErrorUtil.setVisibility(View.VISIBLE);
                refreshView.pullRefreshDisabled = true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        /**
         * Always returns true, so the WebView never follows a link by itself. Order: apk and
         * market links, then non-web schemes as intent URIs limited to browsable targets, then
         * links on the start host loaded here, then every other link sent to an external app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!handleApkOrMarketUrl(url)) {

                if (isCustomScheme(url)) {
                    try {
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    String startHost = Uri.parse(WebTypeFragment.this.url).getHost();
                    // Hosts are compared without case, e.g. a start host "h" keeps links to "H"; a
                    // start URL without a host sends every web link outside.
                    if (startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return true;
        }

        /**
         * True only when a scheme exists and does not contain "http", so "http" and "https" are
         * web links while "tel" or "intent" are custom; text with no scheme or that cannot be
         * parsed gives false.
         */
        private boolean isCustomScheme(String url) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }
                if (!TextUtils.isEmpty(scheme)) {
                    if (!scheme.contains("http")) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }

            return false;
        }

    }


    private ProgressBar downloadProgressBar;
    private TextView pluginInfoText;
    private final DecimalFormat progressFormat = new DecimalFormat("0.0");
    /**
     * Plugin download progress in percent from 0 to 100, written by the install listener and by
     * the message 2 ticks, read by the Handler.
     */
    private double progress = 0;
    private Handler handler;
    private View pluginLoadingLayout;
    /**
     * Kept so onResume can show the plugin dialog later; onDestroy sets it to null.
     */
    PluginJsBridge jsBridge;

    /**
     * Script bridge for the reading plugin. It reaches the fragment only through a weak reference,
     * and every entry first checks that the fragment and its activity still exist.
     */
    final static class PluginJsBridge {

        WeakReference<WebTypeFragment> fragmentRef;
        long lastProgressTime = 0;

        public PluginJsBridge(WebTypeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @JavascriptInterface
        public final void do_command(String jsonStr) {
            // Expects JSON with an "Action" key; malformed text or a missing key throws and is
            // caught and printed.
            try {
                JSONObject obj = new JSONObject(jsonStr);
                String Action = obj.getString("Action");
                if (Action.equalsIgnoreCase("setisEnableThreeScreen")) {
                    Boolean isEnable = obj.optBoolean("isenable", false);
                    if (fragmentRef != null) {
                        if (!isEnable) {
                            WebTypeFragment fragment = fragmentRef.get();
                            if (fragment != null && fragment.getActivity() != null) {
                                fragment.getActivity().getSupportFragmentManager().findFragmentByTag(fragment.getActivity().getString(R.string.text_bottom_fun));
                                LogUtils.e("");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void openBookDetail(final int bookId) {
            if (fragmentRef != null) {
                WebTypeFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null) {
                    final Activity activity = fragment.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPluginDownloadDialog(activity, "openBookDetail", String.valueOf(bookId));
                            PluginManager.startPluginByAction(activity, bookId, pluginCallback);
                        }
                    });

                }
            }
        }

        @JavascriptInterface
        public final void openBookShelf() {
            if (fragmentRef != null) {
                WebTypeFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null) {
                    final Activity activity = fragment.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPluginDownloadDialog(activity, "openBookShelf", "");
                            PluginManager.startPluginMain(activity, pluginCallback);
                        }
                    });

                }
            }
        }

        @JavascriptInterface
        public final void openWebPage(final String url) {
            if (fragmentRef != null) {
                WebTypeFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null) {
                    final Activity activity = fragment.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPluginDownloadDialog(activity, "openWebPage", url);
                            PluginManager.startPluginWithData(activity, url, pluginCallback);
                        }
                    });

                }
            }
        }

        /**
         * Launch callback used by the three bridge entries: it returns the same enter and exit
         * animations and only logs the other callbacks.
         */
        private PluginManager.LaunchCallback pluginCallback = new PluginManager.LaunchCallback() {
            @Override
            public void prepareIntent(Intent intent) {
            }

            // 获取启动插件的进入和退出动画
            @Override
            public int[] getTransitionAnim() {
                int[] anims = new int[2];
                anims[0] = R.anim.plugin_enter;
                anims[1] = R.anim.plugin_out;
                return anims;
            }

            // 插件未安装
            @Override
            public void onNotInstalled() {
                LogUtils.d("iread", "onPluginNotInstall");

            }

            @Override
            public void onDisabled() {
                LogUtils.d("iread", "onPluginInstalling");
            }

        };

        /**
         * Disables the plugin, starts the install with callbacks, then shows the loading overlay
         * if the plugin is not installed yet, or hides it and records an entry statistic if it is.
         * It always returns false.
         */
        boolean openPlugin(Activity context, final String action, final String param) {
            PluginManager.disablePlugin();
            PluginManager.installPluginWithListener(context, new PluginManager.InstallCallback() {

                @Override
                public void onNoPluginFile() {
                    LogUtils.e("iread", "mErrorTv >>没有插件文件");
                    // Without a plugin file, the plugin download directory under external storage
                    // is emptied and the plugin's private preferences are cleared, so the next
                    // attempt starts fresh.
                    FilePathManager.clearDir(Environment.getExternalStorageDirectory() + File.separator + "PlugIReader" + File.separator + "iDown");
                    if (fragmentRef != null) {
                        WebTypeFragment fragment = fragmentRef.get();
                        if (fragment != null && fragment.getActivity() != null) {
                            Activity ac = fragmentRef.get().getActivity();
                            SharedPreferences.Editor editor = ac.getSharedPreferences("com.zhangyue.iReaderPlugSdk", Context.MODE_PRIVATE).edit();
                            editor.clear();
                            editor.commit();

                        }
                    }

                }

                @Override
                public void onInstallError(int errorCode, String msg) {
                    LogUtils.e("iread", "mErrorTv >>" + msg);
                    // After an install error the overlay is hidden and the same download directory
                    // and preferences are cleared.
                    setPluginLoadingVisibility(View.GONE);
                    // 安装出错，可以删除插件文件
                    FilePathManager.clearDir(Environment.getExternalStorageDirectory() + File.separator + "PlugIReader" + File.separator + "iDown");

                    if (fragmentRef != null) {
                        WebTypeFragment fragment = fragmentRef.get();
                        if (fragment != null && fragment.getActivity() != null) {
                            Activity ac = fragmentRef.get().getActivity();
                            SharedPreferences.Editor editor = ac.getSharedPreferences("com.zhangyue.iReaderPlugSdk", Context.MODE_PRIVATE).edit();
                            editor.clear();
                            editor.commit();

                        }
                    }
                }

                @Override
                public void onInstallFinished(boolean isInstalled) {
                    String status = "安装中";
                    // 安装完成后，转发事件打开插件并隐藏进度条
                    if (isInstalled) {
                        status = "EBook";
                        // Each successful install makes a new tag from the current time in
                        // milliseconds, and the event below uses it, so only this event matches in
                        // onEventMainThread.
                        IREADER_TAG = "ireader" + System.currentTimeMillis();

                        EventMainThreadEntity reformEvent = new EventMainThreadEntity();
                        reformEvent.setAction("com.hzay.marketaction.ireader.javascript.ansy.entry" + IREADER_TAG);
                        reformEvent.put("JavascriptInterfaceName", action);
                        reformEvent.put("JavascriptParam1", param);
                        if (fragmentRef != null) {
                            WebTypeFragment fragment = fragmentRef.get();
                            if (fragment != null && fragment.getActivity() != null) {
                                // The fragment method is called directly rather than through the
                                // event bus, carrying the action and parameter from the original
                                // request.
                                fragment.onEventMainThread(reformEvent);
                            }
                        }
                        setPluginLoadingVisibility(View.GONE);
                    }
                    LogUtils.e("iread", "mNovelBtn >>" + status);

                }
            }, new PluginManager.InstallListener() {

                @Override
                public void onStart() {
                    LogUtils.e("iread", "mDownloadInfoTv >>插件检查更新开始");
                }

                @Override
                public void onProgress(long total, long cur) {
                    // 节流设置到500ms刷新一次.
                    if ((System.currentTimeMillis() - lastProgressTime) > 500) {
                        lastProgressTime = System.currentTimeMillis();
                        if (fragmentRef != null) {
                            WebTypeFragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                fragment.progress = 0.9f * ((100f * cur) / total); // 下载进度只占进度条的90%
                                if (fragment.handler != null) {
                                    fragment.handler.sendEmptyMessage(1);
                                }
                            }
                        }
                        LogUtils.e("iread", "mDownloadInfoTv >>插件更新 total: " + FormatUtil.formatSize(total) + " rate: " + FormatUtil.formatPercent(cur, total));
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.e("iread", "mDownloadInfoTv >>插件下载开始");
                    // Shows the overlay and records a download statistic, labelled for the
                    // bookshelf button or for any other entry.
                    setPluginLoadingVisibility(View.VISIBLE);
                    if ("openBookShelf".equals(action)) {
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode("Download_Ireader", "Bookshelf_Button"));
                    }
                    else {
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode("Download_Ireader", "Ireader_Click"));
                    }
                }

                @Override
                public void onError(int newVersion) {
                    LogUtils.e("iread", "mDownloadInfoTv >>插件有更新，目标版本：" + newVersion);
                    // The new version number is only logged; the overlay is shown.
                    setPluginLoadingVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    LogUtils.e("iread", "mDownloadInfoTv >>插件没有更新");
                }

                @Override
                public void onMessage(String msg) {
                    LogUtils.e("iread", "mDownloadInfoTv >>" + msg);
                    if (fragmentRef != null) {
                        WebTypeFragment fragment = fragmentRef.get();
                        if (fragment != null && fragment.getActivity() != null) {
                            // A message from the installer is shown as a download-failure toast
                            // and the overlay is hidden.
                            ToastManager.getInstance().show(fragment.getActivity(), R.string.update_down_fail);
                        }
                    }
                    setPluginLoadingVisibility(View.GONE);
                }

                @Override
                public void onRetry() {
                    if (fragmentRef != null) {
                        WebTypeFragment fragment = fragmentRef.get();
                        if (fragment != null) {
                            //增加点击体验，快速进度条
                            if (fragment.handler != null) {
                                // Starts the one-second ticks that move the bar from its current
                                // value to 100.
                                fragment.handler.sendEmptyMessage(2);
                            }
                        }
                    }
                    LogUtils.e("iread", "mDownloadInfoTv >>插件下载完成");
                }
            });
            if (!PluginManager.isPluginInstalled()) {
                setPluginLoadingVisibility(View.VISIBLE);
            } else {
                setPluginLoadingVisibility(View.GONE);
                if("openBookShelf".equals(action)){
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode("Ireader_Home", "Bookshelf_Button"));
                }else{
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode("Ireader_Home", "Ireader_Click"));
                }

            }
            return false;
        }

        /**
         * Does nothing once the fragment is gone or before its layout exists.
         */
        final void setPluginLoadingVisibility(final int visible) {
            if (fragmentRef != null) {
                WebTypeFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.pluginLoadingLayout != null) {
                        fragment.pluginLoadingLayout.setVisibility(visible);
                    }
                }
            }
        }

        /**
         * Asks first only when the plugin is neither installed nor blocked in either way, and the
         * OK button starts openPlugin. In every other case openPlugin runs at once with the given
         * activity; nothing runs once the fragment is gone.
         */
        void showPluginDownloadDialog(Activity curActivity, String action, String param) {
            boolean isGoCheckPluginDownloadDialog = false;
            if (fragmentRef != null) {
                WebTypeFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null) {
                    Activity activity = fragment.getActivity();
                    boolean isPluginLaunchBlocked = PluginManager.launchBlocked;
                    boolean isPluginPluginBlocked = PluginManager.pluginBlocked;
                    boolean isPluginInstalled = PluginManager.isPluginInstalled();
                    if (!isPluginInstalled && !isPluginLaunchBlocked && !isPluginPluginBlocked) {
                        DialogBuilder builder = new DialogBuilder();
                        builder.setTitle(activity.getResources().getString(R.string.tips)).
                                setMessage(activity.getResources().getString(R.string.dialog_content_plugin_download)).hideCheckBox().
                                setNegativeBtnText(activity.getResources().getString(R.string.text_cancel)).
                                setPositiveBtnText(activity.getResources().getString(R.string.text_ok)).
                                setPositiveBtnOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openPlugin(activity, action, param);
                                    }
                                });
                        new CustomDialog(activity).showCheckBoxFunctionDialog(builder);
                    } else {
                        isGoCheckPluginDownloadDialog = true;
                    }

                }
            }

            if (isGoCheckPluginDownloadDialog) {
                openPlugin(curActivity, action, param);
            }
        }
    }

    /**
     * Tells the page about download changes by calling its onStatusChangeListener function with
     * the item id and the status, both as quoted strings, e.g. onStatusChangeListener('42','3');
     * progress changes are not forwarded.
     */
    private InterfaceStatusChange statusChangeListener = new InterfaceStatusChangeImpl(
            new InterfaceStatusChangeImpl.InterfaceStatusChangeListener() {

                @Override
                public void onPackageChange(String packageName, int versionCode, boolean isLatestVersion) {
                    // Only packages known to the download manager are reported, and nothing is
                    // sent once the WebView is destroyed.
                    FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
                    if (info != null && webView != null) {
                        int ani = DownloadStatusManager.getInstance().getDownloadStatus(info);
                        webView.loadUrl("javascript:onStatusChangeListener('" + info.itemID + "'," + "'" + ani + "')");
                    }

                }

                @Override
                public void onProgressChanged(FileDownloadInfo fileDownloadInfo, long progress, long totalSize, int progressAnim) {

                }

                @Override
                public void onDataSetChanged(FileDownloadInfo data, int position) {
                    if (data != null && webView != null) {
                        int ani = DownloadStatusManager.getInstance().getDownloadStatus(data);
                        webView.loadUrl("javascript:onStatusChangeListener('" + data.itemID + "'," + "'" + ani + "')");
                    }
                }
            });


    @Override
    public void onResume() {
        super.onResume();
        // For the plugin tab, a dialog entry saved less than 5 seconds ago opens the dialog after
        // a 2-second delay, e.g. stored at t and resumed at t+3000 shows it while t+6000 does not;
        // the time key is removed so it fires once.
        if (tabItem != null && tabItem.isIreaderSubTabTypeUrl()) {
            long time = System.currentTimeMillis();
            long lastTime = SPManager.getInstance().getLong("no_plugin_entry_ireader_time", 0L);
            final String action = SPManager.getInstance().getString("no_plugin_entry_ireader_action", null);
            if ((time - lastTime) < 5000 && !TextUtils.isEmpty(action)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (jsBridge != null) {
                            jsBridge.showPluginDownloadDialog(getActivity(), action, "");
                        }


                    }
                }, 2000);
                SPManager.getInstance().remove("no_plugin_entry_ireader_time");

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops auto sliding from the base class before the views are released.
        pauseAutoSliding();
        if (networkErrorUtil != null) {
            networkErrorUtil = null;
        }
        try {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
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
        if (handler != null) {
            // Drops queued progress ticks and the delayed dialog, so neither runs after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (jsBridge != null) {
            jsBridge = null;
        }
        // Starts the installer again with null callbacks, so the callbacks set in openPlugin no
        // longer reach this fragment.
        PluginManager.installPluginWithListener((Activity) getActivity(), null, null);
        if (statusChangeListener != null) {
            DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The URL must come from the arguments: initContentView calls contains on it and would
            // fail while it is null.
            url = bundle.getString("url");
            // The tab item is stored under the simple name of BaseHomeFragment.
            tabItem = bundle.getParcelable(BaseHomeFragment.class.getSimpleName());
        }
        // Opening the plugin sub-tab records an entry statistic once per creation.
        if (tabItem != null && tabItem.isIreaderSubTabTypeUrl()) {
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode("None", "Ireader_Home"));
        }
    }

}
