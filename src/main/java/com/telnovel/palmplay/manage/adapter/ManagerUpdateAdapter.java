/*
 * Shows a list of app update entries in a RecyclerView and turns taps on each row into ignore,
 * uninstall, download, pause, resume, install, open and detail actions. The constructor copies the
 * given items into the adapter's own list and attaches the adapter to the view. Row clicks, the
 * bulk updateAll methods, updateSingle and the download-status listener from
 * loaderInterfaceStatusChange all change or re-read that one list. In most paths each change is
 * followed by notifyDataSetChanged and, when set, a messenger callback, so an outside observer can
 * re-read the list size.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.alonefuction.UnknownSourceDialogActivity;
import com.telnovel.palmplay.cache.v6_0.IgnoreUpdateCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.download.InterfaceStatusChangeImpl;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manage.holder.UpdateRecyclerViewHolder;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.WifiOnlyTipsActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.NetworkState;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.SysUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Download-aware adapter; overrides loaderInterfaceStatusChange and
 * loaderInterfaceStatusChangeObjectKey to supply a status listener and to use this adapter
 * instance as its key.
 */
public class ManagerUpdateAdapter extends PalmBaseDownloadRecyclerViewAdapter {

    /**
     * Used to inflate rows, resolve string resources and start every follow-up screen.
     */
    protected Activity activity;
    /**
     * Kept so the progress callback can reach the on-screen row view for an item without rebinding
     * the whole list.
     */
    private RecyclerView recyclerView;

    /**
     * The adapter's own list: the constructor and setData copy into it instead of keeping the
     * caller's list. getData hands out this same instance, so changes made through it show up
     * here.
     */
    private List<ClientVersion.UpdateItem> updateItems = new ArrayList<>();
    private final LinearLayoutManager layoutManager;

    /**
     * Computed once per adapter, so every row this adapter binds receives the same value.
     */
    private final int displayMode = DefaultDrawables.nextColorIndex();
    /**
     * Optional; notified after most list changes and once more as soon as it is set.
     */
    private IMessenger messenger;
    /**
     * The constructor overwrites this default with its argument, which is used as given, null
     * included.
     */
    private PageParamInfo pageParamInfo = new PageParamInfo().setCurPage("Update");

    /**
     * Creating the adapter is enough to show the list: it copies the items, builds a vertical
     * non-reversed layout manager and sets itself as the RecyclerView's adapter, replacing any
     * previous adapter and layout manager.
     */
    public ManagerUpdateAdapter(Activity activity, RecyclerView recyclerView, List<ClientVersion.UpdateItem> listUpdateItems
            , PageParamInfo pageParamInfo) {
        super();
        this.activity = activity;
        this.recyclerView = recyclerView;
        updateItems.clear();
        if (null != listUpdateItems && listUpdateItems.size() > 0) {
            updateItems.addAll(listUpdateItems);
        }
        this.pageParamInfo = pageParamInfo;
        layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // Fixed size plus disabled nested scrolling lets an enclosing scroll container drive
        // scrolling while this list measures its rows itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
    }

    /**
     * A fresh instance is created on every bind, capturing that bind's holder, item and position,
     * so one listener serves all clickable children of a row.
     */
    public class AdapterOnClickListener implements View.OnClickListener {

        private UpdateRecyclerViewHolder holder;
        private ClientVersion.UpdateItem item;
        private int position;

        public AdapterOnClickListener(UpdateRecyclerViewHolder holder, ClientVersion.UpdateItem item,int position) {
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A missing holder makes every click a no-op.
            if (null == holder) {
                return;
            }
            // The clicked view is recognised by comparing its id with the ids of the holder's
            // child views.
            int id = v.getId();
            if (id == holder.ib_more.getId()) {
                if (holder.layout_ignore.getVisibility() == View.VISIBLE) {
                    holder.layout_ignore.setVisibility(View.GONE);
                } else {
                    holder.layout_ignore.setVisibility(View.VISIBLE);
                }
                // The expanded state is stored on the item as well as on the view.
                item.isExpandInAdapter = (holder.layout_ignore.getVisibility() == View.VISIBLE);
                holder.checkIbMoreImageResource(holder.layout_ignore, holder.ib_more);

            } else if (id == holder.tv_uninstall.getId()) {
                if (null != item) {
                    DownloadDecorator.uninstallApp(item.packageName);
                    notifyDataSetChanged();
                }

            } else if (id == holder.tv_ignore.getId()) {
                // This flag is written from the confirmation dialog's checkbox; once it is true,
                // ignoring happens at once with no dialog.
                boolean isSelect = SPManager.getInstance().getBoolean("ignoer_tips_is_select", false);
                if (isSelect) {
                    // Ignoring records package and version in the ignore cache, drops the item,
                    // shows a toast with the name put in for "{$targetName}" (an empty name puts
                    // in an empty string), cancels any download of the item and refreshes.
                    IgnoreUpdateCache.getInstance().append(item.packageName,item.version);
                    updateItems.remove(item);
                    String ignoredTips = activity.getString(R.string.ignored_tips);
                    String processTxt = CommonUtils.replace(ignoredTips, "{$targetName}", TextUtils.isEmpty(item.name) ? "" : item.name);
                    ToastManager.getInstance().show(activity, processTxt);
                    DownloadManager.getInstance().cancelDownload(item.itemID);
                    notifyDataSetChanged();
                    if (null != messenger) {
                        messenger.onMessenger();
                    }
                    return;
                }
                // Kept final so the positive-button listener can read the checkbox after the
                // dialog closes. Cancel does nothing, so the item stays in the list.
                final DialogBuilder builder = new DialogBuilder();
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IgnoreUpdateCache.getInstance().append(item.packageName,item.version);
                        updateItems.remove(item);
                        String ignoredTips = activity.getString(R.string.ignored_tips);
                        String processTxt = CommonUtils.replace(ignoredTips, "{$targetName}", TextUtils.isEmpty(item.name) ? "" : item.name);
                        ToastManager.getInstance().show(activity, processTxt);
                        DownloadManager.getInstance().cancelDownload(item.itemID);
                        notifyDataSetChanged();
                        if (null != messenger) {
                            messenger.onMessenger();
                        }
                        // The checkbox is read only after the ignore has run; a ticked box makes
                        // later ignores skip this dialog.
                        boolean check = builder.isCheckBoxChecked();
                        SPManager.getInstance().putBoolean("ignoer_tips_is_select", check);
                    }
                };

                builder.hideTitle().setMessage(activity.getString(R.string.ignore_update)).setCheckBoxChecked(false)
                        .setCheckBoxText(activity.getString(R.string.no_again))
                        .setNegativeBtnText(activity.getString(R.string.text_cancel))
                        .setPositiveBtnText(activity.getString(R.string.text_ok))
                        .setPositiveBtnOnClickListener(clickListener);
                new CustomDialog(activity).showCheckBoxFunctionDialog(builder);


            } else if (id == holder.btn_operation.getId()) {
                // An item with status 0 is simply removed from the list, with no download action.
                if (item.observerStatus == 0) {
                    updateItems.remove(item);
                    if(null != messenger){
                        messenger.onMessenger();
                    }
                    notifyDataSetChanged();
                    return;
                }

                // The action is picked by matching the button's current label against string
                // resources. Continue and network-error both resume, and a label that matches none
                // of them does nothing.
                if (holder.btn_operation.getText().equals(activity.getString(R.string.text_pause))) {
                    DownloadManager.getInstance().pauseDownload(item.itemID);
                } else if (holder.btn_operation.getText().equals(activity.getString(R.string.text_continue))) {
                    DownloadUtil.resumeDownload(activity, item.itemID);
                } else if (holder.btn_operation.getText().equals(activity.getString(R.string.text_network_error))) {
                    DownloadUtil.resumeDownload(activity, item.itemID);
                } else if (holder.btn_operation.getText().equals(activity.getString(R.string.text_install))) {
                    // The downloaded file is looked up by item id; the last argument is true here,
                    // while the bulk install in updateAll passes false.
                    DownloadDecorator.installAppDownloadedWhenDeletedTips(activity, DownloadManager.getInstance().getDownloadedInfo(item.itemID), pageParamInfo, true);
                } else if (holder.btn_operation.getText().equals(activity.getString(R.string.text_open))) {
                    DownloadDecorator.launchApp(item.packageName,item.name);
                } else if (holder.btn_operation.getText().equals(activity.getString(R.string.text_update))) {
                    // Starting an update needs a network. On a non-Wi-Fi network with the
                    // Wi-Fi-only setting on, the Wi-Fi tips screen opens with request code 1001.
                    // Otherwise the position is checked, then the unknown-sources permission, then
                    // disk space, and only then does the download start.
                    boolean isNetWorkError = false;
                    if (NetworkUtils.isNetworkAvailable(activity)) {//check the if network is available
                        if (NetworkUtils.getNetworkState(activity) != NetworkState.WIFI && PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) {//check network is wifi ,status is wifi only
                            // This branch reads the item at the captured position rather than the
                            // captured item.
                            ClientVersion.UpdateItem newItem = getData().get(position);
                            WifiOnlyTipsActivity.wifiDownloadOnlyUpdateSingle(activity, 1001, newItem.packageName, newItem.itemID, true);
                        } else {
                            // An out-of-range position skips the checks and the download but still
                            // refreshes the list below.
                            if (position >= 0 && position < getItemCount()) {
                                if (!SysUtils.isAllowedUnknownSource(activity)) {
                                    Intent unknownSourceIntent = new Intent(activity, UnknownSourceDialogActivity.class);
                                    PageConstants.putPageParamInfo(unknownSourceIntent, pageParamInfo);
                                    activity.startActivity(unknownSourceIntent);
                                } else {
                                    // Free space is checked against the item's reported size
                                    // before any download starts.
                                    if(!FileUtils.hasEnoughDiskSpace(activity,getData().get(position).size)){
                                        Intent diskSpaceIntent = new Intent(activity, DiskSpaceNotEnoughTipsActivity.class);
                                        diskSpaceIntent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                                        activity.startActivity(diskSpaceIntent);
                                    }else{
                                        ClientVersion.UpdateItem updateItem = getData().get(position);
                                        // Starts the update download, registers the item for
                                        // status tracking, and logs two analytics events with
                                        // identical fields and zeros for the last two.
                                        DownloadManager.updateNewVersion(updateItem, pageParamInfo);
                                        DownloadStatusManager.getInstance().registerInfoInstance(updateItem);
                                        new FirebaseAnalyticsTools(activity).predownloadEvent(updateItem.itemID, updateItem.name, updateItem.size, updateItem.versionName, updateItem.version, updateItem.packageName, updateItem.downloadCount, 0, 0.0F);
                                        new FirebaseAnalyticsTools(activity).updateAppEvent(updateItem.itemID, updateItem.name, updateItem.size, updateItem.versionName, updateItem.version, updateItem.packageName, updateItem.downloadCount, 0, 0.0F);
                                    }
                                }
                            }
                            // This refresh runs whether the permission screen, the disk-space
                            // screen or a download followed.
                            notifyDataSetChanged();
                            if(null != messenger){
                                messenger.onMessenger();
                            }
                        }
                    } else {
                        isNetWorkError = true;
                    }
                    // The network-disconnected toast is shown only when no network is available at
                    // all.
                    if (isNetWorkError) {
                        ToastManager.getInstance().showS(activity, R.string.tips_network_disconnected_2);
                    }
                }

            } else if (id == holder.rootView.getId()) {
                // Opening the detail page passes "Update" for both source labels, together with
                // the icon view and its URL.
                AppDetailActivity.switcToAppDetailOptions(activity, item.name, item.itemID, "Update", "Update", holder.iv_image, item.iconUrl);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_update_list_item, parent, false);
        UpdateRecyclerViewHolder holder = new UpdateRecyclerViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // An out-of-range position leaves the recycled row with whatever it last showed.
        ClientVersion.UpdateItem newItem = null;
        if (position >= 0 && position < updateItems.size()) {
            newItem = updateItems.get(position);
        }

        if (null == newItem) {
            return;
        }

        UpdateRecyclerViewHolder targetViewHolder = (UpdateRecyclerViewHolder) holder;
        // A new listener per bind keeps clicks tied to the item currently shown in the row.
        AdapterOnClickListener listener = new AdapterOnClickListener((UpdateRecyclerViewHolder) holder, newItem,position);

        targetViewHolder.setActivity(activity).bind(newItem, position, displayMode, listener);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return updateItems.size();
    }


    /**
     * No bounds check: an invalid position throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return updateItems.get(position);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ClientVersion.UpdateItem> getData() {
        return updateItems;
    }

    /**
     * A null or empty argument leaves the list empty. The list is always refreshed and the
     * messenger notified.
     */
    public void setData(List<ClientVersion.UpdateItem> updateItems) {
        this.updateItems.clear();
        if (null != updateItems && updateItems.size() > 0) {
            this.updateItems.addAll(updateItems);
        }
        notifyDataSetChanged();
        if (null != messenger) {
            messenger.onMessenger();
        }
    }

    /**
     * Fires the messenger at once so the observer can sync with the current list immediately.
     */
    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
        if (null != this.messenger) {
            this.messenger.onMessenger();
        }
    }

    /**
     * Without unknown-sources permission only the permission screen opens. Otherwise the whole
     * list goes to the bulk updater under a copy of the page info with current page
     * "Update_Button", then every item is registered and the list refreshed.
     */
    public void updateAll(){
        if(!SysUtils.isAllowedUnknownSource(activity)){
            Intent unknownSourceIntent = new Intent(activity,UnknownSourceDialogActivity.class);
            PageConstants.putPageParamInfo(unknownSourceIntent,pageParamInfo);
            activity.startActivity(unknownSourceIntent);
        }else {
            PageParamInfo updatePageParamInfo = new PageParamInfo().copyValue(pageParamInfo).setCurPage("Update_Button");
            IndividualCenterUpdateManageUtils.updateAll(activity,getData(), updatePageParamInfo);
            DownloadStatusManager.getInstance().registerInfoInstance(updateItems);
            notifyDataSetChanged();
            if(null != messenger){
                messenger.onMessenger();
            }
        }
    }

    /**
     * Sorts items by status: downloading, status 3, status 5 and status 4. Null entries and items
     * with other statuses are counted nowhere. For example, with three items, two downloading and
     * one at status 4, isPauseAll holds and only the two downloads pause. If the third item has
     * status 3 instead, isPauseAll fails and the network path runs. If every item has status 0,
     * nothing is started and isFinished stays true.
     */
    public void updateAll(int requestCode,boolean isNeedToast){
        int itemCount = getItemCount();
        boolean isFinished = true;
        if (itemCount > 0) {
            List<ClientVersion.UpdateItem> downloadingItems = new ArrayList<ClientVersion.UpdateItem>();
            List<ClientVersion.UpdateItem> downloadedItems = new ArrayList<ClientVersion.UpdateItem>();
            int errorCount = 0;
            int doneCount = 0;
            for (ClientVersion.UpdateItem entry : getData()){
                if (entry == null) {
                    continue;
                }
                if (FileDownloadInfo.isDownloading(entry.observerStatus)) {
                    downloadingItems.add(entry);
                } else if (entry.observerStatus == 3) {
                    doneCount++;
                } else if (entry.observerStatus == 5) {
                    errorCount++;
                } else if (entry.observerStatus == 4) {
                    downloadedItems.add(entry);
                }
            }
            // Pausing all happens only when the downloading items fill every slot not taken by a
            // status-4 item.
            if(isPauseAll(downloadingItems.size(),downloadedItems.size(),errorCount,doneCount)){
                for (ClientVersion.UpdateItem entry : downloadingItems){
                    DownloadManager.getInstance().pauseDownload(entry.itemID);
                }
            }else {
                    // Status-4 items are installed by package name, each with its own copy of the
                    // page info.
                    for (ClientVersion.UpdateItem entry : downloadedItems) {
                        PageParamInfo updatePageParamInfo = new PageParamInfo().copyValue(pageParamInfo).setCurPage("Update_Button");
                        DownloadDecorator.installAppDownloadedWhenDeletedTips(activity, DownloadManager.getInstance().getDownloadedInfobyPackageName(entry.packageName),updatePageParamInfo,false);
                    }

                    // Status-3 or status-5 items lead to a restart attempt, and in every branch
                    // here isFinished becomes false, so the final refresh is skipped. updateAll()
                    // refreshes on its own when it proceeds.
                    if(errorCount > 0 || doneCount > 0){
                        if (NetworkUtils.isNetworkAvailable(activity)) {//check the if network is available
                            if (NetworkUtils.getNetworkState(activity)
                                    != NetworkState.WIFI
                                    && PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) { // check network is wifi ,status is wifi only
                                // When isNeedToast is false, a Wi-Fi-only block stops the update
                                // silently.
                                if(isNeedToast){
                                    WifiOnlyTipsActivity.wifiDownloadOnlyUpdateAll(activity,requestCode);//whether redirect to WIFI-ONLY box
                                }
                                isFinished = false;
                            }else{
                                updateAll();
                                isFinished = false;
                            }
                        }else{
                            ToastManager.getInstance().showS(activity, R.string.tips_network_disconnected_2);
                            isFinished = false;
                        }
                    }
               }
        }

        // The final registration and refresh run after pausing or installing, or when nothing
        // needed a restart.
        if(isFinished){
            DownloadStatusManager.getInstance().registerInfoInstance(updateItems);
            notifyDataSetChanged();
            if(null != messenger){
                messenger.onMessenger();
            }
        }
    }

    /**
     * True when every item is downloading, or when some are downloading, the rest are all status
     * 4, and none is status 3 or 5. For example, downloading 2, status 4 is 1, item count 3: 2 ==
     * 3 - 1, so the result is true. Null entries still count in getItemCount.
     */
    public boolean isPauseAll(int downloadingCount,int downloadedCount,int errorCount,int doneCount){
        return downloadingCount == getItemCount() || (downloadingCount > 0 && downloadingCount == (getItemCount() - downloadedCount) && errorCount == 0 && doneCount == 0);
    }

    /**
     * The key is matched against itemID when installed is false and against packageName when it is
     * true; only the first match starts. The installed path also needs unknown-sources permission,
     * or else opens that screen. The list is refreshed even when nothing matched.
     */
    public void updateSingle(String keyStr, boolean installed){
        if (TextUtils.isEmpty(keyStr) || null == updateItems) {
            return;
        }
        if(!installed){
            for (ClientVersion.UpdateItem item : updateItems) {
                if (null != item) {
                    String itemID = item.itemID;
                    if (null != itemID && itemID.equals(keyStr)) {
                        DownloadManager.updateNewVersion(item, pageParamInfo);
                        DownloadStatusManager.getInstance().registerInfoInstance(item);
                        break;
                    }
                }
            }

        }else{
            if(SysUtils.isAllowedUnknownSource(activity)){
                for (ClientVersion.UpdateItem item : updateItems) {
                    if (null != item) {
                        String packageName = item.packageName;
                        if (null != packageName && packageName.equals(keyStr)) {
                            DownloadManager.updateNewVersion(item, pageParamInfo);
                            DownloadStatusManager.getInstance().registerInfoInstance(item);
                            break;
                        }
                    }
                }

            }else{
                Intent unknownSourceIntent = new Intent(activity,UnknownSourceDialogActivity.class);
                PageConstants.putPageParamInfo(unknownSourceIntent,pageParamInfo);
                activity.startActivity(unknownSourceIntent);
            }
        }
        notifyDataSetChanged();
        if (null != messenger) {
            messenger.onMessenger();
        }
    }

    /**
     * Returns the listener through which download progress, package changes and status changes
     * reach this adapter.
     */
    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChangeImpl(new InterfaceStatusChangeImpl.InterfaceStatusChangeListener() {
            @Override
            public void onProgressChanged(FileDownloadInfo info, long sourceProgress, long sourceSize, int percent) {
                // Progress redraws only the matched row's progress bar and skips a full refresh.
                // Paused downloads and an unknown size (zero or less) are ignored.
                int i = DownloadStatusManager.checkObserverData(updateItems,info,true);
                if(i >= 0 && i < updateItems.size()){
                    if (info.downloadStatus == FileDownloadInfo.STATUS_PAUSE) {
                        return;
                    }
                    if (info.sourceSize <= 0) {
                        return;
                    }
                    RecyclerView.ViewHolder viewHolder = null;
                    // The row view is looked up by child index i; if there is no view or no holder
                    // there, nothing is drawn for this tick.
                    View view = recyclerView.getChildAt(i);
                    if (null != view) {
                        viewHolder = recyclerView.getChildViewHolder(view);
                    }

                    if (null != viewHolder) {
                        UpdateRecyclerViewHolder holder = (UpdateRecyclerViewHolder) viewHolder;
                        holder.updateViewHolderProgressBar(info,percent);
                    }
                }
            }

            @Override
            public void onPackageChange(String packageName,int action,boolean isNeedCheckTypeInFirst) {
                // The item for the changed package is removed from the list. When
                // isNeedCheckTypeInFirst is false it is registered for status tracking first. The
                // list is refreshed even when no item matched.
                int i = DownloadStatusManager.checkObserverDataWithTypeApp(updateItems,packageName,true);
                ClientVersion.UpdateItem item = null;
                if(i >= 0 && i < updateItems.size()){
                    item = updateItems.get(i);
                }
                if(null != item){
                    if(isNeedCheckTypeInFirst){
                        updateItems.remove(item);
                    }else{
                        DownloadStatusManager.getInstance().registerInfoInstance(item);
                        updateItems.remove(item);
                    }
                }
                notifyDataSetChanged();
                if(null != messenger){
                    messenger.onMessenger();
                }
            }


            @Override
            public void onDataSetChanged(FileDownloadInfo info, int status) {
                // A matched item is registered again so its tracked state is current before the
                // whole list rebinds.
                int i = DownloadStatusManager.checkObserverData(updateItems,info,true);
                if(i >= 0 && i < updateItems.size()){
                    ClientVersion.UpdateItem item = updateItems.get(i);
                    DownloadStatusManager.getInstance().registerInfoInstance(item);
                }
                notifyDataSetChanged();
                if(null != messenger){
                    messenger.onMessenger();
                }
            }
        });
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }
}
