/*
 * Holds the views of one in-progress download row and fills them from a FileDownloadInfo. activity
 * is null until setActivity is called, and both bind and updateViewHolderProgressBar pass it to
 * CommonUtils. CommonUtils decides what the progress bar, size text, progress text and operation
 * button show. bind redraws the whole row (tag, name, icon, status), while
 * updateViewHolderProgressBar refreshes only the progress views.
 */
package com.telnovel.palmplay.manage.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.CommonUtils;
import com.hzay.market.R;

public class ChildDownloadingRecyclerViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_icon;

    public TextView tv_name;

    public LinearLayout layout_downloading;
    public TextView tv_size;
    public ProgressBar progressbar_downloading;
    public TextView tv_progress;
    public CustomStateView btn_operation;
    public View layout_operation;

    public ImageButton ib_delete;

    /**
     * Set only through setActivity. It is passed to every CommonUtils call in this holder.
     */
    private Activity activity;

    public ChildDownloadingRecyclerViewHolder(View itemView) {
        super(itemView);
        iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);

        tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        layout_downloading = (LinearLayout) itemView.findViewById(R.id.layout_downloading);
        tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        progressbar_downloading = (ProgressBar) itemView.findViewById(R.id.progressbar_downloading);
        tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);

        btn_operation = (CustomStateView) itemView.findViewById(R.id.btn_operation);

        ib_delete =  (ImageButton)itemView.findViewById(R.id.ib_delete);
    }


    public ChildDownloadingRecyclerViewHolder bind(final FileDownloadInfo info, final int position_from_0, final int global_position) {
        // Tagging the row with info lets code that holds only itemView get back the download bound
        // to it.
        itemView.setTag(info);

        tv_name.setText(info.name);

        // 11: ebook, 2: music, 3: video; anything else loads its icon
        if (11 == info.type) {
            iv_icon.setImageResource(R.drawable.img_download_manager_list_ebook);
        } else if (2 == info.type) {
            iv_icon.setImageResource(R.drawable.img_download_manager_list_music);
        }else if (3 == info.type) {
            iv_icon.setImageResource(R.drawable.img_download_manager_list_video);
        }else{
            // Only app rows fetch an icon from info.iconUrl, keyed by global_position. The three
            // media types use bundled drawables and do not need a URL.
            ImageLoader.loadImage(info.iconUrl, RankItemType.SOFT, global_position, iv_icon);
        }

        // The last argument comes from DetailType.isApp(info.type), so CommonUtils can show app
        // and non-app downloads differently.
        CommonUtils.checkDownloadigItemDisplay(activity, info, layout_downloading, btn_operation, progressbar_downloading,
                tv_size, tv_progress,DetailType.isApp(info.type));

        // Returning this allows chaining, such as holder.setActivity(a).bind(info, 0, 3).
        return this;
    }

    public ChildDownloadingRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;

        return this;
    }

    /**
     * This is lighter than bind because it touches only the progress views. Use it for frequent
     * progress ticks instead of rebinding the row.
     */
    public void updateViewHolderProgressBar(FileDownloadInfo info,int position) {
        CommonUtils.updateViewHolderProgressBar(activity, info, position, layout_downloading, progressbar_downloading, tv_size, tv_progress);
    }
}
