/*
 * Binds one ranking entry that shows up to three apps as rows, each with an icon, name, download
 * button and progress bar, and keeps those rows in step with download state. bind attaches a
 * pause/resume listener to every row's download layout and fills the rows from the RankModel's
 * item list. It then decides whether the bottom dividers show by comparing rank IDs with the
 * neighbouring entries supplied by ItemViewStateListener. Each bound row is tagged with its
 * RankDataListItem, which lets the static updateItemProgress find a package's row later and redraw
 * its progress without a rebind.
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

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

public class SdkListRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passed to dispDownload when rows are drawn and to resumeDownload when a row is tapped. It is
     * set by the constructor and can be replaced through setActivity.
     */
    private Activity activity;
    private LinearLayout row1Layout;
    private LinearLayout row2Layout;
    private LinearLayout row3Layout;
    private View bottomLineDivider;
    private View bottomDivider;

    private ImageView row1Icon;
    private ImageView row2Icon;
    private ImageView row3Icon;

    private TextView row1Name;
    private TextView row2Name;
    private TextView row3Name;

    private View row1ScoreLayout;
    private View row2ScoreLayout;
    private View row3ScoreLayout;
    private TextView row1Score;
    private TextView row2Score;
    private TextView row3Score;

    private ProgressBar row1Progress;
    private ProgressBar row2Progress;
    private ProgressBar row3Progress;
    private RelativeLayout row1DownloadLayout;
    private RelativeLayout row2DownloadLayout;
    private RelativeLayout row3DownloadLayout;
    private TextView row1DownloadText;
    private TextView row2DownloadText;
    private TextView row3DownloadText;

    private String fromPage;
    private PageParamInfo pageParamInfo;
    /**
     * Supplies the list size and the neighbouring models that bind uses to choose divider
     * visibility. When it is null, both dividers stay visible.
     */
    private ItemViewStateListener itemViewStateListener;
    private OnViewLocationInScreen viewLocationListener;


    public SdkListRecyclerViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        bottomLineDivider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);

        row1Layout = (LinearLayout) itemView.findViewById(R.id.layout_01);
        row2Layout = (LinearLayout) itemView.findViewById(R.id.layout_02);
        row3Layout = (LinearLayout) itemView.findViewById(R.id.layout_03);

        // The three row containers use different child ids (the second and third rows carry the
        // suffixes _02 and _03), so each view is looked up inside its own row.
        row1Icon = (ImageView)row1Layout.findViewById(R.id.iv_icon);
        row2Icon = (ImageView)row2Layout.findViewById(R.id.iv_icon_02);
        row3Icon = (ImageView)row3Layout.findViewById(R.id.iv_icon_03);

        row1Name = (TextView) row1Layout.findViewById(R.id.tv_name);
        row2Name = (TextView) row2Layout.findViewById(R.id.tv_name_02);
        row3Name = (TextView) row3Layout.findViewById(R.id.tv_name_03);

        row1ScoreLayout = row1Layout.findViewById(R.id.score_layout);
        row2ScoreLayout = row2Layout.findViewById(R.id.score_layout_02);
        row3ScoreLayout = row3Layout.findViewById(R.id.score_layout_03);
        row1Score = (TextView)row1Layout.findViewById(R.id.tv_score);
        row2Score = (TextView)row2Layout.findViewById(R.id.tv_score_02);
        row3Score = (TextView)row3Layout.findViewById(R.id.tv_score_03);

        row1Progress = (ProgressBar) row1Layout.findViewById(R.id.progressbar_downloading);
        row2Progress = (ProgressBar) row2Layout.findViewById(R.id.progressbar_downloading_02);
        row3Progress = (ProgressBar) row3Layout.findViewById(R.id.progressbar_downloading_03);
        row1DownloadLayout = (RelativeLayout) row1Layout.findViewById(R.id.layout_download);
        row2DownloadLayout = (RelativeLayout) row2Layout.findViewById(R.id.layout_download_02);
        row3DownloadLayout = (RelativeLayout) row3Layout.findViewById(R.id.layout_download_03);
        row1DownloadText = (TextView) row1Layout.findViewById(R.id.tv_download);
        row2DownloadText = (TextView) row2Layout.findViewById(R.id.tv_download_02);
        row3DownloadText = (TextView) row3Layout.findViewById(R.id.tv_download_03);

    }

    /**
     * Fills the row at the 0-based index from the item list. It returns without touching the row
     * when the list has no entry at that index or the entry is null.
     */
    private void bindRowItem(RankModel rankModel, int positionForGlide, int index, LinearLayout rowLayout, ImageView icon, TextView name, TextView downloadText, ProgressBar progress) {
        if (rankModel.rankData.itemList.size() <= index) {
            return;
        }
        RankDataListItem item = rankModel.rankData.itemList.get(index);
        if (item == null) {
            return;
        }
        // updateItemProgress reads this tag to match the row to a package name.
        rowLayout.setTag(item);
        rowLayout.setVisibility(View.VISIBLE);
        // The image position is offset by the row index, so the three icons of one entry get
        // distinct positions; for example, base 10 gives 10, 11 and 12.
        ImageLoader.loadImage(item.iconUrl, RankItemType.SOFT, positionForGlide + index, icon);
        name.setText(item.name);
        if (null != item) {
            // Registers the item with the shared DownloadStatusManager, then shows the label
            // resource the item reports for its current status.
            DownloadStatusManager.getInstance().registerInfoInstance(item);
            downloadText.setText(item.getStatusNameResID());
            // The app check uses cus_detailType when detailType is empty, and otherwise uses the
            // type DetailType derives from detailType.
            boolean isApp = DetailType.isApp(TextUtils.isEmpty(item.detailType) ? item.cus_detailType : DetailType.getType(item.detailType));
            // Every listed status redraws the button through dispDownload. Statuses 1, 2 and 3
            // also set the bar from the live download record. Any status not listed here leaves
            // button and bar as they were, apart from the label set above.
            switch (item.observerStatus) {
                case 0:
                case 5:
                case 6:
                    CommonUtils.dispDownload(activity, item.observerStatus, isApp, downloadText, progress);
                    break;
                case 1:
                case 2:
                    CommonUtils.dispDownload(activity, item.observerStatus, isApp, downloadText, progress);
                    FileDownloadInfo info = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                    // Percentage of bytes downloaded; for example, 2500 of 10000 gives 25. The
                    // sourceSize check avoids dividing by zero, and a missing record shows 0.
                    if (null != info && info.sourceSize > 0) {
                        progress.setProgress((int) (info.downloadedSize * 100 / info.sourceSize));
                    } else {
                        progress.setProgress(0);
                    }
                    break;
                case 3:
                    CommonUtils.dispDownload(activity, item.observerStatus, isApp, downloadText, progress);
                    info = DownloadManager.getInstance().getDownloadingInfo(item.itemID);
                    if (null != info && info.sourceSize > 0) {
                        progress.setProgress((int) (info.downloadedSize * 100 / info.sourceSize));
                    } else {
                        progress.setProgress(0);
                    }
                    break;
                case 4:
                case 10:
                case 11:
                    CommonUtils.dispDownload(activity, item.observerStatus, isApp, downloadText, progress);
                    break;
            }
        }
    }

    /**
     * Walks the children of layout_bottom_root and redraws each child whose tag is a
     * RankDataListItem with the given non-empty package name. The child's position i selects which
     * row's suffixed ids are searched. Status 2 is always passed, and isApp comes from
     * cus_detailType alone.
     */
    public static void updateItemProgress(View itemView, String packageName, int progress) {
        LinearLayout l = (LinearLayout) itemView.findViewById(R.id.layout_bottom_root);
        int childCount = l.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = l.getChildAt(i);
            Object tag = child.getTag();
            if (tag == null || !(tag instanceof RankDataListItem)) {
                continue;
            }
            RankDataListItem item = (RankDataListItem) tag;
            if (!TextUtils.isEmpty(item.packageName) && item.packageName.equals(packageName)) {
                updateProgress(child, progress, i, 2, DetailType.isApp(item.cus_detailType), itemView.getContext());
            }
        }
    }

    /**
     * Maps row index 0, 1 or 2 to that row's download text and progress bar ids inside view; any
     * other index returns with no change. The status is drawn first, then the bar is set to
     * progress.
     */
    public static void updateProgress(View view, int progress, int index, int status, boolean isApp, Context context) {
        TextView downloadText;
        ProgressBar progressBar;
        switch (index){
            case 0:
                downloadText = (TextView) view.findViewById(R.id.tv_download);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_downloading);
                break;
            case 1:
                downloadText = (TextView) view.findViewById(R.id.tv_download_02);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_downloading_02);
                break;
            case 2:
                downloadText = (TextView) view.findViewById(R.id.tv_download_03);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_downloading_03);
                break;
            default:
                return;
        }
        CommonUtils.dispDownload(context, status, isApp, downloadText, progressBar);
        progressBar.setProgress(progress);
    }

    /**
     * Stores the model on itemView as a tag. On every bind, new click listeners holding this model
     * are attached to all three rows.
     */
    public void bind(RankModel rankModel, int position, int positionForGlide) {
        itemView.setTag(rankModel);
        row1DownloadLayout.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, row1Layout));
        row2DownloadLayout.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, row2Layout));
        row3DownloadLayout.setOnClickListener(new DownloadBtnOnClickListener(this, rankModel, row3Layout));
        // The entry is shown only when sizeItemList() reports more than two items. Otherwise it is
        // hidden and its height set to 0, so it takes no space in the list.
        if (rankModel.rankData.sizeItemList() > 2) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            // Rows are bound in index order 2, 1, 0, all with the same base image position
            // positionForGlide + position.
            bindRowItem(rankModel, positionForGlide + position, 2, row3Layout, row3Icon, row3Name, row3DownloadText, row3Progress);
            bindRowItem(rankModel, positionForGlide + position, 1, row2Layout, row2Icon, row2Name, row2DownloadText, row2Progress);
            bindRowItem(rankModel, positionForGlide + position, 0, row1Layout, row1Icon, row1Name, row1DownloadText, row1Progress);
            bottomLineDivider.setVisibility(View.VISIBLE);
            // Net effect of the branches below: both dividers hide only when this entry is not
            // last, has a non-empty rankID, and the next entry has the same rankID; otherwise both
            // show. For example, rank IDs A, A, B at positions 0 to 2 hide the dividers at 0 and
            // show them at 1 and 2.
            int bttomVisibility = View.VISIBLE;
            if (itemViewStateListener != null) {
                int size = itemViewStateListener.getDataSize();
                String curRankId = "";
                String preRankId = "";
                String nextRankId = "";
                RankModel previousItem = itemViewStateListener.getItem(position - 1);
                RankModel nextItem = itemViewStateListener.getItem(position + 1);
                if (previousItem != null && previousItem.rankData != null) {
                    preRankId = previousItem.rankData.rankID;
                }
                if (nextItem != null && nextItem.rankData != null) {
                    nextRankId = nextItem.rankData.rankID;
                }

                // In a single-entry list, position 0 equals size - 1, so the entry falls into the
                // visible branch.
                if (position == 0) {
                    if (position != size - 1 && !TextUtils.isEmpty(rankModel.rankData.rankID) && rankModel.rankData.rankID.equals(nextRankId)) {
                        bottomLineDivider.setVisibility(View.GONE);
                        bttomVisibility = View.GONE;
                    } else {
                        bottomLineDivider.setVisibility(View.VISIBLE);
                        bttomVisibility = View.VISIBLE;
                    }
                } else if (position == size - 1) {
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (!rankModel.rankData.rankID.equals(preRankId)) {
                            bottomLineDivider.setVisibility(View.VISIBLE);
                            bttomVisibility = View.VISIBLE;
                        } else {
                            bottomLineDivider.setVisibility(View.VISIBLE);
                            bttomVisibility = View.VISIBLE;
                        }
                    } else {
                        bottomLineDivider.setVisibility(View.VISIBLE);
                        bttomVisibility = View.VISIBLE;
                    }
                } else {
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (!rankModel.rankData.rankID.equals(preRankId)) {
                            if (rankModel.rankData.rankID.equals(nextRankId)) {
                                bottomLineDivider.setVisibility(View.GONE);
                                bttomVisibility = View.GONE;
                            } else {
                                bottomLineDivider.setVisibility(View.VISIBLE);
                                bttomVisibility = View.VISIBLE;
                            }
                        } else {
                            if (rankModel.rankData.rankID.equals(nextRankId)) {
                                bottomLineDivider.setVisibility(View.GONE);
                                bttomVisibility = View.GONE;
                            } else {
                                bottomLineDivider.setVisibility(View.VISIBLE);
                                bttomVisibility = View.VISIBLE;
                            }
                        }
                    } else {
                        bottomLineDivider.setVisibility(View.VISIBLE);
                        bttomVisibility = View.VISIBLE;
                    }
                }
            }
            bottomDivider.setVisibility(bttomVisibility);
        } else {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }

    /**
     * Replaces the activity given to the constructor. The new value is read on the next row draw
     * and the next resume. Like the other setters, it returns the holder so calls can be chained.
     */
    public SdkListRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SdkListRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public SdkListRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    public SdkListRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationListener = viewLocationInScreen;
        return this;
    }

    public SdkListRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    /**
     * Handles a tap on one row's download layout. It finds the row by comparing the stored row
     * layout's id with the holder's three row layouts. The matching item is paused when
     * FileDownloadInfo reports it downloading, or resumed when its status is 3; other statuses do
     * nothing. As an inner class, it resumes with the enclosing holder's activity.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        private View button;
        private SdkListRecyclerViewHolder holder;
        private RankModel rankModel;

        public DownloadBtnOnClickListener(SdkListRecyclerViewHolder holder, RankModel rankModel, View button) {
            this.holder = holder;
            this.rankModel = rankModel;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            if (null == button || holder == null || rankModel == null || rankModel.rankData == null) {
                return;
            }
            if (button.getId() == holder.row1Layout.getId()) {
                // The size check keeps the index valid when the list is shorter than the row
                // position.
                if (rankModel.rankData != null && rankModel.rankData.sizeItemList() > 0){
                    if (FileDownloadInfo.isDownloading(rankModel.rankData.itemList.get(0).observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(rankModel.rankData.itemList.get(0).itemID);
                    } else if (3 == rankModel.rankData.itemList.get(0).observerStatus) {
                        DownloadUtil.resumeDownload(activity, rankModel.rankData.itemList.get(0).itemID);
                    }
                }
            } else if (button.getId() == holder.row2Layout.getId()) {
              if (rankModel.rankData != null && rankModel.rankData.sizeItemList() > 1){
                  if (FileDownloadInfo.isDownloading(rankModel.rankData.itemList.get(1).observerStatus)) {
                      DownloadManager.getInstance().pauseDownload(rankModel.rankData.itemList.get(1).itemID);
                  } else if (3 == rankModel.rankData.itemList.get(1).observerStatus) {
                      DownloadUtil.resumeDownload(activity, rankModel.rankData.itemList.get(1).itemID);
                  }
              }
            } else if (button.getId() == holder.row3Layout.getId()) {
                if (rankModel.rankData != null && rankModel.rankData.sizeItemList() > 2){
                    if (FileDownloadInfo.isDownloading(rankModel.rankData.itemList.get(2).observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(rankModel.rankData.itemList.get(2).itemID);
                    } else if (3 == rankModel.rankData.itemList.get(2).observerStatus) {
                        DownloadUtil.resumeDownload(activity, rankModel.rankData.itemList.get(2).itemID);
                    }
                }
            }

        }
    }
}
