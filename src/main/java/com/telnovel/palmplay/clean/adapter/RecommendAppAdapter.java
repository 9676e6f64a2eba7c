/*
 * RecyclerView adapter that shows recommended apps in exactly four slots, each with an icon, a
 * name and download status controls. rebuildItems clones up to the first four source entries and
 * pads the rest with one shared placeholder, which binds as an invisible slot. The status listener
 * reacts to download events. Most events re-register the matching slot and refresh the whole list.
 * Progress updates only the matching visible row through checkStatus. An installed package is
 * removed from the source so the next candidate moves into the slots. Clicking an icon pauses,
 * resumes or starts a download depending on the item's observerStatus.
 */
package com.telnovel.palmplay.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.RoundProgressBar;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.DownloadDecorator;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppAdapter extends PalmBaseDownloadRecyclerViewAdapter {

    private Context context;
    /**
     * The four displayed slots: clones of source entries or the emptyItem placeholder.
     */
    private List<RankDataListItem> items;
    /**
     * Held by reference. onAppPackageAdded removes entries from this list, so the caller's list
     * shrinks too.
     */
    private List<RankDataListItem> sourceItems;
    private PageParamInfo pageParam;
    private RecyclerView recyclerView;

    public RecommendAppAdapter(Context context, List<RankDataListItem> rankDataListItems, PageParamInfo paramInfo, RecyclerView recyclerView) {
        this.context = context;
        sourceItems = rankDataListItems;
        // Field initializers run before the constructor body, so emptyItem already exists when
        // this pads the slots.
        rebuildItems();
        pageParam = paramInfo;
        this.recyclerView = recyclerView;
    }

    private void rebuildItems() {
        // The slot count is capped at 4. A source of 2 gives 2 clones plus 2 placeholders, and a
        // source of 6 shows only its first four.
        items = new ArrayList<>(4);
        for (int i = 0; i < sourceItems.size() && i < 4; i++) {
            items.add((RankDataListItem) sourceItems.get(i).clone());
        }
        while (items.size() < 4) {
            // The same placeholder instance fills every padded slot and is recognised by identity
            // in getItemViewType.
            items.add(emptyItem);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a real app. -1 covers the placeholder, an item without itemID, and any position
        // out of range.
        int viewType = -1;
        if (position >= 0 && position < getItemCount()) {
            RankDataListItem item = items.get(position);
            if (item != emptyItem && item.itemID != null) {
                viewType = 1;
            } else {
                viewType = -1;
            }
        }

        return viewType;
    }

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChange() {
            @Override
            public void onActivated(FileDownloadInfo fileDownloadInfo) {
                // The index returned is checked against items before use. Only a valid index
                // re-registers that slot and refreshes the list.
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onAppPackageAdded(String packageName, int versionCode) {
                // Finds the first source entry with the installed package name and removes it,
                // then refills the slots. For example, with source A, B, C, D, E and C installed,
                // the slots become A, B, D, E.
                int deinitThis = -1;
                for (int i = 0; i < sourceItems.size(); i++) {
                    if (packageName.equals(sourceItems.get(i).packageName)) {
                        deinitThis = i;
                        break;
                    }
                }
                if (deinitThis >= 0) {
                    sourceItems.remove(deinitThis);
                }
                rebuildItems();
                notifyDataSetChanged();
            }

            // Removals change nothing here.
            @Override
            public void onAppPackageRemoved(String packageName, int versionCode) {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadDelete(FileDownloadInfo fileDownloadInfo) {
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadError(FileDownloadInfo fileDownloadInfo) {

                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadPause(FileDownloadInfo fileDownloadInfo) {
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo fileDownloadInfo, long offset, long total, int percent) {
                // Only the first slot whose packageName matches and whose detail type counts as an
                // app is updated in place. This avoids a full refresh on every progress tick. When
                // detailType is empty, cus_detailType is used for the type check.
                if (fileDownloadInfo != null) {
                    String packageName = fileDownloadInfo.packageName;
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            RankDataListItem detailInfo = items.get(i);
                            if (!TextUtils.isEmpty(detailInfo.packageName) && detailInfo.packageName.equals(packageName) && DetailType.isApp(TextUtils.isEmpty(detailInfo.detailType) ? detailInfo.cus_detailType : DetailType.getType(detailInfo.detailType))) {
                                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                                // findViewByPosition returns null for a row that is not laid out.
                                // The loop still stops at the first match in that case.
                                View convertView = lm.findViewByPosition(i);
                                if (null != convertView) {
                                    checkStatus(detailInfo, (LinearLayout) convertView.findViewById(R.id.layout_download), (TextView) convertView.findViewById(R.id.tv_download), (ImageView) convertView.findViewById(R.id.iv_status), (RoundProgressBar) convertView.findViewById(R.id.progressbar_downloading), (TextView) convertView.findViewById(R.id.tv_percent));
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onDownloadResume(FileDownloadInfo fileDownloadInfo) {
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadStart(FileDownloadInfo fileDownloadInfo) {
                int deinitThis = DownloadStatusManager.checkObserverData(items, fileDownloadInfo, true);
                if (items != null && deinitThis >= 0 && deinitThis < items.size()) {
                    RankDataListItem detailInfo = items.get(deinitThis);
                    DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout. Placeholders are hidden during binding rather than
        // given their own layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_app_item, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The cast holds because onCreateViewHolder creates only AppViewHolder instances.
        RankDataListItem rankItem = items.get(position);
        AppViewHolder viewHolder = (AppViewHolder) holder;
        if (viewType == 1) {
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.name.setText(rankItem.name);
            // A fresh listener is created on each bind, so a recycled holder's icon acts on the
            // item currently bound.
            viewHolder.icon.setOnClickListener(new ItemClickListener(viewHolder, rankItem, viewHolder.icon));
            ImageLoader.displayImage(rankItem.iconUrl, RankItemType.SOFT, position + 2, true, viewHolder.icon);
            checkStatus(rankItem, viewHolder.downloadLayout, viewHolder.downloadText, viewHolder.statusIcon, viewHolder.progressBar, viewHolder.percentText);
        } else {
            // INVISIBLE keeps the slot's space, so a partly filled row keeps four evenly placed
            // slots.
            viewHolder.container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the item with DownloadStatusManager before reading its status name and
     * observerStatus. When showPlay is "T", only the text button is restyled, and the visibility
     * of the other views is left as set by an earlier bind.
     */
    public void checkStatus(RankDataListItem detailInfo, LinearLayout layout_download, TextView tv_download, ImageView iv_status, RoundProgressBar progressbar_downloading, TextView tv_percent) {
        if (detailInfo != null) {
            DownloadStatusManager.getInstance().registerInfoInstance(detailInfo);
            tv_download.setText(detailInfo.getStatusNameResID());

            //playSoft
            if("T".equals(detailInfo.showPlay)) {
                tv_download.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tv_download.setTextColor(tv_download.getContext().getResources().getColor(R.color.color_ffffff));
            } else {
                // Status 0 hides the download area. Status 3 shows the continue icon, 4 and 10 the
                // install icon, and 5 the update icon. Statuses 1 and 2 show the progress ring and
                // percent. Any other value changes nothing.
                switch (detailInfo.observerStatus) {
                    case 0:
                        layout_download.setVisibility(View.GONE);
                        break;
                    case 3:
                        layout_download.setVisibility(View.VISIBLE);
                        progressbar_downloading.setVisibility(View.GONE);
                        tv_percent.setVisibility(View.GONE);
                        tv_download.setVisibility(View.VISIBLE);
                        iv_status.setVisibility(View.VISIBLE);
                        iv_status.setImageResource(R.drawable.icon_accelerate_continue);
                        break;
                    case 4:
                    case 10:
                        layout_download.setVisibility(View.VISIBLE);
                        progressbar_downloading.setVisibility(View.GONE);
                        tv_percent.setVisibility(View.GONE);
                        tv_download.setVisibility(View.VISIBLE);
                        iv_status.setVisibility(View.VISIBLE);
                        iv_status.setImageResource(R.drawable.icon_accelerate_install);
                        break;
                    case 1:
                    case 2:
                        layout_download.setVisibility(View.VISIBLE);
                        tv_download.setVisibility(View.GONE);
                        iv_status.setVisibility(View.GONE);
                        progressbar_downloading.setVisibility(View.VISIBLE);
                        tv_percent.setVisibility(View.VISIBLE);
                        // Progress comes from the live download entry for this itemID. When there
                        // is no entry, or sourceSize is not positive, the bar and text keep their
                        // previous values.
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadingInfo(detailInfo.itemID);
                        if (null != downloadInfo) {
                            if (downloadInfo.sourceSize > 0) {
                                // For example, 512 of 2048 downloaded gives 25, which is shown as
                                // "25%".
                                float percent = downloadInfo.downloadedSize * 100 / downloadInfo.sourceSize;
                                progressbar_downloading.setProgress((int) percent);
                                tv_percent.setText((int) percent + "%");
                            }
                        }
                        break;
                    case 5:
                        layout_download.setVisibility(View.VISIBLE);
                        progressbar_downloading.setVisibility(View.GONE);
                        tv_percent.setVisibility(View.GONE);
                        tv_download.setVisibility(View.VISIBLE);
                        iv_status.setVisibility(View.VISIBLE);
                        iv_status.setImageResource(R.drawable.icon_accelerate_update);
                        break;
                }
            }
        }
    }

    /**
     * Caches the row's child views. container is the part shown or hidden for placeholder slots.
     */
    private final class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public LinearLayout downloadLayout;
        public RoundProgressBar progressBar;
        public TextView percentText;
        public ImageView statusIcon;
        public TextView downloadText;
        public View container;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressbar_downloading);
            percentText = (TextView) itemView.findViewById(R.id.tv_percent);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.layout_download);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            container = itemView.findViewById(R.id.layout_01);
        }
    }

    /**
     * Captures the holder and item at bind time, so a click acts on the item that was bound when
     * the listener was made.
     */
    final class ItemClickListener implements View.OnClickListener {
        private RecommendAppAdapter.AppViewHolder viewHolder;
        private RankDataListItem detailInfo;
        private View anchorView;

        public ItemClickListener(RecommendAppAdapter.AppViewHolder viewHolder, RankDataListItem detailInfo, View anchorView) {
            this.viewHolder = viewHolder;
            this.detailInfo = detailInfo;
            this.anchorView = anchorView;
        }

        @Override
        public void onClick(View v) {
            // onBindViewHolder attaches this listener to the icon and passes the icon as anchor,
            // so the id check passes for those clicks.
            if (anchorView != null && viewHolder != null && this.detailInfo != null)
                if (anchorView.getId() == viewHolder.icon.getId()) {
                    initOpenOrDownloadBtn(viewHolder, detailInfo);
                }
        }
    }

    /**
     * An active download is paused and status 3 is resumed. Otherwise a new download starts, from
     * the icon view, only when checkJumpToGooglePlay returns false.
     */
    private void initOpenOrDownloadBtn(RecommendAppAdapter.AppViewHolder viewHolder, RankDataListItem info) {
        if (info != null) {
            if (FileDownloadInfo.isDownloading(info.observerStatus)) {// 暂停
                DownloadManager.getInstance().pauseDownload(info.itemID);
            } else if (3 == info.observerStatus) {// 恢复
                DownloadUtil.resumeDownload(context, info.itemID);
            } else {
                if (!DownloadDecorator.checkJumpToGooglePlay(context, info.outerUrl,
                        info.packageName, pageParam, info.itemID, info.version, info.verifyGoogle)) {
                    DownloadDecorator.startDownloading(viewHolder.icon, info, "Function_Page", pageParam,null,null);
                }
            }
        }
    }

    /**
     * Shared placeholder for empty slots, compared by reference rather than by content.
     */
    private RankDataListItem emptyItem = new RankDataListItem();
}
