/*
 * Shows a CPM ad in a list row, reusing ad views that CpmAdCache keeps per feature type and ad
 * URL. bind first detaches the holder's previous ad. It then moves a cached view into the
 * container or, when online with the cache's data-source flag off, builds a new CpmAdsView and
 * caches it. bind reads the activity, feature type and page info given through the chained
 * setters.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdCache;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdsView;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.NetworkState;
import com.telnovel.util.NetworkUtils;
import com.hzay.market.R;

public class CpmAdViewHolder extends RecyclerView.ViewHolder {
    protected PageParamInfo pageParamInfo;
    protected Activity activity;

    private String featureType;

    private RelativeLayout adContainer;
    private CpmAdsView adView;

    public CpmAdViewHolder(View itemView) {
        super(itemView);
        adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_ad_container);
    }

    public void bind(RankModel model, int topMaxPosition) {
        if (adView != null && adView.getParent() == adContainer) {
            adContainer.removeView(adView);
        }
        adView = CpmAdCache.getInstance().getCpmAdView(featureType, model.rankData.url);
        // With no cached view, no network or the data-source flag set, the container is left
        // without an ad.
        if (adView == null
                && (NetworkState.UNAVAILABLE != NetworkUtils.getNetworkState(adContainer.getContext()))
                && !CpmAdCache.getInstance().getDataSource()) {
            // The new view gets adContainer through its constructor and is not added here with
            // addView.
            adView = new CpmAdsView(activity, CpmAdsView.AdStyle.LIST, model.rankData.url, adContainer, pageParamInfo);
            CpmAdCache.getInstance().addCpmAdView(featureType, model.rankData.url, adView);
        } else if (adView != null) {
            // A cached view may still sit in another row's container, and a view can have only one
            // parent, so it is removed there first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
        }
    }

    public CpmAdViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CpmAdViewHolder setFeatureType(String featureType) {
        this.featureType = featureType;
        return this;
    }

    public CpmAdViewHolder setPageParamInfo(PageParamInfo paramInfo) {
        this.pageParamInfo = paramInfo;
        return this;
    }

}
