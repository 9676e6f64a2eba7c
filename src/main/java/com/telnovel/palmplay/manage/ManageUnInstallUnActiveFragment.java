/*
 * Shows downloaded items that still wait for install or activation, lets the user preview
 * downloaded music, and offers an install-all action. bind() reads the shadow downloaded list from
 * DownloadManager, filters it, hands it to the adapter and reports the item count to an optional
 * IMessenger; it runs on every resume and on a force-refresh event. Music preview goes through one
 * lazily created MusicPlayerUtil. Its status callbacks and the adapter's play clicks both
 * synchronize on the same lock and share playingInfo. Playback is stopped on pause, on stop when
 * in multi-window mode, and on destroy.
 */
package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manage.adapter.ManageDownloadedRecyclerViewAdapter;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class ManageUnInstallUnActiveFragment extends BaseEventFragment implements View.OnClickListener {

    /**
     * Captured in onCreateView and used for the layout manager, the adapter and the purchase
     * dialog; it is null until the view has been created.
     */
    private Activity activity;
    private TextView taskCountText;
    private LinearLayout downloadedLayout;
    private RecyclerView recyclerView;
    private TextView installAllView;
    private ManageDownloadedRecyclerViewAdapter adapter;
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Zero-length array used only as a monitor: the player callback, the play-click handler and
     * the lazy player creation all lock on it, so playingInfo and the adapter's play state change
     * together.
     */
    private byte[] lock = new byte[0];
    /**
     * Passed to playMusicTrack as the try-play share when the item still needs activation.
     */
    public static final float MUSIC_TRY_PERCENT = 0.5f;
    /**
     * Optional receiver that is handed the adapter's item count at the end of each bind(); set
     * through setIMessenger.
     */
    private IMessenger messenger;

    /**
     * 播放的条目
     */
    private FileDownloadInfo playingInfo = null;

    /**
     * Turns MusicPlayerUtil status codes into UI changes. Codes 0 and 3 clear playingInfo and
     * redraw the row that was playing. Code 2 pushes the progress value into the adapter. Code 1
     * is ignored.
     */
    private final class PlayStatusListener implements MusicPlayerUtil.MusicPlayerStatusListener {

        @Override
        public void onResult(int resultCode, Object result) {
            synchronized (lock) {
                if (resultCode == 0) {//停止播放
                    playingInfo = null;
                    if (null != adapter) {
                        // The row is redrawn using the position the adapter holds before
                        // resetPlayState runs.
                        final int position = adapter.getCurrentPlayPosition();
                        adapter.notifyItemChanged(position);
                        adapter.resetPlayState();
                    }
                } else if (resultCode == 1) {
                } else if (resultCode == 2) {//正在播放
                    if (null != adapter) {
                        int progress = 0;
                        try {
                            // The result is expected to be a boxed Integer; if the cast fails, the
                            // error is logged and progress 0 is shown.
                            progress = (int) result;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        adapter.setCurrentProgress(progress, true, recyclerView);
                    }

                } else if (resultCode == 3) {
                    playingInfo = null;
                    if (null != adapter) {
                        adapter.notifyItemChanged(adapter.getCurrentPlayPosition());
                        adapter.resetPlayState();
                        // For code 3, a FileDownloadInfo result opens the purchase prompt; the
                        // instanceof test already rejects null.
                        if (result != null && result instanceof FileDownloadInfo) {
                            FileDownloadInfo fileDownloadInfo = (FileDownloadInfo) result;
                            PurchaseQueryDialog(fileDownloadInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a play tap on a row. Tapping the row that is already playing (same itemID) acts as
     * stop; tapping another row stops the current track, redraws the old row and starts the new
     * file. Example: row 2 plays and row 5 is tapped, so row 2 is refreshed, playingInfo becomes
     * row 5's item, playback starts and row 5 is refreshed; tapping row 5 again stops playback,
     * sets playingInfo to null and refreshes row 5.
     */
    private ManageDownloadedRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new ManageDownloadedRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(final FileDownloadInfo info, final boolean isFree, final int position) {

            synchronized (lock) {
                // Items without an itemID are ignored because the same-item test compares itemIDs.
                if (info == null || TextUtils.isEmpty(info.itemID))
                    return;
                boolean isSameItem = false;
                if (null != playingInfo) {
                    isSameItem = info.itemID.equals(playingInfo.itemID);
                }

                //停止上次音频播放，停止前获取上次播放的position
                int lastPlayPosition = adapter.getPositionByFileDownloadInfo(playingInfo);
                getMusicPlayerUtil().stopMusicTrack();

                if (null != adapter) {
                    adapter.resetPlayState();
                }

                if (!isSameItem) {//不是相同条目
                    if (lastPlayPosition != -1) {
                        adapter.notifyItemChanged(lastPlayPosition);
                    }

                    playingInfo = info;
                    if (null != playingInfo) {
                        final String playPath = FilePathManager.getDownloadedFilePath(playingInfo);
                        // If no downloaded file path is found, playingInfo stays set but nothing
                        // plays.
                        if (!TextUtils.isEmpty(playPath)) {
                            // Items that still need activation are played in try mode, with
                            // MUSIC_TRY_PERCENT passed as the share.
                            final boolean isPlayTry = playingInfo.isNeedActive();
                            getMusicPlayerUtil().playMusicTrack(playPath, true,
                                    isPlayTry, MUSIC_TRY_PERCENT, playingInfo);
                            if (null != adapter) {
                                adapter.setCurrentItemID(playingInfo.itemID, false, recyclerView, position);
                            }

                        }
                    }
                } else {//是相同条目
                    playingInfo = null;
                }

                LogUtils.e("HJG", "执行刷新");
                adapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Builds the player on first use, checking again inside lock so that only one instance is
     * created; its status reports go to PlayStatusListener.
     */
    private MusicPlayerUtil getMusicPlayerUtil() {
        if (null == musicPlayerUtil) {
            synchronized (lock) {
                if (null == musicPlayerUtil) {
                    musicPlayerUtil = new MusicPlayerUtil(getActivity(), new PlayStatusListener());
                }
            }
        }

        return musicPlayerUtil;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_manage_downloaded, container, false);
        this.activity = getActivity();
        downloadedLayout = (LinearLayout) view.findViewById(R.id.layout_downloaded);
        taskCountText = (TextView) view.findViewById(R.id.tv_downloaded_task);

        installAllView = (TextView) view.findViewById(R.id.tv_downloaded_all);
        installAllView.setOnClickListener(this);
        // When the install service is available, the install-all button is hidden and its listener
        // removed, so onClick never receives it.
        if (ApkInstallUtils.isServiceAvailable()) {
            installAllView.setVisibility(View.GONE);
            installAllView.setOnClickListener(null);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.downloaded_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets this fragment as its click listener, plus the shared player and the
        // page info, before its onCreate is called.
        adapter = new ManageDownloadedRecyclerViewAdapter(activity, downloadedLayout, this);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.setMusicPlayerUtil(getMusicPlayerUtil());
        adapter.setPageParamInfo(pageParamInfo);
        recyclerView.setAdapter(adapter);
        adapter.onCreate();
        pageParamInfo.resetPageParamInfo(getArguments());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // Only the request code is forwarded; resultCode and data are not passed on.
            adapter.onActivityResult(requestCode);
        }
    }

    @Override
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        super.setPageParamInfo(pageParamInfo);
        if (adapter != null) {
            adapter.setPageParamInfo(this.pageParamInfo);
        }
    }

    /**
     * 购买提示弹窗
     *
     * @param info
     */
    public void PurchaseQueryDialog(final FileDownloadInfo info) {
        if (info != null) {
            final int stringId;
            if (3 == info.type) {
                stringId = R.string.text_purchase_video_tip;
            } else if (2 == info.type) {
                stringId = R.string.text_purchase_tip;
            } else {
                return;
            }

            new CustomDialog(activity).showCheckBoxFunctionDialog(new DialogBuilder().hideTitle()
                    .setMessage(activity.getResources().getString(stringId))
                    .hideCheckBox()
                    .setNegativeBtnText(activity.getResources().getString(R.string.text_cancel))
                    .setPositiveBtnText(activity.getResources().getString(R.string.text_ok))
                    .setPositiveBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadDecorator.clickDownloadedInfo(activity, info, pageParamInfo);
                        }
                    }));
        }
    }

    /**
     * 绑定数据
     */
    public void bind() {
        List<FileDownloadInfo> listData = DownloadManager.getInstance().getShadowDownloadedInfoList();
        List<FileDownloadInfo> listDataSort = new ArrayList<>();
        if (null != listData && listData.size() > 0) {
            for (FileDownloadInfo info : listData) {
                if (null == info)
                    continue;
                if (info.isDeletedTag == 1) {
                    continue;
                }

                int dataStatus = DownloadStatusManager.getInstance().getObserverStatus(info, 4);


                if (DetailType.isApp(info.type)) {
                    if (info.downloadStatus != 6 && dataStatus != 6 && dataStatus != 11) {
                        listDataSort.add(info);
                    }
                } else {
                    listDataSort.add(info);
                }
            }
        }

        if (null != adapter) {
            adapter.setListDownloadedInfo(listDataSort);
            // The header shows the label followed by the count, for example "(3)" for three kept
            // items; an empty list hides the whole section.
            if (adapter.getItemCount() > 0) {
                downloadedLayout.setVisibility(View.VISIBLE);
                taskCountText.setText(getString(R.string.text_downloaded) + String.format("(%d)", listDataSort.size()));
            } else {
                downloadedLayout.setVisibility(View.GONE);
            }
            if (messenger != null) {
                // The messenger is told the count even when it is zero.
                messenger.onMessenger(adapter.getItemCount());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up changes to the downloaded list made while the
        // fragment was not in front.
        bind();

    }

    @Override
    public void onPause() {
        super.onPause();

        // onPause and onStop split the stop. Outside multi-window mode, music stops on pause. In
        // multi-window mode (API 24 and up) a paused fragment can still be visible, so music stops
        // only in onStop.
        boolean isPauseMusic = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != getActivity()) {
                isPauseMusic = !getActivity().isInMultiWindowMode();
            }
        }

        if (isPauseMusic && null != musicPlayerUtil) {
            musicPlayerUtil.stopMusicTrack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean isPauseMusic = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != getActivity()) {
                isPauseMusic = getActivity().isInMultiWindowMode();
            }
        }

        if (isPauseMusic && null != musicPlayerUtil) {
            musicPlayerUtil.stopMusicTrack();
        }
    }

    /**
     * Set by the install-all click and cleared when the next
     * ACTION_OPEN_ACCESSIBILITY event reruns installAll.
     */
    private boolean installAllPending;

    /**
     * A force refresh rebinds the list. The accessibility event reruns installAll at most once,
     * and only after the install-all button was tapped.
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(Constant.ACTION_REDOWNLOAD_FORCE_REFRESH)) {
            bind();
        } else if ("ACTION_OPEN_ACCESSIBILITY".equalsIgnoreCase(event.getAction())) {
            if (installAllPending && null != adapter) {
                installAllPending = false;
                adapter.installAll();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the adapter is torn down.
        if (musicPlayerUtil != null)
            musicPlayerUtil.stopMusicTrack();

        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_downloaded_all:
                // Records an operation statistic tagged Download_Soft_Allinstall before the
                // install starts.
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Download_Soft_Allinstall"));

                if (null != adapter) {
                    adapter.installAll();
                }

                installAllPending = true;
                break;
        }
    }

    /**
     * Called by the host to receive item counts from bind(); while it is null, the report is
     * skipped.
     */
    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }
}
