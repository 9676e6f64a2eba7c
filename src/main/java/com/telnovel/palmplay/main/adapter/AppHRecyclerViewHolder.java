/*
 * Binds one row of up to three app entries in a horizontal home-page list and handles their clicks
 * and download controls. The constructor looks up the title, divider and three item slots and
 * saves each slot's starting padding; the setters must supply the activity, page info and
 * neighbour listener before bind runs. bind sizes the icons from the screen width, fills each slot
 * with bindRankItem, and hides the title and dividers when neighbouring rows share a rank ID.
 * Click listeners use the item tag set during binding to open details or start, pause or resume
 * downloads. The static progress methods later update a bound row from just its root view.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.AppDetailActivity;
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
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

/**
 * Several setters return this, so a caller can chain them after construction and before the first
 * bind.
 */
public class AppHRecyclerViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;
    private String fromPage;
    private OnViewLocationInScreen onViewLocationInScreen;
    private PageParamInfo pageParamInfo;
    /**
     * Starts in dp and is converted to pixels in the constructor. bind subtracts it from each
     * slot's width.
     */
    private int horizontalGapPx = 13;
    /**
     * Static, so it is shared by every holder and is overwritten by each new holder's constructor
     * with the current screen width in pixels.
     */
    private static int screenWidth = 0;
    private ItemViewStateListener itemViewStateListener;
    /**
     * Upper limit on icon width: 80 dp, converted to pixels in the constructor.
     */
    private int maxItemWidthPx = 80;
    private boolean hideTitle = false;
    private boolean translateTitle = true;
    private boolean showMoreButton = true;
    private boolean useDefaultTitleSize = true;
    /**
     * Applied only when useDefaultTitleSize is false; otherwise the layout's own text size stays.
     */
    private float titleTextSize = 14f;
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleText;
    private TextView moreText;
    private View topLineDivider;
    private View bottomLineDivider;
    private View bottomDivider;

    private LinearLayout bottomRoot;
    /**
     * Background for the bottom root, reapplied on every bind. Default transparent, changed
     * through setLayoutBottomBgResId.
     */
    private int layoutBottomBgResId = android.R.color.transparent;
    private int itemBgResId = android.R.color.transparent;
    /**
     * The padding fields below hold the values the layouts had when inflated, so each bind can
     * restore them on a recycled view.
     */
    private int bottomRootPaddingLeft;
    private int bottomRootPaddingTop;
    private int bottomRootPaddingRight;
    private int bottomRootPaddingBottom;
    private int item1PaddingLeft;
    private int item1PaddingTop;
    private int item1PaddingRight;
    private int item1PaddingBottom;
    private int item2PaddingLeft;
    private int item2PaddingTop;
    private int item2PaddingRight;
    private int item2PaddingBottom;
    private int item3PaddingLeft;
    private int item3PaddingTop;
    private int item3PaddingRight;
    private int item3PaddingBottom;

    private LinearLayout item1Layout;
    private LinearLayout item2Layout;
    private LinearLayout item3Layout;

    private ImageView item1Icon;
    private ImageView item2Icon;
    private ImageView item3Icon;

    private TextView item1Name;
    private TextView item2Name;
    private TextView item3Name;

    private TextView item1DownloadCountAndSize;
    private TextView item2DownloadCountAndSize;
    private TextView item3DownloadCountAndSize;

    private View item1ScoreLayout;
    private View item2ScoreLayout;
    private View item3ScoreLayout;
    private TextView item1Score;
    private TextView item2Score;
    private TextView item3Score;

    private ProgressBar item1Progress;
    private ProgressBar item2Progress;
    private ProgressBar item3Progress;

    private RelativeLayout item1DownloadLayout;
    private RelativeLayout item2DownloadLayout;
    private RelativeLayout item3DownloadLayout;

    private TextView item1DownloadText;
    private TextView item2DownloadText;
    private TextView item3DownloadText;

    private LinearLayout item1ScoreSizeLayout;
    private LinearLayout item2ScoreSizeLayout;
    private LinearLayout item3ScoreSizeLayout;

    public AppHRecyclerViewHolder(View itemView) {
        super(itemView);
        // dip2px turns the dp defaults into pixels, so this must run before bind uses the two
        // widths.
        maxItemWidthPx = DisplayUtil.dip2px(itemView.getContext(), maxItemWidthPx);
        horizontalGapPx = DisplayUtil.dip2px(itemView.getContext(), horizontalGapPx);
        screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());
        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        // Marks the title layout as selected as soon as the holder is created.
        titleLayout.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleText = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
        topLineDivider = itemView.findViewById(R.id.v_item_content_top_line_divider);
        bottomLineDivider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);

        bottomRoot = (LinearLayout) itemView.findViewById(R.id.layout_bottom_root);

        item1Layout = (LinearLayout) itemView.findViewById(R.id.layout_01);
        item2Layout = (LinearLayout) itemView.findViewById(R.id.layout_02);
        item3Layout = (LinearLayout) itemView.findViewById(R.id.layout_03);

        // Each slot's child views are looked up inside that slot's layout, because all three slots
        // reuse the same child IDs.
        item1Icon = (ImageView) item1Layout.findViewById(R.id.iv_icon);
        item2Icon = (ImageView) item2Layout.findViewById(R.id.iv_icon);
        item3Icon = (ImageView) item3Layout.findViewById(R.id.iv_icon);

        item1Name = (TextView) item1Layout.findViewById(R.id.tv_name);
        item2Name = (TextView) item2Layout.findViewById(R.id.tv_name);
        item3Name = (TextView) item3Layout.findViewById(R.id.tv_name);

        item1DownloadCountAndSize = (TextView) item1Layout.findViewById(R.id.tv_download_count_and_size);
        item2DownloadCountAndSize = (TextView) item2Layout.findViewById(R.id.tv_download_count_and_size);
        item3DownloadCountAndSize = (TextView) item3Layout.findViewById(R.id.tv_download_count_and_size);

        item1ScoreLayout = item1Layout.findViewById(R.id.score_layout);
        item2ScoreLayout = item2Layout.findViewById(R.id.score_layout);
        item3ScoreLayout = item3Layout.findViewById(R.id.score_layout);

        item1Score = (TextView) item1Layout.findViewById(R.id.tv_score);
        item2Score = (TextView) item2Layout.findViewById(R.id.tv_score);
        item3Score = (TextView) item3Layout.findViewById(R.id.tv_score);

        item1Progress = (ProgressBar) item1Layout.findViewById(R.id.progressbar_downloading);
        item2Progress = (ProgressBar) item2Layout.findViewById(R.id.progressbar_downloading);
        item3Progress = (ProgressBar) item3Layout.findViewById(R.id.progressbar_downloading);

        item1DownloadLayout = (RelativeLayout) item1Layout.findViewById(R.id.layout_download);
        item2DownloadLayout = (RelativeLayout) item2Layout.findViewById(R.id.layout_download);
        item3DownloadLayout = (RelativeLayout) item3Layout.findViewById(R.id.layout_download);

        item1DownloadText = (TextView) item1Layout.findViewById(R.id.tv_download);
        item2DownloadText = (TextView) item2Layout.findViewById(R.id.tv_download);
        item3DownloadText = (TextView) item3Layout.findViewById(R.id.tv_download);

        item1ScoreSizeLayout = (LinearLayout) item1Layout.findViewById(R.id.ll_score_size);
        item2ScoreSizeLayout = (LinearLayout) item2Layout.findViewById(R.id.ll_score_size);
        item3ScoreSizeLayout = (LinearLayout) item3Layout.findViewById(R.id.ll_score_size);


        // Saves the inflated padding of the bottom root and each slot, which bind later restores.
        bottomRootPaddingLeft = bottomRoot.getPaddingLeft();
        bottomRootPaddingTop = bottomRoot.getPaddingTop();
        bottomRootPaddingRight = bottomRoot.getPaddingRight();
        bottomRootPaddingBottom = bottomRoot.getPaddingBottom();

        item1PaddingLeft = item1Layout.getPaddingLeft();
        item1PaddingTop = item1Layout.getPaddingTop();
        item1PaddingRight = item1Layout.getPaddingRight();
        item1PaddingBottom = item1Layout.getPaddingBottom();

        item2PaddingLeft = item2Layout.getPaddingLeft();
        item2PaddingTop = item2Layout.getPaddingTop();
        item2PaddingRight = item2Layout.getPaddingRight();
        item2PaddingBottom = item2Layout.getPaddingBottom();

        item3PaddingLeft = item3Layout.getPaddingLeft();
        item3PaddingTop = item3Layout.getPaddingTop();
        item3PaddingRight = item3Layout.getPaddingRight();
        item3PaddingBottom = item3Layout.getPaddingBottom();
    }

    /**
     * Fills one slot from the item at index itemNumber. If the list is too short or the entry is
     * null, the slot is made INVISIBLE, so it still takes up its space. The icon is always sized
     * to itemWidth square, even when the slot ends up hidden.
     */
    private void bindRankItem(RankModel rankModel, int position, int itemNumber, int itemWidth,
                              LinearLayout layout,
                              ImageView image, TextView name, TextView size,
                              TextView score, View scoreLayout, TextView download, ProgressBar progressBar,
                              RelativeLayout downloadLayout, LinearLayout scoreSizeLayout) {
        int itemListSize = rankModel.rankData.itemList.size();

        image.getLayoutParams().width = itemWidth;
        image.getLayoutParams().height = itemWidth;
        if (itemListSize > itemNumber) {
            RankDataListItem item = rankModel.rankData.itemList.get(itemNumber);
            if (item != null) {
                // The item is stored as the layout's tag. ViewItemClickListener and
                // updateItemProgress read it back later, so they need no position lookup.
                layout.setTag(item);
                layout.setVisibility(View.VISIBLE);

                layout.setOnClickListener(new ViewItemClickListener(rankModel));
                layout.setBackgroundResource(itemBgResId);
                // The download button's listener gets the slot layout, not the button, so its
                // onClick can tell from the layout ID which item index was clicked.
                downloadLayout.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, layout));

                // position + itemNumber is passed to the icon loader along with the URL and item
                // type.
                ImageLoader.loadIcon(item.iconUrl, RankItemType.SOFT, position + itemNumber, image);
                name.setText(item.name);
                // A size of zero hides the size label; otherwise the formatted size is put into
                // the localized download-size template.
                if (0 != item.size) {
                    size.setVisibility(View.VISIBLE);
                    // Needs activity to be set through setActivity before binding, since the
                    // template string is read from it.
                    size.setText(CommonUtils.replace(activity.getString(R.string.text_download_size), "{$targetName}", FileUtils.getSizeName(item.size)));
                } else {
                    size.setVisibility(View.GONE);
                    size.setText(FileUtils.getSizeName(item.size));
                }

                score.setText(String.valueOf(item.score));
                // Whether the rating is hidden depends only on the item's outer URL.
                if (PhoneDeviceInfo.isHideRate(item.outerUrl)) {
                    scoreLayout.setVisibility(View.GONE);
                } else {
                    scoreLayout.setVisibility(View.VISIBLE);
                }
                // Sets the download button text, colour and progress to match the item's current
                // status.
                checkStatus(item, download, progressBar, scoreSizeLayout);
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        } else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the clicked app, either by handing off to the store check or by starting the app
     * detail screen. The rank model passed in is not kept.
     */
    public class ViewItemClickListener implements View.OnClickListener {

        public ViewItemClickListener(RankModel rankModel) {
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                Object tag = v.getTag();
                // Only views that bindRankItem tagged with a RankDataListItem are handled; other
                // clicks do nothing.
                if (tag != null && tag instanceof RankDataListItem) {
                    RankDataListItem item = (RankDataListItem) tag;
                    // If checkJumpToGooglePlay returns true it has taken over the navigation, so
                    // the detail screen is not opened.
                    if (null != item && DownloadDecorator.checkJumpToGooglePlay(activity, item.outerUrl, item.packageName, pageParamInfo, item.itemID, item.version, item.verifyGoogle)) {
                        return;
                    }
                    //start AppDetailActivity
                    if (item != null && !TextUtils.isEmpty(item.itemID)) {
                        // The slot's icon view and URL are passed to the detail screen along with
                        // the item's name and ID.
                        ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
                        AppDetailActivity.switcToAppDetailOptions(activity, item.name, item.itemID,
                                fromPage, PageConstants.getCurPageStr(pageParamInfo), iv, item.iconUrl);
                    }
                }
            }
        }
    }

    /**
     * Shared by the "more" link and the three download buttons. The view given to the constructor,
     * not the view actually clicked, decides what action runs.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        private View clickedView;
        private RankModel rankModel;
        private AppHRecyclerViewHolder holder;

        public DownloadBtnOnClickListener(AppHRecyclerViewHolder holder, RankModel r, View clickedView) {
            this.holder = holder;
            rankModel = r;
            this.clickedView = clickedView;
        }

        @Override
        public void onClick(View v) {
            // Without a holder, a clicked view or rank data, none of the branches could run, so it
            // returns early.
            if (clickedView == null || holder == null || rankModel == null || rankModel.rankData == null) {
                return;
            }

            // The "more" link opens the full rank list, but only if a rank ID is present.
            if (clickedView.getId() == holder.moreText.getId()) {
                if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                    HomeTypeMoreActivity.switcToRankFragmentByType(activity,
                            rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID,
                            fromPage, PageConstants.getCurPageStr(pageParamInfo));
                }
            } else if (clickedView.getId() == holder.item1Layout.getId()) {
                // Each slot branch checks the list length first, so a short list never reads a
                // missing index.
                if (null != rankModel.rankData && rankModel.rankData.sizeItemList() > 0) {
                    RankDataListItem item = rankModel.rankData.itemList.get(0);
                    handleDownloadClick(item, holder.item1Icon, holder.item1DownloadText);
                }
            } else if (clickedView.getId() == holder.item2Layout.getId()) {
                if (null != rankModel.rankData && rankModel.rankData.sizeItemList() > 1) {
                    RankDataListItem item = rankModel.rankData.itemList.get(1);
                    handleDownloadClick(item, holder.item2Icon, holder.item2DownloadText);
                }
            } else if (clickedView.getId() == holder.item3Layout.getId()) {
                if (null != rankModel.rankData && rankModel.rankData.sizeItemList() > 2) {
                    RankDataListItem item = rankModel.rankData.itemList.get(2);
                    handleDownloadClick(item, holder.item3Icon, holder.item3DownloadText);
                }
            }
        }

        /**
         * Picks one action from the item's download state, in this order: pause a running
         * download, resume when the status is 3, let the store check take over, or else start a
         * new download.
         */
        private void handleDownloadClick(RankDataListItem item, ImageView imageView, View downBtnView) {
            if (item == null) {
                return;
            }
            // Status checks come before the store check, so a download already in progress is
            // always paused or resumed rather than redirected.
            if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                DownloadManager.getInstance().pauseDownload(item.itemID);
            } else if (3 == item.observerStatus) {
                DownloadUtil.resumeDownload(activity, item.itemID);
            } else if (DownloadDecorator.checkJumpToGooglePlay(activity, item.outerUrl, item.packageName, pageParamInfo, item.itemID, item.version, item.verifyGoogle)) {
            } else {
                AnimationFactoryParams animationFactoryParams = null;
                AppDetailAnimationUtil appDetailAnimationUtil = null;
                // The fly-to-location animation is set up only if a screen-location callback was
                // given. Otherwise startDownloading receives null for both animation arguments.
                if (null != onViewLocationInScreen) {
                    appDetailAnimationUtil = AppDetailAnimationUtil.getInstance();
                    animationFactoryParams = new AnimationFactoryParams(activity, imageView, onViewLocationInScreen, 24);
                }
                DownloadDecorator.startDownloading(downBtnView, item, fromPage, pageParamInfo, appDetailAnimationUtil, animationFactoryParams);
            }
        }
    }

    /**
     * Static, so a progress event can update a row from just its root view, without the holder. It
     * looks at the children of the bottom root and updates each one whose tag is an item with the
     * given package name.
     */
    public static void updateItemProgress(View rootView, String packageName, int progress) {
        LinearLayout bottomRoot = (LinearLayout) rootView.findViewById(R.id.layout_bottom_root);
        int childCount = bottomRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = bottomRoot.getChildAt(i);
            Object item = view.getTag();
            if (item != null && item instanceof RankDataListItem) {
                RankDataListItem rankDataListItem = (RankDataListItem) item;
                // Items with no package name are skipped, so an empty name never matches.
                if (!TextUtils.isEmpty(rankDataListItem.packageName)) {
                    if (rankDataListItem.packageName.equals(packageName)) {
                        boolean isApp = false;
                        // An empty detailType string falls back to the numeric cus_detailType.
                        // Otherwise the string is mapped through DetailType.getType. The same rule
                        // is used in checkStatus.
                        int type = TextUtils.isEmpty(rankDataListItem.detailType) ? rankDataListItem.cus_detailType : DetailType.getType(rankDataListItem.detailType);
                        isApp = DetailType.isApp(type);
                        updateProgress(view, progress, rankDataListItem.observerStatus, isApp, rootView.getContext());
                    }
                }

            }
        }
    }

    /**
     * Refreshes one slot's button, progress bar and score/size layout by ID inside rootView, then
     * sets the progress value.
     */
    public static void updateProgress(View rootView, int progress,
                                      int observerStatus, boolean isApp, Context context) {
        TextView downText = (TextView) rootView.findViewById(R.id.tv_download);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_downloading);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_score_size);
        CommonUtils.dispDownload(context, observerStatus, isApp, downText, progressBar, linearLayout);
        progressBar.setProgress(progress);
    }

    /**
     * position is this row's index in the neighbour listener's data. basePosition plus position
     * picks the default title icon and is passed to the icon loader.
     */
    public void bind(RankModel rankModel, int position, int basePosition) {
        // The row stores its model as a tag and rebinds the "more" link. The title click listener
        // is cleared so a recycled row keeps no old handler.
        itemView.setTag(rankModel);

        moreText.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, moreText));
        titleText.setOnClickListener(null);
        bottomRoot.setBackgroundResource(layoutBottomBgResId);
        // Restores the padding saved in the constructor, so a recycled row starts from its
        // inflated layout.
        bottomRoot.setPadding(bottomRootPaddingLeft, bottomRootPaddingTop,
                bottomRootPaddingRight, bottomRootPaddingBottom);
        item1Layout.setPadding(item1PaddingLeft, item1PaddingTop, item1PaddingRight, item1PaddingBottom);
        item2Layout.setPadding(item2PaddingLeft, item2PaddingTop, item2PaddingRight, item2PaddingBottom);
        item3Layout.setPadding(item3PaddingLeft, item3PaddingTop, item3PaddingRight, item3PaddingBottom);

        int titleIconResId = DefaultDrawables.getHomeIcon(position + basePosition);
        // A title recognised as "hot" replaces the position-based icon with the hot icon.
        titleIconResId = DefaultDrawables.isHotTag(rankModel.rankData.name) ? R.drawable.ic_home_hot : titleIconResId;
        titleIcon.setImageResource(titleIconResId);
        if (hideTitle) {
            titleLayout.setVisibility(View.GONE);
        }
        if (translateTitle) {
            titleText.setText(StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name,
                    LanguageManager.getInstance().getCurrentLanguage()));
        } else {
            titleText.setText(rankModel.rankData.name);
        }
        if (!useDefaultTitleSize) {
            titleText.setTextSize(titleTextSize);
        }

        moreText.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);

        // Shows the title again; the no-title style and shared-rank checks below may hide it.
        titleLayout.setVisibility(View.VISIBLE);

        // A row with no items collapses to zero height in the else branch, so it leaves no gap in
        // the list.
        if (rankModel.rankData.sizeItemList() > 0) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);

            int n = rankModel.rankData.itemList.size();
            // Screen width is split evenly among the items, minus the gap, and capped at the
            // maximum. For example, 1080 px across 3 items gives 360. At density 3 the 39 px gap
            // leaves 321, which is capped to 240 (80 dp).
            int itemWidth = screenWidth / n;
            if (itemWidth > horizontalGapPx) {
                itemWidth -= horizontalGapPx;
            }
            if (itemWidth > maxItemWidthPx) {
                itemWidth = maxItemWidthPx;
            }
            // Slots are bound from last to first, so item1's visibility is final when it is
            // checked just below.
            bindRankItem(rankModel, basePosition + position, 2, itemWidth,
                    item3Layout, item3Icon, item3Name, item3DownloadCountAndSize, item3Score, item3ScoreLayout, item3DownloadText, item3Progress, item3DownloadLayout, item3ScoreSizeLayout);
            bindRankItem(rankModel, basePosition + position, 1, itemWidth,
                    item2Layout, item2Icon, item2Name, item2DownloadCountAndSize, item2Score, item2ScoreLayout, item2DownloadText, item2Progress, item2DownloadLayout, item2ScoreSizeLayout);
            bindRankItem(rankModel, basePosition + position, 0, itemWidth,
                    item1Layout, item1Icon, item1Name, item1DownloadCountAndSize, item1Score, item1ScoreLayout, item1DownloadText, item1Progress, item1DownloadLayout, item1ScoreSizeLayout);

            // The value 4 is View.INVISIBLE. If the first slot has no item, bindRankItem left it
            // invisible and the whole row is hidden.
            if (4 == item1Layout.getVisibility()) {
                itemView.setVisibility(View.GONE);
            }

            if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                titleLayout.setVisibility(View.GONE);
            }

            // Rows of the same rank share one title and hide the dividers between them
            int divider = 0;
            topLineDivider.setVisibility(View.VISIBLE);
            bottomLineDivider.setVisibility(View.VISIBLE);
            if (null != this.itemViewStateListener) {
                int dataListSize = this.itemViewStateListener.getDataSize();
                RankModel rankModelPrevious = this.itemViewStateListener.getItem(position - 1);
                RankModel rankModelNext = this.itemViewStateListener.getItem(position + 1);

                // The empty defaults never match, because each comparison below first requires
                // this row's rank ID to be non-empty.
                String rankIdPrevious = "";
                String rankIdNext = "";

                if (null != rankModelPrevious && null != rankModelPrevious.rankData) {
                    rankIdPrevious = rankModelPrevious.rankData.rankID;
                }

                if (null != rankModelNext && null != rankModelNext.rankData) {
                    rankIdNext = rankModelNext.rankData.rankID;
                }


                // First row: only the next row is compared, and only if this is not also the last
                // row. A match drops the bottom divider and bottom line, so the rows join.
                if (0 == position) {
                    if (position != dataListSize - 1 && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (rankModel.rankData.rankID.equals(rankIdNext)) {
                            divider = View.GONE;
                            bottomLineDivider.setVisibility(View.GONE);
                        }
                    }
                } else if ((--dataListSize) == position) {
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (rankModel.rankData.rankID.equals(rankIdPrevious)) {
                            titleLayout.setVisibility(View.GONE);
                            topLineDivider.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Middle row: a match with the previous row hides the title and top line. A
                    // match with the next row hides the bottom divider and bottom line. Both can
                    // apply, for a row in the middle of a run that shares one rank ID.
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (rankModel.rankData.rankID.equals(rankIdPrevious)) {
                            titleLayout.setVisibility(View.GONE);
                            topLineDivider.setVisibility(View.GONE);
                            if (rankModel.rankData.rankID.equals(rankIdNext)) {
                                divider = View.GONE;
                                bottomLineDivider.setVisibility(View.GONE);
                            }
                        } else {
                            if (rankModel.rankData.rankID.equals(rankIdNext)) {
                                divider = View.GONE;
                                bottomLineDivider.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            bottomDivider.setVisibility(divider);
        } else {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }

    /**
     * Registers the item with DownloadStatusManager, then sets the button from the item's status.
     * Items with showPlay "T" get a blue button with white text and skip the status display.
     */
    public void checkStatus(RankDataListItem item, TextView textView,
                            ProgressBar progressBar, LinearLayout ll) {
        if (null != item) {
            DownloadStatusManager.getInstance().registerInfoInstance(item);
            textView.setText(item.getStatusNameResID());
            boolean showPlay = "T".equals(item.showPlay);
            if (showPlay) {
                textView.setBackgroundResource(R.drawable.selector_download_btn_blue);
                textView.setTextColor(textView.getContext().getResources()
                        .getColor(R.color.color_ffffff));
            } else {
                int realType = TextUtils.isEmpty(item.detailType) ? item.cus_detailType : DetailType.getType(item.detailType);
                boolean isApp = DetailType.isApp(realType);
                // Every status goes through dispDownload. Statuses 1, 2, 3 and 12 also set the
                // progress bar from the download manager's info.
                switch (item.observerStatus) {
                    case 1:
                    case 2:
                        CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar, ll);
                        FileDownloadInfo tempInfo1 = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                        // The check for sourceSize greater than zero prevents division by zero.
                        // The value is downloaded times 100 divided by total; for example, 512 of
                        // 2048 gives 25.
                        if (null != tempInfo1 && tempInfo1.sourceSize > 0) {
                            progressBar.setProgress((int) (float) ((tempInfo1.downloadedSize * 100) / tempInfo1.sourceSize));
                        }
                        break;
                    case 3:
                        CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar, ll);
                        FileDownloadInfo tempInfo2 = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                        if (null != tempInfo2 && tempInfo2.sourceSize > 0) {
                            progressBar.setProgress((int) (float) ((tempInfo2.downloadedSize * 100) / tempInfo2.sourceSize));
                        }
                        break;
                    case 12:
                        CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar, ll);
                        FileDownloadInfo tempInfo = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                        if (null != tempInfo && tempInfo.sourceSize > 0) {
                            progressBar.setProgress((int) (float) ((tempInfo.downloadedSize * 100) / tempInfo.sourceSize));
                        }
                        break;
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                        CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar, ll);
                        break;
                    default:
                        CommonUtils.dispDownload(activity, item.observerStatus, isApp, textView, progressBar, ll);
                        break;
                }
            }

        }
    }

    /**
     * Must be set before bind, because bindRankItem reads strings from this activity and the click
     * handlers start activities with it.
     */
    public AppHRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AppHRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    /**
     * Gives bind the neighbouring rows and the data size. Without it, rows are never joined and
     * their dividers stay visible.
     */
    public AppHRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    public AppHRecyclerViewHolder setLayoutBottomBgResId(int layoutBottomBgResId) {
        this.layoutBottomBgResId = layoutBottomBgResId;
        return this;
    }

    /**
     * Optional. When null, download clicks start without the icon animation.
     */
    public AppHRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen) {
        this.onViewLocationInScreen = onViewLocationInScreen;
        return this;
    }

    public AppHRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    /**
     * Releases the icons of visible slots so their images can be freed. Hidden rows and slots are
     * left alone.
     */
    public void trimViewMemory() {
        if (itemView.getVisibility() == View.VISIBLE) {
            if (item3Layout.getVisibility() == View.VISIBLE) {
                item3Icon.setImageDrawable(null);
            }
            if (item2Layout.getVisibility() == View.VISIBLE) {
                item2Icon.setImageDrawable(null);
            }
            if (item1Layout.getVisibility() == View.VISIBLE) {
                item1Icon.setImageBitmap(null);
            }
        }
    }
}
