/*
 * Backs a RecyclerView that lists finished downloads (apps, music, video and ebooks) and turns row
 * taps and popup-menu choices into open, activate, ringtone, delete, play and install actions.
 * Rows are bound from downloadedInfos, which setListDownloadedInfo fills. Taps go through
 * ItemClickListener, which either acts directly or builds a popup whose rows route to
 * OperationClickListener. Music playback state (currentItemID, currentPlayPosition,
 * currentProgress) is written by the click handlers and the play callbacks and read back in
 * onBindViewHolder to highlight the playing row. Deletions and download-status events end in
 * fragment.bind() so the owning fragment refreshes.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.CommonPopupWindow;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manage.ManageUnInstallUnActiveFragment;
import com.telnovel.palmplay.manage.holder.ChildDownloadRecyclerViewHolder;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.palmplay.setting.OpenAccessibilityActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManageDownloadedRecyclerViewAdapter extends PalmBaseDownloadRecyclerViewAdapter {
    /**
     * Adapter-owned copy of the rows. setListDownloadedInfo replaces its contents rather than the
     * reference, so the field is never reassigned.
     */
    private List<FileDownloadInfo> downloadedInfos = new ArrayList<>();
    /**
     * At most one operation popup is kept. ItemClickListener dismisses and drops the previous one
     * before creating the next, and OperationClickListener dismisses it on any choice.
     */
    private PopupWindow operatorPopWindow = null;
    private Activity activity;
    private PageParamInfo pageParamInfo;
    private View emptyView;
    private ManageUnInstallUnActiveFragment fragment;
    private byte[] lock = new byte[0];
    private OnMusicPlayClickListener musicPlayClickListener;
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Adapter position of the row the music listener was last started from. -1 means no track, and
     * resetPlayState restores that value.
     */
    private int currentPlayPosition = -1;
    /**
     * itemID of the playing music item. Highlighting and progress writes match rows by this id,
     * not by position, so they follow the item if the list is reordered.
     */
    private String currentItemID = null;
    /**
     * Time in milliseconds of the most recent DeleteApp call.
     */
    private long lastDeleteTime;
    /**
     * Last playback progress reported through setCurrentProgress. onBindViewHolder reapplies it to
     * the playing row when that row is rebound.
     */
    private int currentProgress;
    /**
     * Callback the owner implements to start or toggle playback of a music row. isSelected is the
     * row layout's selected flag at click time, and playPosition is the adapter position.
     */
    public interface OnMusicPlayClickListener{
        void onMusicPlayClick(FileDownloadInfo info, boolean isSelected, int playPosition);
    }

    /**
     * The fragment must be non-null, because updateEmptyState and the status listener call
     * fragment.bind() unconditionally. The activity is used for resources, dialogs, popups and
     * starting activities.
     */
    public ManageDownloadedRecyclerViewAdapter(Activity activity,View emptyView,ManageUnInstallUnActiveFragment fragment){
        this.activity = activity;
        this.emptyView = emptyView;
        this.fragment = fragment;
    }

    /**
     * Linear scan that matches by itemID rather than by object identity, so a fresh
     * FileDownloadInfo for the same item is still found. Returns -1 for a null or empty list, a
     * null argument, or no match. An argument with a null itemID also yields -1, since
     * equals(null) is false.
     */
    public int getPositionByFileDownloadInfo(FileDownloadInfo info){
        if(downloadedInfos == null || downloadedInfos.size() <= 0 || info == null){
            return -1;
        }
        FileDownloadInfo temp = null;
        for (int i = 0;i<downloadedInfos.size();i++){
            temp = downloadedInfos.get(i);
            if(temp != null && temp.itemID != null){
                if(temp.itemID.equals(info.itemID)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Toggles emptyView by whether any rows remain and then asks the fragment to rebind. Both
     * delete paths end here instead of notifying the adapter themselves.
     */
    private void updateEmptyState(){
        if(downloadedInfos != null && downloadedInfos.size() > 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        fragment.bind();
    }
    /**
     * Soft delete used for non-app items. The row leaves the adapter list, isDeletedTag is set to
     * 1, and the record is written back to both the database and DownloadManager's in-memory list
     * instead of being removed from them. List.remove drops the first element equal to info and
     * leaves the list unchanged when none matches.
     */
    final void removeInfo(FileDownloadInfo info){
        if(info != null){
           downloadedInfos.remove(info);
            info.isDeletedTag = 1;
            DownloadManager.getInstance().updateDownloadedInfotoDB(info);
            DownloadManager.getInstance().updateDownloadedInfoToList(info);
            updateEmptyState();
        }
    }

    /**
     * Stops the track and clears the play state only when a player was injected. Without
     * setMusicPlayerUtil, currentItemID stays set and the row stays highlighted.
     */
    final void stopMusicPlayback() {
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stopMusicTrack();
            resetPlayState();
        }
    }

    /**
     * Fluent setter, returning this so it can be chained with setOnMusicPlayClickListener.
     */
    public ManageDownloadedRecyclerViewAdapter setMusicPlayerUtil(MusicPlayerUtil musicPlayerUtil) {
        this.musicPlayerUtil = musicPlayerUtil;
        return this;
    }

    public ManageDownloadedRecyclerViewAdapter setOnMusicPlayClickListener(OnMusicPlayClickListener listener) {
        musicPlayClickListener = listener;
        return this;
    }

    /**
     * Hard delete for apps. The row is removed from this list, DownloadManager drops the record by
     * itemID, the two notification checks are restarted through PalmplaySysService, and a
     * media-scanner broadcast is sent for the file path so media indexes can refresh. The path is
     * resolved before anything is removed, while info is still intact.
     */
    public void DeleteApp(FileDownloadInfo info) {
        if (info != null) {
                String downloadedFilePath = FilePathManager.getDownloadedFilePath(info);
                lastDeleteTime = System.currentTimeMillis();
                downloadedInfos.remove(info);

                // When the last row is gone, the main install-list notification is cancelled. Its
                // id is the layout resource id.
                if (downloadedInfos.size() <= 0) {
                    NotificationUtil.cancelNotification(activity, R.layout.layout_notification_main_install_app_list);
                }

                DownloadManager.getInstance().removeDownloadedInfo(info.itemID);

                PalmplaySysService.startService(PalmplayApplication.getAppInstance().getApplicationContext(),
                        PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
                PalmplaySysService.startService(PalmplayApplication.getAppInstance().getApplicationContext(),
                        PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);

                Context applicationContext = PalmplayApplication.getAppInstance().getApplicationContext();
                applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + downloadedFilePath)));

                updateEmptyState();

        }
    }
    public int getCurrentPlayPosition() {
        return currentPlayPosition;
    }
    /**
     * Handles one row of the operation popup. action 0 opens or activates, 1 sets a ringtone and 2
     * deletes. info is captured when the popup is built, so it acts on that item even if the list
     * changes while the popup is open.
     */
    private final class OperationClickListener implements View.OnClickListener{

        private int action;
        private FileDownloadInfo info;
        public OperationClickListener(int action, FileDownloadInfo info){
            this.action = action;
            this.info = info;
        }

        @Override
        public final void onClick(View v) {
            if(operatorPopWindow != null){
                operatorPopWindow.dismiss();
            }
            // Playback keeps running only for a music item choosing ringtone or delete, so the
            // track can still be heard while setting it or confirming. Every other choice stops it
            // first.
            if (!(2 == info.type && (action == 1 || action == 2))) {
                stopMusicPlayback();
            }
            if (info != null) {
                // The statistic node differs by activation state: an item that still needs
                // activation records an activate event, otherwise an open event, both tagged with
                // the item type.
                if (action == 0) {//open or activate
                    DownloadDecorator.clickDownloadedInfo(activity, info, pageParamInfo);
                    if(info.isNeedActive()) {
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getActivatePageParamInfo(pageParamInfo,info.type));
                    }else {
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getOpenPageParamInfo(pageParamInfo,info.type));
                    }
                } else if (action == 1) {//set as ringtone
                   // Only music items (type 2) act on action 1. For other types this branch does
                   // nothing.
                   if(2 == info.type) {
                       if (null != info && info.isNeedActive()) {
                           DownloadDecorator.clickDownloadedInfo(activity, info, pageParamInfo);
                           ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getActivatePageParamInfo(pageParamInfo,info.type));
                       } else {
                           String downloadedFilePath = FilePathManager.getDownloadedFilePath(info);
                           File file = new File(downloadedFilePath);

                           if (!file.exists()) {
                               DownloadDecorator.downloadFileHasDeletedShowDialog(activity, info);
                           } else {
                               // The file is copied to a ringtone location first, and the returned
                               // path is what gets applied, either now or after the permission
                               // screen.
                               String ringtonePath = PhoneDeviceInfo.setRingBeforeCopyFile(downloadedFilePath, info.name);
                               // From API 23 the app needs the WRITE_SETTINGS grant to change the
                               // ringtone. The copied path is parked in pendingRingtonePath and
                               // the system settings page is opened with request code 20. The
                               // owner must forward the result to onActivityResult(20) to finish.
                               if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
                                   pendingRingtonePath = ringtonePath;
                                   Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                   intent.setData(Uri.parse("package:" + PalmplayApplication.getAppInstance().getApplicationContext().getPackageName()));
                                   activity.startActivityForResult(intent, 20);
                               } else {
                                   PhoneDeviceInfo.setMyRingtone(ringtonePath);
                               }

                               // The ringtone statistic is recorded in both branches, including
                               // when applying the ringtone waits on the permission screen.
                               ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Download_Music_Setring"));
                           }
                       }
                   }
                } else if (action == 2) {//delete
                    // Nothing is removed until the user confirms. The positive button routes apps
                    // to DeleteApp and every other type to removeInfo.
                    if(info != null) {
                        DialogBuilder dialogBuilder = new DialogBuilder();
                        dialogBuilder
                                .setTitle(activity.getResources().getString(R.string.dialog_title_delete_app))
                                .setMessage(((activity.getResources().getString(R.string.dialog_content_delete_app))));
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.showCheckBoxFunctionDialog(dialogBuilder.hideCheckBox()
                                .setNegativeBtnText(
                                        activity.getResources()
                                                .getString(
                                                        R.string.text_cancel))
                                .setPositiveBtnText(
                                        activity.getResources().getString(R.string.text_ok))
                                .setPositiveBtnOnClickListener(
                                        new android.view.View.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    View v) {
                                                if (DetailType.isApp(info.type)) {
                                                    DeleteApp(info);
                                                }else{
                                                    if(2 == info.type){
                                                        // For music, the soft delete comes before stopping
                                                        // playback. A deleted track that is playing is
                                                        // stopped here, because the stop at the top of
                                                        // onClick is skipped for delete on music.
                                                        removeInfo(info);
                                                        stopMusicPlayback();
                                                    }else {
                                                        removeInfo(info);
                                                    }
                                                }
                                            }
                                        }));
                    }
                }
            }
        }
    }

    /**
     * Status listener handed to the base adapter. Only download start (status 11 for apps) and
     * package add or remove lead to a fragment rebind; the other events are ignored here.
     */
    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChange(){
            @Override
            public final void onDownloadStart(FileDownloadInfo info) {
                if (info != null && DetailType.isApp(info.type)) {
                    // The rebind happens only when the status manager reports 11 for an app, not
                    // on every start event.
                    if (DownloadStatusManager.getInstance().getDownloadStatus(info) == 11) {
                        fragment.bind();
                    }
                }
            }

            @Override
            public final void onDownloadResume(FileDownloadInfo info) {
            }

            @Override
            public final void onDownloadDelete(FileDownloadInfo info) {
            }

            @Override
            public final void onDownloadPause(FileDownloadInfo info) {
            }

            @Override
            public final void onDownloadError(FileDownloadInfo info) {
            }

            @Override
            public final void onDownloadComplete(FileDownloadInfo info) {
            }

            @Override
            public final void onAppPackageRemoved(String packageName, int versionCode) {
                fragment.bind();
            }

            @Override
            public final void onAppPackageAdded(String packageName, int versionCode) {
                fragment.bind();
            }

            @Override
            public final void onActivated(FileDownloadInfo info) {
            }

            @Override
            public final void onDownloadProgressUpdate(FileDownloadInfo info,long percent,long speed,int leftTime){

            }


        };
    }

    /**
     * The adapter instance itself is the key the base class uses to identify this status listener.
     */
    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to temp do not affect the
     * rows. A null argument is ignored and keeps the current rows, while an empty list clears
     * them. updateEmptyState is not called here.
     */
    public void setListDownloadedInfo(final List<FileDownloadInfo> temp) {
        if (temp == null) {
            return;
        }
        downloadedInfos.clear();
        downloadedInfos.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout and holder type serve all item types. onBindViewHolder switches its
        // contents by info.type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_manage_downloaded_list_item, parent, false);
        ChildDownloadRecyclerViewHolder viewHolder = new ChildDownloadRecyclerViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChildDownloadRecyclerViewHolder itemHolder = (ChildDownloadRecyclerViewHolder) holder;
        final FileDownloadInfo info;
        // Positions outside the list, which can happen during concurrent updates, bind as null and
        // fall to the else branch at the bottom.
        if (position >= 0 && downloadedInfos != null && position < downloadedInfos.size()) {
            info = downloadedInfos.get(position);
        } else {
            info = null;
        }
        if (info != null && itemHolder != null) {
                itemHolder.tv_name.setText(info.name);
                // Highlighting applies only to music rows whose itemID equals currentItemID. An
                // empty or null currentItemID highlights no row.
                boolean isCurrentPlay = (2 == info.type && !TextUtils.isEmpty(currentItemID) && currentItemID.equals(info.itemID));

                // Apps show a remote icon, a version line built by substituting versionName into
                // the versionname_prefix template, and the size. The price line is shown only
                // while the app still needs activation.
                if (DetailType.isApp(info.type)) {
                    itemHolder.id_stateview.setBackgroundResource(R.drawable.selector_download_btn_blue);
                    itemHolder.id_stateview.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
                    ImageLoader.loadImage(info.iconUrl, RankItemType.SOFT, instanceId, itemHolder.iv_icon);
                    itemHolder.tv_info1.setVisibility(View.VISIBLE);
                    itemHolder.tv_info1.setText(TextUtils.isEmpty(info.versionName) ? "" : CommonUtils.replace(activity.getString(R.string.versionname_prefix), "{$targetName}", info.versionName));
                    itemHolder.tv_info2.setText(FileUtils.getSizeName(info.sourceSize));
                    itemHolder.h_margin.setVisibility(View.VISIBLE);
                    itemHolder.tv_info2.setVisibility(View.VISIBLE);
                    if (info.isNeedActive()) {
                        itemHolder.layout_line3.setVisibility(View.VISIBLE);
                        itemHolder.tv_size.setVisibility(View.GONE);
                        itemHolder.tv_cost.setVisibility(View.VISIBLE);
                        CommonUtils.dispPrice(activity, info, itemHolder.tv_cost);
                    } else {
                        itemHolder.layout_line3.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.id_stateview.setBackgroundResource(R.drawable.selector_state_active_bg);
                    // Resources.getColorStateList(int, Theme) exists only from API 23, so older
                    // devices use the deprecated one-argument form.
                    if (Build.VERSION.SDK_INT < 23) {
                        itemHolder.id_stateview.setTextColor(activity.getResources().getColorStateList(R.color.selector_btn_text_color));
                    } else {
                        itemHolder.id_stateview.setTextColor(activity.getResources().getColorStateList(R.color.selector_btn_text_color, null));
                    }
                    itemHolder.layout_line3.setVisibility(View.VISIBLE);
                    itemHolder.h_margin.setVisibility(View.GONE);
                    itemHolder.tv_info2.setVisibility(View.GONE);
                    itemHolder.tv_info1.setVisibility(View.VISIBLE);
                    // Music rows use versionName as free text in the info line. The size is
                    // written to tv_size but kept hidden, and the price is shown instead.
                    if (info.type == 2) {
                        itemHolder.iv_icon.setImageResource(R.drawable.img_download_manager_list_music);
                        itemHolder.tv_info1.setText(info.versionName);
                        itemHolder.tv_size.setVisibility(View.GONE);
                        itemHolder.tv_size.setText(FileUtils.getSizeName(info.sourceSize));
                        itemHolder.tv_cost.setVisibility(View.VISIBLE);
                        CommonUtils.dispPrice(activity, info, itemHolder.tv_cost);
                    } else if (info.type == 3) {
                        String videoPlayTime = "";
                        try {
                            int videoTime = Integer.parseInt(info.versionName);
                            int hour = videoTime / 3600;
                            int min = videoTime / 60 % 60;
                            int seconds = videoTime % 60;
                            videoPlayTime = String.format("%02d:%02d:%02d", hour, min, seconds);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        itemHolder.iv_icon.setImageResource(R.drawable.img_download_manager_list_video);
                        itemHolder.tv_info1.setText(videoPlayTime);
                        itemHolder.tv_size.setVisibility(View.GONE);
                        itemHolder.tv_cost.setVisibility(View.VISIBLE);
                        CommonUtils.dispPrice(activity, info, itemHolder.tv_cost);
                    } else if (info.type == 11) {
                        itemHolder.iv_icon.setImageResource(R.drawable.img_download_manager_list_ebook);
                        itemHolder.tv_info1.setText(info.versionName);
                        itemHolder.tv_size.setVisibility(View.GONE);
                        itemHolder.tv_cost.setVisibility(View.VISIBLE);
                        CommonUtils.dispPrice(activity, info, itemHolder.tv_cost);
                    }
                }
                // The playing row gets a visible progress bar and a highlight colour, and every
                // other row resets both. Without the reset, a recycled holder would keep a stale
                // highlight.
                if(isCurrentPlay){
                    itemHolder.progressbar_playing.setVisibility(View.VISIBLE);
                    itemHolder.layout_item.setBackgroundResource(R.color.color_d2eefc);
                    int max = itemHolder.progressbar_playing.getMax();
                    // With max 100 and progress 100, the modulo would give 0, so a completed track
                    // keeps a full bar. Other values wrap by max, for example 250 shows 50. A max
                    // of 0 or below falls back to 100 as the divisor.
                    if(currentProgress == max && max > 0){
                        itemHolder.progressbar_playing.setProgress(currentProgress);
                    }else{
                        itemHolder.progressbar_playing.setProgress(currentProgress%(max <=0 ?100:max));
                    }
                }else{
                    itemHolder.progressbar_playing.setVisibility(View.INVISIBLE);
                    itemHolder.layout_item.setBackgroundResource(R.color.color_ffffff);
                }
                // A fresh listener is set on each bind, so the captured info and position match
                // the current data. The three views share one listener class, which tells them
                // apart by view id.
                itemHolder.id_stateview.setOnClickListener(new ItemClickListener(itemHolder, info, position));
                itemHolder.ib_operator.setOnClickListener(new ItemClickListener(itemHolder, info, position));
                // dispActive runs after the type branches and configures the state button from the
                // item's activation state.
                CommonUtils.dispActive(activity,info,itemHolder.id_stateview);
                itemHolder.layout_item.setOnClickListener(new ItemClickListener(itemHolder, info, position));
        }else{
            itemHolder.layout_item.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return downloadedInfos == null ? 0 : downloadedInfos.size();
    }

    /**
     * Completes the ringtone flow started with request code 20, which this adapter launches only
     * on API 23 or higher. If the grant is still missing, or no path was parked, a "set failed"
     * toast is shown instead.
     */
    public void onActivityResult(int requestCode) {
        if (requestCode == 20) {
            if (Settings.System.canWrite(PalmplayApplication.getAppInstance().getApplicationContext()) && !TextUtils.isEmpty(pendingRingtonePath)) {
                LogUtils.i(ManageUnInstallUnActiveFragment.class.getSimpleName(),"onActivityResult write settings granted");
                PhoneDeviceInfo.setMyRingtone(pendingRingtonePath);
            }else{
                ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(),
                        R.string.text_set_failed);
            }
         }
    }



    /**
     * Clearing currentItemID makes isCurrentPlay false for every row on the next bind, and
     * setCurrentProgress then finds no row to write into.
     */
    public void resetPlayState() {
        currentProgress = 0;
        currentPlayPosition = -1;
        currentItemID = null;
    }

    /**
     * Records which item and position are playing. Rows pick this up on their next bind, since no
     * notify call is made here.
     */
    public synchronized void setCurrentItemID(String currentItemID, boolean isPlaying,RecyclerView recyclerView,int currentPlayPosition) {
        this.currentPlayPosition = currentPlayPosition;
        this.currentItemID = currentItemID;
    }


    /**
     * Stores the progress so rows bound later read it. It also writes straight into the bar of the
     * visible row of the playing item, without notifying the adapter.
     */
    public void setCurrentProgress(int progress, boolean isPlaying,RecyclerView recyclerView) {
        this.currentProgress = progress;
        if(recyclerView != null) {
            int playingPostion = -1;
            // The playing row is located by currentItemID rather than currentPlayPosition, so it
            // is found even after the list has been reordered. A null currentItemID matches
            // nothing and the method writes no view.
            for (int i = 0;i<downloadedInfos.size();i++) {
                FileDownloadInfo downloadedInfo = downloadedInfos.get(i);
                if(downloadedInfo != null && downloadedInfo.itemID != null){
                    if(downloadedInfo.itemID.equals(currentItemID)){
                        playingPostion = i;
                        break;
                    }
                }
            }
            // The index is an adapter position, so its view is looked up through the layout
            // manager and is null when the row is not laid out.
            if(playingPostion >= 0 && recyclerView.getLayoutManager() != null){
                View childView = recyclerView.getLayoutManager().findViewByPosition(playingPostion);
               if(childView != null){
                ProgressBar progressBar = (ProgressBar)childView.findViewById(R.id.progressbar_playing);
                progressBar.setProgress(progress);
                }
            }

        }
    }
    /**
     * Ringtone file path saved while the write-settings screen is open. It is read back in
     * onActivityResult.
     */
    private String pendingRingtonePath = null;

    /**
     * Page context passed along to the open, activate, install and accessibility screens and to
     * statistic records.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo){
        this.pageParamInfo = pageParamInfo;
    }
    /**
     * One listener type serves the operator button, the state button and the whole row. onClick
     * dispatches on the clicked view's id compared against the holder's views.
     */
    private final class ItemClickListener implements View.OnClickListener{
        private ChildDownloadRecyclerViewHolder holder;
        private FileDownloadInfo info;
        private int position;
        public ItemClickListener(ChildDownloadRecyclerViewHolder holder, FileDownloadInfo info, int position){
            this.holder = holder;
            this.info = info;
            this.position = position;
        }
        @Override
        public final void onClick(View v) {
            if(this.holder == null || info == null){
                return;
            }
            // The operator button builds a three-row popup. Rows 1, 2 and 3 map to actions 0, 1
            // and 2.
            if(v.getId() == this.holder.ib_operator.getId()){
                 if(info != null) {
                     View view = LayoutInflater.from(activity).inflate(R.layout.layout_operation_popwin, null);

                     View layout_line1 = view.findViewById(R.id.layout_line1);
                     View layout_line2 = view.findViewById(R.id.layout_line2);
                     View layout_line3 = view.findViewById(R.id.layout_line3);

                     layout_line1.setOnClickListener(new OperationClickListener(0, info));
                     layout_line2.setOnClickListener(new OperationClickListener(1, info));
                     layout_line3.setOnClickListener(new OperationClickListener(2, info));
                     TextView tv_text1 = (TextView) view.findViewById(R.id.name_line1);
                     TextView tv_text2 = (TextView) view.findViewById(R.id.name_line2);
                     TextView tv_text3 = (TextView) view.findViewById(R.id.name_line3);
                     ImageView iv_icon1 = (ImageView) view.findViewById(R.id.icon_line1);
                     ImageView iv_icon2 = (ImageView) view.findViewById(R.id.icon_line2);
                     ImageView iv_icon3 = (ImageView) view.findViewById(R.id.icon_line3);
                     // In every typed branch the open or activate row is hidden even though its
                     // text is set. Apps keep only delete, music keeps ringtone and delete, and
                     // video and ebook keep only the third row. For video, that row keeps the
                     // layout's default text and icon.
                     if (DetailType.isApp(info.type)) {
                         if (info.isNeedActive()) {
                             tv_text1.setText(R.string.text_active);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         } else {
                             tv_text1.setText(R.string.text_install);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         }
                         layout_line1.setVisibility(View.GONE);
                         layout_line2.setVisibility(View.GONE);
                         tv_text3.setText(R.string.text_delete);
                         iv_icon3.setImageResource(R.drawable.selector_download_btn_delete);
                     } else if (2 == info.type) {
                         if (info.isNeedActive()) {
                             tv_text1.setText(R.string.text_active);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         } else {
                             tv_text1.setText(R.string.text_open);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         }
                         layout_line1.setVisibility(View.GONE);
                         tv_text2.setText(R.string.text_set_as_ringtone);
                         iv_icon2.setImageResource(R.drawable.selector_btn_ringtone_bg);
                         tv_text3.setText(R.string.text_delete);
                         iv_icon3.setImageResource(R.drawable.selector_download_btn_delete);
                     } else if (3 == info.type) {
                         if (info.isNeedActive()) {
                             tv_text1.setText(R.string.text_active);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         } else {
                             tv_text1.setText(R.string.text_open);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         }
                         layout_line1.setVisibility(View.GONE);
                         layout_line2.setVisibility(View.GONE);
                     } else if (11 == info.type) {
                         if (info.isNeedActive()) {
                             tv_text1.setText(R.string.text_active);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         } else {
                             tv_text1.setText(R.string.text_open);
                             iv_icon1.setImageResource(R.drawable.selector_download_btn_share);
                         }
                         layout_line1.setVisibility(View.GONE);
                         layout_line2.setVisibility(View.GONE);
                         tv_text3.setText(R.string.text_delete);
                         iv_icon3.setImageResource(R.drawable.selector_download_btn_delete);
                     }


                     // The previous popup is dismissed and dropped before a new one is created, so
                     // stacked popups never appear.
                     if (operatorPopWindow != null) {
                         if (operatorPopWindow.isShowing()) {
                             operatorPopWindow.dismiss();
                         }
                         operatorPopWindow = null;
                     }
                     int width = (int) (activity.getResources().getDimension(
                             R.dimen.operator_popwin_width));
                     operatorPopWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                     operatorPopWindow.setTouchable(true);
                     operatorPopWindow.setFocusable(true);
                     // PopupWindow needs a background drawable on older platform versions to
                     // dismiss on an outside touch or the back key, which is why an empty
                     // ColorDrawable is set.
                     operatorPopWindow.setBackgroundDrawable(new ColorDrawable());

                     // calculatePopWindowPos returns an x,y pair that is used with START|TOP
                     // gravity, relative to the operator button's window.
                     int[] positions = CommonPopupWindow
                             .calculatePopWindowPos(
                                     holder.ib_operator, view);

                     operatorPopWindow.showAtLocation(holder.ib_operator,
                             Gravity.START | Gravity.TOP, positions[0],
                             positions[1]);
                 }
            }else if(v.getId() == this.holder.id_stateview.getId()){
                // Music that is already activated goes to the play callback. Every other case,
                // including music that still needs activation, stops playback and runs the
                // standard open or activate click.
                if(info.isNeedActive() || 2 != info.type) {
                    stopMusicPlayback();
                    DownloadDecorator.clickDownloadedInfo(activity, info, pageParamInfo);
                }else{
                    if(musicPlayClickListener != null){
                        // The playing id and position are stored before the callback, so a rebind
                        // triggered by the player already highlights this row.
                        currentPlayPosition = position;
                        currentItemID = info.itemID;
                         musicPlayClickListener.onMusicPlayClick(info,holder.layout_item.isSelected(),position);
                    }
                }
            }else if(v.getId() == this.holder.layout_item.getId()){
                 if(2 == info.type){
                    if(musicPlayClickListener != null){
                        currentPlayPosition = position;
                        currentItemID = info.itemID;
                         musicPlayClickListener.onMusicPlayClick(info,holder.layout_item.isSelected(),position);
                    }
                }else if(3 == info.type){
                     stopMusicPlayback();
                     String downloadedFilePath = FilePathManager.getDownloadedFilePath(info);
                     File file = new File(downloadedFilePath);
                     if (!file.exists()) {
                         DownloadDecorator.downloadFileHasDeletedShowDialog(activity, info);
                     } else {
                         DownloadDecorator.trySee(activity, info);
                     }
                }else{
                    stopMusicPlayback();
                    DownloadDecorator.clickDownloadedInfo(activity, info, pageParamInfo);
                }

            }
        }
    }


    /**
     * Installs each downloaded app silently, skipping non-apps and apps that still need
     * activation. The accessibility check does not depend on the item, so it is decided at the
     * first app. Example: with no accessibility service and both preference flags false, the tips
     * flag is set, the guide activity opens and the loop stops with nothing installed. A later
     * call then finds the flag true and installs even if the service is still unavailable.
     */
    public void installAll() {
        for (FileDownloadInfo info : downloadedInfos) {
            if (!DetailType.isApp(info.type))
                continue;

            if (!(ApkInstallUtils.isServiceAvailable() || SPManager.getInstance().getBoolean("preference_key_accessibility_switch", false)
                    || SPManager.getInstance().getBoolean("preference_key_accessibility_tips_click_install_all", false)
                    ) ) {
                SPManager.getInstance().putBoolean("preference_key_accessibility_tips_click_install_all", true);
                Intent intent = new Intent(activity, OpenAccessibilityActivity.class);
                PageConstants.putPageParamInfo(intent, pageParamInfo);
                activity.startActivity(intent);
                break;
            }

            if (info.isNeedActive()) {
                continue;
            }

            // Apps whose file is missing are skipped without any message. Only existing files are
            // installed and counted.
            String downloadedFilePath = FilePathManager.getDownloadedFilePath(info);
            File file = new File(downloadedFilePath);
            if (file.exists()) {
                info.pageParamInfo = pageParamInfo;
                activity.getApplicationContext();
                ApkInstallUtils.installSilently(downloadedFilePath, info.packageName);

                // The update flag defaults to "F" when the item has no extraInfo. Otherwise it is
                // taken from extraInfo.isUpdate as stored.
                String isUpdate = "F";
                if(info.extraInfo != null)
                    isUpdate = info.extraInfo.isUpdate ;
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(
                        ClientOperationRecordNode.newClickManualInstallNode(pageParamInfo,
                                info.itemID, info.packageName, String.valueOf(info.version), isUpdate));
            }
        }
    }
}
