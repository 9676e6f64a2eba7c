/*
 * Shows the panel opened from the desktop floating ball: a memory ball that refreshes every five
 * seconds and plays an accelerate animation when tapped, quick toggles for Wi-Fi, mobile data,
 * alarm and flashlight, a cache-size button fed by a bound scan service, an ad slot, and a
 * recommendation area built from the startup response cache. onCreate wires every view, registers
 * a connectivity receiver, sets up either a torch callback (API 23 and up) or a 1x1 preview
 * surface (below 23), and binds CleanNativeMemoryService; onDestroy undoes each of these. The
 * handler loop, the flashlight state in torchOn and torchCameraId, and the service connection are
 * shared across click handlers, callbacks and lifecycle methods. onStart removes the floating ball
 * and sets FloatingBallManager.floatingBallActivityVisible; onStop clears that flag and starts
 * NotificationManageService with a show action.
 */
package com.telnovel.palmplay.clean;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FlyingStar.FlyingStarView;
import com.telnovel.palmplay.clean.adapter.RecommendAppAdapter;
import com.telnovel.palmplay.clean.adapter.RecommendAppItemDecoration;
import com.telnovel.palmplay.clean.dialog.RequestCameraPermissionTipsDialog;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.utils.AdJumpToPageUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_5.MarketEventInfo;
import com.telnovel.palmplay.model.v6_6.SuspendRecommend;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.StartUpRespHandler;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.palmplay.service.CleanNativeMemoryService;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.fragment.DesktopWindowSettingsFragment;
import com.telnovel.util.ActivityLifecycleUtil;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.LaunchSystemAppUtils;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The activity is the click listener for every button in the layout and the SurfaceHolder callback
 * for the legacy flashlight surface; the three surface callbacks are empty because the holder is
 * only handed to Camera.setPreviewDisplay.
 */
public class FloatingBallActivity extends BaseEventFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Message code for the self-rescheduling memory refresh; each handled message posts the next
     * one refreshIntervalMs later, so the loop keeps a single pending message until it is removed.
     */
    private final int msgRefreshMemory = 11;
    /**
     * Delay between refreshes in milliseconds; onCreate posts the first message with the same 5000
     * written as a literal.
     */
    private final int refreshIntervalMs = 5000;
    private NetworkStatusReceiver networkReceiver;
    /**
     * Snapshot from ProcessAndMemoryUtil.getAndroidMemory taken when the ball is tapped;
     * windMillAnimStart compares its elements 0 and 1 with a fresh snapshot once the windmill
     * animation ends.
     */
    private long[] memoryInfo;
    private FrameLayout accelerateBall;
    private FrameLayout ballBackground;
    private TextView memoryPercentText;
    RelativeLayout percentContainer;
    TextView accelerateFinishText;
    private ImageView windmillImage;

    /**
     * Handler built on the main thread that drives the refresh loop; onClick removes all its
     * messages while the accelerate animation runs, and onDestroy clears and nulls it, which is
     * why the delayed restart in windMillAnimStart checks for null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRefreshMemory:
                    updateMemoryPercent();
                    sendEmptyMessageDelayed(msgRefreshMemory, refreshIntervalMs);
                    break;
            }
        }
    };
    private TextView updateCountText;
    private TextView cleanSizeText;
    private TextView cleanTipsText;
    private FrameLayout contentContainer;
    private Button wifiSwitch;
    Button flashLightSwitch;
    private Button dataTrafficSwitch;
    private Button clockSwitch;
    private FlyingStarView flyingStarView;
    private CleanServiceConnection serviceConnection;
    private CleanNativeMemoryService cleanService;
    private RecommendAppAdapter recommendAdapter;
    private TextView retryButton;
    private ProgressBar loadingProgress;
    /**
     * Request code for the runtime CAMERA permission dialog, matched in
     * onRequestPermissionsResult.
     */
    private final int cameraPermissionRequestCode = 22;
    /**
     * Legacy camera held open while the torch is lit below API 23; it is null whenever the torch
     * is off or opening failed.
     */
    private Camera camera = null;
    /**
     * Holder of the 1x1 SurfaceView, set only below API 23, because the legacy camera needs a
     * preview display before startPreview.
     */
    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;
    private CameraManager.TorchCallback torchCallback;
    /**
     * Camera whose torch this screen follows; it stays null until a camera is picked or adopted by
     * the torch callback, and turning off resets it so the next turn-on searches again.
     */
    String torchCameraId;
    /**
     * Current torch state; from API 23 it is written by the torch callback, below that by
     * turnOnFlashLight and turnOffFlashLight.
     */
    boolean torchOn;
    private LinearLayout adContainer;
    /**
     * Held here so that onDestroy can release it along with the ad proxy.
     */
    private final AdsResouceContainer adsResourceContainer = new AdsResouceContainer();
    /**
     * Stays null when no ad config is cached for CLEAN_HOME, hence the null check in onDestroy.
     */
    private AdsLoadSingleProxy adsProxy;
    /**
     * When a result comes back under this code, onActivityResult rechecks the CAMERA permission
     * and toggles the flashlight if it is now granted.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTINGS = 33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_ball);
        // Zero resource ids turn off the enter transition; finish does the same for the exit.
        overridePendingTransition(0, 0);

        // Records a statistics node for this page before any click nodes are added.
        pageParamInfo.setCurPage("Function_Page");
        ClientOperationStatisticCache
                .getInstance()
                .putOneOperationRecordNode(pageParamInfo);
        accelerateBall = (FrameLayout) findViewById(R.id.btn_accelerate_ball);
        accelerateBall.setOnClickListener(this);
        ballBackground = (FrameLayout) findViewById(R.id.bg_ball);
        memoryPercentText = (TextView) findViewById(R.id.tv_accelerate_percent);
        percentContainer = (RelativeLayout) findViewById(R.id.ll_percent_container);
        accelerateFinishText = (TextView) findViewById(R.id.tv_accelerate_finish);
        windmillImage = (ImageView) findViewById(R.id.iv_windmill);
        // Starts the refresh loop; the first tick comes five seconds later, since
        // updateMemoryPercent also runs directly near the end of onCreate.
        handler.sendEmptyMessageDelayed(msgRefreshMemory, 5000);

        updateCountText = (TextView) findViewById(R.id.tv_update_count);
        // Badge with the number of pending updates; INVISIBLE rather than GONE keeps the badge's
        // space in the layout when the count is zero.
        int updates = IndividualCenterUpdateManageUtils.getUpdateList(false).size();
        if (updates > 0) {
            updateCountText.setVisibility(View.VISIBLE);
            updateCountText.setText(String.valueOf(updates));
        } else {
            updateCountText.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);

        cleanSizeText = (TextView) findViewById(R.id.btn_clean);
        cleanSizeText.setOnClickListener(this);
        cleanTipsText = (TextView) findViewById(R.id.tv_clean_tips);
        contentContainer = (FrameLayout) findViewById(R.id.container_content);

        wifiSwitch = (Button) findViewById(R.id.btn_wifi_switch);
        wifiSwitch.setOnClickListener(this);
        flashLightSwitch = (Button) findViewById(R.id.btn_flash_light_switch);
        flashLightSwitch.setOnClickListener(this);
        dataTrafficSwitch = (Button) findViewById(R.id.btn_data_traffic_switch);
        dataTrafficSwitch.setOnClickListener(this);
        clockSwitch = (Button) findViewById(R.id.btn_clock_switch);
        clockSwitch.setOnClickListener(this);
        // torchOn still holds its default false at this point, so the icon starts in the off
        // state; from API 23 the torch callback registered below can switch it on.
        if (!isFlashLightOn()) {
            flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_n);
        } else {
            flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_p);
        }
        // Sets the Wi-Fi and data icons once; the receiver registered below keeps them current.
        checkNetworkStatus();

        flyingStarView = (FlyingStarView) findViewById(R.id.flyingStarView);
        findViewById(R.id.click_dismiss_zone).setOnClickListener(this);

        adContainer = (LinearLayout) findViewById(R.id.container_ad);
        // An ad loads only when a CLEAN_HOME config is cached; otherwise adContainer stays empty
        // and adsProxy stays null.
        AdsInfoBean adsInfoBean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.CLEAN_HOME);
        if (adsInfoBean != null) {
            adsProxy = new AdsLoadSingleProxy(adsInfoBean, null, null, adContainer, true, false, pageParamInfo);
            // 加载并展示广告
            adsProxy.showAdsNext();
        }
        // Fills contentContainer from the cached startup data; the same call runs again whenever
        // an ACTION_STARTUP event arrives.
        populateRecommend();

        if (networkReceiver == null) {
            networkReceiver = new NetworkStatusReceiver();
        }
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy; the receiver always exists by then because it is created just
        // above.
        registerReceiver(networkReceiver, networkFilter);

        // Below API 23 the flashlight uses the legacy Camera, which needs a surface to preview
        // into, so a 1x1 opaque-backed SurfaceView is placed on top with a transparent pixel
        // format. From API 23 the CameraManager torch API needs no surface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SurfaceView view = (SurfaceView) findViewById(R.id.surface_view);
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = 1;
            params.height = 1;
            view.setLayoutParams(params);
            view.setZOrderOnTop(true);
            view.setBackgroundColor(0xff000000);
            surfaceHolder = view.getHolder();
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
            surfaceHolder.addCallback(this);
        } else {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // Keeps torchOn and the icon in step with torch changes from any source, including
            // changes made outside this screen.
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    // Updates only for the camera already chosen; a change on any other camera is
                    // ignored unless no camera is chosen yet.
                    if (cameraId.equals(torchCameraId)) {
                        torchOn = enabled;
                        if (torchOn) {
                            flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_p);
                        } else {
                            flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_n);
                        }
                    }
                    // With no camera chosen, the first camera whose torch turns on is adopted.
                    // Example: torchCameraId is null and camera "0" reports enabled, so the icon
                    // switches on and later toggles target camera "0".
                    if (TextUtils.isEmpty(torchCameraId) && enabled) {
                        flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_p);
                        torchOn = enabled;
                        torchCameraId = cameraId;
                    }
                }

                @Override
                public void onTorchModeUnavailable(@NonNull String cameraId) {
                    super.onTorchModeUnavailable(cameraId);
                }
            };
            // A null handler delivers callbacks on this thread's looper, the main thread here, so
            // the view updates run on the UI thread. Registering also reports each camera's
            // current torch state at once, which picks up a torch that is already lit.
            cameraManager.registerTorchCallback(torchCallback, null);
        }

        // Fills the percentage now so it isn't blank during the first five-second wait.
        updateMemoryPercent();

        serviceConnection = new CleanServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed; CleanServiceConnection then starts the
        // cache scan or reads its result.
        bindService(new Intent(FloatingBallActivity.this, CleanNativeMemoryService.class), serviceConnection,
                BIND_AUTO_CREATE);
    }

    /**
     * Colours the ball by the system-wide used-memory percentage: 80 and above is red, so 79 shows
     * blue and 80 shows red.
     */
    final void updateMemoryPercent() {
        int usedMemoryPercent = ProcessAndMemoryUtil.getSystemUsedMemoryPercent(this);
        memoryPercentText.setText(String.valueOf(usedMemoryPercent));
        if (usedMemoryPercent >= 80) {
            ballBackground.setBackgroundResource(R.drawable.img_accelerate_redball);
        } else {
            ballBackground.setBackgroundResource(R.drawable.img_accelerate_blueball);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding goes through the null-guarded helper, so it does nothing if finishActivity or
        // a scan event already unbound, and unbindService is never called twice for the same
        // connection.
        unbindCleanService();
        // Stops running animations so none of them keeps calling back into this activity.
        accelerateFinishText.clearAnimation();
        windmillImage.clearAnimation();
        flyingStarView.cancel();
        // Drops pending refresh messages and nulls the handler so the delayed runnable in
        // windMillAnimStart cannot restart the loop.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The adapter exists only when a list-type recommendation was built.
        if (recommendAdapter != null) {
            recommendAdapter.onDestroy();
        }
        // Releases any legacy camera still held open for the torch.
        releaseCamera();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // The torch callback and camera manager exist only from API 23, matching the branch in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager.unregisterTorchCallback(torchCallback);
            torchCallback = null;
            cameraManager = null;
        }
        adsResourceContainer.onDestroy();
        if (adsProxy != null) {
            adsProxy.onDestroy();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        if (NetworkActions.ACTION_STARTUP.equals(event.getAction())) {
            populateRecommend();
        } else if ("action_post_scan_result".equals(event.getAction())) {
            // Only a positive size shows the tips text and replaces the button label; zero or a
            // missing value leaves both unchanged.
            long result = event.getLong("scan_result", 0);
            if (result > 0) {
                cleanTipsText.setVisibility(View.VISIBLE);
                setCleanSize(result);
            }
            // Unbinds whatever the size, because the scan result has now been delivered.
            unbindCleanService();
        }
    }

    /**
     * Chooses one of four views from StartUpRespHandler.requestSuccess and the cached
     * SuspendRecommend: an empty-content view when the request succeeded with nothing cached; a
     * list, banner or text view when something is cached, whatever the request result; or a retry
     * view when the request failed and nothing is cached. An unknown type, or data that fails to
     * parse, leaves the container empty.
     */
    private void populateRecommend() {
        View recommendView = null;
        // Clearing first lets repeated calls from startup events replace the old view instead of
        // stacking another one.
        contentContainer.removeAllViews();
        if (StartUpRespHandler.requestSuccess && StartUpTabsCache.getInstance().getSuspendRecommend() == null) {
            recommendView = getLayoutInflater().inflate(R.layout.layout_no_recommend_content, contentContainer, false);
        } else if ((StartUpRespHandler.requestSuccess && StartUpTabsCache.getInstance().getSuspendRecommend() != null) ||
                (!StartUpRespHandler.requestSuccess && StartUpTabsCache.getInstance().getSuspendRecommend() != null)) {
            final SuspendRecommend suspendRecommend = StartUpTabsCache.getInstance().getSuspendRecommend();
            if (SuspendRecommend.SuspendRecommendType.LIST.name().equals(suspendRecommend.type)) {
                // The data string is JSON parsed as a rank model; a null result skips the view
                // entirely.
                final RankDataModel model = JsonUtil.parseJsonObject(suspendRecommend.data, RankDataModel.class);
                if (model != null) {
                    // Keeps only items that are not installed or are installed at an older
                    // version; the list is sized from the source list.
                    List<RankDataListItem> itemList = new ArrayList<>(model.itemList == null ? 0 : model.itemList.size());
                    if (model.itemList != null) {
                        for (RankDataListItem item : model.itemList) {
                            if (shouldRecommend(InstalledAppManager.getInstance().getPackages(), item)) {
                                itemList.add(item);
                            }
                        }
                    }

                    recommendView = getLayoutInflater().inflate(R.layout.layout_recommend_app, contentContainer, false);
                    ((TextView) recommendView.findViewById(R.id.tv_title_name)).setText(model.name);
                    TextView moreText = (TextView) recommendView.findViewById(R.id.tv_more);
                    moreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a rank id the More link does nothing.
                            if (!TextUtils.isEmpty(model.rankID)) {
                                HomeTypeMoreActivity.switcToRankFragmentByTypeMultiIntents(
                                        FloatingBallActivity.this, model.itemType, model.name, model.rankID, null,
                                        PageConstants.getCurPageStr(pageParamInfo));
                                // Closes this panel, which also unbinds the service, after
                                // starting the rank page, then logs the page event.
                                FloatingBallActivity.this.finishActivity();
                                reportFunctionPage();
                            }
                        }
                    });
                    RecyclerView recycler = (RecyclerView) recommendView.findViewById(R.id.recyclerView);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recycler.setLayoutManager(layoutManager);

                    // The item gap is the screen width left after four 60dp slots, split five
                    // ways. Example: on a 1080px screen where 60dp converts to 180px, 1080 - 720 =
                    // 360, so each gap is 72px.
                    int horizontalMargin = DisplayUtil.dip2px(this, 60);
                    int itemGap = (DisplayUtil.getScreenWidthPx(this) - horizontalMargin * 4)
                            / 5;
                    recycler.addItemDecoration(new RecommendAppItemDecoration(itemGap, itemGap, itemGap));
                    recommendAdapter =
                            new RecommendAppAdapter(this, itemList, pageParamInfo, recycler);
                    // The adapter's onCreateView is called before it is attached; its onDestroy is
                    // called from this activity's onDestroy.
                    recommendAdapter.onCreateView();
                    recycler.setAdapter(recommendAdapter);
                    recycler.setNestedScrollingEnabled(false);
                    recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            } else if (SuspendRecommend.SuspendRecommendType.BANNER.name().equals(suspendRecommend.type)) {
                final SuspendRecommend.Data data = JsonUtil.parseJsonObject(suspendRecommend.data, SuspendRecommend.Data.class);
                if (data != null) {
                    recommendView = LayoutInflater.from(this).inflate(R.layout.layout_recommend_banner, contentContainer, false);
                    ImageView bannerImage = (ImageView) recommendView.findViewById(R.id.img_banner);
                    ImageLoader.loadImage(data.showData, bannerImage, -1);
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Banner and text taps both close the panel, log the page event and
                            // pass targetArgs and targetPosition to AdJumpToPageUtil, with this
                            // page as the source.
                            FloatingBallActivity.this.finishActivity();
                            reportFunctionPage();
                            MarketEventInfo marketEventInfo = new MarketEventInfo();
                            marketEventInfo.targetArgs = data.targetArgs;
                            marketEventInfo.targetPosition = data.targetPosition;
                            marketEventInfo.fromPage = MarketEventInfo.FromPage.FloatingBallActivity.name();
                            AdJumpToPageUtil.jumpToPage(FloatingBallActivity.this, marketEventInfo, false, pageParamInfo.getLastPage());
                        }
                    });
                }

            } else if (SuspendRecommend.SuspendRecommendType.INFO.name().equals(suspendRecommend.type)) {
                final SuspendRecommend.Data data = JsonUtil.parseJsonObject(suspendRecommend.data, SuspendRecommend.Data.class);
                if (data != null) {
                    recommendView = LayoutInflater.from(this).inflate(R.layout.layout_recommend_text, contentContainer, false);
                    ((TextView) recommendView.findViewById(R.id.tv_title)).setText(suspendRecommend.name);
                    TextView infoText = (TextView) recommendView.findViewById(R.id.tv_content);
                    infoText.setText(data.showData);
                    infoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingBallActivity.this.finishActivity();
                            reportFunctionPage();
                            MarketEventInfo marketEventInfo = new MarketEventInfo();
                            marketEventInfo.targetArgs = data.targetArgs;
                            marketEventInfo.targetPosition = data.targetPosition;
                            marketEventInfo.fromPage = MarketEventInfo.FromPage.FloatingBallActivity.name();
                            AdJumpToPageUtil.jumpToPage(FloatingBallActivity.this, marketEventInfo, false, pageParamInfo.getLastPage());
                        }
                    });
                }
            }
        } else if (!StartUpRespHandler.requestSuccess && StartUpTabsCache.getInstance().getSuspendRecommend() == null) {
            // Failure view; its retry button and progress bar are kept in fields so onClick can
            // swap them when a retry starts.
            recommendView = getLayoutInflater().inflate(R.layout.layout_get_recommend_failed, contentContainer, false);
            retryButton = (TextView) recommendView.findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(this);
            loadingProgress = (ProgressBar) recommendView.findViewById(R.id.loading_progress);
        }

        if (recommendView != null) {
            contentContainer.addView(recommendView);
        }
    }

    /**
     * Returns true unless the package is already installed at the same or a newer version.
     * Example: installed versionCode 10 with item version 12 gives true; installed 12 with item 12
     * gives false; a package not installed, or a null collection, gives true.
     */
    private static boolean shouldRecommend(Collection<InstalledAppInfo> collection, RankDataListItem item) {
        boolean recommend = true;
        if (collection != null) {
            for (InstalledAppInfo aCollection : collection) {
                // Stops at the first matching package name, so only one installed entry decides.
                if (aCollection.packageName.equals(item.packageName)) {
                    recommend = aCollection.versionCode < item.version;
                    break;
                }
            }
        }
        return recommend;
    }

    /**
     * Formats the scan size with ProcessAndMemoryUtil and shows it as the clean button's label.
     */
    private void setCleanSize(long result) {
        String cleanSize = ProcessAndMemoryUtil.formatSizeKbMbGb(result, 0);
        cleanSizeText.setText(cleanSize);
    }

    // 监听网络连接状态变化
    public class NetworkStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkStatus();
            }
        }
    }

    /**
     * Each icon shows its pressed art when that connection is up and its normal art otherwise. The
     * two checks are independent, so both icons can show connected at the same time.
     */
    public void checkNetworkStatus() {
        if (LaunchSystemAppUtils.checkWifiConnected(getApplicationContext())) {
            wifiSwitch.setBackgroundResource(R.drawable.btn_accelerate_wifi_p);
        } else {
            wifiSwitch.setBackgroundResource(R.drawable.btn_accelerate_wifi_n);
        }
        if (LaunchSystemAppUtils.checkMobileNetworkConnected(getApplicationContext())) {
            dataTrafficSwitch.setBackgroundResource(R.drawable.btn_accelerate_flow_p);
        } else {
            dataTrafficSwitch.setBackgroundResource(R.drawable.btn_accelerate_flow_n);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back, the dismiss zone and the navigation buttons leave through here, so the scan service is
     * unbound before the activity finishes.
     */
    public void finishActivity() {
        unbindCleanService();
        finish();
    }

    @Override
    public void onClick(View v) {
        Activity app;
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_accelerate_ball:
                PageParamInfo item = new PageParamInfo("None", "Function_Page_Accelerate");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item);
                // Blocks repeat taps and pauses the refresh loop; both resume only after the
                // result text has been shown in windMillAnimStart.
                accelerateBall.setClickable(false);
                handler.removeCallbacksAndMessages(null);
                // Snapshot taken before cleaning, used later to work out the percentage shown.
                memoryInfo = ProcessAndMemoryUtil.getAndroidMemory(this);
                // Fades the percentage block out and shrinks it to nothing around its centre over
                // 400ms, then starts the windmill stage when the animation ends.
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                animationSet.addAnimation(alphaAnimation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(400);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        windMillAnimStart();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                percentContainer.startAnimation(animationSet);
                break;
            case R.id.btn_clean:
                finishActivity();
                reportFunctionPage();
                intent = new Intent(FloatingBallActivity.this, CleanNativeMemoryActivity.class);
                intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                // If MainActivity is not alive, the target is started on top of a new
                // MainActivity, so Back from the target returns to MainActivity.
                app = AtyManager.getAtyManager().getActivity(MainActivity.class);
                if (app != null) {
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivities(new Intent[] {mainIntent, intent});
                }
                break;
            case R.id.btn_update:
                finishActivity();
                reportFunctionPage();
                ManageDownloadActivity.positionUpdateFragment();
                intent = ManageDownloadActivity.getGotoUpdateIntent(FloatingBallActivity.this, true, pageParamInfo);
                app = AtyManager.getAtyManager().getActivity(MainActivity.class);
                if (app != null) {
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivities(new Intent[] {mainIntent, intent});
                }
                break;
            case R.id.btn_setting:
                finishActivity();
                reportFunctionPage();

                PageParamInfo item1 = new PageParamInfo("None", "Function_Page_Settings");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item1);
                app = AtyManager.getAtyManager().getActivity(MainActivity.class);
                intent = new Intent(FloatingBallActivity.this, IndividualCenterManagerActivity.class);
                intent.putExtra(IndividualCenterManagerActivity.class.getSimpleName(),
                        DesktopWindowSettingsFragment.class.getSimpleName());
                if (app != null) {
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivities(new Intent[] {mainIntent, intent});
                }
                break;
            case R.id.click_dismiss_zone:
                finishActivity();
                break;
            case R.id.btn_wifi_switch:
                PageParamInfo item2 = new PageParamInfo("None", "Function_Page_Wifi");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item2);
                // Flips Wi-Fi opposite to its current connected state and sets the icon at once;
                // the connectivity broadcast later resets it through checkNetworkStatus.
                if (LaunchSystemAppUtils.checkWifiConnected(getApplicationContext())) {
                    LaunchSystemAppUtils.toggleWiFi(getApplicationContext(), false);
                    wifiSwitch.setBackgroundResource(R.drawable.btn_accelerate_wifi_n);
                } else {
                    LaunchSystemAppUtils.toggleWiFi(getApplicationContext(), true);
                    wifiSwitch.setBackgroundResource(R.drawable.btn_accelerate_wifi_p);
                }
                break;
            case R.id.btn_data_traffic_switch:
                PageParamInfo item3 = new PageParamInfo("None", "Function_Page_Traffic");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item3);
                // Turning data off always goes through toggleMobileNetwork. Below Lollipop,
                // turning it on is tried only when a mobile network is available; otherwise a
                // toast says toggling is not supported.
                if (LaunchSystemAppUtils.checkMobileNetworkConnected(this)) {
                    LaunchSystemAppUtils.toggleMobileNetwork(this, false);
                    dataTrafficSwitch.setBackgroundResource(R.drawable.btn_accelerate_flow_n);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LaunchSystemAppUtils.toggleMobileNetwork(this, true);
                        dataTrafficSwitch.setBackgroundResource(R.drawable.btn_accelerate_flow_p);
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
                                (CONNECTIVITY_SERVICE);

                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager
                                .TYPE_MOBILE);
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            LaunchSystemAppUtils.toggleMobileNetwork(this, true);
                            dataTrafficSwitch.setBackgroundResource(R.drawable.btn_accelerate_flow_p);
                        } else {
                            Toast.makeText(this, R.string.do_not_support_toggle_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // 5.0及以上切换移动数据后关闭本页
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Runs after any data tap on Lollipop and later, whichever branch ran above.
                    finishActivity();
                }
                break;
            case R.id.btn_clock_switch:
                PageParamInfo item4 = new PageParamInfo("None", "Function_Page_Alarm");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item4);
                // A failure to launch the alarm app is only logged.
                try {
                    LaunchSystemAppUtils.launchSystemAlarm(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_flash_light_switch:
                PageParamInfo item5 = new PageParamInfo("None", "Function_Page_Flashlight");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(item5);
                // Without CAMERA permission the system dialog is shown, and the toggle continues
                // in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                        .PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                            cameraPermissionRequestCode);
                } else {
                    toggleFlashLight();
                }
                break;
            case R.id.btn_retry:
                // Hides retry and shows progress while a new startup request runs; when an
                // ACTION_STARTUP event arrives, populateRecommend replaces this view.
                retryButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                NetworkClient.startUpHttpRequest(PalmplayApplication.getAppInstance().getApplicationContext(),
                        NetworkActions.ACTION_STARTUP, getClass().getSimpleName());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION_SETTINGS) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager
                    .PERMISSION_GRANTED) {
                toggleFlashLight();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraPermissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleFlashLight();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new RequestCameraPermissionTipsDialog(this).show();
            }
        }
    }

    /**
     * Below API 23 the icon changes only when the legacy camera call reports success. From API 23,
     * turning off clears the chosen camera and sets the icon directly, while turning on picks a
     * camera and leaves torchOn and the icon to the torch callback.
     */
    private void toggleFlashLight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isFlashLightOn()) {
                if (turnOffFlashLight()) {
                    flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_n);
                }
            } else {
                if (turnOnFlashLight()) {
                    flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_p);
                }
            }
        } else {
            if (isFlashLightOn()) {
                try {
                    cameraManager.setTorchMode(torchCameraId, false);
                } catch (AndroidException e) {
                    e.printStackTrace();
                }
                // Clearing the id makes the next turn-on search the camera list again.
                torchCameraId = null;
                torchOn = false;
                flashLightSwitch.setBackgroundResource(R.drawable.btn_accelerate_flashlight_n);
            } else {
                try {
                    // An empty id list means there is no camera at all, so a toast is shown and
                    // nothing else changes.
                    String[] idList = cameraManager.getCameraIdList();
                    if (idList.length == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.flash_unavailable),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Picks the first camera that reports a flash; FLASH_INFO_AVAILABLE can be
                    // null, so it is checked before it is unboxed.
                    for (String id : idList) {
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                        if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null &&
                                cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                            torchCameraId = id;
                            break;
                        }
                    }
                    // If the search found no flash camera and the callback adopted none, the toast
                    // is shown and the torch is not touched.
                    if (torchCameraId == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.flash_unavailable),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The new state comes back through onTorchModeChanged, which sets torchOn and
                    // the icon.
                    cameraManager.setTorchMode(torchCameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both branches return the cached torchOn flag.
     */
    public boolean isFlashLightOn() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? torchOn : torchOn;
    }

    /**
     * Opens the default camera if none is held, previews into the 1x1 surface and sets torch mode.
     * Any exception releases the camera and returns false, leaving torchOn unchanged. The
     * do-while(false) body runs once.
     */
    public boolean turnOnFlashLight() {
        boolean success = false;
        do {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                torchOn = true;
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
            }
        } while (false);
        return success;
    }

    /**
     * Sets flash off when a camera is held, then releases it; it returns true in every case, so
     * the caller always switches the icon off.
     */
    public boolean turnOffFlashLight() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        releaseCamera();
        torchOn = false;
        return true;
    }

    /**
     * Stops the preview and releases the camera, then nulls the field so a later turn-on opens it
     * again; with no camera held it does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingBallManager.floatingBallActivityVisible = false;
        Intent service = new Intent(this, NotificationManageService.class);
        service.setAction("action.float.ball.show");
        startService(service);
    }

    /**
     * Nulling the connection means repeated calls from finishActivity, scan events and onDestroy
     * unbind only once.
     */
    private void unbindCleanService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Second stage of the accelerate sequence: it cleans memory and spins the windmill while stars
     * fly to the centre, then shows a result text with the freed percentage. Two seconds after
     * that text's animation ends, it restores the ball and restarts the refresh loop.
     */
    public void windMillAnimStart() {
        percentContainer.setVisibility(View.GONE);
        // cleanMemory runs here and again just before the final percentage refresh.
        ProcessAndMemoryUtil.cleanMemory();
        Animation windMillAnim = AnimationUtils.loadAnimation(FloatingBallActivity.this,
                R.anim.anim_accelerate_windmill);
        windMillAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stars fly toward the horizontal middle of their own view.
                flyingStarView.setDestX(flyingStarView.getWidth() / 2);
                flyingStarView.setComplexModeEnable(true);
                flyingStarView.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flyingStarView.cancel();
                windmillImage.setVisibility(View.GONE);
                Animation resultAnim = AnimationUtils.loadAnimation(FloatingBallActivity.this,
                        R.anim.anim_accelerate_result);
                resultAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keeps the result text visible for two more seconds after its animation
                        // before restoring the ball.
                        accelerateFinishText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                accelerateFinishText.setVisibility(View.GONE);
                                percentContainer.setVisibility(View.VISIBLE);
                                ProcessAndMemoryUtil.cleanMemory();
                                updateMemoryPercent();
                                accelerateBall.setClickable(true);
                                // The activity may have been destroyed during the wait, and
                                // onDestroy sets handler to null.
                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(msgRefreshMemory, refreshIntervalMs);
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                accelerateFinishText.setVisibility(View.VISIBLE);
                accelerateFinishText.startAnimation(resultAnim);
                long[] memoryInfoNew =
                        ProcessAndMemoryUtil.getAndroidMemory(FloatingBallActivity.this.getApplicationContext());
                // Change in element 1 between the two snapshots, measured against element 0 minus
                // element 1 of the first snapshot.
                long actualSize = memoryInfoNew[1] - memoryInfo[1];
                long totalSize = memoryInfo[0] - memoryInfo[1];
                // Both terms are cut to whole mebibytes in long arithmetic before the double
                // division, so any part below one MiB is dropped. Example: 150 MiB over 3072 MiB
                // gives about 4.88, truncated to 4, then raised to the floor of 5; a change of
                // -200 MiB gives about -6.51, truncated to -6, and abs makes it 6.
                double percent = (double) (actualSize / 1024 / 1024) / (totalSize / 1024 / 1024) * 100;
                int cleanPercent = Math.abs((int) percent);
                // Any result of 5 or less, including 0 or a non-finite quotient cast to int, is
                // shown as 5.
                if (cleanPercent <= 5) {
                    cleanPercent = 5;
                }
                // Replaces the {$targetName} placeholder in the string resource with the
                // percentage.
                accelerateFinishText.setText(
                        CommonUtils.replace(getString(R.string.accelerate_finish), "{$targetName}", String.valueOf(cleanPercent)));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        windmillImage.setVisibility(View.VISIBLE);
        windmillImage.startAnimation(windMillAnim);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingBallManager.removeFloatingBall(getApplicationContext());
        FloatingBallManager.floatingBallActivityVisible = true;
    }

    /**
     * Logs the Function_Page Firebase event when leaving for another screen, but only if
     * MainActivity is not alive or exactly one activity is visible.
     */
    final void reportFunctionPage() {
        if (AtyManager.getAtyManager().getActivity(MainActivity.class) == null) {
            FirebaseAnalyticsTools tools = new FirebaseAnalyticsTools(getApplicationContext());
            tools.startEvent("Function_Page");
        } else if (ActivityLifecycleUtil.visibleActivityCount == 1) {
            FirebaseAnalyticsTools tools = new FirebaseAnalyticsTools(getApplicationContext());
            tools.startEvent("Function_Page");
        }
    }

    /**
     * On connect, a scan that is missing or pending is started, and a finished scan shows its size
     * at once if it is positive. A running scan is left alone; its size arrives later through the
     * action_post_scan_result event.
     */
    private final class CleanServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cleanService = ((CleanNativeMemoryService.MyBinder) service).getService();
            AsyncTask.Status scanStatus = cleanService.getScanStatus();
            if (scanStatus == null || scanStatus == AsyncTask.Status.PENDING) {
                cleanService.startScan();
            } else if (scanStatus == AsyncTask.Status.FINISHED) {
                long totalCacheSize = cleanService.getTotalCacheSize();
                if (totalCacheSize > 0) {
                    cleanTipsText.setVisibility(View.VISIBLE);
                    setCleanSize(cleanService.getTotalCacheSize());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the service reference; the binding itself stays until unbindCleanService
            // runs.
            cleanService = null;
        }
    }
}
