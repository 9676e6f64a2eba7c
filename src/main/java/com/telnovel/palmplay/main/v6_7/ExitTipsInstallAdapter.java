/*
 * Feeds a fixed list of downloaded-app entries to ExitTipsInstallViewHolder rows, one per entry.
 * The list is copied once at construction, and a colour index drawn once from DefaultDrawables is
 * combined with each row's position when binding.
 */
package com.telnovel.palmplay.main.v6_7;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class ExitTipsInstallAdapter extends RecyclerView.Adapter {

    /**
     * Holds its own copy of the entries, so later changes to the caller's list are not seen;
     * starts empty.
     */
    private List<FileDownloadInfo> items = new ArrayList<>();
    private int layoutStyle;
    private Activity activity;
    private PageParamInfo pageParamInfo;


    public ExitTipsInstallAdapter(Activity activity, List<FileDownloadInfo> downloadCompleteEntities, PageParamInfo pageParamInfo) {
        // Picked once per adapter, so every row shares the same base index, offset by its position
        // at bind time.
        layoutStyle = DefaultDrawables.nextColorIndex();
        this.activity = activity;
        this.pageParamInfo = pageParamInfo;

        // A null or empty input leaves the adapter with zero items.
        if (downloadCompleteEntities != null && downloadCompleteEntities.size() > 0) {
            items.addAll(downloadCompleteEntities);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ignores positions outside the list instead of throwing.
        if (position < 0 || position >= items.size()) {
            return;
        }

        // Holders always come from onCreateViewHolder below, so the cast holds; the setters must
        // run before bind, which does nothing without an entry.
        ExitTipsInstallViewHolder barHolder = (ExitTipsInstallViewHolder) holder;

        barHolder.setActivity(activity)
                .setFileDownloadInfo(items.get(position))
                .setPageParamInfo(pageParamInfo)
                .bind(position, layoutStyle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_exit_uninstall_tips_item, parent, false);
        return new ExitTipsInstallViewHolder(view);
    }
}
