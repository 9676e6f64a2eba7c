/*
 * Shows a video's detail page: a player at the top, then name, size, duration, price and
 * description, a download button, and a list of recommended videos that can be refreshed. Details
 * come from DetailCache when present; otherwise a request is sent, and its result arrives through
 * onEventMainThread, which also answers preview-URL and recommendation requests by matching action
 * strings built with joinNonNull. Playback uses either a preview URL or a downloaded local file,
 * depending on the item's download status, and download callbacks switch the player to the local
 * file once it is usable. The portrait flag, pausedByApp and lastPosition are shared by the
 * lifecycle methods, the call-state listener and a polling runnable that fires once a second, so
 * that playback paused by the app, and not by the user, resumes at the saved position.
 */
package com.telnovel.palmplay.category;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.v6_3.VideoRecyclerAdapter;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.ExpandableTextView;
import com.telnovel.palmplay.customview.VideoDetailPlayerView;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.util.List;

/**
 * @Title: VideoDetailActivity
 * @Package com.telnovel.palmplay.category
 * @Description: video detail page
 */
public class VideoDetailActivity extends BaseEventFragmentActivity implements View.OnClickListener {
    /**
     * Set up in onCreate and set to null in onDestroy, so it must not be used by anything that
     * runs after destruction.
     */
    VideoDetailPlayerView playerView;
    private TextView nameText;
    private TextView sizeText;
    private TextView durationText;
    private TextView costText;
    private ExpandableTextView descText;
    private Button downloadButton;
    private RelativeLayout surfaceLayout;
    /**
     * Holds either the path of the downloaded local file or a preview URL from
     * TryListenInfo.shortUrl; startVideoPreview plays whichever was stored last.
     */
    String playPath;
    VideoInfo videoInfo;
    private ProgressBar downloadProgress;
    /**
     * The last non-zero playback position recorded by progressRunnable, used to seek back after a
     * resume, a restart or the end of a phone call.
     */
    private int lastPosition;
    private RecyclerView recommendRecycler;
    private VideoRecyclerAdapter recommendAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView changeIcon;
    private LinearLayout changeLayout;
    private TextView changeText;
    private Animation changeAnimation;
    /**
     * Set true when a recommendation request is sent and false when its event comes back.
     */
    private boolean recommendLoading = false;
    private Toolbar toolbar;

    /**
     * Clears the recommendation list's child views and reloads the cover image. It is called on
     * restart and when the screen returns to portrait from landscape. The bitmap is cleared first
     * so that an old image is not shown while the new one loads.
     */
    private void refreshCover() {
        recommendRecycler.removeAllViews();
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.iconUrl)) {
            playerView.getVideoCover().setImageBitmap(null);
            ImageLoader.loadImage(videoInfo.iconUrl, RankItemType.VIDEO, playerView.getVideoCover());
        }
    }

    /**
     * Writes the three extras under the same keys that onCreate reads back. A null intent is
     * ignored.
     */
    public static void putVideoDetailFragmentParam(Intent intent, String itemID, String fromPage, String lastPage) {
        if (intent != null) {
            intent.putExtra("itemID", itemID);
            intent.putExtra("fromPage", fromPage);
            intent.putExtra("lastPage", lastPage);
        }
    }

    /**
     * Opens this activity with the given item and page labels. The context must be able to start
     * an activity.
     */
    public static void switcToVideoDetailFragment(Context context, String itemID, String fromPage, String lastPage) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        putVideoDetailFragmentParam(intent, itemID, fromPage, lastPage);
        context.startActivity(intent);
    }

    /**
     * Stops the spinning refresh icon that startAnimation began. It does nothing if no animation
     * has been loaded yet.
     */
    public void closeAnimation() {
        if (changeAnimation != null && null != changeIcon) {
            changeIcon.clearAnimation();
        }
    }

    /**
     * Replaces the adapter's data with the given list. The size is logged before setData, so the
     * list must not be null.
     */
    public void initRecommenList(List<VideoItem> list) {
        if (recommendAdapter != null) {
            LogUtils.e("Size=" + list.size());
            recommendAdapter.setData(list);
        }
    }

    /**
     * Turns accelerometer readings into a 0–359 degree tilt angle and records in sensorPortrait
     * whether the device is held upright or on its side.
     */
    public class OrientationSensorListener implements SensorEventListener {
        /**
         * Kept when the device lies too flat to give an angle. It falls in neither range below, so
         * sensorPortrait keeps its previous value.
         */
        public static final int ORIENTATION_UNKNOWN = -1;

        /**
         * Example: X = -9.8 and Y = 0 give atan2(0, -9.8) = π, which is 180 degrees. That yields
         * 90 - 180 = -90, normalized to 270, which lies between 225 and 315, so sensorPortrait
         * becomes false.
         */
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[0];
            float Y = -values[1];
            float Z = -values[2];
            float magnitude = X * X + Y * Y;
            // The angle is computed only when the horizontal component squared is at least a
            // quarter of Z squared, that is, when the device is tilted enough away from flat.
            if (magnitude * 4 >= Z * Z) {
                // The factor that converts radians to degrees.
                float OneEightyOverPi = 57.29577957855f;
                float squeezed = (float) Math.atan2(-Y, X);
                int absoluteYawDegrees = 90 - Math.round(squeezed * OneEightyOverPi);
                while (absoluteYawDegrees >= 360) {
                    absoluteYawDegrees -= 360;
                }
                while (absoluteYawDegrees < 0) {
                    absoluteYawDegrees += 360;
                }
                orientation = absoluteYawDegrees;
            }
            // The bounds are strict, so the angles 0, 45 to 225, 225, 315 and 360 leave
            // sensorPortrait unchanged. This avoids flipping back and forth near a boundary.
            if (orientation > 225 && orientation < 315) {
                sensorPortrait = false;
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                sensorPortrait = true;
            }

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private SensorManager sensorManager;
    private OrientationSensorListener orientationListener;
    private Sensor sensor;

    /**
     * Registers the listener on the default accelerometer at UI rate. onDestroy unregisters it.
     */
    public void initSensorRotate() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListener();
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Written only by OrientationSensorListener. It starts as portrait.
     */
    private boolean sensorPortrait = true;

    /**
     * Handles three controls: the download button, the button that refreshes the recommendations,
     * and the back arrow in the title bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                if (videoInfo != null) {
                    // Set on every click before branching on the status.
                    videoInfo.isHk = true;
                    // The button acts as a toggle. A running download is paused, and a download in
                    // status 3 is resumed through both DownloadManager and DownloadUtil.
                    if (FileDownloadInfo.isDownloading(videoInfo.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(videoInfo.itemID);
                        break;
                    } else if (3 == videoInfo.observerStatus) {
                        DownloadManager.getInstance().resumeDownload(videoInfo.itemID);
                        DownloadUtil.resumeDownload(this, videoInfo.itemID);
                        break;
                    } else if (4 == videoInfo.observerStatus) {
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(videoInfo.itemID);
                        if (downloadInfo.isNeedActive()) {
                            break;
                        }
                        String filePath = FilePathManager.getDownloadedFilePath(downloadInfo);
                        File file = new File(filePath);
                        if (!file.exists()) {
                            DownloadDecorator.downloadFileHasDeletedShowDialog(this, downloadInfo);
                            break;
                        }
                        playPath = FilePathManager.getDownloadedFilePath(downloadInfo);
                        if (null != playPath) {

                            playerView.setPlayStatus();
                        }

                        // startVideoPreview runs even when playPath is null. Only setPlayStatus
                        // depends on the null check.
                        startVideoPreview();
                        playerView.setIsPreView(false);
                        break;
                    } else if (10 == videoInfo.observerStatus) {
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(videoInfo.itemID);
                        String filePath = FilePathManager.getDownloadedFilePath(downloadInfo);
                        File file = new File(filePath);
                        if(!file.exists()){
                            DownloadDecorator.downloadFileHasDeletedShowDialog(this, downloadInfo);
                            break;
                        }
                    }
                    // The suffix marks downloads started from this page. If fromPage is null,
                    // string concatenation yields "null__T".
                    String fromPageT = fromPage + "__T";
                    DownloadDecorator.startDownloading(downloadButton, videoInfo, fromPageT, c, null, null);
                }
                break;
            // Disables the layout until the matching recommendation event re-enables it in
            // onEventMainThread, which prevents overlapping requests. It relies on videoInfo being
            // loaded, because its itemID builds the request key.
            case R.id.layout_recommend_change:

                startAnimation();
                NetworkClient.recommendHttpRequest(joinNonNull(NetworkActions.ACTION_RECOMMEND, videoInfo.itemID), videoInfo.itemID, 3, c, true);
                changeLayout.setClickable(false);
                recommendLoading = true;

                break;
            // In multi-window mode back always closes the page. Otherwise it closes from portrait,
            // and from landscape it only asks to return to portrait, as onKeyDown does.
            case R.id.layout_title_back:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                    finish();
                } else if (portrait) {
                    portrait = false;
                    finish();
                } else {
                    portrait = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;
        }
    }

    boolean portrait = true;

    /**
     * Overridden as an empty final method, so the base class's status-bar setup does not run for
     * this page.
     */
    @Override
    protected final void setStatusBar() {
    }

    private CallStateListener phoneStateListener;

    /**
     * Resizes the player for the new orientation and tells the player whether it is in full
     * screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Reloads the cover only when coming back from landscape.
            if (!portrait) {
                refreshCover();
            }
            portrait = true;
            // In portrait the player area is the screen width by 216 dp.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DisplayUtil.getScreenWidthPx(this), DisplayUtil.dip2px(this, 216));
            surfaceLayout.setLayoutParams(linearParams);
            RelativeLayout.LayoutParams toobarLayout = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            toobarLayout.topMargin = 0;
        }
        // In landscape the player fills its parent. In multi-window mode the toolbar is pushed
        // down by 20 dp.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            surfaceLayout.setLayoutParams(linearParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                RelativeLayout.LayoutParams toobarLayout = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                toobarLayout.topMargin = DisplayUtil.dip2px(this, 20);
            }
        }
        playerView.setfullScreen(portrait);
    }

    /**
     * The order here matters: views and the download listener must exist before updateDetailInfo
     * runs near the end, because it uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_deteil);
        Configuration configuration = getResources().getConfiguration();
        // The starting portrait flag comes from the current configuration, so a page opened in
        // landscape begins in the full-screen state.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }
        AtyManager.getAtyManager().activityControlAmount(VideoDetailActivity.class);

        // These keys match the ones written by putVideoDetailFragmentParam.
        itemId = getIntent().getStringExtra("itemID");
        fromPage = getIntent().getStringExtra("fromPage");
        String lastPage = getIntent().getStringExtra("lastPage");
        c.setLastPage(lastPage);
        c.setCurPage("Detail_Video_" + itemId);

        initSensorRotate();
        findViewById(R.id.layout_title_back).setOnClickListener(this);
        findViewById(R.id.title).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        findViewById(R.id.layout_title_content).setVisibility(View.GONE);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        // Blocks scrolling of the page while in landscape; see touchBlocker.
        scrollView.setOnTouchListener(touchBlocker);
        playerView = (VideoDetailPlayerView) findViewById(R.id.surface_view);
        playerView.setFullScreenAttach(this);
        nameText = (TextView) findViewById(R.id.video_detail_name);
        sizeText = (TextView) findViewById(R.id.video_detail_size);
        durationText = (TextView) findViewById(R.id.video_detail_duration);
        costText = (TextView) findViewById(R.id.tv_cost);
        descText = (ExpandableTextView) findViewById(R.id.expand_text_view);
        downloadProgress = (ProgressBar) findViewById(R.id.downloading_progress);

        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surface_view_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        statusPanel = (RelativeLayout) findViewById(R.id.status_panel);

        recommendRecycler = (RecyclerView) findViewById(R.id.video_detail_recommend_recyle);
        changeIcon = (ImageView) findViewById(R.id.iv_recommend_change);
        changeLayout = (LinearLayout) findViewById(R.id.layout_recommend_change);
        changeText = (TextView) findViewById(R.id.recommend_change);
        changeLayout.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // Nested scrolling is turned off so the list scrolls as part of the outer NestedScrollView
        // instead of on its own.
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setLayoutManager(layoutManager);
        // An empty fromPage falls back to the Detail page type name.
        recommendAdapter = new VideoRecyclerAdapter(this, null, TextUtils.isEmpty(fromPage) ? FromPageType.Detail.getTypeName() : fromPage, "Detail_Video_Recommend");
        recommendRecycler.setAdapter(recommendAdapter);
        // A cached detail lets the page show at once. A cache miss triggers the request further
        // down.
        detailCache = DetailCache.getInstance();
        videoInfo = detailCache.getVideoDetail(itemId);
        statusPanel.setVisibility(View.VISIBLE);
        loadingGif.inflate(this, (ViewGroup) findViewById(R.id.layout_loading_gif));
        // The retry button hides the error, shows loading again and re-sends the same detail
        // request. Its result is handled in onEventMainThread.
        networkError.inflate(this, (ViewGroup) findViewById(R.id.layout_network_error), true)
                .setParent((ViewGroup) findViewById(R.id.layout_network_error_parent))
                .setParentFollowChildVisibility(true)
                .setVisibility(View.GONE)
                .setNetworkConfigureVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (null != v) {
                            switch (v.getId()) {
                                case R.id.tv_retry://retry
                                    networkError.setVisibility(View.GONE);
                                    loadingGif.setVisibility(View.VISIBLE);
                                    mainLayout.setVisibility(View.GONE);
                                    NetworkClient.detailHttpRequest(joinNonNull(NetworkActions.ACTION_VIDEO_DETAIL, itemId), itemId, c);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });


        // Receives "play" and "rotate" messages from the player; args[0] must be a String.
        playerView.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... args) {
                String messenger1 = (String) args[0];

                // Plays the local file when status is 4 and no activation is needed. Otherwise it
                // uses a cached preview URL, or, if none is cached, requests one whose reply is
                // played from onEventMainThread.
                if (messenger1.equals("play")) {

                    {
                        if (4 == videoInfo.observerStatus) {
                            FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(videoInfo.itemID);
                            if (!downloadInfo.isNeedActive()) {
                                playPath = FilePathManager.getDownloadedFilePath(downloadInfo);
                                if (null != playPath) {
                                    startVideoPreview();
                                    playerView.setIsPreView(false);
                                }

                                // Returns even when playPath is null, so no preview is tried for a
                                // status-4 item that needs no activation.
                                return;
                            }
                        }
                        TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemId, true, 3, false));
                        if (tryListenInfo != null) {
                            playPath = tryListenInfo.shortUrl;
                            if (null != playPath) {
                                startVideoPreview();
                                playerView.setIsPreView(true);
                            }
                        } else {
                            // The reply arrives as the ACTION_TRY_CLICK event handled in
                            // onEventMainThread.
                            NetworkClient.tryClickHttpRequest(joinNonNull(NetworkActions.ACTION_TRY_CLICK, itemId), itemId, FromPageType.Detail.getTypeName(), true, 3, c);
                        }
                    }

                }
                //旋转
                else if (messenger1.equals("rotate")) {
                    // Toggles orientation by request. onConfigurationChanged then resizes the
                    // player.
                    if (portrait) {
                        portrait = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        portrait = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }


            }
        });

        // Besides the base button updates, it switches the player from the preview to the
        // downloaded file once the item matches this page, is type 3 and no longer needs
        // activation.
        downloadButtonListener = new DetailDownloadButtonListener(this, downloadButton, downloadProgress, videoInfo) {
            @Override
            public void onActivated(FileDownloadInfo fileDownloadInfo) {
                super.onActivated(fileDownloadInfo);
                if (videoInfo != null && videoInfo.itemID != null && fileDownloadInfo.itemID != null && videoInfo.itemID.equals(fileDownloadInfo.itemID)) {
                    if (fileDownloadInfo != null && fileDownloadInfo.type == 3) {
                        playerView.setUnactivedChange(fileDownloadInfo.itemID, fileDownloadInfo.downloadStatus);
                        if (!fileDownloadInfo.isNeedActive()) {
                            playPath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                            if (null != playPath) {
                                playerView.replay(playPath);
                                playerView.setIsPreView(false);
                            }


                        }

                    }
                }
            }

            @Override
            public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {
                super.onDownloadComplete(fileDownloadInfo);
                if (videoInfo != null && videoInfo.itemID != null && fileDownloadInfo.itemID != null && videoInfo.itemID.equals(fileDownloadInfo.itemID)) {

                    // On completion, playback is paused, replayed from the local file and resumed.
                    // onActivated only replays.
                    if (fileDownloadInfo != null && fileDownloadInfo.type == 3) {
                        playerView.setUnactivedChange(fileDownloadInfo.itemID, fileDownloadInfo.downloadStatus);
                        if (!fileDownloadInfo.isNeedActive()) {
                            playPath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                            if (null != playPath) {
                                playerView.pause();
                                playerView.replay(playPath);
                                playerView.resume();
                                playerView.setIsPreView(false);
                            }


                        }

                    }
                }
            }
        };
        // With cached data the page is filled immediately; otherwise the loading view stays up
        // until the detail event arrives.
        if (videoInfo != null) {
            loadingGif.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            DownloadStatusManager.getInstance().registerInfoInstance(videoInfo);
            updateDetailInfo();
            initRecommenList(videoInfo.recommendList);
            downloadButton.setText(videoInfo.getStatusNameResID());
        } else {
            loadingGif.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            NetworkClient.detailHttpRequest(joinNonNull(NetworkActions.ACTION_VIDEO_DETAIL, itemId), itemId, c);
        }
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Registered for call-state changes here and removed in onDestroy by listening with no
        // events (0).
        phoneStateListener = new CallStateListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Releases the player, the handler's pending callbacks, the sensor listener and the phone
     * listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.destroy();
            if (playerView.getVideoView() != null) {
                playerView.getVideoView().suspend();
            }
            playerView = null;
        }

        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        // Removing every pending callback before dropping the handler stops progressRunnable from
        // rescheduling itself.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (null != sensorManager && null != orientationListener)
            sensorManager.unregisterListener(orientationListener);
        sensorManager = null;
        sensor = null;
        orientationListener = null;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, 0);
    }

    /**
     * Routes events by comparing action strings with the keys that were used when each request was
     * sent.
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        if (event.getAction().equals(joinNonNull(NetworkActions.ACTION_VIDEO_DETAIL, itemId))) {
            if (event.isSuccess) {
                String _id = event.getString("itemID");
                if (TextUtils.isEmpty(_id) || TextUtils.isEmpty(_id)) {
                    return;
                }
                // Results for other items are ignored. The detail is read back from DetailCache,
                // not from the event.
                if (itemId.equals(_id)) {
                    videoInfo = DetailCache.getInstance().getVideoDetail(_id);
                    if (videoInfo != null) {
                        DownloadStatusManager.getInstance().registerInfoInstance(videoInfo);
                        mainLayout.setVisibility(View.VISIBLE);
                        loadingGif.setVisibility(View.GONE);
                        updateDetailInfo();
                        initRecommenList(videoInfo.recommendList);
                    }
                }
            } else {
                // On failure the loading view is replaced by the retry panel.
                loadingGif.setVisibility(View.GONE);
                networkError.setVisibility(View.VISIBLE);
            }
        } else if (event.getAction().equals(joinNonNull(NetworkActions.ACTION_TRY_CLICK, itemId))) {
            // If no TryListenInfo is cached, playPath keeps its earlier value, which may already
            // be set and then gets played.
            if (event.isSuccess) {
                TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemId, true, 3, false));
                if (tryListenInfo != null) {
                    playPath = tryListenInfo.shortUrl;
                }
                if (null != playPath) {
                    startVideoPreview();
                    playerView.setIsPreView(true);

                } else {
                    ToastManager.getInstance().showS(this, R.string.text_network_error);
                }
            } else {
                ToastManager.getInstance().showS(this, R.string.text_network_error);
            }
        } else if (!event.getAction().equals(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO) && videoInfo != null
                && event.getAction().equals(joinNonNull(NetworkActions.ACTION_RECOMMEND, videoInfo.itemID))) {
            // The animation stops and the button is re-enabled whether or not the request
            // succeeded.
            closeAnimation();
            recommendLoading = false;
            changeLayout.setClickable(true);
            if (event.isSuccess) {
                Object obj = event.get("itemList");
                if (obj != null && obj instanceof List<?>) {
                    List<VideoItem> lists = null;
                    try {
                        lists = (List<VideoItem>) obj;
                    } catch (Exception e) {
                    }
                    // A null or empty result keeps the current list.
                    if (lists != null && lists.size() > 0) {
                        initRecommenList(lists);
                    }
                }
            }
        }


    }

    /**
     * Back without a repeat is always consumed. It closes the page from portrait or returns to
     * portrait from landscape. Volume keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            value = true;
            if (portrait) {
                portrait = false;
                finish();
            } else {
                portrait = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // volume keys skip the default handling
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // volume keys skip the default handling
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }


    LinearLayout mainLayout;
    private RelativeLayout statusPanel;
    private DetailCache detailCache;
    private DetailDownloadButtonListener downloadButtonListener;
    String itemId;
    private String fromPage;
    UILoadingGifUtil loadingGif = UILoadingGifUtil.create();
    UINetworkErrorUtil networkError = UINetworkErrorUtil.create();
    /**
     * Returning true consumes the touch, so the scroll view does not scroll while in landscape.
     */
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //其他情况下去掉滚动效果
            return !portrait;
        }
    };
    private NestedScrollView scrollView;


    /**
     * Outside multi-window mode, a video the user did not pause is paused here and marked as
     * paused by the app. In multi-window mode, pausing waits until onStop, so a visible but
     * unfocused window keeps playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        boolean notMultiWindow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notMultiWindow = !isInMultiWindowMode();
        }
        if (notMultiWindow && !playerView.isPauseByUser()) {
            pausedByApp = true;
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeStatusChangeListener in onStop, so download updates reach the button
        // only while the page is visible.
        DownloadStatusManager.getInstance().putStatusChangeListener(this, downloadButtonListener);
        // Resumes only what the app itself paused, then seeks to the last recorded position if it
        // is greater than zero.
        if (playerView.isPlay() && pausedByApp) {
            playerView.resume();
            pausedByApp = false;
            if (lastPosition > 0) {
                playerView.seekTo(lastPosition);
            }
        }


    }

    /**
     * Runs on return after the page was stopped. It reloads the cover, prepares the local file
     * when status is 4 and no activation is needed, and restarts position polling.
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        refreshCover();
        if (videoInfo != null && 4 == videoInfo.observerStatus) {
            FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(videoInfo.itemID);
            if (!downloadInfo.isNeedActive()) {
                playPath = FilePathManager.getDownloadedFilePath(downloadInfo);
                playerView.setIsPreView(false);
                // EncryptionProgramVer6_4_3.decryption is called on the downloaded file before it
                // is played again.
                EncryptionProgramVer6_4_3.decryption(new File(playPath), 3);
            }
        }
        playerView.seekTo(lastPosition);
        handler.post(progressRunnable);
        // A user pause is kept across the restart, and pausedByApp is cleared so onResume does not
        // resume playback.
        if (playerView.isPauseByUser()) {
            pausedByApp = false;
            playerView.pause();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops download updates and position polling. In multi-window mode this is where playback is
     * paused, matching the check in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        handler.removeCallbacks(progressRunnable);
        boolean isInTime = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInTime = isInMultiWindowMode();
        }
        if (isInTime && !playerView.isPauseByUser()) {
            pausedByApp = true;
            playerView.pause();
        }
    }

    /**
     * True only while playback is paused by lifecycle or call handling and not by the user. It is
     * the condition for automatic resume.
     */
    private boolean pausedByApp = false;
    private Handler handler = new Handler();
    /**
     * Runs once a second after startVideoPreview or onRestart posts it. A position of zero is
     * skipped, so a player that is reset or has not started does not overwrite lastPosition.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            int currentPosition = playerView.getCurrentPosition();
            if (currentPosition != 0) {
                lastPosition = currentPosition;
            }
            handler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Treats a null or empty part as "". For example, ("detail", null) gives "detail". Request
     * keys and event checks must use this same join to match.
     */
    private static String joinNonNull(String host, String append) {
        StringBuilder b = new StringBuilder();
        if (TextUtils.isEmpty(host)) {
            host = "";
        }
        if (TextUtils.isEmpty(append)) {
            append = "";
        }
        b.append(host);
        b.append(append);
        return b.toString();
    }


    /**
     * Fills the text, cover and download state from videoInfo. It requires videoInfo to be
     * non-null and downloadButtonListener to be created already.
     */
    public void updateDetailInfo() {

        ImageLoader.loadImage(videoInfo.iconUrl, RankItemType.VIDEO, playerView.getVideoCover());
        nameText.setText(videoInfo.name);
        String size = CommonUtils.replace(getString(R.string.size), "{$targetName}", FileUtils.getSizeName(videoInfo.size));

        sizeText.setText(size);
        CommonUtils.dispPrice(this, videoInfo, costText);
        descText.setText(videoInfo.descInfo);
        // playTime is in seconds. For example, 3725 gives 3725/3600 = 1, (3725/60)%60 = 2 and
        // 3725%60 = 5, which formats as "01:02:05".
        String timeDuration = (String.format("%02d:%02d:%02d", videoInfo.playTime / 3600, videoInfo.playTime / 60 % 60, videoInfo.playTime % 60));
        durationText.setText(timeDuration);
        playerView.setUnactivedChange(videoInfo.itemID, videoInfo.observerStatus);
        // Gives the listener the current info object, then refreshes the button text and progress
        // from it.
        downloadButtonListener.setmDataInfo(videoInfo);
        downloadButtonListener.updateStatusChanged();
    }


    /**
     * Loads a new animation on each call and plays it at constant speed through the linear
     * interpolator until closeAnimation clears it.
     */
    public void startAnimation() {
        changeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_search_change);
        LinearInterpolator lin = new LinearInterpolator();
        changeAnimation.setInterpolator(lin);
        changeIcon.startAnimation(changeAnimation);
    }

    /**
     * Plays playPath and starts position polling. The Boolean passed to setIsPreView afterwards
     * tells preview playback from local-file playback.
     */
    public void startVideoPreview() {
        playerView.playVideo(playPath);
        handler.post(progressRunnable);
    }

    /**
     * Pauses playback during a ringing or answered call, unless the user had already paused it,
     * and resumes it when the call ends.
     */
    private final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            LogUtils.e("devTest", "onCallStateChanged: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://响铃
                case TelephonyManager.CALL_STATE_OFFHOOK://接通
                    if (!playerView.isPauseByUser()) {
                        pausedByApp = true;
                        playerView.pause();
                    }
                    break;
                // Only a pause made by this listener or the lifecycle is undone, followed by a
                // seek to the last non-zero position.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!playerView.isPauseByUser() && pausedByApp) {
                        playerView.resume();
                        pausedByApp = false;
                        if (lastPosition > 0) {
                            playerView.seekTo(lastPosition);
                        }
                    }
                    break;
            }
        }
    }

}
