/*
 * Binds a single-app rank card. The first entry of a RankModel's item list supplies the icon,
 * name, score, size, download count and an optional new badge, and the item is stored as the card
 * layout's tag. Two click listeners read that data back. Tapping the card opens the app detail
 * screen, and tapping the download button pauses, resumes or starts a download depending on the
 * item's observerStatus. The static progress helpers let outside callers push download progress
 * into an existing item view, matching the view's tag against the download's package name.
 */
package com.telnovel.palmplay.main.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.hzay.market.R;

public class SoftNewRankRecyclerViewHolder extends BaseRecyclerViewHolder {
    private RelativeLayout layout;
    private ImageView iconView;
    private ImageView newBadgeView;
    private TextView nameText;
    private TextView scoreText;
    private TextView sourceSizeText;
    private View scoreLayout;
    private TextView downloadCountText;
    private View sizeAndCountLayout;
    private LinearLayout downloadingLayout;
    private TextView downloadingSizeText;
    private TextView downloadingSpeedText;
    private ProgressBar progressBar;
    private TextView downloadText;
    private LinearLayout downloadLayout;

    /**
     * Every child view is looked up once, inside the layout container, and reused on each bind of
     * this recycled holder.
     */
    SoftNewRankRecyclerViewHolder(View v) {
        super(v);
        layout = (RelativeLayout)v.findViewById(R.id.layout);
        iconView = (ImageView) layout.findViewById(R.id.iv_icon);
        newBadgeView = (ImageView) layout.findViewById(R.id.iv_new);
        nameText = (TextView) layout.findViewById(R.id.tv_name);
        downloadLayout = (LinearLayout) layout.findViewById(R.id.layout_download);
        downloadText = (TextView) layout.findViewById(R.id.tv_download);
        scoreLayout = layout.findViewById(R.id.score_layout);
        scoreText = (TextView) layout.findViewById(R.id.tv_score);
        sourceSizeText = (TextView) layout.findViewById(R.id.tv_source_size);
        sizeAndCountLayout = layout.findViewById(R.id.layout_size_and_download_count);
        downloadCountText = (TextView) layout.findViewById(R.id.tv_download_count);
        downloadingLayout = (LinearLayout) layout.findViewById(R.id.layout_downloading);
        downloadingSpeedText = (TextView) layout.findViewById(R.id.tv_downloading_speed);
        downloadingSizeText = (TextView) layout.findViewById(R.id.tv_downloading_size_and_total_size);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressbar_downloading);
    }

    /**
     * Static, so a caller holding only the item's root view can update it. The nested layout's tag
     * is the RankDataListItem set in bind. Progress is applied only when that packageName is
     * non-empty and equals the download's, so a recycled view now showing another app keeps its
     * own state.
     */
    public static void updateItemProgress(View view, FileDownloadInfo info, int progress) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
        if(layout!=null){
            Object object = layout.getTag();
            if(object!=null&&object instanceof RankDataListItem) {
                RankDataListItem item = (RankDataListItem) object;
                if (!TextUtils.isEmpty(item.packageName) && item.packageName.equals(info.packageName)) {
                    updateProgress(layout, progress, info, view.getContext());
                }
            }
        }
    }

    /**
     * Looks up the progress bar and the two downloading labels by id under v, then hands them with
     * the downloading container to CommonUtils, which does the rendering. v must be a view that
     * contains those ids.
     */
    public static void updateProgress(View v,int progress, FileDownloadInfo fileDownloadInfo, Context context) {
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressbar_downloading);
        TextView downloadingSpeedText = (TextView) v.findViewById(R.id.tv_downloading_speed);
        TextView downloadingSizeText = (TextView) v.findViewById(R.id.tv_downloading_size_and_total_size);
        CommonUtils.updateViewHolderProgressBar(context, fileDownloadInfo, progress, v.findViewById(R.id.layout_downloading), progressBar,
                downloadingSpeedText, downloadingSizeText);
    }

    @Override
    public void bind(RankModel model, int position, int offset) {
        super.bind(model, position,offset);
        // A null or empty item list collapses the row: GONE plus zero height, so it takes no
        // space. The pending icon load is released before returning.
        if (null == model.rankData.itemList || model.rankData.itemList.size() <= 0) {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
            clearGlideTarget();
            return;
        }

        // Global index handed to the image loader: position 3 in a section at offset 10 loads with
        // index 13.
        final int index = offset + position;
        final RelativeLayout selfView = layout;
        final LinearLayout downloadLayoutView = downloadLayout;
        final ImageView iconMImageView = iconView;
        final ImageView newBadgeView = this.newBadgeView;
        final TextView nameTextView = nameText;
        final TextView scoreTextView = scoreText;
        final TextView sizeTextView = sourceSizeText;
        final View scoreLayoutView = scoreLayout;
        final TextView downloadCountTextView = downloadCountText;
        final View sizeAndCountLayoutView = sizeAndCountLayout;
        final LinearLayout downloadingLayoutView = downloadingLayout;
        final TextView downloadingSizeTextView = downloadingSizeText;
        final TextView downloadingSpeedTextView = downloadingSpeedText;
        final ProgressBar progressBarView = progressBar;
        final TextView downloadTextView = downloadText;

        if (model.rankData.itemList.size() > 0) {
            // Only the first item of the list is shown; any further entries are ignored by this
            // holder.
            final RankDataListItem item =  model.rankData.itemList.get(0);

            if (null != item) {
                // The tag is what ViewItemClickListener and updateItemProgress read back, so it is
                // set on every bind to follow recycling.
                selfView.setTag(item);

                // Registered with the shared status manager before observerStatus is read below
                // and in the click listener.
                DownloadStatusManager.getInstance().registerInfoInstance(item);

                selfView.setOnClickListener(new ViewItemClickListener());

                // The listener keeps the model rather than the item and re-reads the first item at
                // click time. selfView is the same layout whose id the listener checks.
                downloadLayoutView.setOnClickListener(new DownloadBtnOnClickListener(this, model, selfView));
                // The returned target is kept in the base holder's glideTarget so clearGlideTarget
                // can release it.
                glideTarget = ImageLoader.load(item.iconUrl, RankItemType.SOFT, index, iconMImageView);
                if(model.rankData.isThreeDay){
                    newBadgeView.setVisibility(View.VISIBLE);
                    // Layout direction is available from API 17. In right-to-left layouts the
                    // badge is moved to the end edge of its frame.
                    if (Build.VERSION.SDK_INT >= 17 && newBadgeView.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newBadgeView.getLayoutParams();
                        params.gravity = Gravity.END;
                        newBadgeView.setLayoutParams(params);
                    }
                }else{
                    newBadgeView.setVisibility(View.GONE);
                }

                nameTextView.setText(item.name);
                scoreTextView.setText(String.valueOf(item.score));
                sizeTextView.setText(FileUtils.getSizeName(item.size));

                // When isHideRate is true for the item's outerUrl, the score row is hidden and the
                // download count is cleared on the item object itself. This bind and every later
                // bind of the same object therefore hide the count too.
                if (PhoneDeviceInfo.isHideRate(item.outerUrl)) {
                    scoreLayoutView.setVisibility(View.GONE);
                    item.downloadCount = null;
                } else {
                    scoreLayoutView.setVisibility(View.VISIBLE);
                }
                if (null != item.downloadCount) {
                    downloadCountTextView.setVisibility(View.VISIBLE);
                    downloadCountTextView.setText(item.downloadCount);
                } else {
                    downloadCountTextView.setVisibility(View.GONE);
                }

                // Overrides the visibility set just above. While the item is downloading, paused
                // or in error, size, score and the size-and-count row are all hidden. Otherwise
                // they show, with the score still subject to isHideRate.
                if (!FileDownloadInfo.isDownloading(item.observerStatus) && !FileDownloadInfo.isPauseOrError(item.observerStatus)) {
                    sizeAndCountLayoutView.setVisibility(View.VISIBLE);
                    scoreLayoutView.setVisibility(PhoneDeviceInfo.isHideRate(item.outerUrl) ? View.GONE : View.VISIBLE);
                    sizeTextView.setVisibility(View.VISIBLE);
                } else {
                    sizeAndCountLayoutView.setVisibility(View.GONE);
                    scoreLayoutView.setVisibility(View.GONE);
                    sizeTextView.setVisibility(View.GONE);
                }

                // A non-empty detailType string is mapped through DetailType.getType; an empty one
                // falls back to cus_detailType. The result only decides the app flag passed to
                // checkStatusItemDisplay.
                int type = TextUtils.isEmpty(item.detailType)?item.cus_detailType:DetailType.getType(item.detailType);
                // Sets the downloading container, button text and progress views from the item's
                // current status.
                CommonUtils.checkStatusItemDisplay(activity, item, downloadingLayoutView, downloadTextView, progressBarView, downloadingSpeedTextView, downloadingSizeTextView, DetailType.isApp(type));

                // Only the exact string "T" switches the button to the blue background with white
                // text.
                if ("T".equals(item.showPlay)) {
                    downloadTextView.setBackgroundResource(R.drawable.selector_download_btn_blue);
                    downloadTextView.setTextColor(downloadTextView.getContext().getResources().getColor(R.color.color_ffffff));
                }
            }
        }
    }

    @Override
    public void trimViewMemory() {
        super.trimViewMemory();
        // Drops the icon drawable so the view no longer holds the image once the base class has
        // trimmed its own references.
        iconView.setImageDrawable(null);
    }

    /**
     * Handles the download button. As an inner class it reads activity, fromPage, pageParamInfo,
     * viewLocationListener, iconView and downloadText from the enclosing holder at click time.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {
        private SoftNewRankRecyclerViewHolder holder;
        private RankModel model;
        private View clickView;

        public DownloadBtnOnClickListener(SoftNewRankRecyclerViewHolder holder,RankModel model,View clickView) {
            this.holder =holder;
            this.model = model;
            this.clickView = clickView;
        }

        @Override
        public void onClick(View v) {
            // Proceeds only when clickView is the holder's own layout and the model still has at
            // least one item.
            if (clickView != null && holder != null && model != null && model.rankData != null && clickView.getId()==holder.layout.getId() && null != model && null != model.rankData && null != model.rankData.itemList && model.rankData.itemList.size() > 0) {
                RankDataListItem item = model.rankData.itemList.get(0);
                if (null != item) {
                    // A download in progress is paused, and observerStatus 3 takes the resume
                    // path. Every other status goes through the Google Play check and then a fresh
                    // download.
                    if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(item.itemID);
                    } else if (3 == item.observerStatus) {
                        DownloadUtil.resumeDownload(activity, item.itemID);
                    } else {
                        // checkJumpToGooglePlay returns true when it has dealt with the click, and
                        // in that case no download starts.
                        if(!DownloadDecorator.checkJumpToGooglePlay(activity, item.outerUrl, item.packageName, pageParamInfo,
                                item.itemID, item.version, item.verifyGoogle)){
                            AppDetailAnimationUtil util = null;
                            AnimationFactoryParams params =null;
                            // The animation helpers are built only when a location listener is
                            // attached; otherwise both stay null and startDownloading receives
                            // nulls.
                            if(viewLocationListener != null){
                                util = AppDetailAnimationUtil.getInstance();
                                params = new AnimationFactoryParams(activity, iconView,viewLocationListener, 24);
                            }
                            DownloadDecorator.startDownloading(downloadText, item, fromPage, pageParamInfo, util, params);
                        }

                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen for the item stored as the clicked view's tag, after the Google Play
     * check gets the first chance to handle it.
     */
    public class ViewItemClickListener implements View.OnClickListener {
        ViewItemClickListener() {}

        @Override
        public void onClick(View v) {
            if (null != v) {
                Object object = v.getTag();
                if (null != object && object instanceof RankDataListItem) {
                    RankDataListItem item = (RankDataListItem) object;
                    if(!DownloadDecorator.checkJumpToGooglePlay(SoftNewRankRecyclerViewHolder.this.activity, item.outerUrl, item.packageName, pageParamInfo,
                            item.itemID, item.version, item.verifyGoogle)){
                        // An empty itemID leaves the click without effect. The icon found under v
                        // is passed along with its URL to the detail screen.
                        if (!TextUtils.isEmpty(item.itemID)) {
                            ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon);
                            AppDetailActivity.switcToAppDetailOptions(activity,  item.name,item.itemID,
                                    fromPage, PageConstants.getCurPageStr(pageParamInfo), imageView, item.iconUrl);
                        }
                    }

                }
            }
        }
    }
}
