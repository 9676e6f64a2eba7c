/*
 * Shows the downloads still in progress in a vertical RecyclerView and lets the user pause, resume
 * or delete each one. The constructor sets up the layout manager and attaches the adapter.
 * onResume reloads rows from the DownloadManager shadow list into listDownloadingInfo, newest
 * first, then toggles the empty view and notifies the messenger. Row clicks go through
 * ItemActionListener, which calls DownloadManager and logs statistics with the pageParamInfo from
 * setPageParamInfo. The status-change listener from loaderInterfaceStatusChange either reloads the
 * list, redraws every row, or updates the progress bar of one visible row.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manage.holder.ChildDownloadingRecyclerViewHolder;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Manage Downloading RecyclerView build adapter
 */
public class ManagerDownloadingAdapter extends PalmBaseDownloadRecyclerViewAdapter {

    /**
     * Backing list for every row; setListDownloadingInfo refills this same instance, so a
     * reference from getData keeps following the current rows.
     */
    public List<FileDownloadInfo> listDownloadingInfo = new ArrayList<>();
    private Activity activity;
    private IMessenger messenger;
    private RecyclerView recyclerView ;
    private View emptyView;
    /**
     * Kept as a field so progress callbacks can find the on-screen rows without rebinding the
     * whole list.
     */
    private LinearLayoutManager layoutManager ;
    /**
     * Stays null until setPageParamInfo is called, and is passed as-is into every statistics
     * record.
     */
    private PageParamInfo pageParamInfo;

    /**
     * The list field is initialised before this body runs, so setAdapter(this) at the end can
     * safely query getItemCount.
     */
    public ManagerDownloadingAdapter(Activity activity, RecyclerView recyclerView, View itemView, View emptyView) {
        this.activity = activity;
        this.recyclerView = recyclerView ;
        this.emptyView = emptyView;

        layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        // Fixed size tells RecyclerView that content changes never resize the view itself, and
        // nested scrolling is off so a scrolling parent takes the gestures.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
    }

    public List<FileDownloadInfo> getData() {
        return listDownloadingInfo;
    }


    @Override
    public int getItemCount() {
        return listDownloadingInfo.size();
    }

    public FileDownloadInfo getItem(int position) {
        return listDownloadingInfo.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list is re-sorted or a row is
        // removed.
        return position ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cellView = inflater.inflate(R.layout.layout_manage_downloading_list_item, parent, false);
        ChildDownloadingRecyclerViewHolder childDownloadingRecyclerViewHolder = new ChildDownloadingRecyclerViewHolder(cellView);
        return childDownloadingRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FileDownloadInfo downloadInfo = null ;
        // Guards against a position that outlives a list refill; when the position is out of
        // range, the holder is left as it was last bound.
        if(position >= 0 && position < listDownloadingInfo.size()){
            downloadInfo = listDownloadingInfo.get(position) ;
        }

        if(downloadInfo != null){
            final ChildDownloadingRecyclerViewHolder childDownloadingRecyclerViewHolder = ( ChildDownloadingRecyclerViewHolder) holder;
            // instanceId comes from the base class and is handed to the holder along with the row
            // position.
            childDownloadingRecyclerViewHolder.setActivity(activity).bind(downloadInfo, position, instanceId);

            // Both buttons get a listener carrying the same holder and info; onClick tells them
            // apart by view id.
            childDownloadingRecyclerViewHolder.btn_operation.setOnClickListener(new ItemActionListener(childDownloadingRecyclerViewHolder, downloadInfo));

            childDownloadingRecyclerViewHolder.ib_delete.setOnClickListener(new ItemActionListener(childDownloadingRecyclerViewHolder, downloadInfo));
        }

    }

    /**
     * Captures the holder and the FileDownloadInfo present at bind time, so a click acts on that
     * object even if the list has since been refilled.
     */
    private final class ItemActionListener implements View.OnClickListener{

        ChildDownloadingRecyclerViewHolder holder ;
        FileDownloadInfo info ;

        public ItemActionListener(ChildDownloadingRecyclerViewHolder holder, FileDownloadInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
                if(v == null || holder == null){
                    return ;
                }

                if(v.getId() == holder.ib_delete.getId()){
                    //delete showDialog
                    boolean hasShowDeleteTipsDialog = SPManager.getInstance().getBoolean("delete_tips_downloading_record", false);
                    // Once the user has ticked the checkbox and confirmed, this preference is true
                    // and later deletes skip the dialog.
                    if(hasShowDeleteTipsDialog){
                        onClickDeleteItemFile(info);
                    }else{
                        final DialogBuilder builder = new DialogBuilder();
                        CustomDialog customDialog = new CustomDialog(activity);
                        customDialog.showCheckBoxFunctionDialog(builder.hideTitle()
                                .setMessage(activity.getString(R.string.delete_task))
                                .setCheckBoxChecked(false).setCheckBoxText(activity.getString(R.string.no_again))
                                .setNegativeBtnText(activity.getString(R.string.text_cancel))
                                .setPositiveBtnText(activity.getString(R.string.text_ok))
                                .setPositiveBtnOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The checkbox state is stored only on the positive
                                        // button, so cancelling never suppresses future dialogs.
                                        SPManager.getInstance().putBoolean("delete_tips_downloading_record", builder.isCheckBoxChecked());
                                        onClickDeleteItemFile(info);
                                    }
                                }));
                    }


                }else if(v.getId() == holder.btn_operation.getId() && info != null){
                    // The pause or resume toggle is skipped only when the item is offline, a
                    // group, and its group can be uncompressed; in that case the click just
                    // redraws the list.
                    if(!info.isOffline || !info.isGrp || !DownloadManager.getInstance().isGrpCanUncompress(info))
                    {
                        // neither paused (3) nor waiting for retry (12): pause it
                        if (info.downloadStatus != FileDownloadInfo.STATUS_PAUSE
                                && info.downloadStatus != FileDownloadInfo.STATUS_NETWORK_ERROR
                                ) {
                            // The status is set locally before pausing so the redraw below already
                            // shows the row as paused.
                            info.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
                            DownloadManager.getInstance().pauseDownload(info.itemID);

                            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getPausePageParamInfo(pageParamInfo, info.type));
                        } else {

                            // Checks room for the bytes still missing, e.g. sourceSize 50,000,000
                            // minus downloadedSize 20,000,000 needs 30,000,000 free; on failure it
                            // returns before redrawing.
                            if(null != info && !FileUtils.hasEnoughDiskSpace(activity, info.sourceSize - info.downloadedSize)){
                                ToastManager.getInstance().showS(PalmplayApplication.getAppInstance().getApplicationContext(), R.string.tips_not_enough_disk_space);
                                return ;
                            }

                            DownloadUtil.resumeDownload(activity, info.itemID);
                            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getContinuePageParamInfo(pageParamInfo, info.type));

                        }
                    }

                    // Redraws every row so the button reflects the new status at once.
                    notifyDataSetChanged();

            }

        }
    }

    /**
     * Removes the row locally first, then tells DownloadManager. A group with status 4 has its
     * downloaded record removed; anything else is cancelled. onResume then reloads the list from
     * the manager, which replaces the local removal.
     */
    protected void onClickDeleteItemFile(FileDownloadInfo info) {
        if(null == info){
            return ;
        }

        listDownloadingInfo.remove(info);
        if(info.isGrp && 4 == info.downloadStatus){
            DownloadManager.getInstance().removeDownloadedInfo(info.itemID);
        }else{
            DownloadManager.getInstance().cancelDownload(info.itemID);
        }

        onResume();

        // Logged after the list reload, tagged with the item's type and the current pageParamInfo.
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.getDeletePageParamInfo(pageParamInfo, info.type));
    }


    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        // Start, complete and delete events reload the list through onResume. Pause, resume and
        // error events only redraw and notify the messenger. Progress events patch a single row.
        return new InterfaceStatusChange(){
            @Override
            public void onDownloadStart(FileDownloadInfo info) {
                onResume();
            }
            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo info,
                                                 long speed, long downloadedSize, int downloadProgress) {
                if (null == info) {
                    return;
                }

                if(null == info || null == layoutManager) {
                    return ;
                }

                // Only on-screen rows are searched; a row that is off screen simply picks up the
                // latest state the next time it is bound.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                View itemView = null ;
                Object tagObj = null ;
                // With no visible rows both positions are RecyclerView.NO_POSITION, so the single
                // pass gets a null view and skips.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    itemView = layoutManager.findViewByPosition(i);
                    if(null == itemView){
                        continue;
                    }

                    tagObj = itemView.getTag() ;
                    if(null == tagObj){
                        continue;
                    }

                    // Rows are matched through the view tag rather than the adapter position,
                    // because positions can shift after a re-sort.
                    if(!(tagObj instanceof FileDownloadInfo)){
                        continue;
                    }

                    FileDownloadInfo tagDownloadInfo = (FileDownloadInfo) tagObj;

                    if(!tagDownloadInfo.itemID.equals(info.itemID)){
                        continue;
                    }

                    ChildDownloadingRecyclerViewHolder holder = (ChildDownloadingRecyclerViewHolder) recyclerView.getChildViewHolder(itemView);
                    if(null == holder){
                        continue;
                    }
                    holder.updateViewHolderProgressBar(info, downloadProgress);
                    // Stops at the first matching row, since one itemID maps to one row.
                    break ;
                }

            }

            @Override
            public void onDownloadPause(FileDownloadInfo info) {
                notifyDataSetChanged() ;

                if(messenger != null){
                    messenger.onMessenger() ;
                }
            }

            @Override
            public void onDownloadResume(FileDownloadInfo info) {
                notifyDataSetChanged() ;

                if(messenger != null){
                    messenger.onMessenger() ;
                }
            }

            @Override
            public void onDownloadComplete(FileDownloadInfo info) {
                onResume();
            }

            @Override public void onDownloadError(FileDownloadInfo info) {
                 notifyDataSetChanged() ;

                if(messenger != null){
                    messenger.onMessenger() ;
                }
            }
            @Override public void onDownloadDelete(FileDownloadInfo info) {
                onResume();
            }

            @Override
            public void onActivated(FileDownloadInfo info) {

            }

            @Override
            public void onAppPackageRemoved(String packageName, int versionCode) {
            }

            @Override
            public void onAppPackageAdded(String packageName, int versionCode) {
            }

        };
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        // Keys the listener registration by this adapter instance.
        return this ;
    }

    @Override
    public void onResume() {
        // The base class runs first, then the rows are reloaded.
        super.onResume();

        // A null list leaves the current rows in place (setListDownloadingInfo ignores null), but
        // dataCount stays 0.
        List<FileDownloadInfo> listDoingInfo = DownloadManager.getInstance().getShadowDownloadingInfoList();
        int dataCount = 0;
        if(listDoingInfo != null && listDoingInfo.size() > 0){
            dataCount = listDoingInfo.size();
        }

        setListDownloadingInfo(listDoingInfo);

        if(emptyView != null){
            emptyView.setVisibility(dataCount>0?View.VISIBLE:View.GONE);
        }

        // Tells the owner the rows changed, for example so it can re-check isExistDownloading,
        // isExistPause or isExistRetry.
        if(messenger != null){
            messenger.onMessenger() ;
        }
    }

    /**
     * pause all download
     */
    public void pauseAll() {

        // Sets each status locally and pauses it, but neither redraws nor records statistics
        // itself.
        for(FileDownloadInfo info:listDownloadingInfo){
            info.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
            DownloadManager.getInstance().pauseDownload(info.itemID);
        }
    }

    /**
     * all download continue
     */
    public void resumeDownloadAll() {
        // Hands the whole current list to DownloadUtil in one call, unlike the single-item resume,
        // which checks disk space first.
        DownloadUtil.resumeDownload(activity, listDownloadingInfo, true);
    }

    public void setActivity(Activity activity){
        this.activity = activity ;
    }

    /**
     * whether any item is downloading
     */
    public boolean isExistDownloading() {

        boolean download = false;
        for (FileDownloadInfo info:listDownloadingInfo) {
            // Uses the FileDownloadInfo helper to decide which status values count as downloading.
            if(FileDownloadInfo.isDownloading(info.downloadStatus)){
                download = true ;
                break;
            }
        }
        return download;
    }

    /**
     * whether any item is paused
     */
    public boolean isExistPause() {

        boolean pause = false;
        for (FileDownloadInfo info:listDownloadingInfo) {
            if(info.downloadStatus == FileDownloadInfo.STATUS_PAUSE){
                pause = true ;
                break;
            }
        }
        return pause;
    }
    /**
     * whether any item waits for retry
     */
    public boolean isExistRetry() {

        boolean isRetry = false;
        for (FileDownloadInfo info:listDownloadingInfo) {
            if(info.downloadStatus == FileDownloadInfo.STATUS_NETWORK_ERROR){
                isRetry = true ;
                break;
            }
        }
        return isRetry;
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Copies into the existing list instead of swapping the reference, then sorts and redraws; a
     * null argument changes nothing.
     */
    public void setListDownloadingInfo(List<FileDownloadInfo> listFileDownloadInfo){
        if(listFileDownloadInfo != null){

            listDownloadingInfo.clear();
            listDownloadingInfo.addAll(listFileDownloadInfo);

            // Newest downloadedTime comes first, e.g. times "200", "100" and "abc" end up ordered
            // 200, 100, abc.
            Collections.sort(listDownloadingInfo,mFileDownloadInfoComparator);
            notifyDataSetChanged() ;
        }

    }

    /**
     * A raw Comparator type, used only by Collections.sort in setListDownloadingInfo.
     */
    private Comparator mFileDownloadInfoComparator = new Comparator<FileDownloadInfo>() {
        @Override
        public int compare(FileDownloadInfo lhs, FileDownloadInfo rhs) {

            return compareDownloadedTime(lhs,rhs);
        }

        private int compareDownloadedTime(FileDownloadInfo lhs,FileDownloadInfo rhs) {

            int ret = 0 ;
            // A time that fails to parse is treated as the oldest, so that item sorts after all
            // valid times.
            long time_l = Long.MIN_VALUE;
            long time_r = Long.MIN_VALUE;
            try{
                // Long.valueOf throws NumberFormatException for a null or non-numeric string, so
                // both cases keep Long.MIN_VALUE.
                time_l = Long.valueOf(lhs.downloadedTime);
            }catch (NumberFormatException n){}
            try{
                time_r = Long.valueOf(rhs.downloadedTime);
            }catch (NumberFormatException n){}
            // sort desc
            ret = Long.compare(time_r, time_l);
            return ret ;
        }

    };

    /**
     * Must be set before user actions if their statistics records are to carry page context.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
    }
}
