/*
 * Binds one app entry of a search result list into a RecyclerView row: the optional section title,
 * icon, name, score, size, download count, divider lines and the download button with its progress
 * views. Callers configure the holder through chained setters (activity, page info, source page,
 * state listener, first-app position) before calling bind. bind reads the neighbouring items from
 * the ItemViewStateListener to decide which dividers and whether the title show. Clicks go to two
 * inner listeners: the row opens a Google Play jump or the app detail page, and the download area
 * pauses, resumes or starts a download. updateViewHolderProgressBar refreshes the progress views
 * between binds.
 */
package com.telnovel.palmplay.search.v6_4;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.adapter.ItemViewStateListener;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

public class SearchAppViewHolder extends RecyclerView.ViewHolder {

    private String titleName;
    private boolean hideTitle = false;
    /**
     * This class has no setter for these four title settings, so bind uses these values: the title
     * text is translated, the more link is hidden and the text size from the layout is kept.
     */
    private boolean translateTitle = true;
    private boolean moreVisible = false;
    private boolean autoTextSize = true;
    private float textSize = 16.0f;
    /**
     * Adapter position of the first app in the list; the default -1 keeps the section title
     * hidden, because bind requires a value of 0 or more.
     */
    private int firstAppPosition = -1;
    private LinearLayout layoutItemTitle;
    private ImageView titleIcon;
    private TextView titleNameView;
    private TextView moreView;
    private ImageView icon;
    private LinearLayout layoutDownload;
    private TextView downloadButton;
    private TextView nameView;
    private View scoreLayout;
    private TextView scoreView;
    private TextView sourceSizeView;
    /**
     * These views are public so code holding the holder can reach them; bind sets the divider
     * visibilities again on each call with an app.
     */
    public View layout_size_and_download_count;
    public TextView tv_download_count;
    private LinearLayout layoutDownloading;
    private TextView downloadingSpeedView;
    private TextView downloadingSizeView;
    private ProgressBar progressBar;
    public View v_item_content_top_line_divider;
    public View v_item_content_bottom_line_divider;
    public View v_child_divider;
    public View v_item_bottom_divider;

    /** 此ITEM ITEM所属于的Activity*/
    private Activity activity;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;


    /**
     * Looks up every child view once so bind can reuse them each time the holder is recycled; the
     * title bar is marked selected here once, not on each bind, and the download button's four
     * paddings are read as laid out.
     */
    public SearchAppViewHolder(View itemView) {
        super(itemView);
        layoutItemTitle = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        layoutItemTitle.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleNameView = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreView = (TextView) itemView.findViewById(R.id.tv_more);

        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        layoutDownload = (LinearLayout) itemView.findViewById(R.id.layout_download);
        downloadButton = (TextView) itemView.findViewById(R.id.tv_download);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        scoreLayout = itemView.findViewById(R.id.score_layout);
        scoreView = (TextView) itemView.findViewById(R.id.tv_score);
        sourceSizeView = (TextView) itemView.findViewById(R.id.tv_source_size);
        layout_size_and_download_count = itemView.findViewById(R.id.layout_size_and_download_count);
        tv_download_count = (TextView) itemView.findViewById(R.id.tv_download_count);
        layoutDownloading = (LinearLayout) itemView.findViewById(R.id.layout_downloading);
        downloadingSpeedView = (TextView) itemView.findViewById(R.id.tv_downloading_speed);
        downloadingSizeView = (TextView) itemView.findViewById(R.id.tv_downloading_size_and_total_size);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);
        v_item_content_top_line_divider = itemView.findViewById(R.id.v_item_content_top_line_divider);
        v_item_content_bottom_line_divider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        v_child_divider = itemView.findViewById(R.id.v_child_divider);
        v_item_bottom_divider = itemView.findViewById(R.id.v_item_bottom_divider);
        paddingLeft = downloadButton.getPaddingLeft();
        paddingTop = downloadButton.getPaddingTop();
        paddingRight = downloadButton.getPaddingRight();
        paddingBottom = downloadButton.getPaddingBottom();

    }

    private String fromPage;
    /**
     * Name of the page the user came from, passed on when opening the detail page and when
     * starting a download.
     */
    public SearchAppViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    private PageParamInfo pageParamInfo;

    /**
     * Stores the value deliverPageParamInfo returns for the caller's info and the
     * Search_Soft_Recommend_Result label; both click listeners use this stored value, not the
     * argument.
     */
    public SearchAppViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = PageConstants.deliverPageParamInfo(pageParamInfo, "Search_Soft_Recommend_Result");
        return this;
    }



    public SearchAppViewHolder setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    public SearchAppViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * A download starts with the icon animation only when this callback is set; otherwise
     * startDownloading gets null animation arguments.
     */
    public SearchAppViewHolder setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen) {
        this.onViewLocationInScreen = onViewLocationInScreen;
        return this;
    }
    private ItemViewStateListener itemViewStateListener;
    private OnViewLocationInScreen onViewLocationInScreen;
    public SearchAppViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    /**
     * Sets the position at which bind may show the section title above this row.
     */
    public SearchAppViewHolder setFirstAppPostion(int firstAppPosition) {
        this.firstAppPosition = firstAppPosition;
        return this;
    }

    public SearchAppViewHolder isHideTitle(boolean isHideTitle) {
        this.hideTitle = isHideTitle;
        return this;
    }

    /**
     * Fills the row for appInfo at adapter position curPositon. A null appInfo hides the row and
     * collapses it to height 0; a later bind with an app restores WRAP_CONTENT, which matters
     * because holders are recycled.
     */
    public void bind(final AppInfo appInfo, int curPositon, int baseIndex) {

        // The tag lets code that holds only the row view get back its AppInfo.
        itemView.setTag(appInfo);

        // The title and three dividers start hidden on every bind so a recycled holder does not
        // keep the previous item's state; the branches below turn on only what this position
        // needs.
        layoutItemTitle.setVisibility(View.GONE);
        titleNameView.setOnClickListener(null);
        layoutItemTitle.setOnClickListener(new DownloadBtnOnClickListener(appInfo));

        v_child_divider.setVisibility(View.GONE);
        v_item_content_top_line_divider.setVisibility(View.GONE);
        v_item_content_bottom_line_divider.setVisibility(View.GONE);
        if(appInfo != null) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);

            // The title text is set even when the title bar stays hidden.
            if (translateTitle) {
                titleNameView.setText(StartUpTabsCache.getInstance().translateStr(titleName, LanguageManager.getInstance().getCurrentLanguage()));
            } else {
                titleNameView.setText(titleName);
            }
            if (!autoTextSize) {
                titleNameView.setTextSize(textSize);
            }
            moreView.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
            moreView.setOnClickListener(new DownloadBtnOnClickListener(appInfo));
            v_child_divider.setVisibility(View.VISIBLE);



            // Without a state listener the neighbours are unknown, so only the child divider set
            // just above stays visible and the title never shows.
            if(itemViewStateListener != null) {
                int size = itemViewStateListener.getDataSize();
                Object lastObj = itemViewStateListener.getItemObj(curPositon - 1);
                Object nextObj = itemViewStateListener.getItemObj(curPositon + 1);

                // The title shows only on the configured first-app position, only when the item
                // before it is not an app (the start of an app block), and not after
                // isHideTitle(true).
                if(firstAppPosition >= 0 && curPositon == firstAppPosition &&
                        !hideTitle &&(lastObj == null || !(lastObj instanceof AppInfo))) {
                    layoutItemTitle.setVisibility(View.VISIBLE);
                }

                // A row opens a block with the top line when the item before it is not an app,
                // joins the next row with the child divider when the next item is also an app, and
                // otherwise closes the block with the bottom line. Example: position 0 followed by
                // an app shows top and child and hides bottom. Position 0 always gets the top line
                // and is checked first, so a one-item list takes this branch and not the
                // last-position one.
                if(curPositon == 0) {
                    v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                    v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                    v_child_divider.setVisibility(View.GONE);
                    if(nextObj != null && nextObj instanceof AppInfo) {
                        v_child_divider.setVisibility(View.VISIBLE);
                        v_item_content_bottom_line_divider.setVisibility(View.GONE);
                    }
                }else if(curPositon == size - 1) {
                    v_child_divider.setVisibility(View.GONE);
                    v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                    if(lastObj != null && lastObj instanceof AppInfo) {
                        v_item_content_top_line_divider.setVisibility(View.GONE);
                    } else {
                        v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Middle rows apply both neighbour checks: an app before hides the top line,
                    // and an app after swaps the bottom line for the child divider.
                    if(lastObj != null && lastObj instanceof AppInfo) {
                        v_item_content_top_line_divider.setVisibility(View.GONE);
                        if(nextObj != null && nextObj instanceof AppInfo) {
                            v_child_divider.setVisibility(View.VISIBLE);
                            v_item_content_bottom_line_divider.setVisibility(View.GONE);
                        } else {
                            v_child_divider.setVisibility(View.GONE);
                            v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                        if(nextObj != null && nextObj instanceof AppInfo) {
                            v_child_divider.setVisibility(View.VISIBLE);
                            v_item_content_bottom_line_divider.setVisibility(View.GONE);
                        } else {
                            v_child_divider.setVisibility(View.GONE);
                            v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            v_item_bottom_divider.setVisibility(View.GONE);


            DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
            itemView.setOnClickListener(new ViewItemClickListener(appInfo));
            layoutDownload.setOnClickListener(new DownloadBtnOnClickListener(appInfo));
            // The image load index is baseIndex plus curPositon, e.g. base 10 at position 3 gives
            // 13.
            ImageLoader.load(appInfo.iconUrl, RankItemType.SOFT, baseIndex + curPositon, icon);
            nameView.setText(appInfo.name);
            // Concatenating with an empty string turns the score into text for setText.
            scoreView.setText(appInfo.score + "");
            if (appInfo.isHideRate()) {
                scoreLayout.setVisibility(View.GONE);
            } else {
                scoreLayout.setVisibility(View.VISIBLE);
            }
            sourceSizeView.setText(FileUtils.getSizeName(appInfo.size));

            // Only a null downloadCount hides the count view; an empty string still shows it.
            if (appInfo.downloadCount != null) {
                tv_download_count.setVisibility(View.VISIBLE);
                tv_download_count.setText(appInfo.downloadCount);
            } else {
                tv_download_count.setVisibility(View.GONE);
            }

            // This runs after the isHideRate check and keeps that setting outside a download.
            // While a download is running, paused or failed, the size, count and
            // score views are hidden.
            if (FileDownloadInfo.isDownloading(appInfo.observerStatus)
                    || FileDownloadInfo.isPauseOrError(appInfo.observerStatus)) {
                layout_size_and_download_count.setVisibility(View.GONE);
                scoreLayout.setVisibility(View.GONE);
                sourceSizeView.setVisibility(View.GONE);
            } else {
                layout_size_and_download_count.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(appInfo.isHideRate() ? View.GONE : View.VISIBLE);
                sourceSizeView.setVisibility(View.VISIBLE);
            }
            // checkStatusItemDisplay sets up the download button and the downloading views from
            // the item's status; isApp, taken from the detail type, is passed along to it.
            boolean isApp = DetailType.isApp(appInfo.cus_detailType);
            CommonUtils.checkStatusItemDisplay(activity, appInfo, layoutDownloading, downloadButton, progressBar, downloadingSpeedView, downloadingSizeView,isApp);
            // This runs after checkStatusItemDisplay so, when showPlay is exactly "T", the blue
            // background and white text override the styling it just applied.
            if ("T".equals(appInfo.showPlay)) {
                downloadButton.setBackgroundResource(R.drawable.selector_download_btn_blue);
                downloadButton.setTextColor(downloadButton.getContext().getResources().getColor(R.color.color_ffffff));
            }

        } else {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }



    /**
     * Row click handler holding the AppInfo it was bound with. It offers the item to
     * checkJumpToGooglePlay first; only if that returns false and the item has an itemID does it
     * open the detail page, passing the clicked row's icon view as the start image along with
     * fromPage and the current page label.
     */
    public class ViewItemClickListener implements View.OnClickListener {

        private AppInfo appInfo;

        public ViewItemClickListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View view) {
            if(appInfo == null) {
                return;
            }

            // The order of the && matters: the Google Play check always runs first, and the itemID
            // test is reached only when that check returns false.
            if(!DownloadDecorator.checkJumpToGooglePlay(activity, appInfo.outerUrl,
                    appInfo.packageName, pageParamInfo, appInfo.itemID, appInfo.version, appInfo.verifyGoogle) &&
                    !TextUtils.isEmpty(appInfo.itemID)) {
                ImageView startImageView = (ImageView) view.findViewById(R.id.iv_icon);
                AppDetailActivity.switcToAppDetailOptions(activity, appInfo.name, appInfo.itemID,
                        fromPage, PageConstants.getCurPageStr(pageParamInfo), startImageView, appInfo.iconUrl);
            }

        }
    }

    /**
     * One click handler shared by the download area, the more link and the title bar, telling them
     * apart by view id; only the download area id leads to an action.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        private AppInfo appInfo;

        public DownloadBtnOnClickListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View view) {
            if(view == null) {
                return;
            }

            if(view.getId() == moreView.getId()) {

            }else if (view.getId() == layoutDownload.getId()) {
                // Chooses by observerStatus: a running download is paused, status 3 is resumed,
                // and any other status either goes to Google Play or starts a new download.
                if(appInfo != null) {
                    if (FileDownloadInfo.isDownloading(appInfo.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(appInfo.itemID);
                    } else if (3 == appInfo.observerStatus) {
                        // paused: resume the download
                        DownloadUtil.resumeDownload(activity, appInfo.itemID);
                    } else {
                        if(!DownloadDecorator.checkJumpToGooglePlay(activity, appInfo.outerUrl,
                                appInfo.packageName, pageParamInfo, appInfo.itemID, appInfo.version, appInfo.verifyGoogle)) {
                            //download start
                            AppDetailAnimationUtil animUtil = null ;
                            AnimationFactoryParams animParams = null ;
                            // The animation helpers are built only when a screen-location callback
                            // was given; otherwise both stay null and are passed as null.
                            if(onViewLocationInScreen != null) {
                                animUtil = AppDetailAnimationUtil.getInstance();
                                animParams = new AnimationFactoryParams(activity, icon,
                                        onViewLocationInScreen, 24);
                            }

                            DownloadDecorator.startDownloading(downloadButton, appInfo, fromPage,
                                    pageParamInfo, animUtil, animParams);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called between binds to refresh the progress bar, speed and size views for a status change,
     * using the activity given through setActivity.
     */
    public void updateViewHolderProgressBar(FileDownloadInfo fileDownloadInfo, int downloadStatus) {
        CommonUtils.updateViewHolderProgressBar(activity, fileDownloadInfo, downloadStatus,
                layoutDownloading,progressBar, downloadingSpeedView,downloadingSizeView);
    }


}
