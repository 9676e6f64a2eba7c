/*
 * Shows the first item of a RankModel's item list as one row, with its icon, name, size text and a
 * download button with a progress bar, and handles clicks on the row and on the button. The
 * chained setters store the page name, page parameters, activity and screen-location callback, and
 * they should run before bind. bind uses activity2 to build the size text and the button state,
 * and the click listeners read the stored page values. bind also stores the model as the item
 * view's tag, and the static updateItemProgress reads that tag back later to refresh one row's
 * progress without rebinding it. The download state comes from the item's observerStatus and is
 * drawn by CommonUtils.dispDownload; the progress percentage comes from DownloadManager's
 * downloading info.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

public class AppPRecyclerViewHolder extends BaseRecyclerViewHolder {
    private int offsetDp = 0;
    /**
     * Holds 60 dp only until the constructor converts it in place with dip2px, so from then on it
     * is in pixels; offsetDp is converted the same way, and 0 stays 0.
     */
    private int spacingDp = 60;
    /**
     * Static, so every new holder overwrites the single shared value with the current screen width
     * in pixels.
     */
    private static int screenWidth = 0;
    private String fromPage2;
    private PageParamInfo pageParamInfo2;
    private Activity activity2;
    private ItemViewStateListener itemViewStateListener2;
    private OnViewLocationInScreen viewLocationInScreen;
    /**
     * Both background ids start as transparent in the constructor. bind applies only
     * backgroundResId to the content layout; setLayoutBottomBgResId just stores its value.
     */
    private int layoutBottomBgResId = 0;
    private int backgroundResId = 0;

    private TextView downloadButton;
    private ImageView icon;
    private TextView nameText;
    private TextView downloadCountAndSizeText;
    private ProgressBar downloadProgressBar;
    private LinearLayout contentLayout;
    private RelativeLayout downloadLayout;
    private LinearLayout scoreSizeLayout;

    public AppPRecyclerViewHolder(View itemView) {
        super(itemView);
        layoutBottomBgResId = android.R.color.transparent;
        backgroundResId = android.R.color.transparent;
        spacingDp = DisplayUtil.dip2px(itemView.getContext(), spacingDp);
        offsetDp = DisplayUtil.dip2px(itemView.getContext(), offsetDp);
        screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());
        // Every child view is looked up under layout_01, so the inflated row must contain that
        // container and all of these ids inside it.
        this.contentLayout = ((LinearLayout) itemView.findViewById(R.id.layout_01));
        this.icon = ((ImageView) this.contentLayout.findViewById(R.id.iv_icon));
        this.nameText = ((TextView) this.contentLayout.findViewById(R.id.tv_name));
        this.downloadCountAndSizeText = ((TextView) this.contentLayout.findViewById(R.id.tv_download_count_and_size));
        this.downloadProgressBar = (ProgressBar) this.contentLayout.findViewById(R.id.progressbar_downloading);
        this.downloadLayout = ((RelativeLayout) this.contentLayout.findViewById(R.id.layout_download));
        this.downloadButton = ((TextView) this.contentLayout.findViewById(R.id.tv_download));
        this.scoreSizeLayout = ((LinearLayout) this.contentLayout.findViewById(R.id.ll_score_size));
    }

    @Override
    public AppPRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage2 = fromPage;
        return this;
    }

    @Override
    public AppPRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo2 = pageParamInfo;
        return this;
    }

    @Override
    public AppPRecyclerViewHolder setActivity(Activity activity) {
        this.activity2 = activity;
        return this;
    }

    @Override
    public AppPRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener2 = itemViewStateListener;
        return this;
    }

    @Override
    public AppPRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationInScreen = viewLocationInScreen;
        return this;
    }

    public AppPRecyclerViewHolder setLayoutBottomBgResId(int layoutBottomBgResId) {
        this.layoutBottomBgResId = layoutBottomBgResId;
        return this;
    }

    /**
     * Hides and collapses the row when the model has no items. Otherwise it fills the row from
     * item 0 and wires both click listeners, then sets the button state through checkStatus.
     */
    @Override
    public void bind(RankModel rankModel, int groupPosition, int margin) {
        itemView.setTag(rankModel);
        // The list size is checked before the layout params are touched. A recycled holder may
        // still have height 0 from the empty case below, so the visible path must restore
        // WRAP_CONTENT.
        if (rankModel.rankData.sizeItemList() > 0) {
            itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            int size = rankModel.rankData.itemList.size();
            // The image request position includes the margin offset; for example, group 2 with
            // margin 3 loads the icon as position 5.
            groupPosition = groupPosition + margin;

            LinearLayout layoutM_02 = contentLayout;
            ImageView iconM_02 = icon;
            TextView textName_02 = nameText;
            TextView textSize_02 = downloadCountAndSizeText;
            TextView downloadM_02 = downloadButton;
            ProgressBar progressM_02 = downloadProgressBar;
            RelativeLayout downloadLayoutM_02 = downloadLayout;
            LinearLayout ll_score_size = scoreSizeLayout;
            if (rankModel.rankData.itemList.size() > 0) {
                final RankDataListItem item_02 = rankModel.rankData.itemList.get(0);
                if (item_02 != null) {
                    layoutM_02.setVisibility(View.VISIBLE);
                    // A fresh listener is created on each bind, so clicks use the model bound most
                    // recently, not one from an earlier recycle.
                    layoutM_02.setOnClickListener(new ViewItemClickListener(rankModel));
                    layoutM_02.setBackgroundResource(backgroundResId);
                    downloadLayoutM_02.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, layoutM_02));
                    ImageLoader.loadImage(item_02.iconUrl, RankItemType.SOFT, groupPosition + 0, iconM_02);
                    textName_02.setText(item_02.name);
                    // A size of 0 hides the size text. A non-zero size replaces the
                    // "{$targetName}" placeholder in the localized string with the formatted size.
                    if (0 != item_02.size) {
                        textSize_02.setVisibility(View.VISIBLE);
                        textSize_02.setText(CommonUtils.replace(activity2.getString(R.string.text_download_size), "{$targetName}", FileUtils.getSizeName(item_02.size)));
                    } else {
                        textSize_02.setVisibility(View.GONE);
                        textSize_02.setText(FileUtils.getSizeName(item_02.size));
                    }
                    checkStatus(item_02, downloadM_02, progressM_02, ll_score_size);
                } else {
                    layoutM_02.setVisibility(View.INVISIBLE);
                }
            } else {
                layoutM_02.setVisibility(View.INVISIBLE);
            }

            // A null first item leaves the content layout invisible, and then the whole row is
            // hidden. Its height stays WRAP_CONTENT, unlike the empty-list case, which also sets
            // it to 0.
            if (contentLayout.getVisibility() == View.INVISIBLE) {
                itemView.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }


    }

    /**
     * Registers the item with DownloadStatusManager and sets the button label from the item's
     * status. An item with showPlay "T" gets the blue play style and skips dispDownload entirely.
     */
    public void checkStatus(RankDataListItem rankDataItem, TextView downButton, ProgressBar progressM, LinearLayout scoreSizeLayout) {
        if (rankDataItem != null) {

            DownloadStatusManager.getInstance().registerInfoInstance(rankDataItem);

            downButton.setText(rankDataItem.getStatusNameResID());
            if ("T".equals(rankDataItem.showPlay)) {
                downButton.setBackgroundResource(R.drawable.selector_download_btn_blue);
                downButton.setTextColor(downButton.getContext().getResources().getColor(R.color.color_ffffff));
            } else {
                int detailType;
                // Uses the item's detailType string when it has one, and falls back to
                // cus_detailType when it is empty. This decides whether dispDownload treats the
                // item as an app.
                if (TextUtils.isEmpty(rankDataItem.detailType)) {
                    detailType = rankDataItem.cus_detailType;
                } else {
                    detailType = DetailType.getType(rankDataItem.detailType);
                }
                boolean isAppDetailType = DetailType.isApp(detailType);
                // Every branch calls dispDownload with the same arguments. Statuses 1, 2, 3 and 12
                // also set the progress bar from DownloadManager; for any other status, the bar
                // keeps whatever value it had.
                switch (rankDataItem.observerStatus) {
                    case 0:
                    case 5:
                    case 6:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        break;
                    case 1:
                    case 2:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        FileDownloadInfo downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(rankDataItem.itemID);
                        if (downloadingInfo != null && downloadingInfo.sourceSize > 0) {
                            // The sourceSize > 0 check avoids a division by zero. For example, 30
                            // of 120 downloaded gives 100 * 30 / 120 = 25. If there is no
                            // downloading info, the progress is left unchanged.
                            int progress = (int) (100 * downloadingInfo.downloadedSize / downloadingInfo.sourceSize);
                            progressM.setProgress(progress);
                        }
                        break;
                    case 3:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        FileDownloadInfo info = DownloadManager.getInstance().getDownloadingInfo(rankDataItem.itemID);
                        if (info != null && info.sourceSize > 0) {
                            int progress = (int) (100 * info.downloadedSize / info.sourceSize);
                            progressM.setProgress(progress);
                        }
                        break;
                    case 4:
                    case 10:
                    case 11:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        break;
                    case 12:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        FileDownloadInfo info1 = DownloadManager.getInstance().getDownloadingInfo(rankDataItem.itemID);
                        if (info1 != null && info1.sourceSize > 0) {
                            progressM.setProgress((int) (100 * info1.downloadedSize / info1.sourceSize));
                        }
                        break;
                    default:
                        CommonUtils.dispDownload(activity2, rankDataItem.observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
                        break;
                }

            }
        }
    }

    @Override
    public void trimViewMemory() {
        // Frees the icon bitmap only while the row and its content are both visible. The next bind
        // reloads the icon through ImageLoader.
        if (itemView.getVisibility() == View.VISIBLE) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                icon.setImageBitmap(null);
            }
        }
    }

    /**
     * Captures the holder, model and content layout at bind time. A click on the download area
     * then pauses, resumes or starts the download of item 0.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        private RankModel rankModel;
        private View itemLayout;
        private AppPRecyclerViewHolder holder;

        public DownloadBtnOnClickListener(AppPRecyclerViewHolder holder, RankModel rankModel, View itemLayout) {
            this.holder = holder;
            this.rankModel = rankModel;
            this.itemLayout = itemLayout;
        }

        @Override
        public void onClick(View view) {
            // Does nothing when anything is missing, when the captured layout is not this holder's
            // content layout by id, or when the model has no items.
            if (itemLayout == null || holder == null || rankModel == null || rankModel.rankData == null || itemLayout.getId() != holder.contentLayout.getId() || rankModel.rankData == null || rankModel.rankData.sizeItemList() <= 0) {
                return;
            }
            RankDataListItem item = rankModel.rankData.itemList.get(0);
            ImageView iconView = holder.icon;
            TextView downloadView = holder.downloadButton;

            if (item != null) {
                // A running download is paused and a paused one (status 3) is resumed. Any other
                // status first checks for a Google Play redirect, which ends the click when it
                // returns true, and only then starts a new download.
                if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                    DownloadManager.getInstance().pauseDownload(item.itemID);
                } else if (3 == item.observerStatus) {
                    // paused download
                    DownloadUtil.resumeDownload(activity2, item.itemID);
                } else {
                    if (DownloadDecorator.checkJumpToGooglePlay(activity2, item.outerUrl, item.packageName, pageParamInfo2, item.itemID, item.version, item.verifyGoogle))
                        return;
                    AnimationFactoryParams animFactoryParam02 = null;
                    AppDetailAnimationUtil appDetailAnimUtil02 = null;
                    // The icon fly animation is set up only when a screen-location callback was
                    // supplied. Otherwise both animation arguments stay null when the download
                    // starts.
                    if (viewLocationInScreen != null) {
                        appDetailAnimUtil02 = AppDetailAnimationUtil.getInstance();
                        animFactoryParam02 = new AnimationFactoryParams(activity2, iconView, viewLocationInScreen, 24);
                    }
                    DownloadDecorator.startDownloading(downloadView, item, fromPage2, pageParamInfo2, appDetailAnimUtil02, animFactoryParam02);
                }
            }
        }
    }

    public class ViewItemClickListener implements View.OnClickListener {
        /**
         * The constructor argument is not kept. onClick gets the model from the tag of the clicked
         * view instead.
         */
        public ViewItemClickListener(RankModel rankModel) {

        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof RankModel) {
                    RankModel rankModel = (RankModel) tag;
                    // Tries the Google Play redirect first. The detail page opens only when the
                    // redirect did not happen and the item has a non-empty itemID.
                    RankDataListItem tempItem_02 = rankModel.rankData.itemList.get(0);
                    if (tempItem_02 != null && DownloadDecorator.checkJumpToGooglePlay(activity2, tempItem_02.outerUrl, tempItem_02.packageName, pageParamInfo2, tempItem_02.itemID, tempItem_02.version, tempItem_02.verifyGoogle))
                        return;

                    if (tempItem_02 != null && !TextUtils.isEmpty(tempItem_02.itemID)) {
                        // The clicked view's icon and the item's icon URL are passed to the detail
                        // page, which uses them for its opening animation.
                        ImageView animView = (ImageView) v.findViewById(R.id.iv_icon);
                        AppDetailActivity.switcToAppDetailOptions(activity2, tempItem_02.name, tempItem_02.itemID,
                                fromPage2, PageConstants.getCurPageStr(pageParamInfo2), animView, tempItem_02.iconUrl);
                    }
                }

            }
        }
    }

    /**
     * Finds the model through the view's tag, which bind sets on the item view. The row is updated
     * only when item 0's package name matches the given one. The app flag is derived from the
     * detail type the same way as in checkStatus.
     */
    public static void updateItemProgress(View convertView, String packageName, int progress) {
        Object tag = convertView.getTag();
        if (tag != null && tag instanceof RankModel) {
            RankModel rankModel = (RankModel) tag;
            final RankDataListItem itemRank = rankModel.rankData.sizeItemList() > 0 ? rankModel.rankData.itemList.get(0) : null;
            if (itemRank != null && !TextUtils.isEmpty(itemRank.packageName) && itemRank.packageName.equals(packageName)) {
                int detailType;
                if (TextUtils.isEmpty(itemRank.detailType)) {
                    detailType = itemRank.cus_detailType;
                } else {
                    detailType = DetailType.getType(itemRank.detailType);
                }
                boolean isAppDetailType = DetailType.isApp(detailType);
                updateProgress(convertView, progress, itemRank.observerStatus, isAppDetailType, convertView.getContext());
            }
        }
    }

    /**
     * Looks up the views by id on every call, so it works on any view that holds these ids. The
     * progress value comes from the caller rather than from DownloadManager, and it is applied
     * after dispDownload updates the button.
     */
    public static void updateProgress(View convertView, int progress, int observerStatus, boolean isAppDetailType, Context context) {
        TextView downButton = (TextView) convertView.findViewById(R.id.tv_download);
        ProgressBar progressM = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
        View scoreSizeLayout = convertView.findViewById(R.id.ll_score_size);
        CommonUtils.dispDownload(context, observerStatus, isAppDetailType, downButton, progressM, scoreSizeLayout);
        progressM.setProgress(progress);
    }
}
