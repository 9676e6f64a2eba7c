/*
 * Recycler view holder for an ad row: on bind it asks the AdsLoadListProxy for the ad view at the
 * adapter position and either places it in the admob_content container or collapses the row. The
 * activity, page info and origin page are set through chained setters for use by subclasses.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.hzay.market.R;

/**
 * 1) basic data binding operation <br/>
 * 2) data binding about ads operation
 */
public class AdsRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    public ViewGroup admob_content;
    public View topLine;
    public View bottomLine;
    public AdsLoadListProxy mAdsLoadListProxy;
    /*
        current activity
     */
    protected Activity activity;
    /*
       current page parameter
    */
    protected PageParamInfo pageParamInfo;
    /*
       current from what panel
    */
    protected String fromPage;

    public AdsRecyclerViewHolder(View itemView) {
        super(itemView);
        // The item layout must contain admob_content, top_divider_line and bottom_divider_line,
        // and admob_content must be a ViewGroup or the cast fails.
        admob_content = (ViewGroup) itemView.findViewById(R.id.admob_content);
        topLine = itemView.findViewById(R.id.top_divider_line);
        bottomLine = itemView.findViewById(R.id.bottom_divider_line);
    }

    public void bind(T item, int position, int type) {
        //data binding about ads operation
        View mAdMobView = null;
        // Without a proxy no ad view is found and the row is always collapsed.
        if (mAdsLoadListProxy != null) {
            mAdMobView = mAdsLoadListProxy.getAdMobView(position);
        }
        if (mAdMobView != null) {
            // A recycled row may have been collapsed to height 0 earlier, so its height is
            // restored before it is shown.
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            if (admob_content.getChildCount() > 0) {
                admob_content.removeAllViews();
            }
            // An Android View can have only one parent and addView throws IllegalStateException
            // otherwise, so the ad view is first detached from any row that showed it before.
            if (mAdMobView.getParent() != null) {
                ((ViewGroup) mAdMobView.getParent()).removeView(mAdMobView);
            }
            admob_content.addView(mAdMobView);
        } else {
            // With no ad for this position the row is hidden and its height set to 0, so an empty
            // ad slot takes no space in the list.
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }
    }

    public void trimViewMemory() {

    }

    public AdsRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdsRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public AdsRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public AdsRecyclerViewHolder setAdsLoadListProxy(AdsLoadListProxy adsLoadListProxy) {
        this.mAdsLoadListProxy = adsLoadListProxy;
        return this;
    }
}
