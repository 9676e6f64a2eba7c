/*
 * Backs a grid of suggested apps, each with a checkbox. Entries whose AppInfo has a package name
 * get a MustHaveViewHolder, and all others get an empty placeholder holder. A tap on a cell
 * reaches checkChangeListener, whose default forwards to onCheckedChange to store the flag on the
 * entity and redraw. getCheckedCount and downloadSelectedItem then read those flags, and
 * downloadSelectedItem resumes or starts each selected app that isn't already downloading.
 */
package com.telnovel.palmplay.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.DownloadDecorator;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MustHaveAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MustHaveUIEntity> entities = new ArrayList<>();
    /**
     * Taken once per adapter, so every cell's placeholder colour is offset from the same base.
     */
    private int sourceType = DefaultDrawables.nextColorIndex();

    public MustHaveAdapter(Context context, List<MustHaveUIEntity> list) {
        this.context = context;
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // don't affect it. The entity objects, and their isSelected flags, are still shared with
        // the caller.
        if (list != null && list.size() > 0) {
            entities.addAll(list);
        }
    }

    public static class MustHaveUIEntity {
        public boolean isSelected;
        public AppInfo appInfo;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<MustHaveUIEntity> getData() {
        return entities;
    }

    public int getCheckedCount() {
        int count = 0;
        for (MustHaveUIEntity entity : entities) {
            if (entity != null) {
                if (entity.isSelected) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position without a usable package name, including out-of-range ones, gets the empty
        // type, matching the checks in MustHaveViewHolder.bind.
        int type = RankType.EMPTY.getTypeValue();
        if (position >= 0 && position < entities.size()) {
            MustHaveUIEntity entity = entities.get(position);
            if (entity != null && entity.appInfo != null && !TextUtils.isEmpty(entity.appInfo.packageName)) {
                type = RankType.LIST.getTypeValue();
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context;
        if (RankType.LIST.getTypeValue() == viewType) {
            context = parent.getContext();
            viewHolder = new MustHaveViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_must_have_item, parent, false));
        } else {
            context = parent.getContext();
            viewHolder = new EmptyRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_home_typeempty_list_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        // Empty placeholder holders need no binding.
        if (!(holder instanceof MustHaveViewHolder)) return;
        if (position < 0 || position >= entities.size()) return;
        ((MustHaveViewHolder) holder).bind(context, entities.get(position), position, sourceType, checkChangeListener);
    }

    /**
     * Default bridge from a holder's tap to onCheckedChange. The listener is handed to each holder
     * in bind, so a replacement set through setOnCheckChangeListener applies only to cells bound
     * later, and it skips onCheckedChange unless it calls it.
     */
    private MustHaveViewHolder.OnCheckChangeListener checkChangeListener = new MustHaveViewHolder.OnCheckChangeListener() {
        @Override
        public final void onCheckChange(boolean isChecked, int position) {
            onCheckedChange(isChecked, position);
        }
    };

    public void onCheckedChange(boolean isChecked, int position) {
        if (position < 0 || position >= entities.size()) return;
        MustHaveUIEntity entity = entities.get(position);
        if (entity == null) return;
        entity.isSelected = isChecked;
        // Rebinds every cell so the check marks redraw from the stored flags.
        notifyDataSetChanged();
    }

    public void setOnCheckChangeListener(MustHaveViewHolder.OnCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void downloadSelectedItem(View downloadButton, PageParamInfo pageParamInfo) {
        for (MustHaveUIEntity entity : entities) {
            if (entity == null
                    || entity.appInfo == null
                    || TextUtils.isEmpty(entity.appInfo.packageName)) {
                continue;
            }
            // Unselected entries and those already downloading are skipped; status 3 is resumed
            // rather than restarted.
            if (entity.isSelected && !FileDownloadInfo.isDownloading(entity.appInfo.observerStatus)) {
                if (3 == entity.appInfo.observerStatus) {
                    DownloadUtil.resumeDownload(context, entity.appInfo.itemID);
                } else {
                    boolean needJumpToGooglePlay = DownloadDecorator.checkJumpToGooglePlay(context, entity.appInfo.outerUrl, entity.appInfo.packageName,
                            pageParamInfo, entity.appInfo.itemID, entity.appInfo.version, entity.appInfo.verifyGoogle);
                    // The break ends the loop, so selected entries after the first one needing
                    // Google Play are not started.
                    if (!needJumpToGooglePlay) {
                        // start app download directly
                        DownloadDecorator.startDownloading(downloadButton, entity.appInfo, FromPageType.RecommendInstall.getTypeName(), pageParamInfo, null, null);
                    } else {
                        // open google play
                        break;
                    }
                }
            }
        }
    }
}
