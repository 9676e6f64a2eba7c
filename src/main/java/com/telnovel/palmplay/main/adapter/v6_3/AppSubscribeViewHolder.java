/*
 * Shows one RankModel row in one of two layouts and handles taps on it. When rankData.itemData is
 * longer than two characters, bind parses it as JSON into a single RankDataListItem that drives a
 * download button, a size label and an optional welfare button. Otherwise the row shows a publish
 * date, a subscriber count and a subscribe button, whose state comes from a list kept in shared
 * preferences. bind tags itemView with the model, which lets the static updateItemProgress refresh
 * a cached row by package name. The fluent setters supply the page context that onClick and the
 * download listener pass on.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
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
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class AppSubscribeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Splits each stored preference entry into the subscription id before it and the saved count
     * after it, so "42@1300" gives id "42" and count "1300".
     */
    public static final String SEPARATOR = "@";
    private ImageView gameIcon;
    private TextView publishDate;
    private TextView gameName;
    private TextView subscribeCount;
    private TextView desc;
    private TextView subscribeButton;
    /**
     * Captured once in the constructor, before any bind changes them, so a recycled holder that
     * was grayed for a subscribed row can restore the layout's own colors and background for an
     * unsubscribed one.
     */
    private ColorStateList subscribeTextColors;
    private Drawable subscribeBackground;
    private Button welfareButton;
    private Button moreButton;
    private ImageView posterImage;

    private LinearLayout nameSizeLayout;
    private RelativeLayout downloadLayout;
    private TextView gameTitle;
    private TextView appSize;
    private ProgressBar downloadProgress;
    private TextView downloadButton;
    private RelativeLayout gameZone;

    private Activity activity;
    /**
     * Assigned only through setFromPage and setPageParamInfo, so both stay null until the owner
     * calls them; they are passed into WebViewActivity extras, the app detail screen and the
     * download helpers.
     */
    private String fromPage;
    private PageParamInfo pageParamInfo;

    /**
     * Model from the latest bind; onClick and its branches read it, so bind must run before any
     * tap is handled.
     */
    private RankModel rankModel ;

    private String sourceTag;

    /**
     * Holds bind's index argument, not its position argument; it is sent with the subscribe
     * request.
     */
    private int position;

    public AppSubscribeViewHolder(Activity activity, View itemView, String sourceTag) {
        super(itemView);
        this.activity = activity;
        this.sourceTag = sourceTag;
        gameIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        publishDate = (TextView) itemView.findViewById(R.id.tv_publish_date);
        gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        subscribeCount = (TextView) itemView.findViewById(R.id.tv_subscribe_count);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        subscribeButton = (TextView) itemView.findViewById(R.id.btn_subscribe);
        subscribeTextColors = subscribeButton.getTextColors();
        subscribeBackground = subscribeButton.getBackground();
        welfareButton = (Button) itemView.findViewById(R.id.btn_welfare);
        moreButton = (Button) itemView.findViewById(R.id.btn_more);
        posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);

        nameSizeLayout = (LinearLayout)itemView.findViewById(R.id.ll_name_size);
        gameTitle = (TextView) itemView.findViewById(R.id.tv_game_name2);
        appSize = (TextView) itemView.findViewById(R.id.tv_app_size);
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);

        View bottomDividerLine = itemView.findViewById(R.id.v_item_bottom_divider);
        bottomDividerLine.setVisibility(View.VISIBLE);

        // Tapping the whole container goes to onClick, where it acts like the more button.
        View parent = itemView.findViewById(R.id.ll_container);
        parent.setOnClickListener(this);

        gameZone = (RelativeLayout) itemView.findViewById(R.id.rl_game_zone);
        downloadLayout = (RelativeLayout) itemView.findViewById(R.id.layout_download);
        downloadButton = (TextView) itemView.findViewById(R.id.btn_download);
    }

    /**
     * Uses the RankModel that bind stored as the view's tag. Views with no tag or another tag type
     * are skipped. It reads itemList.get(0), and bind fills that list only in the download layout.
     */
    public static void updateItemProgress(View viewCached, String packageName, int progress) {
        Object tagObject = viewCached.getTag();
        if (tagObject == null || !(tagObject instanceof RankModel)) {
            return;
        }
        RankModel appInfoTemp = (RankModel) tagObject;
        // bind copies the parsed item's package name into rankData, which is what this
        // case-insensitive match compares against.
        if (!TextUtils.isEmpty(appInfoTemp.rankData.packageName) && appInfoTemp.rankData.packageName.equalsIgnoreCase(packageName)) {

            RankDataListItem dataListItem = appInfoTemp.rankData.itemList.get(0);

            // An empty detailType string falls back to cus_detailType; otherwise the string is
            // mapped through DetailType.getType. checkStatus uses the same rule.
            boolean isApp = DetailType.isApp(TextUtils.isEmpty(dataListItem.detailType) ? dataListItem.cus_detailType : DetailType.getType(dataListItem.detailType));
            updateProgress(viewCached, progress, dataListItem.observerStatus, isApp, viewCached.getContext());
        }
    }

    /**
     * dispDownload first sets the button label and bar for the status, then the given progress
     * overwrites the bar value. Both views are looked up by id on each call, so convertView must
     * contain btn_download and progressbar_downloading.
     */
    public static void updateProgress(View convertView, int progress, int status, boolean isapp, Context context) {
        TextView tv = (TextView) convertView.findViewById(R.id.btn_download);
        ProgressBar topPb = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
        CommonUtils.dispDownload(context, status, isapp, tv, topPb);
        topPb.setProgress(progress);
    }

    /**
     * index is stored as the holder's position, and index + position goes to both image loaders.
     * The tag is set first so that updateItemProgress can find this model from the view.
     */
    public void bind(final RankModel model, final int index, int position) {
        itemView.setTag(model);
        this.rankModel = model;
        this.position = index;
        // Text of two characters or fewer, such as "{}" or "[]", takes the subscribe layout.
        if (!TextUtils.isEmpty(model.rankData.itemData) && model.rankData.itemData.length() > 2) {
            RankDataListItem rankDataListItem = JsonUtil.parseJsonObject(model.rankData.itemData, RankDataListItem.class);
            List<RankDataListItem> itmeList = new ArrayList<>(1);
            itmeList.add(rankDataListItem);
            // The list is replaced on each bind with only the parsed item, so index 0 is that item
            // for updateItemProgress, onClick and the download listener.
            model.rankData.itemList = itmeList;
            // Each branch sets the visibility of both view groups because a recycled holder may
            // have shown the other layout last.
            gameName.setVisibility(View.GONE);
            publishDate.setVisibility(View.GONE);
            subscribeCount.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);

            nameSizeLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);

            gameTitle.setText(model.rankData.name);
            appSize.setText(FileUtils.getSizeName(model.rankData.itemList.get(0).size));

            if (!TextUtils.isEmpty(model.rankData.rewardUrl)) {
                welfareButton.setVisibility(View.VISIBLE);
                welfareButton.setOnClickListener(this);
                // The title is narrower when the welfare button is shown (80dp against 130dp),
                // which leaves room beside it.
                gameTitle.setMaxWidth(DisplayUtil.dip2px(activity, 80.0f));
            } else {
                welfareButton.setVisibility(View.GONE);
                gameTitle.setMaxWidth(DisplayUtil.dip2px(activity, 130.0f));
            }

            model.rankData.packageName = rankDataListItem.packageName;

            // A new listener is built on each bind and captures this model, so a recycled holder
            // acts on the current row's item.
            downloadButton.setOnClickListener(new DownloadBtnOnClickListener(this, model, downloadButton));
            checkStatus(rankDataListItem, downloadButton, downloadProgress);
            // The game zone opens the detail screen only in this layout; the subscribe branch
            // makes it unclickable.
            gameZone.setClickable(true);
            gameZone.setOnClickListener(this);
        } else {

            gameName.setVisibility(View.VISIBLE);
            gameName.setText(model.rankData.name);
            publishDate.setVisibility(View.VISIBLE);
            // Keeps the text after the first '-', drops one leading zero and turns the remaining
            // dashes into dots, so "03-05" becomes "3.05".
            String temp = model.rankData.publishDate.substring(model.rankData.publishDate.indexOf("-") + 1);
            if (temp.startsWith("0")) {
                temp = temp.substring(temp.indexOf("0") + 1);
            }
            temp = temp.replace("-", ".");
            publishDate.setText(CommonUtils.replace(activity.getText(R.string.publish).toString(), "{$targetName}", temp));

            nameSizeLayout.setVisibility(View.GONE);

            // The stored value is a comma-separated list of id@count entries; a null or empty
            // value means nothing is subscribed.
            SharedPreferences preferences = activity.getSharedPreferences("shared_preferences_subscribe", Context.MODE_PRIVATE);
            String subscribeAppIds = preferences.getString("app_subscribe", null);

            String appId = model.rankData.suscribeID;
            String subscribeCountTemp = null;
            if (!TextUtils.isEmpty(subscribeAppIds)) {
                String[] list = subscribeAppIds.split(",");
                for (String tempInner : list) {
                    // Each entry is cut at its first SEPARATOR and compared ignoring case; the
                    // loop stops at the first matching id.
                    String tempAppId = tempInner.substring(0, tempInner.indexOf(SEPARATOR));
                    if (tempAppId.equalsIgnoreCase(appId)) {
                        subscribeCountTemp = tempInner.substring(tempInner.indexOf(SEPARATOR) + 1, tempInner.length());
                        break;
                    }
                }
            }

            // A stored count marks the app as subscribed: the button shows the subscribed text in
            // gray and loses its listener, so a tap sends no further request.
            if (!TextUtils.isEmpty(subscribeCountTemp)) {
                subscribeButton.setText(activity.getText(R.string.subscribed));
                subscribeButton.setOnClickListener(null);
                subscribeButton.setTextColor(Color.parseColor("#bdbdbd"));
                subscribeButton.setBackgroundResource(R.drawable.rect_round_corner_gray);
            } else {
                // Restores the listener and the look captured in the constructor, undoing any gray
                // state left by an earlier bind.
                subscribeButton.setOnClickListener(this);
                subscribeButton.setText(activity.getText(R.string.subscribe));
                subscribeButton.setTextColor(subscribeTextColors);
                subscribeButton.setBackgroundDrawable(subscribeBackground);
            }

            subscribeCount.setVisibility(View.VISIBLE);
            // Shows the larger of the stored and server counts; a stored 1300 against a server
            // 1250 shows 1300. The stored count must be numeric text for Long.valueOf.
            if (!TextUtils.isEmpty(subscribeCountTemp)) {
                long tempCount = Long.valueOf(subscribeCountTemp);
                if (tempCount > model.rankData.suscribeUser) {
                    subscribeCount.setText(CommonUtils.replace(activity.getText(R.string.join).toString(), "{$targetName}", subscribeCountTemp));
                } else {
                    subscribeCount.setText(CommonUtils.replace(activity.getText(R.string.join).toString(), "{$targetName}", String.valueOf(model.rankData.suscribeUser)));
                }
            } else {
                subscribeCount.setText(CommonUtils.replace(activity.getText(R.string.join).toString(), "{$targetName}", String.valueOf(model.rankData.suscribeUser)));
            }
            subscribeButton.setVisibility(View.VISIBLE);
            welfareButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            gameZone.setClickable(false);
        }
        desc.setText(model.rankData.desc);
        moreButton.setOnClickListener(this);
        ImageLoader.loadIcon(model.rankData.iconUrl, RankItemType.SOFT,  index + position, gameIcon);
        ImageLoader.loadImage(model.rankData.bannerUrl, posterImage, index + position);
    }

    /**
     * Registers the item with DownloadStatusManager, sets the label from the item's status
     * resource, and then lets dispDownload style the button and bar for the listed statuses. For
     * statuses 1, 2 and 3 it also reads the live FileDownloadInfo to fill in progress.
     */
    public void checkStatus(RankDataListItem info, TextView tvStatus, ProgressBar progressBar) {
        if (info == null) {
            return;
        }
        DownloadStatusManager.getInstance().registerInfoInstance(info);
        tvStatus.setText(info.getStatusNameResID());
        boolean isApp = DetailType.isApp(TextUtils.isEmpty(info.detailType) ? info.cus_detailType : DetailType.getType(info.detailType));
        switch (info.observerStatus) {
            case 0:
            case 5:
            case 6:
                CommonUtils.dispDownload(activity, info.observerStatus, isApp, tvStatus, progressBar);
                break;
            case 1:
            case 2:
                CommonUtils.dispDownload(activity, info.observerStatus, isApp, tvStatus, progressBar);
                FileDownloadInfo fdi = DownloadManager.getInstance().getDownloadingInfo(info.itemID);
                if (fdi != null && fdi.sourceSize > 0) {
                    // Percent is downloadedSize * 100 / sourceSize, so 2,500,000 of 10,000,000
                    // bytes gives 25. A sourceSize of zero or no download record leaves the bar as
                    // dispDownload set it.
                    progressBar.setProgress((int) ((fdi.downloadedSize * 100) / fdi.sourceSize));
                }
                break;
            case 3://暂停状态
                CommonUtils.dispDownload(activity, info.observerStatus, isApp, tvStatus, progressBar);
                FileDownloadInfo fdi1 = DownloadManager.getInstance().getDownloadingInfo(info.itemID);
                if (fdi1 != null && fdi1.sourceSize > 0) {
                    progressBar.setProgress((int) ((fdi1.downloadedSize * 100) / fdi1.sourceSize));
                }
                break;
            case 4:
            case 10:
            case 11:
                CommonUtils.dispDownload(activity, info.observerStatus, isApp, tvStatus, progressBar);
                break;
            // Any other status keeps only the label text set above.
            default:
                break;
        }
    }

    /**
     * Dispatches on the tapped view's id; every branch reads rankModel from the latest bind.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
            case R.id.ll_container: {
                // An empty serverUrl makes taps on the container and the more button do nothing.
                if (!TextUtils.isEmpty(rankModel.rankData.serverUrl)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("WebSite", rankModel.rankData.serverUrl);
                    intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                    intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                    activity.startActivity(intent);
                }
            }
            break;
            case R.id.btn_subscribe: {
                // Sends the subscription id with the stored index and sourceTag. No view changes
                // here; the button turns gray only when a later bind finds the id in preferences.
                NetworkClient.subscribeAppRequest(NetworkActions.ACTION_SUBSCRIBE_APP, rankModel.rankData.suscribeID, position, sourceTag);
            }
            break;
            case R.id.btn_welfare: {

                //判断福利按钮的状态
                int status = rankModel.rankData.itemList.get(0).observerStatus;
                // The reward page opens only for statuses 4, 5 and 6; any other status shows the
                // welfare_tips toast.
                if (status == 4 ||
                        status == 6 ||
                        status == 5) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("WebSite", rankModel.rankData.rewardUrl);
                    intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                    intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, R.string.welfare_tips, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.rl_game_zone: {
                // Opens the detail screen for the single parsed item and passes gameIcon with that
                // item's icon URL.
                AppDetailActivity.switcToAppDetailOptions(activity, rankModel.rankData.itemList.get(0).name,
                        rankModel.rankData.itemList.get(0).itemID, fromPage,
                        PageConstants.getCurPageStr(pageParamInfo), gameIcon,
                        rankModel.rankData.itemList.get(0).iconUrl);
            }
            break;
        }
    }

    /**
     * Setters return this so calls can be chained after construction.
     */
    public AppSubscribeViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AppSubscribeViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public AppSubscribeViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    /**
     * Inner class, so activity, fromPage and pageParamInfo are read from the enclosing holder when
     * the tap happens, not when the listener is created.
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {

        private AppSubscribeViewHolder holder;
        private RankModel rankModel;
        private View downloadView;

        public DownloadBtnOnClickListener(AppSubscribeViewHolder holder, RankModel rankModel, View downloadView) {
            this.holder = holder;
            this.rankModel = rankModel;
            this.downloadView = downloadView;
        }

        @Override
        public void onClick(View v) {
            // Acts only when the view it was built with has the same id as this holder's download
            // button and the model has rankData.
            if (downloadView != null && holder != null && rankModel != null && rankModel.rankData != null && downloadView.getId() == holder.downloadButton.getId()) {
                if (rankModel.rankData != null && rankModel.rankData.sizeItemList() > 0) {
                    RankDataListItem item = rankModel.rankData.itemList.get(0);
                    TextView tv = holder.downloadButton;
                    if (item == null) {
                        return;
                    }
                    // A running download is paused and status 3 is resumed. In every other case
                    // checkJumpToGooglePlay is tried first, and the download starts here only when
                    // it returns false.
                    if (FileDownloadInfo.isDownloading(item.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(item.itemID);
                    } else if (3 == item.observerStatus) {
                        DownloadUtil.resumeDownload(activity, item.itemID);
                    } else {
                        if (!DownloadDecorator.checkJumpToGooglePlay(activity, item.outerUrl, item.packageName, pageParamInfo, item.itemID, item.version, item.verifyGoogle)) {
                            DownloadDecorator.startDownloading(tv, item, fromPage, pageParamInfo, null, null);
                        }
                    }
                }
            }
        }
    }

}
