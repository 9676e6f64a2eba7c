/*
 * Renders one music rank as a list row. The constructor looks up every child view, the chained
 * setters supply the activity, page info and listeners, and bind(RankModel, ...) fills the row
 * from the rank's first item. checkStatus draws the download state through
 * CommonUtils.dispDownload, and the static updateItemProgress refreshes the same two views on any
 * row view without needing the holder. Dividers and the title depend on neighbouring rows, read
 * through the optional ItemViewStateListener, so consecutive rows sharing a rankID look like one
 * group. Clicks on the more link, the row and the download area all go to one inner listener that
 * branches on the clicked view's id.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

public class MusicVRecyclerViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreText;

    private ImageView icon;
    private TextView songName;
    private TextView singerName;
    private TextView totalSize;
    private TextView priceText;

    private ProgressBar playingProgress;

    private RelativeLayout itemLayout;
    private ImageView overlay;
    private RelativeLayout downloadLayout;
    private TextView downloadText;
    private ProgressBar downloadProgress;

    private long currentProgress;
    private long tryListenSourceSize;

    private Activity activity;
    private OnViewLocationInScreen locationListener;
    private String fromPage;
    private PageParamInfo pageParamInfo;
    private IMessenger messenger;
    private OnMusicPlayClickListener playClickListener;
    private MusicPlayerUtil musicPlayerUtil;

    private View topLineDivider, bottomLineDivider, childDivider, bottomDivider;

    private boolean hideTitle = false;

    private boolean translateTitle = true;

    private boolean showMoreButton = true;

    private boolean useDefaultTextSize = true;
    private float titleTextSize = 14;

    private boolean showPlaceholder = false;

    /**
     * Only the rank's first list item is shown, and a model with no items collapses the row.
     * Holders are recycled, so each branch resets the visibility and listeners it touches. Call
     * the activity and listener setters before bind, because the price, the status and the clicks
     * all read them.
     */
    public void bind(RankModel model, int position, int itemViewColorIndex) {
        itemView.setTag(model);
        titleLayout.setVisibility(View.VISIBLE);
        titleName.setOnClickListener(null);
        RankDataListItem item = null;
        if (model != null &&
                model.rankData != null) {
            if (model.rankData.itemList != null &&
                    model.rankData.itemList.size() > 0) {
                item = model.rankData.itemList.get(0);
            }
        }

        if (item != null) {
            // Restores wrap-content height, which the empty branch below sets to 0 on a recycled
            // holder.
            itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            titleIcon.setImageResource(R.drawable.ic_home_music);
            downloadLayout.setVisibility(View.VISIBLE);

            // The item's isSelected flag drives the highlight background, the playing bar and the
            // overlay's selected state together, and the click listener later reads the overlay
            // state back.
            boolean isOverlayVisible = item.isSelected;
            moreText.setOnClickListener(new MusicItemClickListener(this, item, model));
            if (hideTitle) {
                titleLayout.setVisibility(View.GONE);
            }
            // When translation is on, the rank name goes through the start-up tab cache for the
            // current language.
            if (translateTitle) {
                titleName.setText(StartUpTabsCache.getInstance().translateStr(model.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
            }else {
                titleName.setText(model.rankData.name);
            }
            if (!useDefaultTextSize){
                titleName.setTextSize(titleTextSize);
            }
            moreText.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
            downloadLayout.setOnClickListener(new MusicItemClickListener(this, item, model));
            itemLayout.setOnClickListener(new MusicItemClickListener(this, item, model));
            itemLayout.setBackgroundResource(isOverlayVisible ? R.color.color_d2eefc : android.R.color.transparent);
            // Progress is wrapped into the bar's range. With max 100, a progress of 250 shows 50,
            // and exactly 100 stays full instead of wrapping to 0. A max of 0 or less wraps by 100
            // instead.
            int maxSize = playingProgress.getMax();
            if (currentProgress == maxSize && maxSize > 0) {
                playingProgress.setProgress((int) currentProgress);
            } else {
                playingProgress.setProgress((int) (currentProgress % (maxSize > 0 ? maxSize : 100)));
            }
            playingProgress.setVisibility(isOverlayVisible ? View.VISIBLE : View.GONE);
            overlay.setSelected(isOverlayVisible);
            checkStatus(item, downloadText, downloadProgress);

            // The placeholder colour index is offset by position so neighbouring rows differ.
            ImageLoader.loadIconWithPlaceholder(item.iconUrl, RankItemType.MUSIC, position + itemViewColorIndex, showPlaceholder, icon);

            songName.setText(item.name);
            singerName.setText(item.singer);
            totalSize.setText(FileUtils.getSizeName(item.size));
            CommonUtils.dispPrice(activity, item, priceText);

            // This runs after the hideTitle check, so this style hides the title regardless of
            // that flag. rankData.style is dereferenced directly and must be non-null.
            if (model.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                titleLayout.setVisibility(View.GONE);
            }
            // hides the bottom divider when the next item belongs to the same rank
            boolean isOnlyItem = false;
            // Rows are grouped by rankID with their neighbours. The first row of a group shows the
            // top line and title, and later rows hide both. A row whose next neighbour shares its
            // rank shows the child divider and drops the bottom line and bottom divider. Example
            // with ranks A, A, B at positions 0-2: row 0 shows the top line and child divider, row
            // 1 hides the title and top line and shows the bottom line, and row 2 shows both
            // lines. With no listener or an empty rankID, these dividers keep their previous
            // state.
            if (itemViewStateListener != null) {
                int dataSize = itemViewStateListener.getDataSize();
                // getItem is asked for position - 1 and position + 1 even at the ends, so it must
                // cope with out-of-range indices. A null model or rankData leaves the neighbour id
                // empty, which never equals a non-empty rankID.
                RankModel preRankModel = itemViewStateListener.getItem(position - 1);
                RankModel nextRankModel = itemViewStateListener.getItem(position + 1);
                String preRankId = "";
                if (preRankModel != null && preRankModel.rankData != null) {
                    preRankId = preRankModel.rankData.rankID;
                }

                String nextRankId = "";
                if (nextRankModel != null && nextRankModel.rankData != null) {
                    nextRankId = nextRankModel.rankData.rankID;
                }

                if (position == 0) {
                    topLineDivider.setVisibility(View.VISIBLE);
                    // A single-row list is both first and last, so it gets both outer lines and no
                    // child divider.
                    if (position == dataSize - 1) {
                        childDivider.setVisibility(View.GONE);
                        bottomLineDivider.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(model.rankData.rankID)) {
                            if (!model.rankData.rankID.equals(nextRankId)) {
                                childDivider.setVisibility(View.GONE);
                                bottomLineDivider.setVisibility(View.VISIBLE);
                            } else {
                                childDivider.setVisibility(View.VISIBLE);
                                bottomLineDivider.setVisibility(View.GONE);
                                isOnlyItem = true;
                            }
                        }
                    }
                } else if (position == dataSize - 1) {
                    childDivider.setVisibility(View.GONE);
                    bottomLineDivider.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(model.rankData.rankID)) {
                        if (!model.rankData.rankID.equals(preRankId)) {
                            topLineDivider.setVisibility(View.VISIBLE);
                        } else {
                            titleLayout.setVisibility(View.GONE);
                            topLineDivider.setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(model.rankData.rankID)) {
                        if (!model.rankData.rankID.equals(preRankId)) {
                            topLineDivider.setVisibility(View.VISIBLE);
                            if (model.rankData.rankID.equals(nextRankId)) {
                                childDivider.setVisibility(View.VISIBLE);
                                bottomLineDivider.setVisibility(View.GONE);
                                isOnlyItem = true;
                            } else {
                                childDivider.setVisibility(View.GONE);
                                bottomLineDivider.setVisibility(View.VISIBLE);
                            }

                        } else {
                            titleLayout.setVisibility(View.GONE);
                            topLineDivider.setVisibility(View.GONE);
                            if (model.rankData.rankID.equals(nextRankId)) {
                                childDivider.setVisibility(View.VISIBLE);
                                bottomLineDivider.setVisibility(View.GONE);
                                isOnlyItem = true;
                            } else {
                                childDivider.setVisibility(View.GONE);
                                bottomLineDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // isOnlyItem is true exactly when the next row continues this rank, so the bottom
            // divider appears only at the end of a group.
            bottomDivider.setVisibility(isOnlyItem ? View.GONE : View.VISIBLE);
        } else {
            // The height is set to zero, not just GONE, so an empty rank takes no space; the
            // branch above restores the height.
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }

    private byte[] lock = new byte[0];

    /**
     * Static so callers can refresh the download text and progress on any inflated row, by looking
     * up the same ids the constructor uses. Progress is applied after dispDownload has styled the
     * text and bar for the status.
     */
    public static void updateItemProgress(View itemView, int progress, int status, boolean isApp){
        ProgressBar itemProgressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);
        TextView itemStateText = (TextView) itemView.findViewById(R.id.tv_download);
        CommonUtils.dispDownload(itemView.getContext(), status, isApp, itemStateText, itemProgressBar);
        itemProgressBar.setProgress(progress);
    }

    public MusicVRecyclerViewHolder(View itemView) {
        super(itemView);
        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleLayout.setSelected(true);

        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);

        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        singerName = (TextView) itemView.findViewById(R.id.tv_singer_name);
        totalSize = (TextView) itemView.findViewById(R.id.tv_total_size);
        priceText = (TextView) itemView.findViewById(R.id.tv_price);

        playingProgress = (ProgressBar) itemView.findViewById(R.id.progressbar_playing);

        itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        overlay = (ImageView) itemView.findViewById(R.id.iv_overlay);
        downloadLayout = (RelativeLayout) itemView.findViewById(R.id.layout_download);
        downloadText = (TextView) itemView.findViewById(R.id.tv_download);
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);

        // When the download text has a fixed width, the download area gets at least that width
        // plus both margins: 60px with 8px margins gives 76px. MATCH_PARENT and WRAP_CONTENT are
        // negative flags, not sizes, so they are skipped.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downloadText.getLayoutParams();
        if (params.width != RelativeLayout.LayoutParams.MATCH_PARENT && params.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            downloadLayout.setMinimumWidth(params.width + params.leftMargin + params.rightMargin);
        }
        topLineDivider = itemView.findViewById(R.id.v_item_content_top_line_divider);
        bottomLineDivider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        childDivider = itemView.findViewById(R.id.v_child_divider);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);
        // The download text's padding is captured here, before any bind has changed the view.
        downloadPaddingLeft = downloadText.getPaddingLeft();
        downloadPaddingTop = downloadText.getPaddingTop();
        downloadPaddingRight = downloadText.getPaddingRight();
        downloadPaddingBottom = downloadText.getPaddingBottom();
    }

    private int downloadPaddingLeft, downloadPaddingTop, downloadPaddingRight, downloadPaddingBottom;

    /**
     * Registers the item with DownloadStatusManager, sets the status label, then styles the text
     * and bar through dispDownload by observerStatus; any other status keeps only the label. The
     * detail type comes from the detailType string when present and from cus_detailType otherwise,
     * and it decides whether dispDownload treats the item as an app.
     */
    public void checkStatus(RankDataListItem item, TextView textView, ProgressBar progressBar) {
        if (item == null) return;
        DownloadStatusManager.getInstance().registerInfoInstance(item);
        textView.setText(item.getStatusNameResID());
        int detailType = TextUtils.isEmpty(item.detailType) ? item.cus_detailType : DetailType.getType(item.detailType);
        boolean isApp = DetailType.isApp(detailType);

        FileDownloadInfo downloadingInfo = null;
        switch (item.observerStatus) {
            case 0:
            case 5:
            case 6:
                CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar);
                break;

            case 1:
            case 2:
                CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar);
                // For these statuses the bar also shows the percent from the download manager's
                // record: 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 / 12,000,000 = 25.
                // Multiplying in long before dividing keeps integer division from truncating to 0,
                // and the sourceSize check avoids dividing by zero.
                downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                if (downloadingInfo != null && downloadingInfo.sourceSize > 0) {
                    progressBar.setProgress((int) (float) (downloadingInfo.downloadedSize * 100L / downloadingInfo.sourceSize));
                }
                break;

            case 3:
                CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar);
                downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                if (downloadingInfo != null && downloadingInfo.sourceSize > 0) {
                    progressBar.setProgress((int) (float) (downloadingInfo.downloadedSize * 100L / downloadingInfo.sourceSize));
                }
                break;
            case 4:
            case 10:
                CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar);
                break;
        }
    }

    /**
     * Each setter returns this so a holder can be configured in one chain. The activity is also
     * the context for price, status and click handling.
     */
    public MusicVRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MusicVRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen listener) {
        this.locationListener = listener;
        return this;
    }

    public MusicVRecyclerViewHolder setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
        return this;
    }

    public MusicVRecyclerViewHolder setTryListenSourceSize(long size) {
        this.tryListenSourceSize = size;
        return this;
    }

    public MusicVRecyclerViewHolder setCurrentProgress(long progress) {
        this.currentProgress = progress;
        return this;
    }

    public MusicVRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public MusicVRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public MusicVRecyclerViewHolder setOnMusicPlayClickListener(OnMusicPlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
        return this;
    }

    /**
     * Optional; without it, bind skips all neighbour-based divider logic.
     */
    private ItemViewStateListener itemViewStateListener;

    public MusicVRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    /**
     * A non-static inner class. Besides its captured item and model, it reads the holder's
     * activity, fromPage, pageParamInfo and listeners at click time, so setter calls made after
     * bind still take effect. One class serves the more link, the row and the download area, told
     * apart by view id.
     */
    private final class MusicItemClickListener implements View.OnClickListener {
        private RankDataListItem item;
        private MusicVRecyclerViewHolder holder;
        private RankModel model;

        public MusicItemClickListener(MusicVRecyclerViewHolder vh, RankDataListItem item, RankModel model) {
            this.holder = vh;
            this.item = item;
            this.model = model;
        }

        @Override
        public final void onClick(View v) {
            if (v != null && holder != null && item != null) {
                if (v.getId() == moreText.getId()) {
                    // The more link opens the rank page only when the rank has an id, passing the
                    // current page string from pageParamInfo.
                    if (!TextUtils.isEmpty(model.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(activity, model.rankData.itemType, model.rankData.name, model.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                } else if (v.getId() == itemLayout.getId()) {
                    // open or close player
                    if (playClickListener != null) {
                        // The overlay's selected state, set from item.isSelected in bind, tells
                        // the listener what the row currently shows.
                        playClickListener.onMusicPlayClick(item, holder, holder.overlay.isSelected());
                    }
                } else if (v.getId() == downloadLayout.getId()) {
                    if (item != null) {
                        // A running download is paused and status 3 is resumed. Anything else
                        // either triggers the play click (status 4) or starts a new download.
                        // Animation parameters are built only when a location listener was set;
                        // otherwise startDownloading gets nulls.
                        if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                            DownloadManager.getInstance().pauseDownload(item.itemID);
                        } else if (3 == item.observerStatus) {
                            DownloadUtil.resumeDownload(activity, item.itemID);
                        } else {
                            AnimationFactoryParams params = null;
                            AppDetailAnimationUtil animationUtil = null;
                            if (locationListener != null) {
                                animationUtil = AppDetailAnimationUtil.getInstance();
                                params = new AnimationFactoryParams(activity, holder.icon, locationListener, 24);
                            }
                            if (4 == item.observerStatus) {
                                if (playClickListener != null) {
                                    playClickListener.onMusicPlayClick(item, MusicVRecyclerViewHolder.this, MusicVRecyclerViewHolder.this.overlay.isSelected());
                                }
                            } else {
                                DownloadDecorator.startDownloading(holder.downloadText, item, fromPage, pageParamInfo, musicPlayerUtil, animationUtil, params);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the clicked item, the holder and whether its overlay was selected at click time.
     */
    public static interface OnMusicPlayClickListener {
        public void onMusicPlayClick(RankDataListItem item, MusicVRecyclerViewHolder holder, boolean isShowOverylay);
    }
}
