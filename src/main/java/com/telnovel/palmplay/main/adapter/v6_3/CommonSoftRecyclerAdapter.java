/*
 * Adapts a list of AppInfo entries for a RecyclerView with a LinearLayoutManager. Entries whose
 * cus_detailType is 13 become ad rows, and every other entry becomes a software row. The adapter
 * keeps its own copy of the list; setData replaces it under a lock and tells an optional ad proxy
 * about the new page. It also supplies a download-status listener: progress events update only the
 * matching visible row, while other download and package events re-register the affected item's
 * status and redraw the whole list.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.AdsRecyclerViewHolder;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class CommonSoftRecyclerAdapter<T1 extends RecyclerView> extends PalmBaseDownloadRecyclerViewAdapter {
    protected Activity activity;
    private T1 recyclerView;
    /**
     * Owned by the adapter: the constructor and setData copy entries into it. getData returns this
     * same live list, so changes made through it reach the screen only after a notify.
     */
    private List<AppInfo> data = new ArrayList<>();
    private String fromPage;
    private PageParamInfo pageParamInfo;
    private boolean showTopDividerLine;
    private boolean showBottomDividerLine;
    /**
     * Zero-length array used only as the monitor for setData; the other methods read data without
     * taking it.
     */
    private byte[] lock = new byte[0];
    /**
     * When false, progress events are ignored; the short constructor sets it to true.
     */
    private boolean showProgress;
    private OnViewLocationInScreen viewLocationListener;
    private IMessenger messenger;
    private int itemBgResId = R.drawable.selector_category_item_bg;
    /**
     * Cast once in the constructor, so recyclerView must already have a LinearLayoutManager; it is
     * used to find the visible rows for progress updates.
     */
    private LinearLayoutManager layoutManager;
    private String searchText;
    private boolean showOrder;
    private AdsLoadListProxy adsLoadListProxy;
    private String adsLoadListProxyKey;

    public AdsLoadListProxy getAdsLoadListProxy() {
        return adsLoadListProxy;
    }

    public void setAdsLoadListProxy(AdsLoadListProxy adsLoadListProxy) {
        this.adsLoadListProxy = adsLoadListProxy;
    }

    public void setAdsLoadListProxyKey(String adsLoadListProxyKey) {
        this.adsLoadListProxyKey = adsLoadListProxyKey;
    }

    /**
     * Starts with an empty list, progress updates on and both divider lines off.
     */
    public CommonSoftRecyclerAdapter(Activity activity, T1 recyclerView, String fromPage, PageParamInfo pageParamInfo) {
        this(activity, null, recyclerView, fromPage, pageParamInfo, true, false, false);
    }

    public CommonSoftRecyclerAdapter(Activity activity, List<AppInfo> list, T1 recyclerView, String fromPage, PageParamInfo pageParamInfo, boolean showProgress, boolean showTopDividerLine, boolean showBottomDividerLine) {
        this.activity = activity;
        data.clear();
        // Only a non-empty list is copied; a null or empty one leaves data empty.
        if (list != null && list.size()>0) {
            data.addAll(list);
        }
        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.fromPage = fromPage;
        this.pageParamInfo = pageParamInfo;
        this.showProgress = showProgress;
        this.showTopDividerLine = showTopDividerLine;
        this.showBottomDividerLine = showBottomDividerLine;
    }

    public List<AppInfo> getData() {
        return data;
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        if(position<0 || data.size() <=0 || position >= data.size()){
            return 6;
        }else {
            return data.get(position).cus_detailType;
        }
    }

    public void setOnViewLocationInScreen(OnViewLocationInScreen l) {
        this.viewLocationListener = l;
    }

    /**
     * This adapter passes itemBgResId to holders in onCreateViewHolder and again on each bind.
     */
    public void setItemBgResId(int resId, boolean isNotification) {
        // Without isNotification the new background reaches rows only when they are next bound.
        this.itemBgResId = resId;
        if (isNotification) {
            notifyDataSetChanged();
        }
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    //是否显示1,2,3,4，5标示
    public void isShowOrder(boolean isShow, boolean isNotification) {
        // showOrder is also passed in onCreateViewHolder and again on each bind.
        showOrder = isShow;
        // Without isNotification the new flag reaches rows only when they are next bound.
        if (isNotification) {
            notifyDataSetChanged();
        }
    }


    public void setData(List<AppInfo> list) {
        // Clears and refills data under the lock, with a null list leaving it empty. The ad proxy
        // receives the caller's list, which may be null, rather than the copy.
        synchronized (lock) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
            if(adsLoadListProxy != null){
                adsLoadListProxy.onAppInfoPageAdded(list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        // Each call builds a new listener; its callbacks read this adapter's data, layoutManager
        // and messenger.
        return new InterfaceStatusChange() {
            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo downloadInfo, long totalSize, long downloadedSize, int progress) {
                if (!showProgress) {
                    return;
                }

                if (downloadInfo != null) {
                    if (DetailType.isApp(downloadInfo.type)) {
                        if (downloadInfo != null && layoutManager != null) {
                            // Only rows between the first and last visible positions are checked;
                            // rows off screen pick up their state on their next bind.
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                                View view = layoutManager.findViewByPosition(i);
                                if (view != null) {
                                    Object object = view.getTag();
                                    if (object != null && object instanceof AppInfo) {
                                        AppInfo appInfo = (AppInfo) object;
                                        // Rows match by itemID from the AppInfo tag; the first
                                        // match ends the loop, and its holder is cast to
                                        // CommonSoftRecyclerViewHolder.
                                        if (appInfo.itemID.equals(downloadInfo.itemID) && recyclerView.getChildViewHolder(view) != null) {
                                            ((CommonSoftRecyclerViewHolder) recyclerView.getChildViewHolder(view)).updateViewHolderProgressBar(downloadInfo, progress);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onDownloadStart(FileDownloadInfo downloadInfo) {

                // Every event except progress notifies the messenger first, when one is set.
                if (messenger != null) {
                    messenger.onMessenger();
                }
                // checkObserverData finds the affected row. The item is re-registered only when
                // the returned position is inside data, while the full redraw below happens in
                // every case. The same steps repeat in each download event handler.
                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {

                    AppInfo appInfo = data.get(position);

                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadPause(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }

                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadResume(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }

                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadError(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }

                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadDelete(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }

                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadComplete(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }

                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onActivated(FileDownloadInfo downloadInfo) {
                if (messenger != null) {
                    messenger.onMessenger();
                }
                int position = DownloadStatusManager.checkObserverData(data, downloadInfo, DetailType.isApp(downloadInfo.type));
                if (position >= 0 && position < data.size()) {
                    AppInfo appInfo = data.get(position);
                    //更新单个应用状态
                    DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onAppPackageAdded(String packageName, int state) {
                if (messenger != null) {
                    messenger.onMessenger();
                }
                // Package events find the row by package name instead of by a FileDownloadInfo.
                int position = DownloadStatusManager.checkObserverDataWithTypeApp(data, packageName, true);
                AppInfo appInfo = null;
                if (position >= 0 && position < data.size()) {
                    appInfo = data.get(position);
                }
                //更新单个应用状态
                DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onAppPackageRemoved(String packageName, int state) {
                if (messenger != null) {
                    messenger.onMessenger();
                }
                int position = DownloadStatusManager.checkObserverDataWithTypeApp(data, packageName, true);
                AppInfo appInfo = null;
                if (position >= 0 && position < data.size()) {
                    appInfo = data.get(position);
                }
                //更新单个应用状态
                DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no extra header or footer rows.
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of data are left unbound.
        if (position < data.size()) {

            AppInfo info = data.get(position);
            // Type 13 gets the ad holder with the page context and ad proxy; other rows get order
            // and background reapplied, because these may have changed since the holder was
            // created.
            if(getItemViewType(position) == 13){
                ((AdsRecyclerViewHolder)holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setAdsLoadListProxy(adsLoadListProxy).bind(info,position, instanceId);
            }else {
                ((CommonSoftRecyclerViewHolder)holder).setShowOrder(showOrder);
                ((CommonSoftRecyclerViewHolder)holder).setItemBgResId(itemBgResId);
                ((CommonSoftRecyclerViewHolder)holder).bind(info, position, instanceId, data.size());
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Same type test as in onBindViewHolder, so each row is bound with the holder class it was
        // created with.
        if(viewType == 13){
            holder = new AdsRecyclerViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_admob, parent,false));
        }else {
            CommonSoftRecyclerViewHolder  softRecyclerViewHolder = new CommonSoftRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_typesingle_list_item, parent, false));
            holder = softRecyclerViewHolder;
            // Settings are copied into the holder here, when it is created; order and background are reapplied on bind.
            softRecyclerViewHolder.setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setShowTopDividerLine(showTopDividerLine).setShowBottomDividerLine(showBottomDividerLine).setOnViewLocationInScreen(viewLocationListener).setShowOrder(showOrder).setItemBgResId(itemBgResId).setSearchText(searchText);
        }

        return holder;
    }
}
