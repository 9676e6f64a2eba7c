/*
 * Feeds a horizontal RecyclerView of music cards built from RankDataListItem entries, with a blank
 * placeholder entry kept at index 0 that renders as a tap target opening the full rank list.
 * setData builds that list, onCreateViewHolder and onBindViewHolder choose the layout by position,
 * and binding fills each card's text, icon, overlay progress and download button through
 * checkStatus. Clicks go through ItemClickListener, which either forwards a play request to the
 * music play listener or pauses, resumes or starts a download. The owning row holder calls the
 * fluent setters to share page, rank and listener state before binding. The static
 * updateItemProgress refreshes one visible card's download bar in place, without a rebind.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.palmplay.customview.v6_3.WheelImageView;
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
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MusicRRecyclerViewAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Whenever the list is non-empty, index 0 holds a blank placeholder, so real items sit at
     * positions 1..n and getItemCount returns n+1.
     */
    private List<RankDataListItem> items = new ArrayList<>();
    private long tryListenSourceSize;
    String fromPage;
    private int randomValue;
    RankModel rankModel;
    PageParamInfo pageParamInfo;
    /**
     * Passed to ImageLoader.load for every icon; nothing in this class reassigns it from false.
     */
    private boolean enabled = false;
    private ItemViewStateListener itemViewStateListener;
    private OnViewLocationInScreen viewLocationInScreen;
    private MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener;
    private IMessenger messenger;

    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Shared by every card: each bind derives its overlay progress from this one value, so a
     * change reaches a card only on its next bind.
     */
    private long currentProgress;

    public MusicRRecyclerViewAdapter(Activity activity, List<RankDataListItem> list) {
        this.activity = activity;
        setData(list,false);
    }

    /**
     * Updates the download label and bar of the card whose item id matches, touching only views
     * the LinearLayoutManager currently has laid out. findViewByPosition returns null for
     * positions without a laid-out view, so those are skipped and pick up the state on their next
     * bind. A card is matched through the RankDataListItem stored in its view tag.
     */
    public static void updateItemProgress(View parent, String itemId,int progress) {
        BVRecyclerView recyclerView = (BVRecyclerView) parent.findViewById(R.id.bv_home_music_recycleview);

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int itemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            for (int i = 0; i < itemCount; i++) {
                View targetView = layoutManager.findViewByPosition(i);
                Object targetObj = null;
                if (targetView != null) {
                    targetObj = targetView.getTag();
                }
                if (targetObj != null && targetObj instanceof RankDataListItem) {
                    RankDataListItem listItem = (RankDataListItem) targetObj;
                    if (!TextUtils.isEmpty(listItem.itemID) && listItem.itemID.equals(itemId)) {
                        // The type comes from cus_detailType when detailType is empty, and
                        // otherwise from parsing detailType; checkStatus uses the same rule, so
                        // both paths style the button alike.
                        boolean isDownloadType = DetailType.isApp(TextUtils.isEmpty(listItem.detailType)?listItem.cus_detailType:DetailType.getType(listItem.detailType));
                        int statusValue = listItem.observerStatus;
                        Context context = parent.getContext();
                        ProgressBar progressBar = (ProgressBar) targetView.findViewById(R.id.progressbar_downloading);
                        CommonUtils.dispDownload(context, statusValue, isDownloadType, (TextView) targetView.findViewById(R.id.tv_download), progressBar, null);
                        // Set after dispDownload, so the passed value is what the bar ends up
                        // showing.
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }
    /**
     * Registers the item with DownloadStatusManager before reading observerStatus, then sets the
     * label from getStatusNameResID and styles the button through CommonUtils.dispDownload. A null
     * item returns without touching the views. Status values outside the cases below keep only the
     * label text.
     */
    public void checkStatus(RankDataListItem item, TextView textView, ProgressBar progressBar) {
        if (item == null)
            return;
        DownloadStatusManager.getInstance().registerInfoInstance(item);
        int statusNameResID = item.getStatusNameResID();
        textView.setText(statusNameResID);
        boolean isDownloadType = DetailType.isApp(TextUtils.isEmpty(item.detailType)?item.cus_detailType:DetailType.getType(item.detailType));
        switch (item.observerStatus) {
            case 0:
            case 5:
			case 6:
                CommonUtils.dispDownload(activity, item.observerStatus, isDownloadType, textView, progressBar, null);
                break;
            case 1:
            case 2:
                CommonUtils.dispDownload(activity, item.observerStatus, isDownloadType, textView, progressBar, null);
                // For these statuses the bar also shows a percentage from the DownloadManager
                // record; for example, 250 of 1000 bytes gives 250*100/1000 = 25. The multiply is
                // done in long, and the sourceSize > 0 check keeps the division from failing. With
                // no record, the bar keeps whatever dispDownload left.
                FileDownloadInfo info = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                if (info != null && info.sourceSize > 0) {
                    int progress = (int) (float) (info.downloadedSize * 100L / info.sourceSize);
                    progressBar.setProgress(progress);
                }
                break;
            case 3:
                CommonUtils.dispDownload(activity, item.observerStatus, isDownloadType, textView, progressBar, null);
                // Same percentage computation as the case above, for status 3.
                FileDownloadInfo fileInfo = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                if (fileInfo != null && fileInfo.sourceSize > 0) {
                    int progress = (int) (float) (fileInfo.downloadedSize * 100L / fileInfo.sourceSize);
                    progressBar.setProgress(progress);
                }
                break;
            case 4:
                CommonUtils.dispDownload(activity, item.observerStatus, isDownloadType, textView, progressBar, null);
                break;
            case 10:
                CommonUtils.dispDownload(activity, item.observerStatus, isDownloadType, textView, progressBar, null);
                break;
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing; position 0 returns the
     * placeholder, not a real item.
     */
    public RankDataListItem getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the placeholder added by setData, so type 0 maps to EmptyViewHolder and
        // every other position maps to ItemViewHolder. The casts in onBindViewHolder rely on this
        // pairing.
        if (position == 0) {
            return 0;//empty view
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Read once per bind; randomValue + position is the value ImageLoader receives for this
        // card.
        int randomValue = MusicRRecyclerViewAdapter.this.randomValue;
        if (getItemViewType(position) == 0) {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
            holder.emptyRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The placeholder opens the full rank list only when the rank model and a
                    // non-empty rankID are present; otherwise the tap does nothing.
                    if (rankModel != null && rankModel.rankData != null && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                }
            });
            return;
        }
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        RankDataListItem item = getItem(position);
        // updateItemProgress looks for this tag when it matches a card to an item id.
        holder.cardView.setTag(item);
        if (item != null) {
            holder.layoutDownload.setVisibility(View.VISIBLE);
            final boolean isSelect = item.isSelected;
            // Each bind creates fresh listeners that capture this holder and item, so a recycled
            // view never acts on the item it showed before.
            holder.layoutDownload.setOnClickListener(new ItemClickListener(holder,item));
            holder.layoutItem.setOnClickListener(new ItemClickListener(holder,item));

            // Maps the shared progress into the overlay's range. With a max of 100, progress 250
            // shows 50, and progress 100 shows 100 rather than wrapping to 0. A max of 0 or less
            // falls back to 100 as the modulus, so the remainder never divides by zero.
            int maxProgress = holder.overlayView.getMax();
            if (currentProgress==maxProgress&&maxProgress>0){
                holder.overlayView.SetProgress((int)currentProgress);
            }else {
                int tempProgress = maxProgress>0?maxProgress:100;
                holder.overlayView.SetProgress((int)(currentProgress%(tempProgress)));
            }
            // The click handler later passes this selected flag to the play listener.
            holder.overlayView.setSelected(isSelect);

            checkStatus(item,holder.downloadText,holder.progressBar);
            ImageLoader.load(item.iconUrl, RankItemType.MUSIC, randomValue+position, enabled, holder.iconView);
            holder.songName.setText(item.name);
            holder.singerName.setText(item.singer);
            holder.singerName.setVisibility(View.VISIBLE);
        }
    }

    private final class ItemClickListener implements View.OnClickListener{

        private ItemViewHolder holder;
        private RankDataListItem item;
        public ItemClickListener(ItemViewHolder holder,RankDataListItem item){
            this.holder = holder;
            this.item = item;
        }
        @Override
        public void onClick(View v) {
            // Both click targets share this class, and the id of the clicked view decides which
            // branch runs.
            if (v==null||holder==null||item==null){
                return;
            }
            if (v.getId()==holder.layoutItem.getId()){
                if (null != musicPlayClickListener) {
                    // Tapping the card body never changes download state; it only forwards the
                    // item and the overlay's selected flag.
                    musicPlayClickListener.onMusicPlayClick(item,null,holder.overlayView.isSelected());
                }
            }else if (v.getId()==holder.layoutDownload.getId()){
                if (item == null) {
                    return;
                }

                // The order matters: an active download is paused first, status 3 resumes, and
                // only the remaining statuses reach the play-or-start branch below.
                if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                    DownloadManager.getInstance().pauseDownload(item.itemID);
                } else if (3 == item.observerStatus) {
                    DownloadUtil.resumeDownload(activity,item.itemID);
                } else {
                    AnimationFactoryParams animationFactoryParams = null;
                    AppDetailAnimationUtil appDetailAnimationUtil = null;
                    // Animation arguments are built only when a screen-location callback was
                    // supplied; otherwise both stay null and startDownloading receives nulls.
                    if (viewLocationInScreen != null) {
                        appDetailAnimationUtil = AppDetailAnimationUtil.getInstance();
                        animationFactoryParams = new AnimationFactoryParams(activity, holder.iconView, viewLocationInScreen, 24);
                    }

                    // Status 4 plays the item through the same listener as a body tap and returns
                    // before any download starts.
                    if (item.observerStatus==4){
                        if (null != musicPlayClickListener) {
                            musicPlayClickListener.onMusicPlayClick(item,null,holder.overlayView.isSelected());
                        }
                        return;
                    }

                    DownloadDecorator.startDownloading(holder.downloadText, item, fromPage, pageParamInfo, musicPlayerUtil,appDetailAnimationUtil,animationFactoryParams);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves RecyclerView to attach the view itself.
        if (viewType == 0) {//empty view
            return new EmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_home_r_view_type_empty, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_home_music_r_item_card, parent, false));
        }
    }

    /**
     * Only stores the value; cards show it after they are rebound.
     */
    public MusicRRecyclerViewAdapter setCurrentProgress(long progress) {
        currentProgress = progress;
        return this;
    }


    /**
     * Rebuilds the list in place. Null or empty input leaves it empty with no placeholder, so the
     * count is 0. A list of 3 items yields 4 entries with the placeholder first. Passing notify
     * false lets a caller that refreshes later skip this redraw.
     */
    public MusicRRecyclerViewAdapter setData(List<RankDataListItem> list,boolean notify) {
        items.clear();
        if (list != null && list.size() > 0) {
            RankDataListItem emptyData = new RankDataListItem();
            items.add(emptyData);//first add a empty item
            items.addAll(list);
        }
        if (notify){
            notifyDataSetChanged();
        }
        return this;
    }

    public MusicRRecyclerViewAdapter setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public MusicRRecyclerViewAdapter setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
        return this;
    }

    public MusicRRecyclerViewAdapter setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    public MusicRRecyclerViewAdapter setOnMusicPlayClickListener(MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener) {
        this.musicPlayClickListener = musicPlayClickListener;
        return this;
    }

    public MusicRRecyclerViewAdapter setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationInScreen = viewLocationInScreen;
        return this;
    }

    public MusicRRecyclerViewAdapter setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public MusicRRecyclerViewAdapter setRandomValue(int randomValue) {
        this.randomValue = randomValue;
        return this;
    }

    public MusicRRecyclerViewAdapter setRankModel(RankModel rankModel) {
        this.rankModel = rankModel;
        return this;
    }

    public MusicRRecyclerViewAdapter setTryListenSourceSize(long tryListenSourceSize) {
        this.tryListenSourceSize = tryListenSourceSize;
        return this;
    }

    /**
     * Holds the child views of one card layout; onBindViewHolder and ItemClickListener read the
     * download, overlay, icon and text views from it.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
    	private LinearLayout layoutItem;
        private LinearLayout layoutItemTitle;
        private ImageView titleIcon;
        private TextView titleName;
        private TextView moreView;
        private ImageView iconView;
        private TextView songName;
        private TextView singerName;
        private TextView totalSize;
        private RelativeLayout layoutDownload;
        private TextView downloadText;
        private ProgressBar progressBar;
        private WheelImageView overlayView;
        private CardView cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layoutItem = (LinearLayout)itemView.findViewById(R.id.layout_item);
            layoutItemTitle = (LinearLayout)itemView.findViewById(R.id.layout_item_title);
            titleIcon = (ImageView)itemView.findViewById(R.id.iv_title_icon);
            titleName = (TextView)itemView.findViewById(R.id.tv_title_name);
            moreView = (TextView)itemView.findViewById(R.id.tv_more);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            songName = (TextView) itemView.findViewById(R.id.tv_song_name);
            singerName = (TextView) itemView.findViewById(R.id.tv_singer_name);
            totalSize = (TextView) itemView.findViewById(R.id.tv_total_size);
            layoutDownload = (RelativeLayout) itemView.findViewById(R.id.layout_download);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressbar_downloading);
            overlayView = (WheelImageView)itemView.findViewById(R.id.iv_overlay);
            cardView = (CardView)itemView.findViewById(R.id.home_music_r_style_item_card);
        }
    }

    private final class EmptyViewHolder extends RecyclerView.ViewHolder {
        private View emptyRootView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyRootView = itemView.findViewById(R.id.layout_root_empty);
        }
    }
}
