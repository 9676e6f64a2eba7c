/*
 * Base holder for ranking rows that keeps what binding and clicks need: activity, page info,
 * origin page, listeners and a Glide target. Setters return the holder so they can be chained
 * after construction, and trimViewMemory releases the image request.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    protected Target glideTarget;

    protected PageParamInfo pageParamInfo;
    protected OnViewLocationInScreen viewLocationListener;
    protected ItemViewStateListener itemViewStateListener;
    protected String fromPage;
    protected Activity activity;

    /**
     * Forgets the target after clearing it, so a second call does nothing.
     */
    protected final void clearGlideTarget() {
        if (glideTarget != null) {
            Glide.clear(glideTarget);
            glideTarget = null;
        }
    }

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Stores the model as the item view's tag; subclasses add their own binding.
     */
    public void bind(RankModel model, int topMaxPosition, int mStartPos) {
        itemView.setTag(model);
    }

    public BaseRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    public BaseRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }
    public BaseRecyclerViewHolder setItemViewStateListener(ItemViewStateListener listener) {
        this.itemViewStateListener = listener;
        return this;
    }
    public BaseRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen listener) {
        this.viewLocationListener = listener;
        return this;
    }
    public BaseRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        // A null argument, or one whose current page is null, is replaced by a fresh
        // PageParamInfo.
        this.pageParamInfo = null == pageParamInfo||null == pageParamInfo.getCurPage() ? new PageParamInfo() : pageParamInfo;
        return this;
    }
    public void trimViewMemory() {
        // Holders marked not recyclable keep their image.
        if(this.isRecyclable()) {
            clearGlideTarget();
        }
    }
}
