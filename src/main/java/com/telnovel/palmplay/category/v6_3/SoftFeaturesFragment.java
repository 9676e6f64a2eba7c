/*
 * Shows a ranked list of apps with ad entries mixed in. getDataList reads the apps from RankCache
 * and has AdsUtils combine them with ad slots into mergedAppList. It then tells the ad proxy where
 * the ads were placed, and updateAdapterData hands the merged list to the adapter. onCreateView
 * builds the adapter and links it to an AdsLoadListProxy for the rank location before binding
 * data. onDestroy releases both the adapter and the proxy.
 */
package com.telnovel.palmplay.category.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import java.util.ArrayList;
import java.util.List;

public class SoftFeaturesFragment extends BaseFeaturesFragment<AppInfo> {
    private CommonSoftRecyclerAdapter softAdapter;
    // ads begin
    private AdsLoadListProxy adsProxy;
    /**
     * List returned by getDataList. It and adSlotList are created once and reused by every later
     * merge.
     */
    private List<AppInfo> mergedAppList;
    private List<AppInfo> adSlotList;
    // ads end

    @Override
    protected final List<AppInfo> getDataList() {
        List<AppInfo> list = RankCache.getInstance().getAppInfoList(this.getCategoryId(), this.getRankId(), false);
        // When the cache has no list the merge is skipped and the previous mergedAppList is
        // returned; before any list has arrived that is null.
        if (list != null) {
            if (mergedAppList == null) {
                mergedAppList = new ArrayList<>();
            }
            if (adSlotList == null) {
                adSlotList = new ArrayList<AppInfo>();
            }
            AdsUtils.adsCheckOrderInsert(mergedAppList, adSlotList, list, adsProxy);

            if (adsProxy != null) {
                // 批量通知广告已经放置到对应的位置了
                adsProxy.onAppInfoPageAdded(mergedAppList);
            }
        }
        return mergedAppList;
    }

    @Override
    protected final void updateAdapterData() {
        if (softAdapter != null) {
            softAdapter.setData(getDataList());
        }
    }

    @Override
    protected final String getTabType() {
        return String.valueOf(TabType.SOFT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        softAdapter = new CommonSoftRecyclerAdapter(getActivity(), recyclerView, getFromPage(), pageParamInfo);
        softAdapter.setItemBgResId(android.R.color.transparent, false);
        recyclerView.setAdapter(softAdapter);
        softAdapter.setOnViewLocationInScreen(this);
        softAdapter.onCreateView();

        // When the adapter sends a message, the fragment refreshes its downloading counter from
        // DownloadManager.
        softAdapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... obj) {
                int currCount = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
                setDownloadingCount(currCount);
            }
        });

        // 添加广告
        adsProxy = new AdsLoadListProxy(AdsInfoBean.AdsLocation.RANK, pageParamInfo);
        // The label joins a fixed tab name with this fragment's rankId.
        adsProxy.setDescType("tabType:SoftFeaturesFragment,rankID:" + rankId);
        if (adsProxy != null) {
            // Proxy and adapter each keep a reference to the other.
            adsProxy.setAdapter(softAdapter);
            softAdapter.setAdsLoadListProxy(adsProxy);
        }

        // bindData comes after adsProxy is set up, so any getDataList call it triggers has a proxy
        // to merge with and notify.
        bindData();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softAdapter != null) {
            softAdapter.onDestroy();
        }
        if (adsProxy != null) {
            adsProxy.onDestroy();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);

        // ignore
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume is forwarded to the adapter first.
        if (softAdapter != null) {
            softAdapter.onResume();
        }
        if (!loading) {
            loadingView.setVisibility(View.GONE);
        }
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }
}
