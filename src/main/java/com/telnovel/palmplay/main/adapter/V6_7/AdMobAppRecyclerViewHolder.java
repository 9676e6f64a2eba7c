/*
 * Shows a native ad in the row's container, taken from the shared ad cache by the featured type
 * and the adapter position. When no ad view exists, the row is hidden and given zero height. The
 * setters return the holder so calls can be chained, and setFeaturedType must run before bind,
 * because bind looks up the ad by that key.
 */
package com.telnovel.palmplay.main.adapter.V6_7;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.main.adapter.ItemViewStateListener;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

public class AdMobAppRecyclerViewHolder extends RecyclerView.ViewHolder {

    protected Activity activity;
    protected PageParamInfo pageParamInfo;
    protected String fromPage;

    View dividerView;
    public ViewGroup native_admob_container;

    private ItemViewStateListener itemViewStateListener;
    private String featuredType;

    public AdMobAppRecyclerViewHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.v_item_bottom_divider);
        native_admob_container = itemView.findViewById(R.id.native_admob_container);

    }

    /**
     * Only position and featuredType decide the result. A missing proxy for the type, or no view
     * at this position, both lead to the collapsed branch.
     */
    public void bind(RankModel rankModel, int position, int lastSize) {
        View adMobView = null;
        AdsLoadListProxy adMobListDataWrapper = AdsListLoadManageCache.getInstance().getAdsLoadListProxy(featuredType);
        if (adMobListDataWrapper != null) {
            adMobView = adMobListDataWrapper.getAdMobView(position);
        }

        if (adMobView != null) {
            // Height is reset to WRAP_CONTENT to undo the zero height that an earlier bind of this
            // reused holder may have set.
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);

            if (native_admob_container.getChildCount() > 0) {
                // Emptying the container first keeps exactly one ad view in it when a recycled
                // holder still holds an earlier ad.
                native_admob_container.removeAllViews();
            }

            // 广告 View 可能仍挂在其他容器上，先移除再添加
            if (adMobView.getParent() != null) {
                ((ViewGroup) adMobView.getParent()).removeView(adMobView);
            }
            native_admob_container.addView(adMobView);
            dividerView.setVisibility(View.VISIBLE);

        } else {
            // Both visibility and height change, so the row takes no space in the list. The ad
            // branch reverses both when an ad later appears at this position.
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }

    public void trimViewMemory() {
    }


    public AdMobAppRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdMobAppRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    public AdMobAppRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public AdMobAppRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public AdMobAppRecyclerViewHolder setFeaturedType(String featuredType) {
        this.featuredType = featuredType;
        return this;
    }

}
