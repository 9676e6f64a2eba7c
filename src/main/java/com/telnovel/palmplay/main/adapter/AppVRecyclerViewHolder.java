/*
 * Binds one home-list row that shows the first app of a ranked section: a title bar with icon and
 * a "more" link, the app's icon, name, score, size and download count, and a download button with
 * in-progress views. bind() first resets state left by an earlier item, then either fills the row
 * from the first entry of itemList or collapses the row to zero height when that list is empty.
 * Divider visibility is worked out from the rankID of the neighbouring rows, read through
 * itemViewStateListener, so that consecutive rows of the same rank look like one group with a
 * single title. The two inner listener classes send taps to the detail screen, to the rank's
 * "more" page, or to pause, resume or start a download. updateViewHolderProgressBar lets outside
 * code refresh the progress views between binds.
 */
package com.telnovel.palmplay.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.hzay.market.R;

/**
 * 垂直list的 viewholder
 */
public class AppVRecyclerViewHolder extends BaseRecyclerViewHolder {
    private LinearLayout layoutItemTitle;//大标题区域
    private ImageView titleIcon;//大标题图标
    private TextView titleName;//大标题内容
    private TextView moreText;//更多按钮

    private ImageView appIcon;//左侧方的 app 图标

    private LinearLayout downloadLayout;//下载按钮区域
    private TextView downloadButton;//下载按钮
    private TextView appName;//app名称
    private View scoreLayout;//评分区域
    private TextView scoreText;//评分值
    private TextView sourceSizeText;//app大小
    public View layout_size_and_download_count;// app大小和下载量
    public TextView tv_download_count;//app下载量

    private LinearLayout downloadingLayout;//正在下载中区域
    private TextView downloadingSpeedText;//正在下载中的下载速度
    private TextView downloadingSizeText;  //正在下载中的已下载大小/总大小
    private ProgressBar downloadProgressBar; //正在下载中的 progress bar

    public View v_item_content_top_line_divider;//item对应的内容View的上线分割线
    public View v_item_content_bottom_line_divider;//item对应的内容View的下线分割线
    public View v_child_divider;//同一个 sub item 子元素之间的分割线
    public View v_item_bottom_divider;//item 底部的分割线

    private int downloadPaddingLeft;
    private int downloadPaddingTop;
    private int downloadPaddingRight;
    private int downloadPaddingBottom;

    private boolean hideTitle = false;
    private boolean showDownloadButton = false;
    /**
     * When true, bind shows the rank name as returned by StartUpTabsCache.translateStr for the
     * current language; otherwise it shows the raw name.
     */
    private boolean translateTitle = true;
    private boolean showMoreButton = true;//默认显示更多按钮
    /**
     * When false, bind applies titleTextSize through TextView.setTextSize(float), which the
     * platform reads as scaled pixels, so the default 14 means 14sp.
     */
    private boolean keepTitleTextSize=true; //大标题的字体大小,默认使用使用view xml中指定的大小
    private float titleTextSize=14;

    public AppVRecyclerViewHolder (View itemView  ) {
        super(itemView);
        layoutItemTitle = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        // Puts the title bar into the selected state once, here in the constructor; bind never
        // changes it.
        layoutItemTitle.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
        appIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        downloadLayout = (LinearLayout) itemView.findViewById(R.id.layout_download);
        downloadButton = (TextView) itemView.findViewById(R.id.tv_download);
        appName = (TextView) itemView.findViewById(R.id.tv_name);
        scoreLayout = itemView.findViewById(R.id.score_layout);
        scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        sourceSizeText = (TextView) itemView.findViewById(R.id.tv_source_size);
        layout_size_and_download_count=itemView.findViewById(R.id.layout_size_and_download_count);
        tv_download_count = (TextView) itemView.findViewById(R.id.tv_download_count);
        downloadingLayout = (LinearLayout) itemView.findViewById(R.id.layout_downloading);
        downloadingSpeedText = (TextView) itemView.findViewById(R.id.tv_downloading_speed);
        downloadingSizeText = (TextView) itemView.findViewById(R.id.tv_downloading_size_and_total_size);
        downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);
        v_item_content_top_line_divider = itemView.findViewById(R.id.v_item_content_top_line_divider);
        v_item_content_bottom_line_divider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        v_child_divider = itemView.findViewById(R.id.v_child_divider);
        v_item_bottom_divider = itemView.findViewById(R.id.v_item_bottom_divider);


        // The download button's padding as it was inflated from XML, read once here before any
        // bind can change the button.
        downloadPaddingLeft = downloadButton.getPaddingLeft();
        downloadPaddingTop = downloadButton.getPaddingTop();
        downloadPaddingRight = downloadButton.getPaddingRight();
        downloadPaddingBottom = downloadButton.getPaddingBottom();

    }

    /**
     * 对Holder中的UI做数据绑定
     * @param rankModel 对应的数据
     * @param position item在列表中的位置
     * @param supplementPos  position补偿值
     */
    @Override
    public void bind(RankModel rankModel, int position, int supplementPos) {
        super.bind(rankModel, position, supplementPos);
        this.layoutItemTitle.setVisibility(View.VISIBLE);

        // Clears any title click listener left from an earlier bind of this recycled holder; no
        // new one is set below.
        this.titleName.setOnClickListener(null);

        // The default icon is chosen by absolute list position (supplementPos + position). A rank
        // whose name DefaultDrawables treats as a hot tag replaces it with the hot icon.
        final int defaultIcon = DefaultDrawables.getHomeIcon(supplementPos + position);
        int id = defaultIcon;
        if (DefaultDrawables.isHotTag(rankModel.rankData.name))
            id = R.drawable.ic_home_hot;
        this.titleIcon.setImageResource(id);

        // All three dividers start hidden on every bind so that nothing from a previous item
        // carries over; the logic below turns on only the ones this row needs.
        this.v_child_divider.setVisibility(View.GONE);
        this.v_item_content_top_line_divider.setVisibility(View.GONE);
        this.v_item_content_bottom_line_divider.setVisibility(View.GONE);
        // 该holder只使用itemList的第一项数据
        RankDataListItem itemModel = null;
        // Only the first entry of itemList feeds this row; a null or empty list leaves itemModel
        // null and takes the collapse branch at the end.
        if(rankModel.rankData.itemList != null && rankModel.rankData.itemList.size() > 0) {
            itemModel = rankModel.rankData.itemList.get(0);
        }
        // Height goes back to WRAP_CONTENT here because the else branch sets it to 0, and a
        // recycled holder may have been collapsed last time.
        if (itemModel != null) {

            //显示该Item
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(View.VISIBLE);

            // item是否显示大标题
            if (hideTitle) {
                // hideTitle only hides the bar; the title text is still set below, so turning the
                // flag off later shows the correct name.
                layoutItemTitle.setVisibility(View.GONE);
            }

            // 显示标题名
            if (translateTitle) {
                titleName.setText(StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
            } else {
                titleName.setText(rankModel.rankData.name);
            }

            if(!keepTitleTextSize){
                titleName.setTextSize(titleTextSize);
            }

            // 是否显示"更多"标题
            if (showMoreButton) {
                this.moreText.setVisibility(View.VISIBLE);
            } else {
                this.moreText.setVisibility(View.GONE);
            }
            // The "more" link shares DownloadBtnOnClickListener with the download area; the
            // listener tells the two apart by view id.
            this.moreText.setOnClickListener(new DownloadBtnOnClickListener(rankModel));
            //显示或隐藏Item的上下分割线
            this.v_child_divider.setVisibility(View.VISIBLE);


            // The V_NO_TITLE style hides the title bar no matter what the neighbour checks below
            // decide.
            if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                layoutItemTitle.setVisibility(View.GONE);
            }

            // 同一个rank内的子元素之间不显示item底部的分割线
            int bottomDividerVisibility = View.VISIBLE;

            // Without a listener the row keeps the defaults: title shown, child divider visible,
            // top and bottom content lines gone, item bottom divider visible.
            if (itemViewStateListener != null) {
                /**
                 * 目前这个typelist,主要的目的就是为了决定内容项周围的上下线 和 一个rank范围内子元素的线
                 */


                int size = itemViewStateListener.getDataSize();
                // A missing neighbour, or one without rankData, gives an empty id. Since the
                // current rankID is checked to be non-empty before any comparison, an empty id
                // never matches, so a missing neighbour counts as a different rank.
                RankModel prevRankModel = itemViewStateListener.getItem(position - 1);
                RankModel nextRankModel = itemViewStateListener.getItem(position + 1);
                String prevRankId = (prevRankModel != null && prevRankModel.rankData != null) ? prevRankModel.rankData.rankID : "";
                String nextRankId = (nextRankModel != null && nextRankModel.rankData != null) ? nextRankModel.rankData.rankID : "";

                // Example: size 10, rows 3 to 5 with rankID "x" and row 2 with "w". Row 3 shows
                // its top line and the child divider and hides the item bottom divider. Row 4
                // hides the title and top line and keeps the child divider. Row 5 hides the title
                // and top line, shows the bottom line, and keeps the item bottom divider.
                if (position == 0) {
                    v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                    // A list with a single row gets both the top and bottom lines and no child
                    // divider.
                    if (position == size - 1) {
                        v_child_divider.setVisibility(View.GONE);
                        v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                    } else {
                        // An empty rankID on the first row skips this block, so the child divider
                        // stays visible and the bottom line stays hidden from the earlier reset.
                        if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                            if (rankModel.rankData.rankID.equals(nextRankId)) {
                                v_child_divider.setVisibility(View.VISIBLE);
                                v_item_content_bottom_line_divider.setVisibility(View.GONE);
                                bottomDividerVisibility = View.GONE;
                            } else {
                                v_child_divider.setVisibility(View.GONE);
                                v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else if (position == size - 1) {
                    // The last row always closes the group: the child divider is hidden, the
                    // bottom line is shown, and the item bottom divider keeps its default VISIBLE.
                    v_child_divider.setVisibility(View.GONE);
                    v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                    // If the last row has an empty rankID, it keeps its title and its top line
                    // stays hidden from the reset.
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (rankModel.rankData.rankID.equals(prevRankId)) {
                            layoutItemTitle.setVisibility(View.GONE);
                            v_item_content_top_line_divider.setVisibility(View.GONE);
                        } else {
                            v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Middle rows with an empty rankID are left in the reset state: top and bottom
                    // lines hidden, child divider visible, title shown.
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        if (rankModel.rankData.rankID.equals(prevRankId)) {
                            // The same rank continues from the row above, so the title and top
                            // line are shown only on the group's first row.
                            layoutItemTitle.setVisibility(View.GONE);
                            v_item_content_top_line_divider.setVisibility(View.GONE);

                            if (rankModel.rankData.rankID.equals(nextRankId)) {
                                v_child_divider.setVisibility(View.VISIBLE);
                                v_item_content_bottom_line_divider.setVisibility(View.GONE);
                                bottomDividerVisibility = View.GONE;
                            } else {
                                v_child_divider.setVisibility(View.GONE);
                                v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                            }

                        } else {
                            v_item_content_top_line_divider.setVisibility(View.VISIBLE);
                            if (rankModel.rankData.rankID.equals(nextRankId)) {
                                v_child_divider.setVisibility(View.VISIBLE);
                                v_item_content_bottom_line_divider.setVisibility(View.GONE);
                                bottomDividerVisibility = View.GONE;
                            } else {
                                v_child_divider.setVisibility(View.GONE);
                                v_item_content_bottom_line_divider.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }

            }

            // Applied after all branches; it is GONE only when the next row belongs to the same
            // non-empty rankID.
            this.v_item_bottom_divider.setVisibility(bottomDividerVisibility);

            //注册 app 的状态
            DownloadStatusManager.getInstance().registerInfoInstance(itemModel);

            // Taps on the whole row open the detail screen; taps on the download area are handled
            // separately by the download listener.
            this.itemView.setOnClickListener(new ViewItemClickListener(rankModel));
            this.downloadLayout.setOnClickListener(new DownloadBtnOnClickListener(rankModel));
            // App 图标
            this.glideTarget = ImageLoader.loadIcon(itemModel.iconUrl,  RankItemType.SOFT, supplementPos + position, appIcon);
            this.appName.setText(itemModel.name);

            // The score is shown through String.valueOf, whatever its numeric type.
            scoreText.setText(String.valueOf(itemModel.score));  //评分值

            this.sourceSizeText.setText(FileUtils.getSizeName(itemModel.size)); //app大小

            // 需要隐藏评分时,隐藏评分区域并清空下载量
            if (PhoneDeviceInfo.isHideRate(itemModel.outerUrl)) {
                // Besides hiding the score, the download count is nulled on the shared item model
                // itself, so the count stays hidden for this item on later binds too.
                this.scoreLayout.setVisibility(View.GONE);
                itemModel.downloadCount = null;
            } else {
                this.scoreLayout.setVisibility(View.VISIBLE);
            }

            //如果下载量为空则隐藏
            if (itemModel.downloadCount != null) {
                this.tv_download_count.setVisibility(View.VISIBLE);
                this.tv_download_count.setText(itemModel.downloadCount);
            } else {
                this.tv_download_count.setVisibility(View.GONE);
            }

            // While the item is downloading, paused or in error, the size/count row, the score and
            // the size are all hidden to make room for the progress views. The else branch checks
            // isHideRate again so that an earlier hidden score is not shown.
            if (FileDownloadInfo.isDownloading(itemModel.observerStatus) || FileDownloadInfo.isPauseOrError(itemModel.observerStatus)) {
             //如果正在下载或暂停下载,则隐藏下载量与大小
               layout_size_and_download_count.setVisibility(View.GONE);
                //如果正在下载或暂停下载,则隐藏评分
                this.scoreLayout.setVisibility(View.GONE);
                //如果正在下载或暂停下载,则大小不显示
                sourceSizeText.setVisibility(View.GONE);
            } else {
             //如果不是正在下载或暂停下载,则显示下载量与大小
               layout_size_and_download_count.setVisibility(View.VISIBLE);
                //如果不是正在下载或暂停下载,且无需隐藏评分,则评分需要显示
                this.scoreLayout.setVisibility(PhoneDeviceInfo.isHideRate(itemModel.outerUrl) ? View.GONE : View.VISIBLE);
                //如果不是正在下载或暂停下载,则大小需要显示
                this.sourceSizeText.setVisibility(View.VISIBLE);
            }


            // An empty detailType string falls back to the item's precomputed cus_detailType;
            // otherwise the string is mapped through DetailType.getType.
            int detailType = TextUtils.isEmpty(itemModel.detailType) ? itemModel.cus_detailType : DetailType.getType(itemModel.detailType);

            // Progress display is passed as true only when the detail type counts as an app.
            boolean showProgress= DetailType.isApp(detailType);
            // 正在下载中的UI与数据
            CommonUtils.checkStatusItemDisplay(activity,
                    itemModel, downloadingLayout,
                    downloadButton,
                    this.downloadProgressBar,
                    downloadingSpeedText,
                    downloadingSizeText,
                    showProgress);


            // An item flagged showPlay "T" gets the blue button background and white text; other
            // items keep whatever the button already has.
            if ("T".equals(itemModel.showPlay)) {
                this.downloadButton.setBackgroundResource(R.drawable.selector_download_btn_blue);
                this.downloadButton.setTextColor(this.downloadButton.getContext().getResources().getColor(R.color.color_ffffff));
            }

        } else {
            //隐藏该Item
                itemView.setVisibility(View.GONE);
                // A zero height plus GONE removes the row from the layout entirely.
                // clearGlideTarget drops the icon load that was tied to this holder.
                itemView.getLayoutParams().height = 0;
            clearGlideTarget();
        }
    }


    /**
     * 点击某个大item项进入详情
     */
    public class ViewItemClickListener implements View.OnClickListener {

        /**
         * Holds the rank whose first item decides where the tap leads.
         */
        private RankModel rankModel;

        public ViewItemClickListener(RankModel rankModel) {
            this.rankModel = rankModel;
        }

        @Override
        public void onClick(View v) {
            // The item is read again at tap time from the held model, with every level
            // null-checked, so an empty rank makes the tap do nothing.
            RankDataListItem rdli = null;
            if (rankModel != null && rankModel.rankData != null && rankModel.rankData.itemList != null && rankModel.rankData.itemList.size() > 0) {
                rdli = rankModel.rankData.itemList.get(0);
            }
            if (rdli != null ) {
                // When checkJumpToGooglePlay returns true it has already dealt with the tap, and
                // the detail screen is not opened.
                if(DownloadDecorator.checkJumpToGooglePlay(activity, rdli.outerUrl, rdli.packageName, pageParamInfo, rdli.itemID, rdli.version, rdli.verifyGoogle)) {
                    return;
                }
                String id = rdli.itemID;
                // An item without an itemID is not opened. The tapped row's icon view and icon URL
                // are passed along with its name and id.
                if(!TextUtils.isEmpty(id)) {
                    ImageView iconView = (ImageView)v.findViewById(R.id.iv_icon);
                    AppDetailActivity.switcToAppDetailOptions(activity, rdli.name, id,fromPage,PageConstants.getCurPageStr(pageParamInfo),iconView, rdli.iconUrl);
                }
            }
        }
    }


    /**
     * 按钮点击
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        /**
         * Holds the rank used by both the "more" link and the download area.
         */
        private RankModel rankModel;

        public DownloadBtnOnClickListener(RankModel rankModel) {
            this.rankModel = rankModel;
        }

        @Override
        public void onClick(View v) {
            // One listener serves two views and tells them apart by comparing view ids with
            // moreText and downloadLayout.
            if (v != null) {
                RankDataListItem rdli = null;
                if (rankModel != null && rankModel.rankData != null && rankModel.rankData.itemList != null && rankModel.rankData.itemList.size() > 0) {
                    rdli = rankModel.rankData.itemList.get(0);
                }
                // "More" opens the rank page only when the rank has a non-empty rankID; it passes
                // itemType, name and rankID.
                if (v.getId() == moreText.getId()) {
                    if (rankModel != null && rankModel.rankData != null && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                         HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                } else if (v.getId() == downloadLayout.getId()) {
                    // 下载列表
                    if (rdli != null) {
                        // Status drives the button action: downloading pauses, a status of exactly
                        // 3 resumes through DownloadUtil, and any other status goes through the
                        // Google Play check and then starts a download.
                        int observerStatus = rdli.observerStatus;
                        if (FileDownloadInfo.isDownloading(observerStatus)) {
                            // 如果是正在下载中的状态，点击按钮的动作为暂停下载
                            DownloadManager.getInstance().pauseDownload(rdli.itemID);

                        } else if (3 == observerStatus) {   // resume download
                            DownloadUtil.resumeDownload(activity, rdli.itemID);
                        } else {

                            if (!DownloadDecorator.checkJumpToGooglePlay(activity, rdli.outerUrl, rdli.packageName, pageParamInfo, rdli.itemID, rdli.version, rdli.verifyGoogle)) {
                                AppDetailAnimationUtil currentInstance = null;
                                AnimationFactoryParams factoryParams = null;
                                // Animation objects are built only when a viewLocationListener is
                                // set; otherwise startDownloading gets nulls for both.
                                if (viewLocationListener != null) {
                                    currentInstance = AppDetailAnimationUtil.getInstance();
                                    factoryParams = new AnimationFactoryParams(activity, appIcon, viewLocationListener, 24);
                                }
                                DownloadDecorator.startDownloading(downloadButton, rdli, fromPage, pageParamInfo, currentInstance, factoryParams);
                            }
                        }

                    }


                }
            }
        }

    }

    /**
     * After the base cleanup, the app icon drawable is dropped too, so the bitmap is not held
     * while the row is off screen.
     */
    @Override
    public void trimViewMemory() {
        super.trimViewMemory();
        appIcon.setImageDrawable(null);
    }

    /**
     *  外部调用: 更新下载进度
     * @param downInfo 下载信息
     */
    public void updateViewHolderProgressBar(FileDownloadInfo downInfo, int position ) {

        // Everything is delegated to CommonUtils with this holder's progress views; position is
        // passed through unchanged.
        CommonUtils.updateViewHolderProgressBar(activity, downInfo, position,downloadingLayout,downloadProgressBar, downloadingSpeedText,downloadingSizeText);
    }
}
