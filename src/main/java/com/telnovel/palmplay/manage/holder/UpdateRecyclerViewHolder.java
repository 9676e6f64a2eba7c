/*
 * Draws one row of the app-update list: name, version, size, icon, download status, and an
 * expandable panel with ignore and uninstall actions. bind registers the update item with
 * DownloadStatusManager, sets the panel's visibility from the item's isExpandInAdapter flag, and
 * routes the clicks to a single adapter listener. It then asks CommonUtils to draw the download
 * state. setActivity must be called before bind, because the version text, the status display and
 * the uninstall color all read the activity. For system apps, the uninstall text is grayed and its
 * clicks are ignored.
 */
package com.telnovel.palmplay.manage.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manage.adapter.ManagerUpdateAdapter;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.FileUtils;
import com.hzay.market.R;

public class UpdateRecyclerViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ImageView iv_image;

    public TextView tv_name;

    public TextView tv_size;

    public TextView tv_version;

    public TextView btn_operation;

    public ImageButton ib_more;

    public LinearLayout layout_downloading;
    public ProgressBar progressbar_downloading;

    public TextView tv_downloading_speed;
    public TextView tv_downloading_size_and_total_size;
    public TextView tv_uninstall;
    public TextView tv_ignore;

    public LinearLayout layout_ignore;

    private Activity activity;



    public UpdateRecyclerViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.update_item_root);
        iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        tv_version = (TextView) itemView.findViewById(R.id.tv_version);

        btn_operation = (TextView) itemView.findViewById(R.id.btn_operation);
        ib_more = (ImageButton) itemView.findViewById(R.id.ib_more);

        layout_ignore = (LinearLayout) itemView.findViewById(R.id.layout_ignore);
        // A freshly created row starts collapsed until bind applies the item's expand flag.
        layout_ignore.setVisibility(View.GONE);

        layout_downloading = (LinearLayout) itemView.findViewById(R.id.layout_downloading);
        progressbar_downloading = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);

        tv_downloading_speed = (TextView) itemView.findViewById(R.id.tv_downloading_speed);
        tv_downloading_size_and_total_size = (TextView) itemView.findViewById(R.id.tv_downloading_size_and_total_size);
        tv_uninstall = (TextView) itemView.findViewById(R.id.tv_uninstall);
        tv_ignore = (TextView) itemView.findViewById(R.id.tv_ignore);
    }

    /**
     * ib_more, tv_ignore, btn_operation, rootView and normally tv_uninstall all share
     * onClickListener, so that listener has to tell them apart by the view it receives.
     */
    public void bind(ClientVersion.UpdateItem updateItem, int position_from_0, int global_position, ManagerUpdateAdapter.AdapterOnClickListener onClickListener) {

        // The item is registered before anything is drawn, so DownloadStatusManager already knows
        // this item when CommonUtils draws its status.
        DownloadStatusManager.getInstance().registerInfoInstance(updateItem);

        // Example: an item with isExpandInAdapter true shows the panel, and
        // checkIbMoreImageResource then picks the up arrow.
        layout_ignore.setVisibility(updateItem != null && updateItem.isExpandInAdapter ? View.VISIBLE : View.GONE);

        ib_more.setOnClickListener(onClickListener);

        tv_ignore.setOnClickListener(onClickListener);

        btn_operation.setOnClickListener(onClickListener);

        rootView.setOnClickListener(onClickListener);

        tv_name.setText(updateItem.name);


        // The version text is the versionname_prefix string with "{$targetName}" replaced. For
        // example, a prefix "v{$targetName}" with versionName "2.1" gives "v2.1". An empty or null
        // versionName gives empty text.
        tv_version.setText(TextUtils.isEmpty(updateItem.versionName) ? "" : CommonUtils.replace(activity.getString(R.string.versionname_prefix), "{$targetName}", updateItem.versionName));

        tv_size.setText(FileUtils.getSizeName(updateItem.size));

        // The image key is global_position plus position_from_0. For example, 10 + 2 = 12.
        ImageLoader.loadImage(updateItem.iconUrl, RankItemType.SOFT, global_position + position_from_0, iv_image);

        CommonUtils.checkStatusItemDisplay(activity, updateItem, layout_downloading,
                btn_operation, progressbar_downloading, tv_downloading_speed, tv_downloading_size_and_total_size,true);
        // This runs after layout_ignore's visibility is set in this bind, so the arrow matches the
        // current expand state.
        checkIbMoreImageResource(layout_ignore, ib_more);
        // This runs last so it can override the uninstall listener and color for system apps.
        systemAppHideUninstall(updateItem.packageName, onClickListener);
    }

    /**
     * Shows the up arrow when the panel is visible and the down arrow otherwise. It takes the
     * views as parameters, so a caller can refresh the arrow after toggling the panel without a
     * full bind.
     */
    public void checkIbMoreImageResource(ViewGroup mLayout_ignore, ImageButton mIb_more) {
        if (mLayout_ignore.getVisibility() == View.VISIBLE) {
            mIb_more.setImageResource(R.drawable.btn_download_more_up_n);
        } else {
            mIb_more.setImageResource(R.drawable.btn_download_more_down_n);
        }
    }

    public UpdateRecyclerViewHolder setActivity(Activity mActivity) {
        this.activity = mActivity;

        return this;
    }

    public void systemAppHideUninstall(String packageName, View.OnClickListener ol) {
        // The adapter listener and normal color are restored first because holders are recycled.
        // Without this, a row that last showed a system app would keep the disabled listener and
        // gray text.
        tv_uninstall.setOnClickListener(ol);
        tv_uninstall.setTextColor(activity.getResources().getColor(R.color.color_666666));
        if (!TextUtils.isEmpty(packageName)) {
            // Only a non-null result flagged isSystemApp disables uninstall. An empty package name
            // or a null result keeps the normal listener.
            InstalledAppInfo mInstalledAppInfo = InstalledAppManager.getInstance().addPackage(activity, packageName);
            if ((mInstalledAppInfo != null) && mInstalledAppInfo.isSystemApp) {
                tv_uninstall.setOnClickListener(new DisabledClickListener());
                tv_uninstall.setTextColor(activity.getResources().getColor(R.color.color_unable_gray));
            }
        }

    }

    /**
     * Swallows clicks so that system apps cannot be uninstalled.
     */
    private final class DisabledClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {

        }
    }

    /**
     * Refreshes only the download progress views, without repeating the registration, text and
     * listener setup that bind does.
     */
    public void updateViewHolderProgressBar(FileDownloadInfo info,int position) {
        CommonUtils.updateViewHolderProgressBar(activity, info, position, layout_downloading, progressbar_downloading, tv_downloading_speed, tv_downloading_size_and_total_size);
    }
}
