/*
 * Runs the app's launch screen: after a low-storage check and a privacy-policy fragment shown
 * until a preference is set, it may route through a permissions screen before startupFlow.
 * startupFlow reads an optional external config line, records a share-entry statistic and starts
 * either a web-view CPM ad or a cached startup ad. Several paths lead off the screen: a
 * SplashCountDownTimer, a delayed message 10 on LocalHandler, ad callbacks and the skip button.
 * They all end in onMsgResult, which the jumpDone flag guards against running twice. Lifecycle
 * hooks pause the countdown and later resume it from remainingMillis; onMsgResult starts
 * background work, opens MainActivity and finishes.
 */
package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsInterstitialListener;
import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.cpm.LauncherCpmAdsView;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.backgroundtimetask.BackgroudTaskEventService;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.PermissionsReqActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.DateHelper;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.FileUtils;
import com.telnovel.util.NetStateReceiver;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.ShortCutUtil;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.InterstitialAd;
import com.hzay.market.R;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class StartActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Request code for a return from the system settings screen: startup continues only if
     * permissions are now granted, otherwise the activity finishes.
     */
    public static final int SYS_SETTING_DETAILS_REQUEST_CODE = 30;

    /**
     * Request code for PermissionsReqActivity; onActivityResult runs startupFlow for it whatever
     * the resultCode.
     */
    public static final int ATIVITY_PERMISSION_REQUESTCODE_PERMISSIONS = 1001;

    /**
     * Set by onMsgResult so that the timer, handler message and ad callbacks, which can all fire,
     * navigate only once; startupFlow clears it, and the interstitial onAdLoaded checks it so no
     * ad is shown after leaving.
     */
    private boolean jumpDone = false;

    /**
     * A LocalHandler; message 10 means leave the splash now, and a delayed one is the fallback
     * deadline.
     */
    private Handler handler;

    private final int minDelay = 500;

    /**
     * Fallback deadline when no startup ad is configured.
     */
    private final int defaultDelay = 500;

    /**
     * -1 means the launch intent had no shareEntry extra; values above zero are counted as a
     * desktop share link, and the value is forwarded to MainActivity.
     */
    private int shareEntry = -1;

    private String shareUrl;

    /**
     * Used both as the ad countdown length and as the delay of message 10 when an ad is loading.
     */
    private int adTimeoutMillis = 8000;

    private SplashCountDownTimer adTimer;

    /**
     * True once either ad branch in startupFlow is taken; without it countdown ticks do nothing.
     */
    private boolean hasStartupAd;

    /**
     * Set once under 4 seconds remain or the countdown finishes; onAdLoaded then refuses to place
     * a late ad.
     */
    private boolean adDisplayed;

    private TextView skipTimeText;

    /**
     * Last value passed to onTick; drives the skip seconds label and the restart length after a
     * pause.
     */
    private long remainingMillis;

    /**
     * While true, reaching the last 4 seconds leaves early; cleared when an ad loads or fails so a
     * loaded ad keeps its full time.
     */
    private boolean skipAllowed;

    private LauncherCpmAdsView cpmAdsView;

    //ad with admob
    private AdsInfoBean adsInfo;
    private FrameLayout adContainer;
    private AdsLoadSingleProxy adsProxy;
    private AdsResouceContainer adsResourceContainer = new AdsResouceContainer();
    private ImageView splashImage;

    /**
     * Set by pauseTimers; onResume uses it to start a fresh countdown from remainingMillis.
     */
    private boolean timerPaused;

    /**
     * While an interstitial is on screen, onMsgResult returns without navigating; dismissal clears
     * this and jumps.
     */
    private boolean interstitialShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_show_ad);
        handler = new LocalHandler(this);
        // Exits at 3 MB or less of free user storage; the handler is created before this so
        // onDestroy can still clear it.
        if(FileUtils.getUserDataStorageFreeMBytes() <= 3) {
            Toast.makeText(this, getText(R.string.tips_local_storage_space_low), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Until the preference is true the privacy-policy fragment is shown instead of continuing
        // startup.
        if (SPManager.getInstance().getBoolean("preferences_key_privacy_policy", false)) {
            privacyPolicyHasShowed();

        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
            transaction.add(R.id.container_fragment, privacyPolicyFragment, PrivacyPolicyFragment.class.getSimpleName());
            transaction.commit();

        }
    }

    /**
     * Hides the policy container and shows the bottom logo, then either launches the permissions
     * screen, with startupFlow running later from onActivityResult, or starts directly.
     */
    public void privacyPolicyHasShowed() {
        FrameLayout privacyContainer = (FrameLayout) findViewById(R.id.container_fragment);
        privacyContainer.setVisibility(View.GONE);

        FrameLayout bottomLogoContainer = (FrameLayout) findViewById(R.id.bottom_logo_container);
        bottomLogoContainer.setVisibility(View.VISIBLE);

        if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
            Intent permissionIntent = new Intent(StartActivity.this, PermissionsReqActivity.class);
            StartActivity.this.startActivityForResult(permissionIntent, ATIVITY_PERMISSION_REQUESTCODE_PERMISSIONS);
        } else {
            startupFlow();
        }
    }

    private void startupFlow(){
        // Startup is refused while external storage is shared over USB.
        if(PhoneDeviceInfo.isExternalShared()){
            Toast.makeText(StartActivity.this, getString(R.string.turn_off_usb_storage), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ShortCutUtil.createShortCut();
        PalmplayApplication.getPalmplayApplicationInstance().appInit();

        // Reads the first line of an optional PalmstoreIpConfig.txt on external storage to pick
        // the web-service type: a line "debugState=0" selects TEST, "debugState=1" selects
        // RELEASE, anything else leaves it unchanged; a missing file only prints a stack trace.
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
            File file = new File(Environment.getExternalStorageDirectory(), "PalmstoreIpConfig.txt");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String tmp = reader.readLine();
                if (!TextUtils.isEmpty(tmp)) {
                    if (tmp.contains("debugState=")) {
                        // 11 is the length of "debugState=", so this keeps everything after the
                        // key; any trailing text makes it match neither value.
                        tmp = tmp.substring(tmp.indexOf("debugState=") + 11);
                        if ("0".equalsIgnoreCase(tmp)) {
                            UrlConfig.setWebServiceType(UrlConfig.WebServiceType.TEST);
                        } else if ("1".equalsIgnoreCase(tmp)) {
                            UrlConfig.setWebServiceType(UrlConfig.WebServiceType.RELEASE);
                        }
                    }
                }
                // Closing and nulling here means the finally block only closes the reader when an
                // exception skipped this line.
                reader.close();
                reader = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Keeps -1 when the intent carries no shareEntry extra.
        shareEntry = getIntent().getIntExtra("shareEntry", shareEntry);
        shareUrl = getIntent().getStringExtra("url");
        if(shareEntry > 0){
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo("Desktop_Share_Icon_Link", "None"));
        }

        FirebaseAnalyticsTools firebaseAnalyticsTools = new FirebaseAnalyticsTools(getApplicationContext());
        firebaseAnalyticsTools.startEvent("Icon");

        AtyManager.getAtyManager().popAllActivityExceptOne(this.getClass());//去除所有的Activity,除了自己
        jumpDone = false;

        
		// A non-empty web-view ad in the startup tabs cache takes precedence over the cached
		// startup ad; each branch starts the countdown before the ad loads, so the deadline runs
		// even if the ad never reports back.
		if (!TextUtils.isEmpty(StartUpTabsCache.getInstance().getShowWebViewAd())) {
			hasStartupAd = true;
			skipAllowed = true;
			startAdTimer();
			pageParamInfo.setCurPage("Start_ads");
			cpmAdsView = new LauncherCpmAdsView(this, StartUpTabsCache.getInstance().getShowWebViewAd(), new SplashAdListener(), pageParamInfo);
		}else{
			adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.STARTUP);
			if(adsInfo != null){
				hasStartupAd = true;
				skipAllowed = true;
				startAdTimer();
				// The proxy draws into admob_container and reports through both listeners;
				// showAdsNext starts the load.
				adContainer = (FrameLayout) findViewById(R.id.admob_container);
				adsProxy = new AdsLoadSingleProxy(adsInfo, new SplashAdListener(), new InterstitialAdListener(), adContainer, true, false,pageParamInfo);
				adsProxy.showAdsNext();
			}
		}

        // With an ad the deadline equals the countdown, 8000 ms, otherwise 500 ms; negatives are
        // clamped to 0, and any earlier message 10 is removed so only this deadline stands.
        int delay = hasStartupAd ? adTimeoutMillis : defaultDelay;
        delay = delay >= 0 ? delay : 0;

        handler.removeMessages(10);
        handler.sendEmptyMessageDelayed(10, delay);

        com.dalralia.plug.api.PluginManager.installPluginWithListener((Activity) this, null, null);
    }

    // Adds a 1dp divider line at the bottom of the container and shows it
    private static void showWithBottomLine(FrameLayout container) {
        View line = new View(container.getContext());
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(container.getContext(), 1.0F));
        line.setLayoutParams(params);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        container.addView(line);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Stops both timers so neither fires later, then runs onMsgResult directly on the main thread
     * or posts message 10 from any other thread, so navigation always happens on the main looper
     * where the handler was created.
     */
    private void jumpToNextActivity() {
        if (null != adTimer) {
            adTimer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(10);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMsgResult();
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Cancels both without navigating; remainingMillis keeps the last tick so onResume can restart
     * the countdown from there, while the handler deadline is not posted again.
     */
    private void pauseTimers() {
        if (handler != null) {
            handler.removeMessages(10);
        }
        if (null != adTimer) {
            adTimer.cancel();
        }
        timerPaused = true;
    }

    private void startAdTimer() {
        adTimer = new SplashCountDownTimer(adTimeoutMillis);
        adTimer.start();
    }

    /**
     * Callbacks for the inline ad, used by both ad branches in startupFlow.
     */
    final class SplashAdListener implements AdsListener{
        @Override
        public void onClicked() {
        	LogUtils.e("test1############onAdLoadFailed");
            // A click pauses the countdown; onResume restarts it from the last tick.
            pauseTimers();
        }

        @Override
        public void onAdClose() {
            jumpToNextActivity();
        }

        @Override
        public void onAdLoadFailed(int error, String msg) {
        	LogUtils.e("StartActivityAds","test1############onAdLoadFailed");

            // Clearing skipAllowed stops the countdown's early exit from also sending message 10,
            // since navigation happens here.
            skipAllowed = false;
            jumpToNextActivity();
        }

        @Override
        public void onAdLoaded(View view) {
            LogUtils.e("test1############onAdLoaded");
            // An ad that arrives after the last 4 seconds or after the countdown ends is dropped.
            if(adDisplayed){
                return;
            }

            // The web-view branch never sets adContainer, so it is looked up here.
            if(adContainer == null){
                adContainer = (FrameLayout) findViewById(R.id.admob_container);
            }
            adContainer.removeAllViews();
            adContainer.addView(view);
            showWithBottomLine(adContainer);

            View skipView = findViewById(R.id.btn_admob_skip);
            LinearLayout llSkip = (LinearLayout) skipView;
            skipTimeText = (TextView) llSkip.findViewById(R.id.tv_admob_skip_time);
            // Shows whole seconds, truncated: 5600 ms shows 5.
            skipTimeText.setText(String.valueOf(remainingMillis / 1000));
            llSkip.setVisibility(View.VISIBLE);
            llSkip.setOnClickListener(StartActivity.this);

            // With an ad on screen the countdown runs to its end instead of leaving at 4 seconds.
            skipAllowed = false;
            // Counts daily shows when showTimes is positive and the view holds native_ad_media: a
            // stored date equal to today raises the count, e.g. 2 to 3; any other or missing date
            // resets it to 1 and stores today.
            if(adsInfo != null && adsInfo.showTimes > 0){
                View facebookAd = view.findViewById(R.id.native_ad_media);
                if(facebookAd != null){//找到了facebook的控件
                    String today = DateHelper.getNowTime();
                    DateHelper.getNowTime();
                    String lastDate = SPManager.getInstance().getString("launcher_facebook_ad_request_date", null);
                    int now = SPManager.getInstance().getInt("launcher_facebook_ad_request_times", 0);
                    if(today.equals(lastDate)){
                        now++;
                    }else{
                        now = 1;
                        SPManager.getInstance().putString("launcher_facebook_ad_request_date", today);
                    }

                    SPManager.getInstance().putInt("launcher_facebook_ad_request_times", now);
                    LogUtils.e("AdsLoadProxy", "facebookAdShowCount(), lastFacebookAdShowDate=" + lastDate + ", facebookAdShowTimes=" + now);

                }
            }

        }

    }

    /**
     * Callbacks for the full-screen ad loaded by the proxy; dismissal and failure both navigate.
     */
    final class InterstitialAdListener implements AdsInterstitialListener {

        @Override
        public void onClicked(Object o_ad) {
            LogUtils.e("AdsInterstitialListener############onClicked");
        }

        @Override
        public void onInterstitialDisplayed(Object o_ad) {
            LogUtils.e("AdsInterstitialListener############onInterstitialDisplayed");
            interstitialShowing = true;
        }

        @Override
        public void onInterstitialDismissed(Object o_ad) {

            LogUtils.e("AdsInterstitialListener############onInterstitialDismissed");
            interstitialShowing = false;

            jumpToNextActivity();
        }

        @Override
        public void onLoggingImpression(Object o_ad) {
            LogUtils.e("AdsInterstitialListener############onLoggingImpression");
        }

        @Override
        public void onAdLoaded(Object o_ad) {
            LogUtils.e("AdsInterstitialListener############onAdLoaded");
            // Nothing is shown once navigation has happened.
            if(jumpDone){
                return;
            }
            try{
                // Shows whichever of the three SDK types arrived; only the Facebook type updates
                // the same daily counter as the inline ad, and an exception while showing leaves
                // the splash at once.
                if (o_ad instanceof InterstitialAd) {
                    InterstitialAd facebookAd = (InterstitialAd) o_ad;
                    facebookAd.show();

                    if(adsInfo != null && adsInfo.showTimes > 0){
                        String today = DateHelper.getNowTime();
                        DateHelper.getNowTime();
                        String lastDate = SPManager.getInstance().getString("launcher_facebook_ad_request_date", null);
                        int now = SPManager.getInstance().getInt("launcher_facebook_ad_request_times", 0);
                        if(today.equals(lastDate)){
                            now++;
                        }else{
                            now = 1;
                            SPManager.getInstance().putString("launcher_facebook_ad_request_date", today);
                        }

                        SPManager.getInstance().putInt("launcher_facebook_ad_request_times", now);
                        LogUtils.e("AdsLoadProxy", "facebookAdShowCount(), lastFacebookAdShowDate=" + lastDate + ", facebookAdShowTimes=" + now);

                    }

                } else if(o_ad instanceof YoInterstitialAd) {
                    YoInterstitialAd interstitialAd = (YoInterstitialAd) o_ad;
                    interstitialAd.show();
                } else if (o_ad instanceof com.google.android.gms.ads.InterstitialAd) {
                    com.google.android.gms.ads.InterstitialAd admobAd = (com.google.android.gms.ads.InterstitialAd) o_ad;
                    admobAd.show();
                }

            }catch (Exception e){
                e.printStackTrace();
                jumpToNextActivity();
            }

            // Runs even when the object matched none of the types.
            skipAllowed = false;

        }

        @Override
        public void onAdLoadFailed(int error, String msg) {
            LogUtils.e("AdsInterstitialListener############onAdLoadFailed");
            // Same as the inline-ad failure: skip is cleared and the splash is left.
            skipAllowed = false;

            jumpToNextActivity();
        }
    }

    /**
     * Static with a weak reference so pending delayed messages do not keep a destroyed activity
     * alive; message 10 is ignored once the activity is gone or finishing.
     */
    public static class LocalHandler extends Handler {
        WeakReference<StartActivity> activityRef;

        LocalHandler(StartActivity activity) {
            activityRef = new WeakReference<StartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (null != activityRef) {
                        StartActivity activity = activityRef.get();
                        if (null != activity && !activity.isFinishing()) {
                            LogUtils.e("HJG", "handleMessage -> jump");
                            activity.onMsgResult();
                        }
                    }
                    break;
            }
        }

    }

    /**
     * The single exit point: returns early if already navigated or while an interstitial is shown,
     * then starts background work and startup and ad-info requests before choosing the next
     * screen.
     */
    public void onMsgResult() {
        if(jumpDone || interstitialShowing){//需要等待插页广告关闭时的jumpToNextActivity
            return;
        }
        jumpDone = true;

        startService(new Intent(StartActivity.this, BackgroudTaskEventService.class));
        AutoInstallService.AppIsAlive = true;
        NetworkClient.startUpHttpRequest(PalmplayApplication.getAppInstance().getApplicationContext(), NetworkActions.ACTION_STARTUP, getClass().getSimpleName());
        NetworkClient.getAdMobInfo(NetworkActions.ACTION_GET_ADMOB_INFO);

        // A restart after a network change reopens MainActivity with CLEAR_TOP; otherwise
        // MainActivity gets shareEntry and url unless a WebViewActivity already exists, and this
        // activity finishes in both cases.
        if (getIntent().getBooleanExtra(NetStateReceiver.NETWORK_CHANGED_RESTART_ACTION, false)) {
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            if (!AtyManager.getAtyManager().isExistsActivity(WebViewActivity.class)) {
                ActivityUtility.switchTo(StartActivity.this, MainActivity.class, ActivityUtility.Params.build().put("shareEntry", shareEntry).put("url",shareUrl));
            }
            StartActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admob_skip:
            	LogUtils.e(TAG, "onClick R.id.btn_admob_skip performJumpNextActivity");
                jumpToNextActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeMessages(10);
        }
        if (null != adTimer) {
            adTimer.cancel();
        }
        if(adsResourceContainer != null){
            adsResourceContainer.onDestroy();
        }

        if (splashImage != null) {
            splashImage.setImageBitmap(null);
            splashImage = null;
        }

		if (null != cpmAdsView) {
			cpmAdsView.onDestroy();
		}

        if(adsProxy != null){
            adsProxy.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected final void setStatusBar() {
        //do none
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("XXXXXXXXXX", "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(timerPaused){
            timerPaused = false;
            adTimer = new SplashCountDownTimer(remainingMillis);
            adTimer.start();
        }

    }

    @Override
    protected void onStop() {
        // Pauses only when the app went to the background and a countdown exists or a deadline is
        // pending.
        super.onStop();
        LogUtils.e("XXXXXXXXXX", "onStop");
        if (PhoneDeviceInfo.isBackgrounder() && (adTimer != null || handler.hasMessages(10))) {
            pauseTimers();
        }

    }

    /**
     * Counts down in one-second ticks, updating the skip label and deciding the early exit.
     */
    private final class SplashCountDownTimer extends CountDownTimer {

        private boolean tickActive = false;

        private SplashCountDownTimer(long totalTimeMillis) {
            super(totalTimeMillis, 1000);
            tickActive = false;
        }

        @Override
        public final void onFinish() {
            // Reaching the end also marks the ad slot closed so late ads are dropped.
            if(hasStartupAd){
                adDisplayed = true;
            }

            // jump to next pages.
            if (handler != null) {
                handler.removeMessages(10);
            }
            jumpToNextActivity();
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Without a startup ad the ticks only wait for onFinish.
            if(!hasStartupAd){
                return;
            }

            remainingMillis = millisUntilFinished;
            // With an 8000 ms timeout the first tick under 4000 comes about 4 seconds in; if no ad
            // has loaded or failed by then, skipAllowed is still true and the splash is left
            // early.
            if(remainingMillis < 4000){
                adDisplayed = true;

                if(skipAllowed){
                    // Cancelling inside onTick stops further ticks and onFinish, so only message
                    // 10 navigates.
                    cancel();
                    if(handler != null) {
                        handler.sendEmptyMessage(10);
                    }

                }

            }

            // The label updates only after onAdLoaded has found and shown it.
            if(skipTimeText != null && skipTimeText.getVisibility() == View.VISIBLE){
                skipTimeText.setText(String.valueOf(remainingMillis / 1000));
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SYS_SETTING_DETAILS_REQUEST_CODE) {
            if (PermissionsUtils.getInstance().isGranted()) {
                // Once permissions are granted startupFlow runs only when requestPermissions with
                // code 90 returns false.
                if (!PermissionsUtils.getInstance().requestPermissions(StartActivity.this, 90)) {
                    this.startupFlow();
                }
            }else{
                finish();
            }
        }
        // startupFlow runs whatever the permissions screen returned.
        if(requestCode == ATIVITY_PERMISSION_REQUESTCODE_PERMISSIONS){
            this.startupFlow();
        }
    }
}
