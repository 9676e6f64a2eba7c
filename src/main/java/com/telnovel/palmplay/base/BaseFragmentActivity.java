/*
 * Gives every screen that extends it shared lifecycle plumbing. onCreate registers a
 * BaseAtyReceiver, calls the event-bus hook and pushes the activity onto AtyManager, and onDestroy
 * undoes each of these. onResume may restart the app when no current activity is tracked, checks
 * downloads after a return from background, schedules a mobile-network restore check, applies a
 * deferred locale restart and checks network state. A locale-change broadcast reaches
 * receiverCallback, which restarts at once in the foreground or sets localeChangePending for
 * onResume to act on.
 */
package com.telnovel.palmplay.base;

import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telnovel.palmplay.DataChargesTipActivity;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.StartActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.receivers.BaseAtyReceiver;
import com.telnovel.palmplay.receivers.OnReceiverCallback;
import com.telnovel.palmplay.setting.WifiOnlyTipsActivity;
import com.telnovel.palmplay.thirdlauncher.ThirdLauncherActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.NetStateReceiver;
import com.telnovel.util.NetworkState;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.EdgeScrollListener;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    public PageParamInfo pageParamInfo = new PageParamInfo();

    protected boolean localeChangePending = false;//System.locale change ,不在只立即执行，只标记，在适当机会执行
    /**
     * Read in onCreate from the Notify extra; when true, onResume skips the
     * restart-when-no-current-activity check.
     */
    protected boolean fromNotify = false;
    /**
     * Stays null when onCreate finishes early for a launcher re-entry, which is why onDestroy and
     * onResume null-check it.
     */
    private BaseAtyReceiver baseReceiver;
    private AppExitBroadcastReceiver appExitReceiver;

    /**
     * Adds an edge listener so that reaching the end with no more data may show a toast, and
     * reaching the top expands the app bar.
     */
    protected final void bindRecyclerScroll(RecyclerView contR, LinearLayoutManager contL, AppBarLayout appBarLayout) {
        contR.addOnScrollListener(new EdgeScrollListener(contL, appBarLayout, new EdgeScrollListener.Callback() {
            @Override
            public void onEndReachedWithNoMore(long timeMillis) {
                //延迟3s Toast
                long delayTime = 3 * 1000l;
                // The toast shows only when more than 3000 ms have passed since timeMillis; for
                // example 5000 ms shows it and 2000 ms does not.
                if (System.currentTimeMillis() - timeMillis > delayTime) {
                    ToastManager.getInstance().showS(BaseFragmentActivity.this, getResources().getString(R.string.no_more_contents));
                }
            }

            @Override
            public void onTopReached(AppBarLayout appBarLayout) {
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
            }
        }));
    }

    /**
     * Puts the source page under the target's simple name; for example cls AppDetailActivity and
     * forFromPage MainActivity give the extra "AppDetailActivity" = "MainActivity", along with
     * pageParam.
     */
    public final void startActivityWithPage(Class<?> cls, Class<?> forFromPage, PageParamInfo pageParam) {
        Intent intent = new Intent(BaseFragmentActivity.this, cls);
        intent.putExtra(cls.getSimpleName(), forFromPage.getSimpleName());
        PageConstants.putPageParamInfo(intent, pageParam);
        startActivity(intent);
    }

    protected final void replaceFragment(int container, Fragment fragment) {
        // commitAllowingStateLoss lets the replace run after the state is saved without an
        // IllegalStateException, at the cost of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    protected final void bindBackButton() {
        // A layout without layout_title_back makes findViewById return null; the resulting
        // exception is logged rather than thrown.
        try {
            View btnBack = findViewById(R.id.layout_title_back);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes this activity from the AtyManager stack as soon as finish is called, ahead of
        // onDestroy's popActivity.
        AtyManager.getActivityStack().remove(this);
    }

    /**
     * Passed to NetStateReceiver.checkNetWork in onResume; subclasses return true to get a toast
     * when the network is disconnected.
     */
    public boolean isToastNetworkDisConnectedWhenResume() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromNotify = intent.getBooleanExtra(FromPageType.Notify.getTypeName(), false);
        }

        // When a launcher MAIN intent lands on a task that already has activities, this activity
        // finishes instead of stacking another copy.
        if (!this.isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    // Returning here skips receiver registration, the event-bus hook and the
                    // AtyManager push.
                    return;
                }
            }
        }
        appExitReceiver = new AppExitBroadcastReceiver(BaseFragmentActivity.this);
        baseReceiver = new BaseAtyReceiver(this, receiverCallback);
        baseReceiver.registerReceiver();
        registerEventBus();
        AtyManager.getAtyManager().pushActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that onResume sets for MainActivity.
        if (this instanceof MainActivity) {
            PalmPlayNetworkDownloadStateManager.getInstance().setIsOnlineMainCreateFinish(false);
        }
        super.onDestroy();
        localeChangePending = false;
        if (baseReceiver != null) {
            baseReceiver.unregisterReceiver();
        }
        if (appExitReceiver != null) {
            appExitReceiver.unRegisterReceiver();
        }
        unregisterEventBus();
        AtyManager.getAtyManager().popActivity(this);
    }


    protected void setStatusBar() {
    }

    /**
     * Empty hooks that onCreate and onDestroy call, for subclasses to override.
     */
    public void registerEventBus() {

    }

    public void unregisterEventBus() {

    }

    public void onEventMainThread(EventMainThreadEntity eventEntity) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both clear the pending flag, so only a broadcast handled while the
        // activity is stopped survives to the next onResume.
        localeChangePending = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isFromStart = false;
        // Unless the activity was opened from a notification or a WebViewActivity got
        // IS_FROM_START, a missing current activity restarts the app; the start and detail
        // activities are exempt.
        if (!fromNotify) {
            if (this instanceof WebViewActivity) {
                Intent intent = getIntent();
                if (intent != null) {
                    isFromStart = intent.getBooleanExtra("IS_FROM_START", false);
                }
            }

            boolean hasCurAty = AtyManager.getAtyManager().getCurrentActivity() != null;
            if (!isFromStart && !hasCurAty) {
                if (!(this instanceof StartActivity) && !(this instanceof AppDetailActivity) && !(this instanceof VideoDetailActivity) && !(this instanceof BookDetailActivity)) {
                    PalmplayApplication.restartApp(this);
                    return;
                }
            }
        }

        if (this instanceof MainActivity) {
            PalmPlayNetworkDownloadStateManager.getInstance().setIsOnlineMainCreateFinish(true);
        }
        // After a return from background, the download check runs; only
        // SQLiteCantOpenDatabaseException leads to the low-storage toast and finish, and other
        // exceptions are ignored.
        if (PhoneDeviceInfo.isBackgrounder()) {
            try {
                CommonUtils.checkDownloadingExist();
            } catch (Exception e) {
                if (e instanceof SQLiteCantOpenDatabaseException) {
                    Toast.makeText(this, getText(R.string.tips_local_storage_space_low), Toast.LENGTH_LONG).show();
                    this.finish();
                    return;
                }
            }
        }
        // Cleared here so that the next onResume only rechecks after the flag is set again.
        PhoneDeviceInfo.setBackgrounder(false);
        boolean condition = !(this instanceof WifiOnlyTipsActivity) && !(this instanceof StartActivity) && !(this instanceof DataChargesTipActivity);
        // The restore check needs a non-WiFi network now, a last recorded state of UNAVAILABLE and
        // the manager's flag set; the tip and start screens are excluded.
        if (condition && PalmPlayNetworkDownloadStateManager.getInstance().isNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume() &&
                NetworkUtils.getNetworkState(this) != NetworkState.WIFI && PhoneDeviceInfo.getLastNetworkState() == NetworkState.UNAVAILABLE) { //Mobile => No network connected => Mobile
            // The check runs 1500 ms later on the download manager's handler.
            PalmPlayNetworkDownloadStateManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiOnlyTipsActivity.checkGPRSNetworkRestoreConnectedStartdownloadOnResume(BaseFragmentActivity.this);
                }
            }, 1500);
        }
        if (localeChangePending) {// 处理语言切换的重启
            if (baseReceiver != null) {
                baseReceiver.restartAppWithLocalChangeFromForeground();
            }
            localeChangePending = false;
        }

        // Checks network only while the receiver is registered and outside the start and
        // third-launcher screens.
        if (!(this instanceof StartActivity) && !(this instanceof ThirdLauncherActivity) && baseReceiver != null && baseReceiver.isRegister()) {
            NetStateReceiver.checkNetWork(BaseFragmentActivity.this, isToastNetworkDisConnectedWhenResume());
        }
        MobclickAgent.onResume(this);
    }


    /**
     * Handles broadcasts relayed by baseReceiver; it expects exactly two arguments, the second an
     * Intent, and ignores anything else.
     */
    private OnReceiverCallback receiverCallback = new OnReceiverCallback() {

        @Override
        public void onReceiver(Object... obj) {
            if (obj == null || obj.length != 2) {
                return;
            }

            Intent intent = null;
            Object tag = obj[1];
            if (tag != null && tag instanceof Intent) {
                intent = (Intent) tag;
            }

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(IAction.ACTION_PALMPLAY_LOCALE_CHANGE)) {
                // In the background the restart is deferred by setting localeChangePending for
                // onResume; in the foreground it runs at once.
                boolean isAppBackgrounder = PhoneDeviceInfo.isBackgrounder();
                if (isAppBackgrounder) {
                    localeChangePending = true;
                    return;
                }

                if (baseReceiver != null) {
                    baseReceiver.restartAppWithLocalChangeFromForeground();
                }
                localeChangePending = false;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        localeChangePending = false;
    }
}
