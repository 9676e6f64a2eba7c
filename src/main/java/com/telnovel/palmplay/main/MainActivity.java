/*
 * Hosts the app's main screen: a drawer-backed left menu, a tab fragment placed in a frame, and a
 * queue of startup pop-ups run by a MainPopController. onCreate checks preconditions, starts
 * services and downloads, and installs the fragment; the pop controller is built on the first
 * window focus and driven by the resume, pause and stop callbacks. Badge state comes from
 * background tasks on a cached thread pool, whose results are posted back to the UI thread and
 * fanned out to registered MainObserver instances. EventBus events, download status callbacks and
 * a five-second refresh timer all feed those same observers.
 */
package com.telnovel.palmplay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.badge.MainBadgeUtil;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.download.InterfaceStatusChangeImpl;
import com.telnovel.palmplay.language.LanguageUtil;
import com.telnovel.palmplay.main.adapter.BannerRecyclerViewHolder;
import com.telnovel.palmplay.main.adapter.BannerThirdADReqQueueMgr;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.MainPopController;
import com.telnovel.palmplay.main.utils.MainPopEntity;
import com.telnovel.palmplay.main.utils.MainPopType;
import com.telnovel.palmplay.main.utils.MainPopUtil;
import com.telnovel.palmplay.main.v6_3.MainObserver;
import com.telnovel.palmplay.main.v6_3.MainTabFragment;
import com.telnovel.palmplay.main.v6_3.OnMainFragmentInteractionListener;
import com.telnovel.palmplay.main.v6_7.ExitTipsInstallActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.manager.PalmPlayResManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.palmplay.service.InitService;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.thirdlauncher.ThirdEnterUtil;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.Glide;
import com.hzay.market.R;
import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.ipc.IpcManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseEventFragmentActivity implements OnMainFragmentInteractionListener{
    /**
     * Intent extra flag: when true, onCreate starts InitService.
     */
    public static final String KEY_FROM_WEBVIEW = "IS_FROOM_WEBVIEW";
    /**
     * Intent extra flag read once in onCreate; the next onResume then applies the stored app
     * language.
     */
    public static final String KEY_FROM_ACTION_LOCALE_CHANGED = NetworkActions.ACTION_PREFIX+"Intent.ACTION_LOCALE_CHANGED";
    /**
     * Request code for a forced-upgrade screen; a RESULT_OK reply closes the whole app through
     * onActivityResult.
     */
    public static final int requestCode_ForceUpgrade = 41;
    /**
     * Request code for ExitTipsInstallActivity, which dispatchKeyEvent launches on back press; a
     * result code of 200 closes the app.
     */
    public static final int REQUESTCODE_EXIT_UNINSTALL_TIPS = 51;
    /**
     * Set from the intent and consumed by the first onResume, so the language update runs once per
     * launch.
     */
    private boolean localeChangedFromIntent = false;
    private boolean fromWebView = false;
    private String url;
    private FrameLayout tabFrame;
    private MainLeftMenu leftMenu;
    private MainPopController popController;
    private DrawerLayout drawerLayout;
    /**
     * True between onResume and onPause; several event handlers refresh badges and menus only
     * while this is set.
     */
    private boolean atyOnResume=false;
    /**
     * Last badge state sent to observers, kept so getLastBadgeState can report it to observers
     * that register later.
     */
    boolean badgeVisible = false;
    /**
     * Last download count sent to observers, returned by getLastDownloadCount.
     */
    private int downloadCount = 0;
    private boolean offline = false;
    /**
     * Observers notified of badge, update-badge, download-count and search-tag changes; the list
     * is only read and changed on the UI thread in the shown code.
     */
    private List<MainObserver> badgeObservers = new ArrayList<MainObserver>();
    private Handler uiHandler = new Handler();
    /**
     * Period in milliseconds between refreshRunnable runs.
     */
    private final int refreshInterval = 5000;
    /**
     * Function-tab type and extra parameter from the launch intent, saved so the tab fragment can
     * read them after the position event is posted.
     */
    private String enryFunType, enryExtraPara;
    public static final int NOTIFICATION_REQUESTCODE_APP_UPDATE_LIST = -131;
    public static final int NOTIFICATION_REQUESTCODE_APP_UPDATE_ALL = -132;
    public static final int NOTIFICATION_REQUESTCODE_APP_INSTALLED_LIST = -133;
    public static final int NOTIFICATION_REQUESTCODE_APP_INSTALLED_LIST_ALL = -134;
    public static final int NOTIFICATION_REQUESTCODE_APP_DOWNLOADING = -137;
    public static final int NOTIFICATION_REQUESTCODE_APP_INSTALLED_SINGLE_ALL = -136;
    /**
     * Plugin service connection returned by PluginManager.bindAccelerateService; replaced on every
     * bindPlugService call.
     */
    private IpcManager plugConnection;
    /**
     * Static lock, so it is shared by every MainActivity instance; guards lazy executor creation
     * and serialises forwarding events to the pop controller.
     */
    private static final byte[] executorLock = new byte[0];
    private ExecutorService executorService = null;
    /**
     * Share entry from the launch intent, -1 when absent; passed on to the tab fragment.
     */
    private int shareEntry = -1;
    /**
     * Background job that works out whether the main badge and the update badge should show, then
     * applies the results and the matching left-menu refresh on the UI thread.
     */
    private final class BadgeUpdateTask implements Runnable{

        Message message;
        public BadgeUpdateTask(Message message)
        {
            this.message = message;
        }

        @Override public void run() {
            if (null != message)
            {
                // Only MSG_WHAT_CHECK_BADGE is handled; any other what value makes the task do
                // nothing.
                switch(message.what)
                {
                    case MSG_WHAT_CHECK_BADGE:
                        CheckBadgeParam param = null;
                        if (null != message.obj && message.obj instanceof CheckBadgeParam)
                        {
                            param = (CheckBadgeParam)message.obj;
                        }
                        List<ClientVersion.UpdateItem> updateList = null;
                        // Stays true when the param is missing, flagged as a resume, or carries no
                        // event, so those cases always reload the full update list.
                        boolean resume = true;
                        if (null != param && !param.isResume && null != param.event)
                        {
                            resume = false;
                            final EventMainThreadEntity event = param.event;
                            // System-message and new-version events leave updateList null; only
                            // DB-load-finish and app-update events fetch the list here.
                            if (event.getAction().equals(NetworkActions.ACTION_SYS_MESSAGE))
                            {
                            }
                            else if (event.getAction().equals(Constant.ACTION_DOWNLOAD_SERVICE_LOAD_DB_FINISH))
                            {
                                updateList = IndividualCenterUpdateManageUtils.getUpdateList(offline);
                            }
                            else if (event.getAction().equals(NetworkActions.ACTION_SYS_APP_UPDATE))
                            {
                                updateList = IndividualCenterUpdateManageUtils.getUpdateList(offline);
                            }
                            else if (event.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION + MainLeftMenu.class.getSimpleName()))
                            {
                            }
                        }
                        // Resume path: fetch the update list no matter which event, so both badges
                        // are recomputed from current data.
                        if (resume){
                            updateList = IndividualCenterUpdateManageUtils.getUpdateList(offline);
                        }



                        // Both checks run on the worker thread; updateList may still be null here
                        // for the system-message and new-version cases.
                        final boolean showBadge = MainBadgeUtil.isNeedShowMainBadge(MainActivity.this, updateList,offline);
                        final boolean showRightBadge = MainBadgeUtil.isNeedShowMainRightBadge(MainActivity.this,updateList,offline);
                        // Observer and left-menu updates touch views, so they are posted to the UI
                        // thread rather than run on the pool thread.
                        runOnUiThread(new Runnable() {

                            @Override public void run() {
                                //refresh badge
                                updateBadgeVisibility(showBadge);
                                updateUpdateBadgeVisibility(showRightBadge);

                                // The param is read again from the captured message because the
                                // outer local is not effectively final.
                                CheckBadgeParam param = null;
                                if (null != message.obj && message.obj instanceof CheckBadgeParam)
                                {
                                    param = (CheckBadgeParam)message.obj;
                                }
                                if (null != leftMenu)
                                {
                                    // Event-driven checks refresh only the menu section tied to
                                    // that event; the resume case falls through to a full
                                    // leftMenu.onResume.
                                    if (null != param && !param.isResume && null != param.event)
                                    {
                                        final EventMainThreadEntity event = param.event;
                                        if (event.getAction().equals(NetworkActions.ACTION_SYS_MESSAGE))
                                        {
                                            leftMenu.refreshSysMessageUI();
                                        }
                                        else if (event.getAction().equals(Constant.ACTION_DOWNLOAD_SERVICE_LOAD_DB_FINISH))
                                        {
                                            leftMenu.refreshUpdateUI();
                                        }
                                        else if (event.getAction().equals(NetworkActions.ACTION_SYS_APP_UPDATE))
                                        {
                                            leftMenu.refreshUpdateUI();
                                        }
                                        else if (event.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION + MainLeftMenu.class.getSimpleName()))
                                        {
                                            leftMenu.refreshNewVersionUI();
                                        }
                                    }
                                    else{
                                        //refresh app and users all
                                        leftMenu.onResume();
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case requestCode_ForceUpgrade:
                if (resultCode == Activity.RESULT_OK){
                    AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                    finish();
                }
                break;
            case REQUESTCODE_EXIT_UNINSTALL_TIPS:
                if(resultCode == 200){
                    AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Setup order matters: the permission and channel checks finish the activity before any init,
     * and the fragment is installed only after the drawer and left menu exist.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_v6_3);

        com.telnovel.util.log.LogUtils.e("TELNOVEL", "\n===> welcome to online <===\n");

        // Pending permissions end this activity at once, before application init or any service
        // starts.
        if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
            finish();
            return;
        }

        // With no channel value the app does not continue: all other activities are popped and
        // this one finishes.
        if (TextUtils.isEmpty(PhoneDeviceInfo.getChannel()))
        {
            AtyManager.getAtyManager().popAllActivityExceptOne(getClass());
            finish();
            return;
        }

        PalmplayApplication application = PalmplayApplication.getPalmplayApplicationInstance();
        application.appInit();
        // Reads the first-launch flag (default true) and at once stores false, so only the very
        // first entry into the main screen sees true.
        boolean isFirst = SPManager.getInstance().getBoolean("sp.key.is.first.into.mainUI", true);
        application.setFirstIntoMain(isFirst);
        SPManager.getInstance().putBoolean("sp.key.is.first.into.mainUI",false);

        if(getIntent()!=null){
            localeChangedFromIntent = getIntent().getBooleanExtra(KEY_FROM_ACTION_LOCALE_CHANGED, false);
            fromWebView = getIntent().getBooleanExtra(KEY_FROM_WEBVIEW, false);
            // The extra is removed after reading, so later reads of this same intent fall back to
            // -1.
            shareEntry = getIntent().getIntExtra("shareEntry",shareEntry);
            getIntent().removeExtra("shareEntry");
        }
        if(fromWebView)
            startService(new Intent(this, InitService.class));
        if(getIntent()!=null)
        {
            url = getIntent().getStringExtra("url");
            // A non-empty url extra opens WebViewActivity on top of the main screen, tagged as
            // coming from the start ads.
            if(url!=null&&!url.equals("")){
                ActivityUtility.switchTo(this,WebViewActivity.class, new ActivityUtility.Params().put("WebSite",url).put("IS_FROM_START",true).put("lastPage","None").put("curPage","Start_ads"));
            }

        }
        //create the instance early so that it gets initialized
        DownloadStatusManager.getInstance();
        // Leaves MainActivity as the only tracked activity, clearing splash or other screens still
        // on the stack.
        AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);

        // One-shot welcome toast: the flag is cleared right after showing it.
        if (SPManager.getInstance().isRouteChangeToastOnMain()) {
            ToastManager.getInstance().showS(this,R.string.welcome_to_online);
            SPManager.getInstance().setRouteChangeToastOnMain(false);
        }
        // Registered with this activity as the key, which is what onDestroy passes to
        // removeStatusChangeListener.
        DownloadStatusManager.getInstance().putStatusChangeListener(this,downloadStatusListener);
        tabFrame = (FrameLayout) findViewById(R.id.tab_frame);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening the drawer clears the main badge and tells observers; page requests from the
        // menu go through startActivityWithPage.
        leftMenu = new MainLeftMenu(this, drawerLayout, offline,new MainLeftMenu.ILeftMenuListener() {
            @Override
            public void onDrawerClosed(View view) {}
            @Override
            public void onDrawerOpened(View view) {
                //opening the drawer consumes the pending badge notifications.
                badgeVisible = false;
                MainBadgeUtil.hide();
                updateBadgeVisibility(badgeVisible);
            }
            @Override public void replaceFrgWithClassName(Class<?> fromWhere,Class<?> destinate,PageParamInfo pageParamInfo) {
                startActivityWithPage(fromWhere,destinate,pageParamInfo);
            }
        });

        // The tab fragment gets the notify flag, the share entry and the home messenger that
        // routes banner ad requests back here.
        MainTabFragment mainTabFragment = new MainTabFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FromPageType.Notify.getTypeName(),fromNotify);
        bundle.putInt("shareEntry",shareEntry);
        mainTabFragment.setArguments(bundle);
        mainTabFragment.setIHomeRecyclerMessenger(homeMessenger);

        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved, at the cost of it possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(tabFrame.getId(),
                mainTabFragment,MainTabFragment.class.getSimpleName()).commitAllowingStateLoss();


        // Starts the periodic search-tag refresh; refreshRunnable re-posts itself every
        // refreshInterval milliseconds.
        uiHandler.postDelayed(refreshRunnable,refreshInterval);
        DownloadManager.getInstance().networkConnectedStartdownload();

        HttpRequestTracer httpRequestTracer = HttpRequestTracerManager.getInstance().get(NetworkActions.ACTION_STARTUP);
        if (httpRequestTracer == null || (!httpRequestTracer.isRequesting() && !httpRequestTracer.isRequstSuccess())) {
            // startup request is neither running nor successful, so check the client version here.
            NetworkClient.checkClientVersionHttpRequest(NetworkActions.ACTION_ONLINE_CHECK_VERSION,offline);
        }

        // The installed-package list is requested only when the manager is not yet initialised and
        // no such request is already running, which avoids duplicate fetches.
        if (InstalledAppManager.getInstance().isNotInitialized()) {
            HttpRequestTracer httpRequest = HttpRequestTracerManager.getInstance().get(IAction.Action_GetInstalledPackageList_task);
            if (httpRequest == null || !httpRequest.isRequesting()) {
                DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
            }
        }


        PalmplaySysService.startService(this, PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);

        // On Lollipop and later, without usage-access permission, the floating-ball home-only
        // setting is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!FloatingBallManager.hasUsageAccessPermission(this))) {
            SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
        }

        // NotificationManageService is stopped only when the configured old package name differs
        // from this app's package and that package is installed; otherwise it is started.
        String preOldPkgName = getString(R.string.old_package_name);
        if (!"com.hzay.market".equalsIgnoreCase(preOldPkgName) && InstalledAppManager.getInstalledSpecialApp(this, preOldPkgName) != null) {
            stopService(new Intent(this, NotificationManageService.class));
        } else {
            startService(new Intent(this, NotificationManageService.class));
        }

        NetworkClient.getCleanCachePaths(getApplicationContext(), pageParamInfo);

        // When the install service reports available, the stored accessibility switch preference
        // is set to false.
        if(ApkInstallUtils.isServiceAvailable()){
            SPManager.getInstance().putBoolean("preference_key_accessibility_switch", false);
        }
        ThirdEnterUtil.checkDownloadedPackage(getPackageCodePath());
        com.telnovel.util.log.LogUtils.i("MainActivity", "running MainActivity");
        // Marks the app as alive for AutoInstallService; cleared again on exit and in onDestroy.
        com.telnovel.palmplay.service.AutoInstallService.AppIsAlive = true;
    }

    @Override protected void onStart() {
        super.onStart();
        // bindPlugService releases a connected binding itself; one that never connected (e.g. no
        // plugin yet) is released here, so each start still binds again.
        if (null != plugConnection && !plugConnection.connected) {
            unbindService(plugConnection.serviceConnection);
        }
        bindPlugService();
    }

    /**
     * Invalidates pending banner ad requests queued under this activity's name and moves the pop
     * controller to state 4.
     */
    @Override protected void onStop() {
        super.onStop();
        BannerThirdADReqQueueMgr.getInstance().loseValid(MainActivity.class.getSimpleName());
        if (null != popController)
        {
            popController.setState(4);
        }
    }

    /**
     * Focus changes can fire many times, so the pop controller is created only once, the first
     * time the tab fragment is found.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != tabFrame){
            Fragment fragment = getSupportFragmentManager().findFragmentById(tabFrame.getId());
            if (null!= fragment && fragment instanceof MainTabFragment) {
                ((MainTabFragment) fragment).setViewPagerAdapter();

                if (null == popController)
                {
                    popController = new MainPopController(this,offline);
                    // With a first launch or a live network, the update, recommend-install and
                    // old-version pops are queued in that order; offline launches after the first
                    // queue only the network-lost share guide.
                    if(PalmplayApplication.getPalmplayApplicationInstance().isFirstIntoMain()||
                            PalmPlayWifiManager.netWorkIsConnected()){
                        popController.add(new MainPopEntity(MainPopType.ForceUpdate,popController.getDefListener()));
                        popController.add(new MainPopEntity(MainPopType.RecommendInstall,popController.getDefListener()));
                        popController.add(new MainPopEntity(MainPopType.NotForceUpdate,popController.getDefListener()));
                        popController.add(new MainPopEntity(MainPopType.OldVersionUninstallTips, popController.getDefListener()));
                    }else{
                       popController.add(new MainPopEntity(MainPopType.NetworkLostShareGuide,popController.getDefListener()));
                    }
                    // If the activity is already resumed the queue starts now; otherwise the next
                    // onResume starts it.
                    if (isAtyOnResume())
                    {
                        popController.onResume();
                    }
                }
            }
        }

        // A position extra of 0 or more is turned into an EventBus event for the tab fragment,
        // carrying the optional function-tab type and extra parameter.
        int pos = getIntent().getIntExtra(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, -1);
        if (pos >= 0) {
            enryFunType = getIntent().getStringExtra(Constant.ACTION_LOCTION_FUNTAB_TYPE);
            enryExtraPara = getIntent().getStringExtra(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA);

            // Only the position extra is removed, so later focus changes do not post the event
            // again; the tab type stays in the fields until cleared.
            getIntent().removeExtra(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION);

            EventMainThreadEntity event = new EventMainThreadEntity();
            event.setAction(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION);
            event.put(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, pos);

            if (!TextUtils.isEmpty(enryFunType)) {
                event.put(Constant.ACTION_LOCTION_FUNTAB_TYPE, enryFunType);
            }

            if (!TextUtils.isEmpty(enryExtraPara)) {
                event.put(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA, enryExtraPara);
            }


            EventBus.getDefault().post(event);
        }
    }

    /**
     * Back-key handling on ACTION_DOWN, in priority order: close an open drawer, offer to install
     * finished downloads, warn on the first press, then exit on a second press within 2000 ms.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (leftMenu.isDrawerOpen()) {
                leftMenu.closeDrawer();
                // Resetting to 0 makes the next back press show the warning toast instead of
                // exiting.
                lastBackPressTime = 0L;
            } else if(DownloadUtil.getAppUninstall().size() > 0) {
                startActivityForResult(new Intent(this,ExitTipsInstallActivity.class),REQUESTCODE_EXIT_UNINSTALL_TIPS);
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastManager.getInstance().showS(this,R.string.press_again_to_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {

                AutoInstallService.AppIsAlive = false;

                PalmPlayResManager.releaseWhenMainExit();
                AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                finish();
            }
            // Every back-key down is consumed here, so the default back handling never runs.
            return true;
        } else{
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Clears the resumed flag first so event handlers stop UI refreshes, then moves the pop
     * controller to state 3.
     */
    @Override protected void onPause() {
        super.onPause();
        atyOnResume=false;
        if (null != popController)
        {
            popController.setState(3);
        }
    }

    @Override protected void onResume() {
        super.onResume();


        atyOnResume=true;
        // The locale flag is cleared before updating, so the language is applied only on the first
        // resume after a locale-change launch.
        if(localeChangedFromIntent){
            localeChangedFromIntent = false;
            updateLanguageIfNeeded();

        }
        //start check all badge
        checkBadge(new CheckBadgeParam(true,null));
        // Restarts or continues the pop queue; on the very first resume the controller may still
        // be null until the window gains focus.
        if (null != popController)
        {
            popController.onResume();
        }

        // Pushes the current downloading count to observers, since it may have changed while the
        // activity was in the background.
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }



    /**
     * Packs the param into a MSG_WHAT_CHECK_BADGE message and hands a BadgeUpdateTask to the pool,
     * so the update-list lookup stays off the UI thread.
     */
    private synchronized void checkBadge(CheckBadgeParam param)
    {
        synchronized(badgeLock){
            Message message = new Message();
            message.what = MSG_WHAT_CHECK_BADGE;
            message.obj = param;
            getExecutorService().submit(new BadgeUpdateTask(message));
        }
    }

    /**
     * Input to a badge check: isResume true means a full refresh; otherwise event names which menu
     * section to refresh.
     */
    public static class CheckBadgeParam
    {
        private boolean isResume = false;
        private EventMainThreadEntity event;

        public CheckBadgeParam(boolean r, EventMainThreadEntity e)
        {
            isResume = r;
            event = e;
        }
    }

    /**
     * Lazily creates one cached thread pool with double-checked locking on executorLock; after
     * onDestroy shuts it down, the same instance is still returned.
     */
    private ExecutorService getExecutorService() {
        if (null == executorService) {
            synchronized(executorLock) {
                if (null == executorService) {
                    executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return executorService;
    }



    /**
     * Routes EventBus events by action; each matched branch returns, so an event is handled by at
     * most one branch.
     */
    @Override public void onEventMainThread(EventMainThreadEntity entity) {
        // A failed startup request falls back to a direct client version check; a successful one
        // is passed to the pop controller.
        if (entity.getAction().equals(NetworkActions.ACTION_STARTUP)){
            synchronized(executorLock) {
                if (entity.isSuccess) {
                    if (null != popController)
                    {
                        popController.onEventMainThread(entity);
                    }
                }else{
                    NetworkClient.checkClientVersionHttpRequest(NetworkActions.ACTION_ONLINE_CHECK_VERSION,offline);
                }
            }

            return;
        }

        // Version, recommend-install, installed-list and pop-completed events drive the pop queue;
        // they are dropped if the controller does not exist yet.
        if (entity.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION)
                || entity.getAction().equals(NetworkActions.ACTION_RECOMMEND_INSTALL)
                || entity.getAction().equals(IAction.Action_GetInstalledPackageList_task)
                || entity.getAction().equals(MainPopUtil.ACTION_MAIN_POP_COMPLETED)) {
                synchronized(executorLock) {
                    if (null != popController)
                    {
                        popController.onEventMainThread(entity);
                    }
                }
            return;
        }

        if (entity.getAction().equals(IAction.ACTION_PALMPLAY_LOCALE_CHANGE_APP_FOREGROUND)) {
            updateLanguageIfNeeded();

            return;
        }

        // Settings language changes are consumed here with no action.
        if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
            return ;
        }

        //sys message
        if (entity.getAction().equals(NetworkActions.ACTION_SYS_MESSAGE))
        {
            // System messages trigger a badge check only while resumed; otherwise the next
            // onResume covers them.
            if(this.isAtyOnResume()){
                checkBadge(new CheckBadgeParam(false,entity));
            }

            return ;
        }

        // Only a successful, online result counts; a true flag shows the main badge, but a false
        // flag never hides it here.
        if (entity.getAction().equals(IAction.Action_SYS_APP_UPDATE_FILTER)){
            if (entity.isSuccess){
                boolean isOffline  = entity.getBoolean("isOffline",false);
                if (!isOffline){
                    boolean hasUpdate = entity.getBoolean(entity.getAction(),false);
                    if (hasUpdate){
                        updateBadgeVisibility(hasUpdate);
                    }
                    //update message center
                    if (this.isAtyOnResume() && null != leftMenu){
                        leftMenu.refreshUpdateUI();
                    }
                }
            }
            return ;
        }

        //handle update
        if(Constant.ACTION_DOWNLOAD_SERVICE_LOAD_DB_FINISH.equals(entity.getAction())){
            // The badge check waits for a resumed activity, but the download notification check
            // starts on every DB-load-finish event.
            if (this.isAtyOnResume()){
                checkBadge(new CheckBadgeParam(false,entity));
            }
            com.telnovel.palmplay.service.PalmplaySysService.startService(this, com.telnovel.palmplay.service.PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
            return;
        }


        //check new version
        if (entity.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION+MainLeftMenu.class.getSimpleName())){
            if (this.isAtyOnResume()){
                checkBadge(new CheckBadgeParam(false,entity));
                if (null != leftMenu){
                    leftMenu.refreshNewVersionUI();
                }

                if (null != PalmPlayVersionManager.getInstance().getNewClientVersionInfo()) {
                    NewVersionTipActivity.into(this,false,pageParamInfo);
                }else if(!entity.isSuccess){
                    Toast.makeText(this, R.string.tips_network_error, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.tips_no_need_upgrade, Toast.LENGTH_SHORT).show();
                }
            }
            return ;
        }
        //check update read status,and then dealing it.
        if (entity.getAction().equals(NetworkActions.ACTION_UPDATE_CENTER_MSG)){
            boolean isReadRightBadge = entity.getBoolean("isReadRightBadge",true);
            boolean hasUpdateBadge = !isReadRightBadge;
            boolean onMain = SPManager.getInstance().getBoolean("sp.key.new_update_msg.read_on_main",false);
            if (onMain){
                SPManager.getInstance().putBoolean("sp.key.new_update_msg.read_on_main",isReadRightBadge);
                updateUpdateBadgeVisibility(hasUpdateBadge);
            }
            return ;
        }

    }
    /**
     * Releases what onCreate and onStart set up: executor, download listener, banner queue,
     * handler callbacks (including refreshRunnable), plugin binding and image caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != executorService) {
            // shutdown lets running badge tasks finish but rejects new submissions.
            executorService.shutdown();
        }
        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        BannerThirdADReqQueueMgr.getInstance().destory();
        if (null != uiHandler)
        {
            uiHandler.removeCallbacksAndMessages(null);
        }

        com.telnovel.palmplay.service.AutoInstallService.AppIsAlive = false;

        unbindPlugService();
        Glide.get(getApplicationContext()).clearMemory();
        Glide.get(getApplicationContext()).trimMemory(60);
        DefaultDrawables.clearCache();

        com.telnovel.util.CommonUtils.fixInputMethodManagerLeak(this);

    }
    /**
     * Saves the count for getLastDownloadCount before telling observers, so late registrants get
     * the same value.
     */
    private void updateDownloadCount(int count)
    {
        downloadCount = count;
        for(MainObserver observer :badgeObservers){
            if(null!=observer){
                observer.callRefreshDownloadCount(count);
            }
        }
    }

    /**
     * Unlike the main badge, this visibility is not stored; only observers registered at call time
     * receive it.
     */
    private void updateUpdateBadgeVisibility(boolean visibleToView)
    {
        for(MainObserver observer :badgeObservers){
            if(null!=observer){
                observer.callRefreshUpdateBadgeVisibility(visibleToView);
            }
        }
    }

    private void updateBadgeVisibility(boolean visibleToView) {
        //此方式用来handler用户一对多的问题
        badgeVisible = visibleToView;
        for(MainObserver observer :badgeObservers){
            if(null!=observer){
                observer.callRefreshBadgeVisibility(visibleToView);
            }
        }
    }

    public static final int MSG_WHAT_CHECK_BADGE = 10;
    private static final byte[] badgeLock = new byte[0];

    @Override public void onTitleLeftlistener() {
        if(leftMenu!=null){
            leftMenu.drawerToggle();
        }
    }
    @Override
    public int getLastDownloadCount() {
        return downloadCount;
    }

    @Override
    public boolean getLastBadgeState() {
        return badgeVisible;
    }

    /**
     * Duplicates are ignored, so an observer registered twice is still called once per update.
     */
    @Override
    public void registerBadgeObserver(MainObserver observer) {
        if(!badgeObservers.contains(observer))
            badgeObservers.add(observer);
    }

    @Override
    public void unRegisterBadgeObserver(MainObserver observer) {
        badgeObservers.remove(observer);
    }

    /**
     * Opens the drawer when showNotification is true, else closes it, then 300 ms later pops every
     * other tracked activity.
     */
    @Override
    public void onCloseDrawer(boolean showNotification) {
        if(leftMenu!=null){
            if(showNotification)
                leftMenu.openDrawer();
            else
                leftMenu.closeDrawer();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                }
            },300);

        }

    }

    @Override
    public boolean isAtyOnResume() {
        return atyOnResume;
    }

    public String getEnryExtraPara() {
        return enryExtraPara;
    }

    /**
     * Clears the stored function-tab type; the returned value is therefore always null.
     */
    public String clearEnryFunType() {
        this.enryFunType = null;
        return enryFunType;
    }

    public String getEnryFunType() {
        return enryFunType;
    }

    public void setEnryExtraPara(String enryExtraPara) {
        this.enryExtraPara = enryExtraPara;
    }

    public void setEnryFunType(String enryFunType) {
        this.enryFunType = enryFunType;
    }
    /**
     * Applies the stored app language only when a value is saved and it is not "default", then
     * notifies language listeners.
     */
    private void updateLanguageIfNeeded()
    {
        if(SPManager.getInstance().containsAppLocalLanguageKey()){
            if(!SPManager.getInstance().getAppLocalLanguage().equals("default")){
                LanguageUtil.updateLanguage(this, SPManager.getInstance().getAppLocalLanguage());
                LanguageManager.getInstance().notifyLanguageChange(this);
            }
        }
    }

    /**
     * Passed to the tab fragment: banner holders get bannerRequestObserver, and every item
     * position gets a transparent bottom background.
     */
    private HomeRecyclerViewAdapter.IHomeRecyclerMessenger homeMessenger = new HomeRecyclerViewAdapter.IHomeRecyclerMessenger() {
        @Override public BannerRecyclerViewHolder.IBannerRequestOberver getIBannerRequestOberver() {
            return bannerRequestObserver;
        }

        @Override public int getItemBottomBgResId(int position) {
            return android.R.color.transparent;
        }
    };


    /**
     * Queues a third-party banner ad request tagged with this activity's simple name; onStop
     * invalidates requests by that same name.
     */
    private BannerRecyclerViewHolder.IBannerRequestOberver bannerRequestObserver = new BannerRecyclerViewHolder.IBannerRequestOberver() {

        @Override public void requestBannerThirdAD(String className,PageParamInfo pageParamInfo) {
            BannerThirdADReqQueueMgr.ReqEntity entity = new BannerThirdADReqQueueMgr.ReqEntity(NetworkActions.ACTION_BANNER_THIRD_AD, MainActivity.class.getSimpleName(),className,pageParamInfo);
            BannerThirdADReqQueueMgr.getInstance().offer(entity);
        }
    };


    /**
     * Calls PluginManager.startPluginMain with the previous connection (null on the first call),
     * then binds again and keeps the new connection for onStart and the login message.
     */
    public void bindPlugService() {
        LogUtils.e("ireader","bind bindPlugService");
        PluginManager.startPluginMain(this, plugConnection);
        plugConnection = PluginManager.bindAccelerateService(this, new PluginManager.AccelerateListener() {
            @Override
            public void onFinished(boolean isPluginRunning) {
                // Logs in to the plugin with the device uid only when the plugin runs, the uid is
                // not empty, and the account was not already bound.
                if (isPluginRunning) {
                    String userId = PhoneDeviceInfo.getUid();
                    if (TextUtils.isEmpty(userId))
                        return;
                    SharedPreferences preference = getSharedPreferences("test_zy_plug", MODE_PRIVATE);
                    LogUtils.e("ireader","bindPlugLocalAccount");
                    if (preference.getBoolean("AccountBinded", false)) {
                        LogUtils.e("ireader","AccountBinded alreadyly");
                        return;
                    }
                    PluginManager.sendLoginMessage(userId, userId, "palmplay", plugConnection, new PluginManager.UpdateCheckListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.e("ireader","bind account success");
                            // The bound flag is written only on success, so a failed login is
                            // retried on the next bind.
                            SharedPreferences.Editor preferenceEditor = getSharedPreferences("test_zy_plug", MODE_PRIVATE).edit();
                            preferenceEditor.putBoolean("AccountBinded", true);
                            preferenceEditor.commit();
                        }

                        @Override
                        public void onFailure() {
                            LogUtils.e("ireader","bind account fail");
                        }
                    });

                }
            }

        });

    }

    /**
     * Passes the current connection to PluginManager.startPluginMain, the same call
     * bindPlugService makes first.
     */
    public void unbindPlugService() {
        LogUtils.e("ireader","bind unbindPlugService");
        PluginManager.startPluginMain(this, plugConnection);
    }



    /**
     * Asks every observer to refresh its search tag, then re-schedules itself; removing pending
     * copies first keeps at most one copy queued.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            for (MainObserver observer : badgeObservers) {
                if (null != observer) {
                    observer.callRefreshSearchTag();
                }
            }
            uiHandler.removeCallbacks(refreshRunnable);
            uiHandler.postDelayed(refreshRunnable, refreshInterval);
        }
    };

    /**
     * Recounts downloading items only for statuses 0, 5, 6 and 2; progress and package-change
     * callbacks are ignored.
     */
    private InterfaceStatusChange downloadStatusListener = new InterfaceStatusChangeImpl(new InterfaceStatusChangeImpl.InterfaceStatusChangeListener() {
        @Override public void onProgressChanged(FileDownloadInfo info, long totalSize, long curSize, int status) {
        }

        @Override public void onDataSetChanged(FileDownloadInfo info, int status) {
            if (status == 0
                    || status == 5
                    || status == 6
                    || status == 2) {
                updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            }
        }

        @Override public void onPackageChange(String packageName, int status, boolean isFinish) {
        }
    });


    /**
     * Time of the last warning back press; 0 means none recent, so the next press always warns.
     */
    private long lastBackPressTime = 0;
}
