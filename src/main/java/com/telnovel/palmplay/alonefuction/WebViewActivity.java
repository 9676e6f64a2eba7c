/*
 * Hosts one web page in a WebView and lets that page drive parts of the native app. onCreate reads
 * the address and options from the Intent extras, appends device and page parameters, loads the
 * page and registers a download listener; that listener pushes each status change back to the page
 * through javascript:onStatusChangeListener. Navigation is routed by DetailsWebViewClicent. Apk
 * and market links go to outside activities, and so do links with a non-http scheme or a host
 * outside the configured servers; other links load in place and are pushed onto urlHistory.
 * processBackEvent later pops urlHistory to go back. The url field holds the current page and is
 * read by the JS bridge methods, handleApkOrMarketUrl and startGooglePlay. onKeyDown and onJsAlert
 * work as a pair to ask the page whether it handles the back key.
 */
package com.telnovel.palmplay.alonefuction;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.download.InterfaceStatusChangeImpl;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.ManageMusicLocalFragment;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_5.PhoneDeviceInfoToJS;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.ShortCutUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cunoraz.gifview.GifView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * display webview
 */
public class WebViewActivity extends BaseEventFragmentActivity implements
		OnClickListener{

	private static final String logTag = WebViewActivity.class
			.getSimpleName();
    public static final String KEY_HIDE_TITLE = "KEY_HIDE_TITLE";
	/**
	 * Intent extra holding the address to open; an empty value makes onCreate finish at once.
	 */
	public static final String KEY_WEB_SITE = "WebSite";
	/**
	 * When true, onCreate does not record the outer-click statistic, so the caller can record it
	 * only once.
	 */
	public static final String KEY_OUT_URL_ALREADY_RECORD = "already_record";
	/**
	 * When true, and neither StartActivity nor MainActivity is alive, processBackEvent opens
	 * MainActivity instead of just closing.
	 */
	public static final String KEY_FROM_START = "IS_FROM_START";
	private final String marketUrlPrefix = "market://details?id=";
    /**
     * Starts from the KEY_HIDE_TITLE extra and can be overridden by a showTitle query parameter;
     * it also stops page titles from being shown and keeps the close button hidden.
     */
    boolean hideTitle;
    private boolean alreadyRecord;

	/**
	 * Registered with DownloadStatusManager under this activity in onCreate and removed in
	 * onDestroy.
	 */
	private InterfaceStatusChange statusChangeListener;



	private View titleRightLayout;

	/** current web view */
	WebView webView;
	/** current web url */
	String url;
	/** web view title */
	TextView titleText;

	private TextView downloadingCountText;
	private Dialog blackberryDialog;
	private ImageView titleSearchIcon;
	private ImageView titleBackIcon;
	Button closeButton;
	RelativeLayout processingLayout;
	/** progress bar */
	ProgressBar progressBar;

	/** web page load error */
	ScrollView errorView;
	private TextView goSettingsText;
    private LinearLayout retryLayout;
	/** load failed or not */
	boolean loadFailed;
	private String titleStr = "";
	private boolean fromStart = false;
	/**
	 * Audio path kept between setRingtone and onActivityResult while the user is asked for the
	 * write-settings permission.
	 */
	private String ringtonePath;
	/**
	 * Set only when the reflective WebView.onPause call succeeds, so onResume resumes only a
	 * WebView that was really paused.
	 */
	private boolean webViewPaused;

	private GifView loadingGif;
	/**
	 * Maps the url field at the time a title arrives to that title; filled in onReceivedTitle.
	 */
	HashMap<String, String> titleByUrl = new HashMap<String, String>();
	/**
	 * This activity's own stack of loaded addresses: the first load and every in-place navigation
	 * push onto it, and performWebViewGoBack and processBackEvent pop from it.
	 */
	private List<String> urlHistory = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			fromStart = getIntent().getBooleanExtra(KEY_FROM_START, false);
			url = getIntent().getStringExtra(KEY_WEB_SITE);
			titleStr = getIntent().getStringExtra("titleStr");
            hideTitle = getIntent().getBooleanExtra(KEY_HIDE_TITLE, false);
			alreadyRecord = getIntent().getBooleanExtra(KEY_OUT_URL_ALREADY_RECORD, false);

			// pageParamInfo comes from the base class and is filled from the caller's page extras
			// before any statistic is recorded.
			pageParamInfo.setCurPage(getIntent().getStringExtra("curPage"));
			pageParamInfo.setLastPage(getIntent().getStringExtra("lastPage"));
		}
		// Without an address, the activity finishes before any layout is inflated, so every view
		// field stays null.
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			if (!alreadyRecord) {
				// 统计act-http h5对话框点击
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(ClientOperationRecordNode
						.newClickOuterNode(pageParamInfo, url, null, null, null));
			}

			// Apk and market addresses are handed off and the activity finishes, so the layout and
			// WebView are never set up for them.
			if (!handleApkOrMarketUrl()){
				setContentView(R.layout.activity_web_view);

				try{
					if (!TextUtils.isEmpty(url)){
						String urldecode = Uri.decode(url);
						if (urldecode.contains("url_redirect")){
							urldecode = urldecode.substring(urldecode.lastIndexOf("url=http") + 4);
						}
						if (!TextUtils.isEmpty(urldecode)){
							Uri parse = Uri.parse(urldecode);
							String showTitle = parse.getQueryParameter("showTitle");
							if (!TextUtils.isEmpty(showTitle)){
								if ("T".equalsIgnoreCase(showTitle)){//T 显示标题栏
									hideTitle = false;
								}else if ("F".equalsIgnoreCase(showTitle)){//F 不显示标题栏
									hideTitle = true;
								}
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}


				progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

				titleText = (TextView) findViewById(R.id.layout_title_content);
				// This caller-supplied title shows until the page supplies its own title in
				// onReceivedTitle or onPageFinished.
				if (!TextUtils.isEmpty(titleStr)) {
					titleText.setText(titleStr == null ? "" : titleStr);
				}
				titleBackIcon = (ImageView) findViewById(R.id.layout_title_back);
				titleBackIcon.setOnClickListener(this);

				// The right title area opens the download manager and holds the downloading-count
				// badge.
				titleRightLayout = findViewById(R.id.layout_title_right);
				titleRightLayout.setVisibility(View.VISIBLE);
				titleRightLayout.setOnClickListener(this);
				downloadingCountText = (TextView) findViewById(R.id.tv_downloading_count);
				titleSearchIcon = (ImageView) findViewById(R.id.layout_title_right_search);
				titleSearchIcon.setVisibility(View.VISIBLE);
				titleSearchIcon.setOnClickListener(this);

				closeButton = (Button) findViewById(R.id.title_close);
				closeButton.setOnClickListener(this);

				webView = (WebView) findViewById(R.id.wv_content);

				processingLayout = (RelativeLayout) findViewById(R.id.rl_processing);

				loadingGif = (GifView) findViewById(R.id.gif);
				loadingGif.setGifResource(R.drawable.wap_loading);

				errorView = (ScrollView) findViewById(R.id.rl_error);
				goSettingsText = (TextView) findViewById(R.id.go_settings);
				goSettingsText.setOnClickListener(this);
				retryLayout = (LinearLayout) findViewById(R.id.btn_retry);
				retryLayout.setOnClickListener(this);

                Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
                if (hideTitle) {
                    toolbar.setVisibility(View.GONE);
                }
				WebSettings webSettings = webView.getSettings();
				webView.setFocusable(true); // 设置获取焦点
				webView.requestFocus();// 强制获取焦点
				webSettings.setJavaScriptEnabled(true); // 使支持Javascript
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.supportMultipleWindows();
				webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
				webSettings.setNeedInitialFocus(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

				webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
				webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
				webSettings.setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setDomStorageEnabled(true);
				// Either the plain or the percent-encoded form of noCache=yes turns caching off.
				// Otherwise a cached copy is used whenever one exists, even if it is stale.
				if (url.contains("noCache=yes")||url.contains("noCache%3Dyes")){
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
				}else{
					webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置缓存模式
				}




				// Every @JavascriptInterface method below becomes callable from page script as
				// window.android.
				webView.addJavascriptInterface(this, "android");


				// Adds lastPage and curPage (URL-encoded) and the screen size as width*height, for
				// example "1080*1920", to the common request parameters.
				RequestParams commonParams = PhoneDeviceInfo.getCommonRequestParams();
				commonParams.put("lastPage", URLEncoder.encode(pageParamInfo.getLastPage()));
				commonParams.put("curPage", URLEncoder.encode(pageParamInfo.getCurPage()));

				Display display = getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();
				commonParams.put("display",screenWidth+"*"+screenHeight);

				if (!url.contains("noChangePage")){

					if (!url.contains("http")) {
						url = "https://" + url;
					}

					if (!url.contains("?")) {
						url += "?";
					} else {
						if (!url.endsWith("&")) {
							url += "&";
						}
					}

					String params = commonParams.toString();
					url += params;
				}



				LogUtils.e("add pageInfo mReSourceUrl:"+url);



				webView.loadUrl(url);
				// The first address is the base entry of urlHistory, and processBackEvent finishes
				// when it is the only entry left.
				urlHistory.add(url);
				webView.setWebViewClient(new DetailsWebViewClicent());
				webView.setWebChromeClient(chromeClient);
				// Both install changes and download data changes send the page a call such as
				// javascript:onStatusChangeListener('42','3'), with the item id and the status
				// from DownloadStatusManager. Both also refresh the title badge.
				statusChangeListener = new InterfaceStatusChangeImpl(
						new InterfaceStatusChangeImpl.InterfaceStatusChangeListener() {

							@Override
							public void onPackageChange(String pkgName,
														int refType, boolean resultCode) {
								FileDownloadInfo fileDownloadInfo = DownloadManager
										.getInstance().getDownloadedInfobyPackageName(
												pkgName);

								if (fileDownloadInfo != null && webView != null) {

									// 返回信息
									int status = DownloadStatusManager
											.getInstance().getDownloadStatus(
													fileDownloadInfo);
									webView.loadUrl("javascript:onStatusChangeListener('"
											+ fileDownloadInfo.itemID
											+ "','"
											+ status
											+ "')");
								}
								
								int downloadingInfoListSize = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
								updateDownloadingCount(downloadingInfoListSize);

							}

							// Left empty on purpose because progress callbacks arrive very often.
							@Override
							public void onProgressChanged(
									FileDownloadInfo fileDownloadInfo,
									long downloadSize, long downloadSpeed,
									int status) {
								// not implement. high frequency function
							}

							@Override
							public void onDataSetChanged(
									FileDownloadInfo fileDownloadInfo,
									int downloadStatus) {

								if (fileDownloadInfo != null && webView != null) {
									int status = DownloadStatusManager
											.getInstance().getDownloadStatus(
													fileDownloadInfo);
									webView.loadUrl("javascript:onStatusChangeListener('"
											+ fileDownloadInfo.itemID
											+ "','"
											+ status
											+ "')");
								}
								
								int downloadingInfoListSize = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
								updateDownloadingCount(downloadingInfoListSize);
								
							}
						});
				DownloadStatusManager.getInstance().putStatusChangeListener(
						this, statusChangeListener);

			}

		}

	}

	/**
	 * A count of zero hides the badge; any other count is shown as text. The null check covers
	 * onResume running after onCreate finished early without a layout.
	 */
	private void updateDownloadingCount(int downloadingInfoListSize) {
		if (downloadingCountText != null) {
			if (downloadingInfoListSize == 0) {
				downloadingCountText.setVisibility(View.GONE);
			} else {
				downloadingCountText.setText(String.valueOf(downloadingInfoListSize));
				downloadingCountText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the url field, not a parameter, which is why shouldOverrideUrlLoading swaps that field
	 * before calling it. Returns true once the address has been handed to another activity and
	 * this one is finishing.
	 */
	private boolean handleApkOrMarketUrl() {
		if (!TextUtils.isEmpty(url)) {
			Intent playWebIntent = null;
			Intent intent;
			// Any address ending in .apk is passed to a generic VIEW intent.
			if (url.endsWith(".apk")) {
				intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
				return true;

			} else if (url.startsWith(marketUrlPrefix)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent = intent.setData(Uri.parse(url));
				// startGooglePlay opens the store app or the https details page. If it throws, the
				// https details page for the same package is opened here instead.
				try {
					startGooglePlay();
				} catch (Exception ex) {
					String packageNameGp = url.substring(marketUrlPrefix.length());
					playWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameGp));
					startActivity(playWebIntent);
				}
				finish();


				// This local object shadows the field; it takes its page data from the Intent
				// under the "MarketUrl" label before being recorded.
				PageParamInfo pageParamInfo = new PageParamInfo() ;
				pageParamInfo.deliverPageParamInfo(getIntent(), "MarketUrl");
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

				return true;
				
			}
		}
		return false;
	}

	/**
	 * Whether url is an http(s) url on one of the store's servers (UrlConfig); without a scheme it
	 * is taken as https, as onCreate loads it.
	 */
	public static boolean isTrustedUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url.contains("http") ? url : "https://" + url);
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		for (String server : new String[]{UrlConfig.BASE_URL, UrlConfig.BASE_WEB_URL, UrlConfig.SHARE_BASE_WEB_URL,
				UrlConfig.RECHARGE_BASE_URL, UrlConfig.PRIVACY_POLICY_URL, UrlConfig.SERVICE_TERMS_URL}) {
			if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(server).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The dialog is built lazily and set back to null when dismissed, so the next call builds a
	 * fresh one.
	 */
	private void showBlackberryDialog() {
		if (blackberryDialog == null) {
			blackberryDialog = new Dialog(this, R.style.dialog);
			blackberryDialog.setContentView(R.layout.dialog_blackberry_disable);
			blackberryDialog.findViewById(R.id.popup_ok)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							blackberryDialog.dismiss();
							blackberryDialog = null;
						}
					});
		}
		blackberryDialog.show();
	}

	@JavascriptInterface
	public void createShortCut(String imageUrl, final String title) {
		createShortCut_6_5_3(imageUrl, title, null);
	}

	@JavascriptInterface
	public void createShortCut_6_5_3(final String imageUrl, final String title, final String url) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ImageLoader.loadBitmap(WebViewActivity.this, imageUrl, new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						Bitmap resourceBitmap = (Bitmap) resource;
						Resources resources = getResources();
						Drawable appLogoDrawable = resources.getDrawable(R.drawable.app_logo);
						int w = appLogoDrawable.getIntrinsicWidth();
						int h = appLogoDrawable.getIntrinsicHeight();
						int needW = 36;
						int needH = 36;
						int maxW = 512;
						int maxH = 512;
						Bitmap bitmap = null;
						if (w > needW && h > needH && w < maxW && h < maxH) {
							bitmap = Bitmap.createScaledBitmap(resourceBitmap, appLogoDrawable.getIntrinsicWidth(), appLogoDrawable.getIntrinsicHeight(), true);
						} else {
							needW = 142;
							needH = 142;
							bitmap = Bitmap.createScaledBitmap(resourceBitmap, needW, needH, true);
						}
						String myUrl = url;
						// An empty address from the page falls back to the page currently shown.
						if (TextUtils.isEmpty(url)) {
							myUrl = WebViewActivity.this.url;
						}
						ShortCutUtil.addWebShortcut(PalmplayApplication.getAppInstance().getApplicationContext(), bitmap, title, "", myUrl);

					}
				});

			}
		});
	}

	@JavascriptInterface
	public void finishWebActivity() {
		finish();
	}

	/**
	 * 提供给WebView调用的获取文件下载状态
	 * <p>
	 * @param url
	 *            文件下载URL
	 * @param filePath
	 *            文件下载路径
	 * @param fileName
	 *            文件名称
	 */
	@JavascriptInterface
	public int getFileDownloadInfo(String itemId, String url, String filePath,
			String fileName, String pkgName) {
		return CommonUtils.queryDownloadStatus(itemId, url, filePath, fileName,
				pkgName);
	}
	
	/**
	 * 提供给WebView调用的获取当前手机唯一标识码
	 */
	@JavascriptInterface
	public String getPhoneDeviceInfo() {
		PhoneDeviceInfoToJS jsInfo=new PhoneDeviceInfoToJS();
		jsInfo.IMEI=PhoneDeviceInfo.getImei();
		jsInfo.IMSI=PhoneDeviceInfo.getImsi();
		jsInfo.palmId=PhoneDeviceInfo.getUid();
		jsInfo.palmCoins=PhoneDeviceInfo.getBalance();
		
		GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		Type typeCommon = new TypeToken<PhoneDeviceInfoToJS>() {
		}.getType();
		String jsonStr = gson.toJson(jsInfo, typeCommon);
		return jsonStr;
	}
	
	/**
	 * 该方法已经删除
	 */
	@JavascriptInterface
	public void queryBalance() {
	}

	@JavascriptInterface
	public void openHomeActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = AtyManager.getAtyManager().getActivity(MainActivity.class);
				Intent toHomeIntent = new Intent(WebViewActivity.this,
						MainActivity.class);
				toHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				if (activity != null) {
					EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
					eventMainThreadEntity.setAction(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION);
					eventMainThreadEntity.put(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, 0);
					EventBus.getDefault().postSticky(eventMainThreadEntity);
				}else{
					toHomeIntent.putExtra( Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, 0);
				}
				startActivity(toHomeIntent);
				finishWebActivity();
			}
		});
	}

	/**
	 * 该方法已经删除
	 */
	@JavascriptInterface
	public void startFreeshareInviteFriendsActivity() {
	}

	@JavascriptInterface
	public void startFreeShareSendSearchActivity(String data) {
		JsonUtil.parseJsonArray(data, RankDataListItem.class);
	}

	@JavascriptInterface
	public void startFreeShareReceiveSearchActivity() {
		if (PhoneDeviceInfo.isBlackBerry()) {
			showBlackberryDialog();
		} else {
			// 之前链接的WIFI信息保存
			WifiConfiguration currentConnectedWifiConfiguration = PalmPlayWifiManager
					.getCurrentConnectedWifiConfiguration(this);
			PalmPlayWifiManager.getInstance()
					.setLastConnectedWifiConfigurationBeforeFreeShare(
							currentConnectedWifiConfiguration);
			finishWebActivity();
		}
	}

	@JavascriptInterface
	public void startChooseSendActivity() {
		if (PhoneDeviceInfo.isBlackBerry()) {
			showBlackberryDialog();
		}
	}

	@JavascriptInterface
	public void startShareHistoryActivity() {
		if (PhoneDeviceInfo.isBlackBerry()) {
			showBlackberryDialog();
		}
	}

	@JavascriptInterface
	public void startDownloading(final String filePath, final String fileName,
			final String packageName, final String fileVersionCode,
			final String fileSize, final int newestPkgVerCode) {
		PageParamInfo pageParamInfo = PageConstants.deliverPageParamInfo(this.pageParamInfo, this.url);
		CommonUtils.startDownloadingForWebView(this, webView, pageParamInfo, filePath, fileName, packageName, fileVersionCode, fileSize, newestPkgVerCode,"webview");
	}

	@JavascriptInterface
	public void startDownloading(final String filePath, final String fileName,
			final String packageName, final String fileVersionCode,
			final String fileSize, final int newestPkgVerCode,final String identifier) {
		PageParamInfo pageParamInfo = PageConstants.deliverPageParamInfo(this.pageParamInfo, this.url);
		CommonUtils.startDownloadingForWebView(this, webView, pageParamInfo, filePath, fileName, packageName, fileVersionCode, fileSize, newestPkgVerCode,identifier);

	}

	@JavascriptInterface
	public void openNativeShare(final String itemUrl) {
		if(!TextUtils.isEmpty(itemUrl)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, itemUrl);
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
				}
			});
		}
	}
	
	@JavascriptInterface
	public void openNativeBrowser(final String itemUrl) {
		if(!TextUtils.isEmpty(itemUrl)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();       
					intent.setAction(Intent.ACTION_VIEW);    
					intent.setData(Uri.parse(itemUrl));   		
					startActivity(intent);    
				}
			});
		}
	}
	
	@JavascriptInterface
	public void shareToFacebookClient(final String itemUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(4);
		sp.setText(itemUrl);
		sp.setUrl(itemUrl);
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		facebook.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				LogUtils.e(logTag, "onError:" + t.toString());
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {

			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		facebook.share(sp);
	}

	@JavascriptInterface
	public void jumpToH5Page(final String itemUrl) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.KEY_WEB_SITE, itemUrl);
				intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
				intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
				startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void performWebViewGoBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView.canGoBack()) {
					webView.goBack();
					if (urlHistory.size()>0){
						urlHistory.remove(urlHistory.size()-1);
					}
				}

			}
		});
	}

	@JavascriptInterface
	public void setWallpaper(final String imageUrl) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ImageLoader.loadBitmap(WebViewActivity.this, imageUrl, new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						Bitmap resourceBitmap = (Bitmap) resource;
						PhoneDeviceInfo.setWallPaper(WebViewActivity.this, resourceBitmap);
					}
				});

			}
		});
	}

	@JavascriptInterface
	public void setRingtone(final String resId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfo(resId);
				if (fileDownloadInfo != null && fileDownloadInfo.isNeedActive() ) {
					DownloadDecorator.activeDownloadedItem(WebViewActivity.this, fileDownloadInfo,null);
				}else{
					if (fileDownloadInfo != null) {

						String filePath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
						String currentAudioPath = PhoneDeviceInfo.setRingBeforeCopyFile(filePath, fileDownloadInfo.name);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							//android 6.0 需要修改设置权限。
							boolean settings = Settings.System.canWrite(WebViewActivity.this);
							if (!settings){
								ringtonePath = currentAudioPath;
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:" + PalmplayApplication.getAppInstance().getApplicationContext().getPackageName()));
								startActivityForResult(intent, 20);
							}else{
								PhoneDeviceInfo.setMyRingtone(currentAudioPath);
							}
						}else {
							PhoneDeviceInfo.setMyRingtone(currentAudioPath);
						}


					}else{
						ToastManager.getInstance().show(
								PalmplayApplication.getAppInstance().getApplicationContext(),
								R.string.text_set_failed);
					}
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20){
			//设置铃声
			boolean settings = Settings.System.canWrite(PalmplayApplication.getAppInstance().getApplicationContext());
			if (settings && !TextUtils.isEmpty(ringtonePath)){
				LogUtils.i(ManageMusicLocalFragment.class.getSimpleName(), "onActivityResult write settings granted");
				PhoneDeviceInfo.setMyRingtone(ringtonePath);
			}else{
				ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(), R.string.text_set_failed);
			}
		}
	}

	/**
	 * Decides where each navigation goes and keeps loadFailed, the error view and the title in
	 * step with loading.
	 */
	public class DetailsWebViewClicent extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The field is swapped so handleApkOrMarketUrl checks the new address. It is restored
			// when that method declines; when it accepts, the activity is finishing.
			String currentUrl = WebViewActivity.this.url;
			WebViewActivity.this.url = url;
			if (handleApkOrMarketUrl()) {
				return true;
			}
			WebViewActivity.this.url = currentUrl;

			// Addresses with a non-http scheme, or whose host is not one of the configured
			// servers, go to an outside activity. Clearing the component and selector, and adding
			// BROWSABLE, keeps the page from naming a specific target. If no activity matches, the
			// exception is ignored and the current page stays.
			if (isExternalScheme(url) || !isTrustedUrl(url)) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (Exception localException) {
                    /* Ignore */
				}
			}else {
				view.loadUrl(url);
				urlHistory.add(url);
			}
			// Always returns true, so every navigation goes through this method and urlHistory.
			return true;
		}

		/**
		 * True for any scheme without "http" in it, such as tel or intent. A missing scheme or a
		 * parse failure gives false.
		 */
		private boolean isExternalScheme(String url) {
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
			} catch (Exception localException) {
			}
			return false;
		}

		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils.v(logTag,"------------------------------------------onReceivedError(old) errorCode="+errorCode);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				loadFailed = true;
			}
		}

		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			//如果请求的是html主文档，或url与当前访问的url一样即可认为是主文档
			if (request.isForMainFrame() || request.getUrl().toString().equalsIgnoreCase(webView.getUrl())) {
				loadFailed = true;
				errorView.setVisibility(View.VISIBLE);
				ClientOperationRecordNode node = new ClientOperationRecordNode("NoNetwork",
						new ClientOperationRecordNode.OperationShareArgs(null, null, null, null, null, null, null));
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Cookies are synced after each page finishes. The page title replaces the caller's
			// title unless the title bar is hidden or the page has no title.
			CookieSyncManager.createInstance(WebViewActivity.this).sync();
			CookieManager.getInstance().setAcceptCookie(true);
			if (view != null && !hideTitle&& !TextUtils.isEmpty(view.getTitle())) {
				titleText.setText(view.getTitle());
			}
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps the url field on the page now loading. Shortcuts, downloads and titleByUrl all
			// read this field.
			WebViewActivity.this.url = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

	}

	/**
	 * Progress 0 or 100 counts as finished and hides both indicators. In between, the bar shows
	 * and the loading overlay stays only below 40: 25 shows both, 60 shows the bar alone. At 100
	 * the error view follows loadFailed.
	 */
	private LoadStateChromeClient chromeClient = new LoadStateChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100 || progress == 0) {
				loadFinished = true;
				progressBar.setVisibility(View.GONE);
				processingLayout.setVisibility(View.GONE);
			} else {
				loadFinished = false;
				if (progress >= 40){
					processingLayout.setVisibility(View.GONE);
				}else{
					processingLayout.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);

			}
			if (100 == progress) {
				if (loadFailed) {
					errorView.setVisibility(View.VISIBLE);
					ClientOperationRecordNode node = new ClientOperationRecordNode("NoNetwork",
							new ClientOperationRecordNode.OperationShareArgs(null, null, null, null, null, null, null));
					ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);

				} else {
					errorView.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			boolean jsAlertHookWorked = false;
			String jsAlartSignature = "js_code:";
			if(!TextUtils.isEmpty(message) && message.startsWith(jsAlartSignature)){
				jsAlertHookWorked = true;
				if(!"T".equalsIgnoreCase(message.substring(jsAlartSignature.length()))){
					processBackEvent();
				}
				result.cancel();
			}else{
				jsAlertHookWorked = super.onJsAlert(view, url, message, result);
			}
			return jsAlertHookWorked;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (errorView.getVisibility() != View.VISIBLE) {
				if (!hideTitle){
					titleText.setText(title);
				}
			}
			titleByUrl.put(url, title);

			if(!webView.canGoBack() || hideTitle){
				closeButton.setVisibility(View.GONE);
			}else{
				closeButton.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Adds the loadFinished flag that onProgressChanged sets and onKeyDown reads.
	 */
	class LoadStateChromeClient extends WebChromeClient {
		protected boolean loadFinished = false;

		public boolean isLoadFinished() {
			return loadFinished;
		}

	};


	/**
	 * Needs the url field to begin with marketUrlPrefix. If an activity from package
	 * com.android.vending resolves the market address, that component is launched directly;
	 * otherwise the https details page opens. Exceptions propagate to handleApkOrMarketUrl.
	 */
	public void startGooglePlay(){
		String packageNameGp = url.substring(marketUrlPrefix.length());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlPrefix  + packageNameGp));
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
		boolean resolved = false;
		for (ResolveInfo ri : infos) {
			if (ri.activityInfo.applicationInfo.packageName.equals("com.android.vending")){
				ComponentName componentName = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
				intent.setComponent(componentName);
				startActivity(intent);
				resolved = true;
				break;
			}
		}
		if (!resolved) {
			LogUtils.e("openApp的数据", Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameGp).toString());
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameGp)));
		}
	}


	/**
	 * Targets package com.android.vending by setPackage. If no activity can be started that way,
	 * it opens the http details page.
	 */
	public void startGooglePlay2(){
		String packageNameGp = url.substring(marketUrlPrefix.length());
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrlPrefix+packageNameGp));
			intent.setPackage("com.android.vending");
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageNameGp)));
		}
	}


	/**
	 * When the WebView can go back, urlHistory decides what to load instead of WebView.goBack. If
	 * the entry below the top contains url_redirect, both top entries are dropped: [A, R, B] loads
	 * A, and [R, B] finishes. Otherwise only the top is dropped: [A, B] loads A. With fewer than
	 * two entries, the activity finishes. The loaded address stays as the new top.
	 */
	public void processBackEvent(){
		if (webView.canGoBack()) {

			if (urlHistory.size()>=2) {

				String lastSecondUrl = urlHistory.get(urlHistory.size() - 2);
				if (lastSecondUrl.contains("url_redirect")) {
					urlHistory.remove(urlHistory.size() - 1);//删掉当前跳转链接。
					urlHistory.remove(urlHistory.size() - 1);//删掉之前跳转链接。
					if (urlHistory.size()>0){
						webView.loadUrl(urlHistory.get(urlHistory.size() - 1));
					}else{
						finish();
					}

				}else{
					urlHistory.remove(urlHistory.size() - 1);
					webView.loadUrl(urlHistory.get(urlHistory.size() - 1));
				}
			}else{
				finish();
			}

		} else {
			boolean isExistsStartAty=AtyManager.getAtyManager().isExistsActivity(StartActivity.class);//开屏是否已经存在
			boolean isExistsMainAty=AtyManager.getAtyManager().isExistsActivity(MainActivity.class);//首页是否已经存在
			// fromNotify comes from the base class. A page opened from the start screen or a
			// notification with no StartActivity or MainActivity alive opens MainActivity, so
			// closing does not leave the task empty.
			if((fromStart || fromNotify) && !isExistsStartAty && !isExistsMainAty){
				ActivityUtility.switchTo(this, MainActivity.class, new ActivityUtility.Params().put("IS_FROOM_WEBVIEW", true));
				finish();
			}else{
				finish();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadStatusManager.getInstance().removeStatusChangeListener(this);
		try{

			if (webView != null){
				ViewGroup parent = (ViewGroup)webView.getParent();
				parent.removeView(webView);
				webView.stopLoading();
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.clearView();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		}catch (Exception e){
			LogUtils.e(e);
		}
		webViewPaused = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onAndroidBackEvent = true;
		if (!(keyCode == KeyEvent.KEYCODE_BACK && chromeClient.isLoadFinished())) {
			return super.onKeyDown(keyCode, event);
		}
		if(errorView!=null && errorView.getVisibility()==View.VISIBLE){
			return super.onKeyDown(keyCode, event);
		}
		try{
			String jsFunctionName = "onAndroidBackEvent";
			// Injects a script that alerts "js_code:" plus the result of
			// window.onAndroidBackEvent(), or undefined if the page has none. onJsAlert then
			// decides, and the key is consumed here.
			webView.loadUrl("javascript:alert('js_code:'+(window."+jsFunctionName+"&&"+jsFunctionName+"()))");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return onAndroidBackEvent;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			if (null != webView) {
				// WebView.onPause is called through reflection; success is remembered so onResume
				// can make the matching call.
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
				webViewPaused = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The badge is refreshed on every resume, since downloads may have changed while another
		// screen was shown.
		final int shadowDownloadingInfoListSize = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
		updateDownloadingCount(shadowDownloadingInfoListSize);
		try{
			if (webViewPaused) {
				if (null != webView) {
					webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
				}
				webViewPaused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			processBackEvent();
			break;
			case R.id.layout_title_right_search:
				SearchActivity.switchToSearchActivity(this, String.valueOf(TabType.SOFT), "", false, "", false, "", pageParamInfo);
				break;
			// loadFailed is cleared before reloading, so a successful reload hides the error view
			// when progress reaches 100.
			case R.id.btn_retry:
				loadFailed = false;
				webView.reload();
				break;
			case R.id.layout_title_right:
				ManageDownloadActivity.into(this, false, pageParamInfo);
				break;
			case R.id.go_settings:
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				break;
			// Closes the activity at once, skipping the page history that the back button would
			// walk through.
			case R.id.title_close:
				finish();
				break;
			default:
				break;
		}

	}
}
