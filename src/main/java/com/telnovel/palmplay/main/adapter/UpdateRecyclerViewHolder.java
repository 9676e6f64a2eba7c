/*
 * Shows the home-page block of apps that have updates: up to five icons, a highlighted count line
 * and links to the update manager. bind and updateAll both go through showUpdates. showUpdates
 * copies the list into the holder's own updateItems, then either reveals the block or collapses it
 * and cancels the update notification. setActivity must be called before a non-empty list is
 * shown, since showUpdates reads resources and starts a service through it. updateAll fetches the
 * current list itself, opens the update screen and then acts on each item according to its
 * observerStatus.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.NotificationUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页update组件viewholder
 */
public class UpdateRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private LinearLayout manageLayout, titleLayout, iconsLayout;
    private TextView titleText, updateCountText, updateAllText;
    private RelativeLayout contentLayout;
    private ImageView firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon;
    /**
     * Fixed order of the five icon slots; slot i shows updateItems.get(i).
     */
    private List<ImageView> iconViews = null;
    private String fromPage;
    private PageParamInfo pageParamInfo;
    /**
     * Drawn once per holder. basePosition + i is the index handed to ImageLoader for slot i.
     */
    private final int basePosition = DefaultDrawables.nextColorIndex();
    /**
     * Holder-owned copy of the last non-null list shown. updateAll iterates this copy, not the
     * list it fetched.
     */
    private List<ClientVersion.UpdateItem> updateItems = new ArrayList<>();
    /**
     * Passed to getUpdateList in updateAll and set through isOffline.
     */
    private boolean offline = false;

    public UpdateRecyclerViewHolder(View v) {
        super(v);
        rootView = v;
        manageLayout = (LinearLayout) v.findViewById(R.id.update_manager_layout);
        titleLayout = (LinearLayout) v.findViewById(R.id.layout_title);
        titleText = (TextView) v.findViewById(R.id.tv_title);
        updateCountText = (TextView) v.findViewById(R.id.update_count);

        contentLayout = (RelativeLayout) v.findViewById(R.id.layout_content);
        iconsLayout = (LinearLayout) v.findViewById(R.id.layout_icons);

        firstIcon = (ImageView) v.findViewById(R.id.icon_1);
        secondIcon = (ImageView) v.findViewById(R.id.icon_2);
        thirdIcon = (ImageView) v.findViewById(R.id.icon_3);
        fourthIcon = (ImageView) v.findViewById(R.id.icon_4);
        fifthIcon = (ImageView) v.findViewById(R.id.icon_5);
        if (iconViews == null)
            iconViews = new ArrayList<>();
        iconViews.clear();
        iconViews.add(firstIcon);
        iconViews.add(secondIcon);
        iconViews.add(thirdIcon);
        iconViews.add(fourthIcon);
        iconViews.add(fifthIcon);
        updateAllText = (TextView) v.findViewById(R.id.update_all);

        // Both the manager row and the update-all text route through onClick to the update
        // fragment.
        manageLayout.setOnClickListener(this);
        updateAllText.setOnClickListener(this);
    }

    private void showUpdates(List<ClientVersion.UpdateItem> updateItems) {
        // A null list changes nothing, so the previous items and icons stay in place.
        if(null!=updateItems){
            this.updateItems.clear();
            this.updateItems.addAll(updateItems);
            // Every slot is hidden first so a shorter list leaves no stale icons from an earlier
            // bind.
            for (int i = 0; i < iconViews.size(); i++) {
                ImageView imageView = iconViews.get(i);
                imageView.setVisibility(View.GONE);
            }
            int updateCount = this.updateItems.size();
            if (updateCount > 0) {
                rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rootView.setVisibility(View.VISIBLE);

                String updateCountString = String.valueOf(updateCount);
                // Number of digits in the count, used as the span length. With 12 updates, "12"
                // gives count 2, so characters 0 to 2 of the substituted text turn blue. This
                // matches the number only when the placeholder starts the localized string.
                int count = TextUtils.isEmpty(updateCountString) ? 0 : updateCountString.length();
                updateCountString = CommonUtils.replace(PalmplayApplication.getAppInstance().getApplicationContext().getString(R.string.x_apps_can_be_updated), "{$targetName}", updateCountString);
                SpannableStringBuilder styledText = new SpannableStringBuilder(updateCountString);
                int color = activity.getResources().getColor(R.color.color_0a9beb);
                styledText.setSpan(new ForegroundColorSpan(color), 0, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                updateCountText.setText(styledText);
                // Each non-empty showing asks PalmplaySysService to run its app-update
                // notification check.
                PalmplaySysService.startService(activity, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_UPDATE);
                // At most iconViews.size() icons are filled; with eight updates only the first
                // five appear.
                for (int i = 0; i < updateCount && i < iconViews.size(); i++) {
                    ImageView imageView = iconViews.get(i);
                    ClientVersion.UpdateItem updateItem = this.updateItems.get(i);
                    if (null != imageView && null != updateItem) {
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader.load(updateItem.iconUrl, RankItemType.SOFT, basePosition + i, imageView);
                    }
                }
            } else {
                // An empty list collapses the block and cancels the notification keyed by the
                // update-list layout id.
                rootView.setVisibility(View.GONE);
                rootView.getLayoutParams().height = 0;
                NotificationUtil.cancelNotification(activity, R.layout.layout_notification_main_update_app_list);
            }
        }
    }

    public void bind(List<ClientVersion.UpdateItem> updateItems) {
        showUpdates(updateItems);
    }

    public UpdateRecyclerViewHolder isOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both ids open the update fragment; clicks on other views do nothing.
        switch (v.getId()) {
        case R.id.update_manager_layout:
        case R.id.update_all:
            ManageDownloadActivity.gotoUpdateFragment(activity, false, pageParamInfo);
            break;
        }
    }

    public UpdateRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UpdateRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    /**
     * Only the first call has effect. The derived info, tagged "Featured_Update", is kept, and
     * later arguments are ignored.
     */
    public UpdateRecyclerViewHolder setPageParamInfo(PageParamInfo info) {
        if (pageParamInfo == null)
            pageParamInfo = PageConstants.deliverPageParamInfo(info, "Featured_Update");
        return this;
    }

    public void updateAll() {
        // The list is fetched here rather than taken from bind, so the offline flag decides which
        // list is used.
        List<ClientVersion.UpdateItem> updateItems = IndividualCenterUpdateManageUtils.getUpdateList(offline);
        showUpdates(updateItems);
        // The update screen opens before the per-item actions below run.
        if (this.updateItems.size() > 0)
            ManageDownloadActivity.gotoUpdateFragment(activity, false, pageParamInfo);
        for (ClientVersion.UpdateItem item : this.updateItems) {
            DownloadStatusManager.getInstance().registerInfoInstance(item);
            if (null == item)
                continue;
            // Status 5 starts a new-version download and 3 resumes by itemID. Status 4 looks up
            // the downloaded file by package name and hands it to the install prompt. Other
            // statuses are skipped.
            if (item.observerStatus == 5) {
                DownloadManager.updateNewVersion(item, pageParamInfo);
            } else if (item.observerStatus == 3) {
                DownloadManager.getInstance().resumeDownload(item.itemID);
            } else if (item.observerStatus == 4) {
                FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfobyPackageName(item.packageName);
                DownloadDecorator.installAppDownloadedWhenDeletedTips(activity, fileDownloadInfo, pageParamInfo, false);
                // After each install prompt, the whole held list is registered again with the
                // status manager.
                DownloadStatusManager.getInstance().registerInfoInstance(this.updateItems);
            }
        }
    }

}
