/*
 * Shows an optional advertisement when the app returns from the background, then closes itself.
 * init reads cached ad settings for HOT_START_UP; with settings it starts an 8 second countdown
 * and has AdsLoadSingleProxy load an ad, sending native or banner results to HotLaunchAdListener
 * and interstitial results to HotLaunchInterstitialListener. Every exit path ends in onMsgResult,
 * reached either directly or through message 10 on LocalHandler. That message is first posted as a
 * fallback after 8000 ms with an ad, or 500 ms without one. Shared flags (waitingForAd,
 * timerExpired, interstitialShowing, finished) decide whether a late ad is still shown and whether
 * finishing is allowed.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.util.DateHelper;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.facebook.ads.InterstitialAd;
import com.hzay.market.R;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;

import java.lang.ref.WeakReference;

public class HotLaunchAdActivity extends BaseFragmentActivity implements View.OnClickListener {

    // 投放广告的时间
    private int launchDurationMillis = 8 * 1000;
    // 没有广告时的跳转延迟
    private final int defaultDelay = 500;

    /**
     * True from onInterstitialDisplayed until onInterstitialDismissed; while set, onMsgResult does
     * not finish, so the timeout cannot close the screen under a visible interstitial.
     */
    private boolean interstitialShowing;
    /**
     * Replaced by a fresh timer in onResume after a pause, and cancelled before every exit so a
     * late onFinish does not start a second exit.
     */
    private HotLaunchCountdownTimer adTimer;
    private FrameLayout adContainer;
    /**
     * Null when no ad is configured for this slot; its showTimes field also gates the daily
     * display counter.
     */
    private AdsInfoBean adsInfo;
    /**
     * Message code 10 is the only message used; it means "leave now" and is removed before each
     * reschedule or exit.
     */
    private Handler timeoutHandler;
    /**
     * Makes onMsgResult call finish() once; the interstitial listener also checks it so an ad
     * arriving after exit is not shown.
     */
    private boolean finished = false;
    private AdsResouceContainer resourceContainer = new AdsResouceContainer();

    /**
     * Stays null until a native or banner ad is placed, so onTick only updates the skip label once
     * an ad is on screen.
     */
    private TextView skipTimeView;
    //关闭广告的剩余时间
    private long remainingMillis;
    //是否停止倒计时
    private boolean timerNeedsRestart;
    //超时后不再展示广告
    private boolean timerExpired;
    //是否有广告
    private boolean hasAd;
    //是否还在加载广告
    private boolean waitingForAd;
    /**
     * Created only when ad settings exist; onDestroy releases it.
     */
    private AdsLoadSingleProxy adLoader;

    @Override
    public void onClick(View v) {
        // Only the skip button is handled; tapping it exits at once whatever time is left.
        int id = v.getId();
        switch (id) {
            case R.id.btn_admob_skip:
                LogUtils.e("HotLaunchAdActivity", "onClick R.id.btn_admob_skip performJumpNextActivity");
                jumpToNextActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_show_ad);
        adContainer = (FrameLayout) findViewById(R.id.admob_container);
        // pageParamInfo comes from the base activity and is passed into the ad loader in init, so
        // the page name must be set first.
        pageParamInfo.setCurPage("HotLauncher");
        init();
    }

    private void init() {
        int delay;
        // 查询广告信息
        adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.HOT_START_UP);
        // Without ad settings no timer or loader is created; only the 500 ms handler message below
        // ends the screen.
        if (adsInfo != null) {
            this.hasAd = true;
            this.waitingForAd = true;
            // 广告投放的时间
            adTimer = new HotLaunchCountdownTimer(launchDurationMillis);
            // The timer starts before the load request so remainingMillis is counting down while
            // the ad loads.
            adTimer.start();
            adContainer = (FrameLayout) findViewById(R.id.admob_container);
            // The loader reports through the two listener objects; either may call
            // jumpToNextActivity on failure or close.
            adLoader = new AdsLoadSingleProxy(adsInfo, new HotLaunchAdListener(), new HotLaunchInterstitialListener(), adContainer, true, false, pageParamInfo);
            adLoader.showAdsNext();
        }

        // The fallback delay matches the countdown when an ad is expected (8000 ms) and is 500 ms
        // otherwise.
        if (this.hasAd) {
            delay = this.launchDurationMillis;
        } else {
            delay = defaultDelay;
        }

        // Clamps a negative duration to 0 so the message is delivered immediately instead of being
        // given a negative delay.
        if (delay < 0) {
            delay = 0;
        }
        this.timeoutHandler = new LocalHandler(this);
        // Clearing first leaves exactly one pending exit message.
        this.timeoutHandler.removeMessages(10);
        this.timeoutHandler.sendEmptyMessageDelayed(10, delay);
    }

    /**
     * Stops both the countdown and any pending message, then finishes directly on the main thread.
     * From another thread it posts message 10 to the handler, which was created on the main thread
     * in onCreate, so onMsgResult still runs there.
     */
    private void jumpToNextActivity() {
        if (null != adTimer) {
            adTimer.cancel();
        }
        if (null != timeoutHandler) {
            timeoutHandler.removeMessages(10);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMsgResult();
        }else {
            timeoutHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Freezes the countdown and the fallback exit. The flag makes onResume start a new timer for
     * remainingMillis. For example, a pause at 5200 ms left resumes with 5200 ms. Without an ad,
     * remainingMillis is never updated and stays 0, so the resumed timer finishes at once and
     * exits.
     */
    private void pauseAdTimer() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(10);
        }
        if (adTimer != null) {
            adTimer.cancel();
        }
        this.timerNeedsRestart = true;
    }

    @Override
    protected void onDestroy() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(10);
        }
        if (adTimer!=null){
            adTimer.cancel();
        }
        if(resourceContainer != null){
            resourceContainer.onDestroy();
        }
        if(adLoader != null){
            adLoader.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a prior pauseAdTimer sets this flag, so an ordinary resume does not restart the
        // countdown.
        if (this.timerNeedsRestart) {
            this.timerNeedsRestart = false;
            this.adTimer = new HotLaunchCountdownTimer(this.remainingMillis);
            this.adTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("XXXXXXXXXX", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("XXXXXXXXXX", "onStop");
        // Pauses only when PhoneDeviceInfo.isBackgrounder() reports true; stopping for other
        // reasons leaves the countdown running.
        if(PhoneDeviceInfo.isBackgrounder()){
            pauseAdTimer();
        }
    }

    /**
     * Ticks once per second; onTick and onFinish change the activity's fields directly.
     */
    private final class HotLaunchCountdownTimer extends CountDownTimer {

        private boolean stopped = false;

        public HotLaunchCountdownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
            stopped = false;
        }

        /**
         * Marking the ad as expired makes a late onAdLoaded ignore its view; the exit then goes
         * through jumpToNextActivity.
         */
        @Override
        public final void onFinish() {
            if (hasAd)
                timerExpired = true;
            if (null != timeoutHandler) {
                timeoutHandler.removeMessages(10);
            }
            jumpToNextActivity();
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // All tick work applies only when an ad is expected; without one the 500 ms handler
            // message decides the exit.
            if (hasAd) {
                remainingMillis = millisUntilFinished;
                // Below 4000 ms a late ad is no longer placed. If the ad is still loading, the
                // timer is cancelled and the exit is posted right away, so an 8 s countdown with
                // no ad ends about 4 seconds in.
                if (millisUntilFinished < 4000) {
                    timerExpired = true;
                    if (waitingForAd) {
                        cancel();
                        if (null != timeoutHandler) {
                            timeoutHandler.sendEmptyMessage(10);
                        }
                    }
                }
                if (skipTimeView != null && skipTimeView.getVisibility() == View.VISIBLE) {
                    // Integer division shows whole seconds left; 3999 ms displays as "3".
                    skipTimeView.setText(String.valueOf(remainingMillis / 1000));
                }
            }
        }
    }

    /**
     * Receives native or banner ad events from the loader and places the ad view on screen.
     */
    final class HotLaunchAdListener implements AdsListener{

        @Override
        public final void onAdLoadFailed(int code, String error) {
            LogUtils.e("test1############onAdLoadFailed");
            // Clearing the wait flag before leaving keeps onTick from posting a second exit
            // message.
            waitingForAd = false;
            jumpToNextActivity();
        }

        @Override
        public final void onAdLoaded(View adView) {
            LogUtils.e("test1############onAdLoaded");
            // Once the countdown passed 4 s or finished, a ready view is dropped and the screen
            // keeps its exit course.
            if(timerExpired){
                return;
            }

            if(adContainer==null){
                adContainer = (FrameLayout) findViewById(R.id.admob_container);
            }
            // Clears the container so only one ad view is shown, then adds a 1 dp divider aligned
            // to the bottom edge.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            View divider = new View(adContainer.getContext());
            divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(adContainer.getContext(), 1.0f));
            divider.setLayoutParams(params);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            adContainer.addView(divider);
            adContainer.setVisibility(View.VISIBLE);

            // The skip button is a LinearLayout holding the seconds label; its text is set right
            // away so it does not wait for the next tick.
            LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.btn_admob_skip);
            skipTimeView = (TextView) relativeLayout.findViewById(R.id.tv_admob_skip_time);
            skipTimeView.setText(String.valueOf(remainingMillis / 1000));

            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(HotLaunchAdActivity.this);
            // The ad is now shown, so onTick stops treating the load as pending and lets the full
            // countdown run.
            waitingForAd = false;

            // facebook
            if (null != adsInfo && adsInfo.showTimes > 0 && adView.findViewById(R.id.native_ad_media) != null) {
                String currentTime = DateHelper.getNowTime();
                DateHelper.getNowTime();
                String lastFacebookAdShowDate = SPManager.getInstance().getString("launcher_facebook_ad_request_date", null);
                int facebookAdShowTimes = SPManager.getInstance().getInt("launcher_facebook_ad_request_times", 0);
                if (currentTime.equals(lastFacebookAdShowDate)) {
                    facebookAdShowTimes++;
                } else {
                    facebookAdShowTimes = 1;
                    SPManager.getInstance().putString("launcher_facebook_ad_request_date", currentTime);
                }
                SPManager.getInstance().putInt("launcher_facebook_ad_request_times", facebookAdShowTimes);
                LogUtils.e("AdsLoadProxy", "facebookAdShowCount(), lastFacebookAdShowDate=" + lastFacebookAdShowDate + ", facebookAdShowTimes=" + facebookAdShowTimes);
            }
        }

        /**
         * Closing the ad ends the screen like the skip button.
         */
        @Override
        public final void onAdClose() {
            jumpToNextActivity();
        }

        @Override
        public final void onClicked() {
            LogUtils.e("test1############onAdLoadFailed");
            // A click pauses the countdown; onResume then continues from remainingMillis when the
            // user returns.
            pauseAdTimer();
        }
    }

    /**
     * Receives interstitial ad events; the displayed and dismissed callbacks control
     * interstitialShowing.
     */
    final class HotLaunchInterstitialListener implements AdsInterstitialListener {
        @Override
        public final void onAdLoadFailed(int code, String error) {
            LogUtils.e("AdsInterstitialListener############onAdLoadFailed");
            waitingForAd = false;
            jumpToNextActivity();
        }

        @Override
        public final void onAdLoaded(final Object ad) {
            LogUtils.e("AdsInterstitialListener############onAdLoaded");
            // An ad that arrives after the screen has already finished is not shown.
            if (finished) {
                return;
            }
            // Calls show() on the concrete ad type. Only the com.facebook.ads type also updates
            // the same daily counter as the native path. Exceptions from show are swallowed so the
            // screen still finishes below.
            try {
                if (ad instanceof InterstitialAd) {
                    ((InterstitialAd) ad).show();
                    if (null != adsInfo && adsInfo.showTimes > 0) {
                        String currentTime = DateHelper.getNowTime();
                        DateHelper.getNowTime();
                        String lastFacebookAdShowDate = SPManager.getInstance().getString("launcher_facebook_ad_request_date", null);
                        int facebookAdShowTimes = SPManager.getInstance().getInt("launcher_facebook_ad_request_times", 0);
                        if (currentTime.equals(lastFacebookAdShowDate)) {
                            facebookAdShowTimes++;
                        } else {
                            facebookAdShowTimes = 1;
                            SPManager.getInstance().putString("launcher_facebook_ad_request_date", currentTime);
                        }
                        SPManager.getInstance().putInt("launcher_facebook_ad_request_times", facebookAdShowTimes);
                        LogUtils.e("AdsLoadProxy", "facebookAdShowCount(), lastFacebookAdShowDate=" + lastFacebookAdShowDate + ", facebookAdShowTimes=" + facebookAdShowTimes);
                    }
                } else if (ad instanceof YoInterstitialAd) {
                    ((YoInterstitialAd) ad).show();
                }else if(ad instanceof com.google.android.gms.ads.InterstitialAd){
                    ((com.google.android.gms.ads.InterstitialAd) ad).show();
                }
            }catch(Exception ignore) {
            }
            // The activity finishes right after show() is called, without waiting for the
            // countdown.
            waitingForAd = false;
            finish();
        }

        @Override
        public final void onInterstitialDismissed(Object ad) {
            LogUtils.e("AdsInterstitialListener############onInterstitialDismissed");
            // Clearing the flag first lets the following jumpToNextActivity actually finish the
            // activity.
            interstitialShowing = false;
            jumpToNextActivity();
        }

        @Override
        public final void onInterstitialDisplayed(Object ad) {
            LogUtils.e("AdsInterstitialListener############onInterstitialDisplayed");
            interstitialShowing = true;
        }

        @Override
        public final void onClicked(Object ad) {
            LogUtils.e("AdsInterstitialListener############onClicked");
        }

        @Override
        public final void onLoggingImpression(Object ad) {
            LogUtils.e("AdsInterstitialListener############onLoggingImpression");
        }
    }

    /**
     * Single exit point. A call that arrives while an interstitial is showing is ignored, and the
     * later dismissal calls jumpToNextActivity again.
     */
    public void onMsgResult() {
        if (!finished && !interstitialShowing) {
            finished = true;
            finish();
        }
    }


    /**
     * Static with a weak reference, so a pending delayed message does not keep a destroyed
     * activity in memory.
     */
    public static class LocalHandler extends Handler {

        WeakReference<HotLaunchAdActivity> activityRef;

        LocalHandler(HotLaunchAdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    // Skips the exit if the activity has been collected or is already finishing.
                    if (activityRef == null) {
                        return;
                    }
                     HotLaunchAdActivity hotAdcActivity = activityRef.get();
                    if (null != hotAdcActivity && !hotAdcActivity.isFinishing()) {
                        LogUtils.e("HJG","handleMessage -> jump");
                        hotAdcActivity.onMsgResult();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
