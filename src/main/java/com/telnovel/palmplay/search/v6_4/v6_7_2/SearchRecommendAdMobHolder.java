package com.telnovel.palmplay.search.v6_4.v6_7_2;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Ad row of the search lists. bind moves the ad view that the owning fragment has loaded into this
 * row; the row is empty while there is none.
 */
public class SearchRecommendAdMobHolder extends RecyclerView.ViewHolder {

    private final Fragment fragment;

    public SearchRecommendAdMobHolder(View itemView, Fragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    public void bind() {
        View adView = fragment instanceof ISearchAdFragment ? ((ISearchAdFragment) fragment).getAdsView() : null;
        if (!(itemView instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) itemView;
        // The row takes no height while there is no ad, and the ad's own height once there is one.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.height = adView == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);
        }
        if (adView == null) {
            container.removeAllViews();
            return;
        }
        if (adView.getParent() == container) {
            return;
        }
        // An ad view can have one parent only, so it leaves the row that showed it before.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }
}
