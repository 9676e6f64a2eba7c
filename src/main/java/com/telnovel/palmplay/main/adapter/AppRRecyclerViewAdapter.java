/*
 * Feeds one horizontal rank row whose list holds a blank placeholder at index 0 followed by the
 * rank's apps. Position 0 binds a clickable empty cell that opens the full rank page, and every
 * later position binds an app card. Callers configure the adapter through chained setters (page
 * source, page params, rank model, random offset), and setData decides whether to refresh at once.
 * Each card's download button takes its look from checkStatus and the item's observerStatus. While
 * downloads run, the static updateItemProgress finds on-screen cards by their view tag and
 * repaints their progress through updateProgress.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.Transverter;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class AppRRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The click listeners read these package-visible fields when the click happens, so setters
     * called after binding still affect later clicks.
     */
    Activity activity;
    String fromPage;
    PageParamInfo pageParamInfo;
    RankModel rankModel;
    private ItemViewStateListener itemViewStateListener;
    /**
     * When null, starting a download passes no animation helper or parameters to
     * DownloadDecorator.startDownloading.
     */
    private OnViewLocationInScreen onViewLocationInScreen;
    /**
     * Holds either no entries or one placeholder plus the supplied items, because setData is the
     * only method that fills it.
     */
    private List<RankDataListItem> items = new ArrayList<RankDataListItem>();
    /**
     * Added to each card's position to form the default-drawable value passed to ImageLoader for
     * that card's icon.
     */
    private int randomValue = 0;

    /**
     * Passing null or an empty list leaves the adapter with zero items, and no refresh is posted
     * from here.
     */
    public AppRRecyclerViewAdapter(Activity activity, List<RankDataListItem> itemData) {
        this.activity = activity;
        setData(itemData, false);
    }

    /**
     * Walks every adapter position of the nested BVRecyclerView inside a row view and repaints
     * cards whose tagged item's packageName equals itemid. findViewByPosition returns null for
     * positions that are not laid out, so only on-screen cards change. Off-screen cards show their
     * status again through checkStatus when they are rebound. The placeholder cell gets no item
     * tag from this adapter, so it is skipped.
     */
    public static void updateItemProgress(View itemView, String itemid, int progress) {
        BVRecyclerView bvRecyclerView = (BVRecyclerView) itemView.findViewById(R.id.bv_home_recycleview);
        RecyclerView.Adapter adapter = bvRecyclerView.getAdapter();
        if (adapter != null) {
            int count = adapter.getItemCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) bvRecyclerView.getLayoutManager();
            for (int i = 0; i < count; i++) {
                View view = linearLayoutManager.findViewByPosition(i);
                Object object = null;
                if (view != null) {
                    object = view.getTag();
                }

                if (object != null) {
                    if (object instanceof RankDataListItem) {
                        RankDataListItem appItemData = (RankDataListItem) object;
                        if (!TextUtils.isEmpty(appItemData.packageName) && appItemData.packageName.equals(itemid)) {
                            // An empty detailType falls back to cus_detailType; otherwise the
                            // string is mapped through DetailType.getType. The status used is the
                            // one already stored on the tagged item, not a value passed in.
                            boolean isApp = DetailType.isApp(TextUtils.isEmpty(appItemData.detailType) ? appItemData.cus_detailType : DetailType.getType(appItemData.detailType));
                            updateProgress(view, progress, appItemData.observerStatus, isApp, itemView.getContext());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without doing anything if the card lacks the download text or the progress bar,
     * while a missing size view is passed on as is. The progress is applied after dispDownload has
     * set the button's look for the status.
     */
    public static void updateProgress(View convertView, int progress, int status, boolean isApp, Context context) {
        TextView tvDownload = (TextView) convertView.findViewById(R.id.tv_download);
        ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
        View view = convertView.findViewById(R.id.tv_download_count_and_size);
        if (tvDownload == null || bar == null) {
            return;
        }
        CommonUtils.dispDownload(context, status, isApp, tvDownload, bar, view);
        bar.setProgress(progress);
    }


    @Override
    public int getItemCount() {
        // Gives 0 when setData got no items; otherwise it is the item count plus one for the
        // placeholder.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder cell at index 0, and every other index is an app card;
        // onCreateViewHolder must use the same split.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // The listener reads rankModel, fromPage and pageParamInfo at click time and does
            // nothing unless rankID is non-empty.
            emptyViewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rankModel != null && rankModel.rankData != null && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                }
            });
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            RankDataListItem dataListItem = null;
            // Bounds check for a position outside the current list; the card then gets a null tag
            // and none of its views are rebound.
            if (items != null && getItemCount() > 0 && position >= 0 && position < getItemCount()) {
                dataListItem = items.get(position);
            }

            // updateItemProgress reads this tag back to match a visible card to its item, and the
            // tag is set even when null so a stale item is not matched.
            itemHolder.cardView.setTag(dataListItem);
            if (dataListItem != null) {
                // Example: randomValue 3 at position 1 gives 6, so neighbouring cards, and rows
                // with different offsets, pass different values.
                int defaultDrawable = randomValue + position + 2;
                ImageLoader.loadImage(dataListItem.iconUrl, RankItemType.SOFT, defaultDrawable, itemHolder.iconView);
                itemHolder.nameView.setText(dataListItem.name);
                // The rating is parsed and set, but the bar is hidden straight after, so it never
                // shows on this card.
                float rating = Transverter.stringToFloat(dataListItem.star, 5.0F);
                itemHolder.ratingBar.setRating(rating);
                itemHolder.ratingBar.setVisibility(View.GONE);

                TextView tv = itemHolder.sizeView;
                // A size of 0 hides the size line; otherwise the formatted size replaces
                // {$targetName} in the text_download_size template.
                if (0 != dataListItem.size) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(CommonUtils.replace(activity.getString(R.string.text_download_size), "{$targetName}", FileUtils.getSizeName(dataListItem.size)));
                } else {
                    tv.setVisibility(View.GONE);
                    tv.setText(FileUtils.getSizeName(dataListItem.size));
                }
                // New listeners are created on each bind and capture this holder and item, so a
                // recycled card acts on the item it currently shows.
                itemHolder.downloadLayout.setOnClickListener(new DownloadClickListener(itemHolder, dataListItem, itemHolder.downloadLayout));
                itemHolder.layoutRoot.setOnClickListener(new ItemClickListener(dataListItem));
                // check status
                checkStatus(dataListItem, itemHolder.statusView, itemHolder.progressBar, itemHolder.sizeView);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 only comes from position 0, as getItemViewType decides.
        if (viewType == 0) {
            return new EmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_home_r_view_type_empty, parent, false));
        }

        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_home_r_item_card, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // release the icon image
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Clearing the drawable on recycle keeps a reused card from showing the previous app's
            // icon until its new image loads.
            itemViewHolder.iconView.setImageDrawable(null);
        }
    }

    /**
     * The chained setters return this and none of them refresh the list, so call them before
     * binding or notify afterwards.
     */
    public AppRRecyclerViewAdapter setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public AppRRecyclerViewAdapter setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public AppRRecyclerViewAdapter setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    public AppRRecyclerViewAdapter setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen) {
        this.onViewLocationInScreen = onViewLocationInScreen;
        return this;
    }

    public AppRRecyclerViewAdapter setData(List<RankDataListItem> itemData, boolean isPostDataSetChanged) {
        // The list is changed in place and never reassigned, so getItemCount sees the new contents
        // at once.
        items.clear();
        if (itemData != null && itemData.size() > 0) {
            // A blank item is prepended only when real data exists, so 3 apps become 4 entries,
            // and a null or empty list stays at 0 so the row holder can hide itself.
            RankDataListItem emptyItem = new RankDataListItem();
            items.add(emptyItem);
            items.addAll(itemData);
        }

        // With false the caller must call notifyDataSetChanged itself, as
        // AppRRecyclerViewHolder.bind does.
        if (isPostDataSetChanged) {
            notifyDataSetChanged();
        }

        return this;
    }

    public AppRRecyclerViewAdapter setRankModel(RankModel rankModel) {
        this.rankModel = rankModel;
        return this;
    }

    public AppRRecyclerViewAdapter setRandomValue(int randomValue) {
        this.randomValue = randomValue;
        return this;
    }

    /**
     * Registers the item with DownloadStatusManager, sets the button text from the item's status,
     * then styles the button. Items with showPlay "T" get the blue button and white text and skip
     * the status switch. Every other item goes through CommonUtils.dispDownload. For statuses 1,
     * 2, 3 and 12 the progress bar is also set from the DownloadManager record for the item's
     * itemID.
     */
    public void checkStatus(RankDataListItem curDataItem, TextView tvAppItemDownload, ProgressBar downloadProgress, View sizeView) {
        if (curDataItem != null) {
            DownloadStatusManager.getInstance().registerInfoInstance(curDataItem);/*检查状态 */
            tvAppItemDownload.setText(curDataItem.getStatusNameResID());
            if ("T".equals(curDataItem.showPlay)) {
                tvAppItemDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tvAppItemDownload.setTextColor(tvAppItemDownload.getContext().getResources().getColor(R.color.color_ffffff));
            } else {
                int type = TextUtils.isEmpty(curDataItem.detailType) ? curDataItem.cus_detailType : DetailType.getType(curDataItem.detailType);
                boolean isApp = DetailType.isApp(type);
                switch (curDataItem.observerStatus) {
                    case 0:
                    case 6:
                    case 5:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        break;
                    case 1:
                    case 2:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadingInfo(curDataItem.itemID);
                        if (downloadInfo != null && downloadInfo.sourceSize > 0) {
                            // Percent is downloadedSize times 100 over sourceSize, with the
                            // product held in a long. For example, 250 of 1000 gives 25000 / 1000
                            // = 25. The sourceSize > 0 test keeps a missing or zero total from
                            // being divided by.
                            long downloadSize = downloadInfo.downloadedSize * 100;
                            float prog = downloadSize / downloadInfo.sourceSize;
                            downloadProgress.setProgress((int) prog);
                        }
                        break;
                    case 3:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadingInfo(curDataItem.itemID);
                        if (fileDownloadInfo != null && fileDownloadInfo.sourceSize > 0) {
                            long downloadSize = fileDownloadInfo.downloadedSize * 100;
                            float prog = downloadSize / fileDownloadInfo.sourceSize;
                            downloadProgress.setProgress((int) prog);
                        }
                        break;
                    case 12:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        FileDownloadInfo fileDownloadInfo1 = DownloadManager.getInstance().getDownloadingInfo(curDataItem.itemID);
                        if (fileDownloadInfo1 != null && fileDownloadInfo1.sourceSize > 0) {
                            long downloadSize = fileDownloadInfo1.downloadedSize * 100;
                            float prog = downloadSize / fileDownloadInfo1.sourceSize;
                            downloadProgress.setProgress((int) prog);
                        }
                        break;
                    case 11:
                    case 4:
                    case 10:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        break;
                    default:
                        CommonUtils.dispDownload(activity, curDataItem.observerStatus, isApp, tvAppItemDownload, downloadProgress, sizeView);
                        break;
                }
            }
        }

    }

    /**
     * Opens the app detail page for a card and does nothing for a null item. It also stops early
     * when DownloadDecorator.checkJumpToGooglePlay returns true for the item.
     */
    final class ItemClickListener implements View.OnClickListener {
        private RankDataListItem item;

        public ItemClickListener(RankDataListItem item) {
            this.item = item;
        }

        @Override
        public final void onClick(View v) {
            if (item == null) {
                return;
            }
            if (item != null && DownloadDecorator.checkJumpToGooglePlay(activity, item.outerUrl, item.packageName, pageParamInfo, item.itemID, item.version, item.verifyGoogle)) {
                return;
            }

            if (null != item && !TextUtils.isEmpty(item.itemID)) {
                // The icon is looked up inside the clicked root view and passed, with the icon
                // URL, to AppDetailActivity.switcToAppDetailOptions.
                ImageView iconView = (ImageView) v.findViewById(R.id.iv_icon);
                AppDetailActivity.switcToAppDetailOptions(activity, item.name, item.itemID, fromPage, PageConstants.getCurPageStr(pageParamInfo), iconView, item.iconUrl);
            }
        }
    }


    /**
     * Holds only the placeholder cell's root view, which receives the rank-page click listener in
     * onBindViewHolder.
     */
    private final class EmptyViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.layout_root_empty);
        }
    }

    /**
     * Looks up the card's child views once per inflation so binding does no lookups; sizeView,
     * statusView and progressBar are also handed to checkStatus.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        private View layoutRoot;
        private ImageView iconView;
        private TextView nameView;
        private RatingBar ratingBar;
        private TextView sizeView;
        private ProgressBar progressBar;
        private TextView statusView;
        private View downloadLayout;
        private View cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layout_01);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_star);
            sizeView = (TextView) itemView.findViewById(R.id.tv_download_count_and_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);
            statusView = (TextView) itemView.findViewById(R.id.tv_download);
            downloadLayout = itemView.findViewById(R.id.layout_download);
            cardView = itemView.findViewById(R.id.home_r_style_item_card);
        }
    }

    /**
     * Handles a card's download button, choosing the action from the item's observerStatus at
     * click time.
     */
    final class DownloadClickListener implements View.OnClickListener {

        private View downloadView;
        private ItemViewHolder holder;
        private RankDataListItem item;

        public DownloadClickListener(ItemViewHolder holder, RankDataListItem item, View view) {
            this.holder = holder;
            this.item = item;
            this.downloadView = view;
        }

        @Override
        public final void onClick(View v) {
            if (downloadView == null || holder == null || item == null) {
                return;
            }

            // Compares the stored view's id with the holder's download layout id and ignores the
            // click when they differ.
            boolean isCurrentView = downloadView != null ? (downloadView.getId() == holder.downloadLayout.getId()) : false;
            if (!isCurrentView) {
                return;
            }
            RankDataListItem dataItem = item;
            ImageView imageView = holder.iconView;
            TextView tvItemDownload = holder.statusView;
            if (dataItem != null) {
                // Order matters here. An active download is paused, and status 3 is resumed. Next,
                // a Google Play redirect may take over, and only otherwise does a new download
                // start.
                if (FileDownloadInfo.isDownloading(dataItem.observerStatus)) // 正在下载则暂停
                {
                    DownloadManager.getInstance().pauseDownload(dataItem.itemID);
                } else if (3 == dataItem.observerStatus) {// 处于暂停状态则恢复
                    DownloadUtil.resumeDownload(activity, dataItem.itemID);
                } else if (DownloadDecorator.checkJumpToGooglePlay(activity, dataItem.outerUrl, dataItem.packageName, pageParamInfo, item.itemID, item.version, item.verifyGoogle)) {
                    //do nothing
                } else {
                    // 开始下载
                    AppDetailAnimationUtil appDetailAnimationUtil = null;
                    AnimationFactoryParams animationFactoryParams = null;
                    // Without a location listener, both animation arguments stay null when passed
                    // to startDownloading.
                    if (null != onViewLocationInScreen) {
                        appDetailAnimationUtil = AppDetailAnimationUtil.getInstance();
                        animationFactoryParams = new AnimationFactoryParams(activity, imageView, onViewLocationInScreen, 24);
                    }
                    DownloadDecorator.startDownloading(tvItemDownload, dataItem, fromPage, pageParamInfo, appDetailAnimationUtil, animationFactoryParams);
                }
            }
        }
    }
}
