/*
 * Backs a list of video files, filled by a background scan of local videos and extended at the
 * front whenever a type-3 download completes. Each row shows the name, an hh:mm:ss duration, a
 * thumbnail and either a play icon or a check icon depending on checkMode. Rows can be played,
 * opened through DownloadDecorator, deleted one at a time through a popup menu and confirm dialog,
 * or selected and deleted in bulk with cleanSelected. The videos list is shared state: every
 * change to it or to an item's isSelected flag is followed by notifyDataSetChanged, and usually by
 * a call to the optional IMessenger so the hosting screen can update its counts.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.CommonPopupWindow;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.customview.PopMenuItemSelectedListener;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.music.AsyncTaskHandler;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.LocalVideoManage;
import com.telnovel.util.UILoadingGifUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class ManageVideoAdapter extends PalmPlayBaseDownloadAdapter {
    /**
     * Passed to the messenger after a completed download is added to the list.
     */
    public static final String MANAGE_VIDEO_COMPLETE = "manage.video.complete";

    /**
     * Backing data for getCount, getItem and getView; the list view's positions index straight
     * into it.
     */
    private List<VideoInfo> videos = new ArrayList<>();
    private ListView listView;
    /**
     * Taken once from DefaultDrawables.nextColorIndex; getView adds the row position to it to form
     * the key for the placeholder drawable.
     */
    private final int imageKeyBase;
    /**
     * When true, rows show a check icon and a tap toggles selection instead of playing.
     */
    private boolean checkMode;

    private PageParamInfo pageParamInfo;
    /**
     * The popup menu offers a single entry, delete, matched by its localized text in
     * menuItemListener.
     */
    private int[] menuTextIds = {R.string.text_delete};
    private int[] menuIconIds = {R.drawable.selector_download_btn_delete};
    private CommonPopupWindow popupWindow;

    private IMessenger messenger;

    public ManageVideoAdapter(Activity activity, ListView listView, View emptyView, UILoadingGifUtil loadingView) {
        super(activity);
        this.imageKeyBase = DefaultDrawables.nextColorIndex();
        this.listView = listView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        // The empty view is detached while the scan runs, so the empty state doesn't flash before
        // data arrives; onPostExecute attaches it again.
        listView.setEmptyView(null);

        halfScreenWidth = DisplayUtil.getScreenWidthPx(activity) / 2;
        int thumbnailSize = 96;
        // Thumbnail edge of 96 dp converted to pixels for this display.
        thumbnailSizePx = DisplayUtil.dip2px(activity, thumbnailSize);
        loadingView.setVisibility(View.VISIBLE);
        // Starts the asynchronous scan from the constructor, so the list is empty until
        // onPostExecute fills it.
        getFilterVideoData();
    }

    private UILoadingGifUtil loadingView;

    private View emptyView;

    private int halfScreenWidth;
    private int thumbnailSizePx;

    /**
     * Optional; every callback site checks for null before using it.
     */
    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Receives the VideoInfo that moreClickListener handed to the popup as obj, and asks for
     * confirmation before deleting it.
     */
    private PopMenuItemSelectedListener menuItemListener = new PopMenuItemSelectedListener() {
        @Override
        public void onItemClicked(Object obj, String itemName) {
            final VideoInfo info = (VideoInfo) obj;
            // The item name is compared with the current localized delete text, so it must match
            // the string that menuTextIds supplies to the popup.
            if (info != null && itemName != null && itemName.equals(activity.getString(R.string.text_delete))) {
                if (info != null) {

                    DialogBuilder dialogBuilder = new DialogBuilder();
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.showCheckBoxFunctionDialog(dialogBuilder.hideTitle()
                            .setMessage(activity.getResources().getString(R.string.delete_content))
                            .hideCheckBox()
                            .setNegativeBtnText(activity.getResources().getString(R.string.text_cancel))
                            .setPositiveBtnText(activity.getResources().getString(R.string.text_ok))
                            .setPositiveBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletion happens only on the positive button; cancel leaves
                                    // the file and list untouched.
                                    DeleteVideo(info);
                                }
                            }));
                }
            }
        }
    };

    /**
     * Deletes one video's file and, on success, its downloaded record, its list entry and its
     * media-store entry, then shows a toast.
     */
    public void DeleteVideo(VideoInfo videoInfo) {
        if (videoInfo != null) {
            String path = videoInfo.path;
            // If the file is already gone, nothing is removed, no toast is shown and the list is
            // not refreshed.
            if (FileUtils.isFileExists(videoInfo.path)) {
                boolean isDelete = FileUtils.deleteFile(path);
                if (isDelete) {
                    // Runs for every deleted item, whereas cleanSelected skips this step for local
                    // items.
                    DownloadManager.getInstance().removeDownloadedInfo(videoInfo.itemID);

                    // Removes the first entry whose path matches, so a different VideoInfo object
                    // pointing at the same file is also taken out of the list.
                    for (int i = 0; i < videos.size(); i++) {
                        VideoInfo info = videos.get(i);
                        if (info != null) {
                            if (info.path != null && info.path.equals(path)) {
                                videos.remove(i);
                                break;
                            }
                        }
                    }
                    videos.remove(videoInfo);
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Video_Delete"));
                    LocalVideoManage.deleteVideoContentResolverInfo(path);
                    ToastManager.getInstance().show(activity, R.string.deleting_completed);
                } else {
                    ToastManager.getInstance().show(activity, R.string.delete_file_failed);
                }
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Works as a toggle: if any non-null item is unselected, all become selected; otherwise all
     * are cleared. For example, with 3 items of which 2 are selected, all 3 end up selected, and
     * calling it again clears all 3. On an empty list nothing changes, but the views and the
     * messenger are still notified.
     */
    public void setSelectAll() {
        boolean isSelect = false;
        for (VideoInfo videoInfo : videos) {
            if (videoInfo != null && !videoInfo.isSelected) {
                isSelect = true;
                break;
            }
        }
        for (VideoInfo videoInfo : videos) {
            if (videoInfo != null) {
                videoInfo.isSelected = isSelect;
            }
        }
        notifyDataSetChanged();
        if(null !=messenger){
            messenger.onMessenger();
        }

    }

    /**
     * Sets every non-null item to the given state and informs the messenger; it doesn't call
     * notifyDataSetChanged itself.
     */
    public void setUnSelectAll(boolean isChecked) {
        for (VideoInfo videoInfo : videos) {
            if (videoInfo != null) {
                videoInfo.isSelected = isChecked;
            }
        }
        if(null !=messenger){
            messenger.onMessenger();
        }
    }

    /**
     * Returns a one-element array whose only value is the number of selected non-null items; for
     * example, 2 of 5 selected gives {2}.
     */
    public long[] getSelectedCountAndSize() {
        long[] values = new long[1];
        for (VideoInfo info : videos) {
            if (info != null && info.isSelected) {
                values[0] += 1;// 文件数

            }
        }
        return values;

    }

    /**
     * Deletes the file of each selected item; items whose deletion fails stay in the list and are
     * deselected.
     */
    public void cleanSelected() {
        // Successful items are gathered here and removed after the loop, because removing them
        // from videos while the for-each runs over it would throw ConcurrentModificationException.
        List<VideoInfo> videoInfos = new ArrayList<>();
        long deleteCount = 0;
        int failedCount = 0;
        for (VideoInfo videoInfo : videos) {
            if (videoInfo != null && videoInfo.isSelected) {
                boolean isDelete = FileUtils.deleteFile(videoInfo.path);
                if (isDelete) {
                    videoInfos.add(videoInfo);
                    // Counts deleted files, so the success toast shows whenever at least one file
                    // was deleted.
                    deleteCount += 1;

                    // Only downloaded videos have a download record to drop; items found by the
                    // local scan are skipped here.
                    if (!videoInfo.isLocal) {
                        DownloadManager.getInstance().removeDownloadedInfo(videoInfo.itemID);
                    }
                    LocalVideoManage.deleteVideoContentResolverInfo(videoInfo.path);
                } else {
                    failedCount += 1;
                    // Deselected so a failed file isn't counted as still selected in
                    // getSelectedCountAndSize after the refresh.
                    videoInfo.isSelected = false;
                }
            }
        }

        videos.removeAll(videoInfos);

        // Both toasts can appear after one call; for example, 3 deleted and 1 failed shows the
        // success toast and then the failure toast.
        if (deleteCount > 0) {
            ToastManager.getInstance().show(activity, R.string.deleting_completed);
        }

        if (failedCount > 0) {
            ToastManager.getInstance().show(activity, R.string.delete_file_failed);
        }

        notifyDataSetChanged();
        if(null !=messenger){
            // The messenger gets the failure count, which is zero when every selected file was
            // removed.
            messenger.onMessenger(failedCount);
        }

    }

    public boolean isCheck() {
        return checkMode;
    }

    public void setCheck(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public int loaderDetailType() {
        // The same value that onDownloadComplete and onActivated accept as info.type.
        return 3;
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        // The adapter instance itself is the key returned alongside the listener created below.
        return this;
    }

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        // A new listener object is built on each call; only completion and activation events
        // change this list.
        return new InterfaceStatusChange() {
            @Override
            public void onDownloadStart(FileDownloadInfo info) {

            }

            @Override
            public void onDownloadResume(FileDownloadInfo info) {

            }

            @Override
            public void onDownloadPause(FileDownloadInfo info) {

            }

            @Override
            public void onDownloadDelete(FileDownloadInfo info) {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo info) {
                // Completions of any other type are ignored.
                if (info == null || 3 != info.type) {
                    return;
                }

                VideoInfo videoInfo = info.getVideoInfo(info);
                // Inserted at index 0 so the newest download appears at the top of the list.
                videos.add(0, videoInfo);
                notifyDataSetChanged();
                if(null !=messenger){
                    messenger.onMessenger(MANAGE_VIDEO_COMPLETE);
                }
            }

            @Override
            public void onDownloadError(FileDownloadInfo info) {

            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo info, long downloaded, long size, int progress) {

            }

            @Override
            public void onAppPackageAdded(String itemId, int type) {

            }

            @Override
            public void onAppPackageRemoved(String itemId, int type) {

            }

            @Override
            public void onActivated(FileDownloadInfo info) {
                if (info != null && 3 == info.type) {
                    for (VideoInfo videoInfo : videos) {
                        // Matches either the same reference, which also covers two null ids, or
                        // equal strings; every matching entry gets the new path.
                        if (info.itemID == videoInfo.itemID
                                || (info.itemID != null && info.itemID.equals(videoInfo.itemID))) {
                            videoInfo.path = FilePathManager.getDownloadedFilePath(info);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is only stable until the list changes.
        return position;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * Reuses convertView with its ViewHolder tag when the ListView recycles a row, so the
     * findViewById lookups run only once per inflated row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_video_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_manage_video_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_manage_video_name);
            holder.durationText = (TextView) convertView.findViewById(R.id.item_manage_video_duration);
            holder.amountText = (TextView) convertView.findViewById(R.id.item_manage_video_amount);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.item_manage_video_play);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_manage_video_check);
            holder.operatorButton = (ImageButton) convertView.findViewById(R.id.ib_operator);

            holder.rightButton = (CustomStateView) convertView.findViewById(R.id.btn_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoInfo videoInfo = videos.get(position);

        holder.nameText.setText(videoInfo.name);
        String durationString = "";
        try {
            int temp = videoInfo.playTime;
            // Seconds split into hours, minutes and seconds; for example, 3725 becomes 01:02:05.
            // Hours aren't wrapped, so 90000 gives 25:00:00.
            durationString = String.format("%02d:%02d:%02d", (temp / 3600), (temp / 60 % 60), (temp % 60));
        } catch (NumberFormatException e) {
        }
        holder.durationText.setText(durationString);
        CommonUtils.dispPrice(activity,videoInfo,holder.amountText);
        holder.checkIcon.setImageResource(R.drawable.account_choice_normal);
        // The check state is set on the view first, and the image chosen below follows from
        // isSelected on that view.
        holder.checkIcon.setSelected(videoInfo.isSelected);
        CommonUtils.dispPrice(activity,videoInfo.downloadInfo,holder.amountText);

        if (checkMode) {
            holder.playIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        }
        // 设置是否选中
        if (holder.checkIcon.isSelected()) {
            holder.checkIcon.setImageResource(R.drawable.account_choice_pressed);
        } else {
            holder.checkIcon.setImageResource(R.drawable.account_choice_normal);

        }

        // Loads the remote icon when one is set and otherwise the video file itself, with a
        // per-row default drawable shown as placeholder.
        ImageLoader.load(TextUtils.isEmpty(videoInfo.iconUrl) ? videoInfo.path : videoInfo.iconUrl, DefaultDrawables.getDefaultDrawable(holder.thumbnail, imageKeyBase + position, RankItemType.VIDEO, false), holder.thumbnail.getContext())
                .centerCrop().into(holder.thumbnail);
        // The listeners are shared by every row; they find their row from the clicked view through
        // listView.getPositionForView.
        holder.operatorButton.setOnClickListener(moreClickListener);
        holder.rightButton.setOnClickListener(operationClickListener);

        CommonUtils.dispActive(activity, videoInfo.downloadInfo, holder.rightButton);
        return convertView;
    }

    /**
     * Scans local videos in the background and, on the UI thread, replaces the whole list with the
     * result, or clears it when the result is null.
     */
    public void getFilterVideoData() {
        new AsyncTaskHandler() {

            protected Object doInBackground() {
                LocalVideoManage localVideoManage = new LocalVideoManage();
                return localVideoManage.scanLocalVideo();
            }

            protected void onPostExecute(Object result) {
                // Loading finished, so the spinner is hidden and the empty view detached in the
                // constructor is attached again.
                loadingView.setVisibility(View.GONE);
                if (emptyView != null) {
                    listView.setEmptyView(emptyView);
                }
                videos.clear();
                if (result != null) {
                    videos.addAll((List<VideoInfo>) result);
                }
                notifyDataSetChanged();
                if(null !=messenger){
                    messenger.onMessenger();
                }

            }

        }.execute();

    }

    /**
     * Opens the row's popup menu, creating the shared popup on first use and reusing it afterwards
     * with the current row's VideoInfo.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView(v);

            VideoInfo videoInfo = videos.get(position);
            if (videoInfo != null) {
                if (popupWindow == null) {
                    popupWindow = new CommonPopupWindow(activity);
                }
                popupWindow.setData(menuTextIds, menuIconIds, videoInfo, menuItemListener);
                popupWindow.onShow(v);
            }
        }
    };

    /**
     * Returned by getOnItemClickListener for the host to attach to the ListView.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            if (isCheck()) {
                // The bounds check guards the selection toggle only; the play branch below indexes
                // the list directly.
                if (position < 0 || position >= videos.size()) {
                    return;
                }
                VideoInfo videoInfo = videos.get(position);
                if (videoInfo != null) {
                    videoInfo.isSelected = !videoInfo.isSelected;
                    if(null !=messenger){
                        messenger.onMessenger();
                    }
                    notifyDataSetChanged();
                }
            } else {
                // Items without download info are plain files played in the built-in player;
                // downloaded items go through DownloadDecorator.trySee.
                if (videos.get(position).downloadInfo == null) {
                    if (FileUtils.isFileExists(videos.get(position).path)) {
                         // The file path and the isLocal flag are passed to the player under the
                         // keys VideoUrl and isLocal.
                         Intent intent = new Intent(activity, PalmPlayVideoPlayActivity.class);
                        intent.putExtra("VideoUrl", videos.get(position).path);
                        intent.putExtra("isLocal",videos.get(position).isLocal);
                        activity.startActivity(intent);
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Video_Open"));
                    } else {
                        ToastManager.getInstance().show(activity, R.string.file_has_deleted);
                    }

                } else {
                    DownloadDecorator.trySee(activity, videos.get(position).downloadInfo);
                }
            }
        }
    };

    /**
     * Handles the right-hand state button: plays a plain file or hands a downloaded item to
     * DownloadDecorator, then records a statistic.
     */
    private View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView(v);
            VideoInfo videoInfo = videos.get(position);
            if (videoInfo.downloadInfo == null) {

                // A missing file shows a toast and returns before any statistic is recorded.
                if (!FileUtils.isFileExists(videoInfo.path)) {
                    ToastManager.getInstance().show(activity, R.string.file_has_deleted);
                    return;
                } else {
                    Intent intent = new Intent(activity, PalmPlayVideoPlayActivity.class);
                    intent.putExtra("VideoUrl", videoInfo.path);
                    intent.putExtra("isLocal",videoInfo.isLocal);
                    activity.startActivity(intent);
                }
            } else {
                DownloadDecorator.clickDownloadedInfo( activity, videos.get(position).downloadInfo,pageParamInfo);
                if(null == videoInfo.downloadInfo){
                    return;
                }else if(videoInfo.downloadInfo.isNeedActive()){
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Video_Activate"));
                    return;
                }

            }
            // Reached after a local play or for a downloaded item that needs no activation.
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Video_Open"));
        }
    };

    /**
     * Caches a row's child views so getView doesn't repeat findViewById on recycled rows.
     */
    private final class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView durationText;
        TextView amountText;
        ImageView playIcon;
        ImageView checkIcon;
        ImageButton operatorButton;

        /**
         * State button whose look CommonUtils.dispActive sets from the row's download info.
         */
        CustomStateView rightButton;


    }

    /**
     * Used as the base for the statistic records on delete, open and activate; the records are
     * still written if it was never set.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
    }

    /**
     * Reports activation success to DownloadManager for every item whose download info carries the
     * given id; items without download info or an id are skipped, and a null itemId matches
     * nothing.
     */
    public void onActivedFinish(String itemId) {
        for (VideoInfo videoInfo : videos) {
            if (videoInfo.downloadInfo == null || videoInfo.downloadInfo.itemID == null) {
                continue;
            }
            if (videoInfo.downloadInfo.itemID.equals(itemId)) {
                DownloadManager.getInstance().onActiveSuccessed(videoInfo.downloadInfo);
            }
        }
    }

}
