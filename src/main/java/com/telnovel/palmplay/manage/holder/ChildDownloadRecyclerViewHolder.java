/*
 * Keeps direct references to the views of one finished-download row. Each view is looked up once
 * by id in the constructor, so an adapter can fill the row without searching again. bind accepts a
 * FileDownloadInfo but sets nothing, so each view keeps whatever the layout or the caller gives
 * it.
 */
package com.telnovel.palmplay.manage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.hzay.market.R;

public class ChildDownloadRecyclerViewHolder extends RecyclerView.ViewHolder {
    public View layout_item;

    public ImageView iv_icon;

    public TextView tv_name;

    public TextView tv_info1;
    public TextView tv_info2;


    public TextView tv_cost;

    public TextView tv_size;
    public View h_margin;

    public FrameLayout layout_line3;
    public ImageButton ib_operator;
    public CustomStateView id_stateview;

    public ProgressBar progressbar_playing;


    /**
     * A field is null when the inflated layout has no view with that id. A cast throws
     * ClassCastException when the view has a different type, so the layout must match these types.
     */
    public ChildDownloadRecyclerViewHolder(View itemView) {
        super(itemView);

        layout_item = itemView.findViewById(R.id.layout_item);

        iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);

        tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        tv_info1 = (TextView) itemView.findViewById(R.id.tv_info1);
        tv_info2 = (TextView) itemView.findViewById(R.id.tv_info2);

        tv_cost = (TextView) itemView.findViewById(R.id.tv_cost);

        tv_size = (TextView) itemView.findViewById(R.id.tv_size);

        h_margin =  itemView.findViewById(R.id.h_margin);

        layout_line3 = (FrameLayout) itemView.findViewById(R.id.layout_line3);
        ib_operator = (ImageButton) itemView.findViewById(R.id.ib_operator);
        id_stateview = (CustomStateView) itemView.findViewById(R.id.id_stateview);


        progressbar_playing = (ProgressBar) itemView.findViewById(R.id.progressbar_playing);
    }

    public void bind(final FileDownloadInfo info) {

    }
}
