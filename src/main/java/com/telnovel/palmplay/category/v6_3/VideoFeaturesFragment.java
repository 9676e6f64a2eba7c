/*
 * Shows ranked videos from RankCache in a two-column grid through VideoRecyclerAdapter.
 * onCreateView creates the adapter empty, attaches it and calls bindData. updateAdapterData
 * replaces the adapter's items with a fresh cache read and does nothing before the adapter exists.
 * onResume hides the loading view when no load is running and refreshes the downloading counter.
 */
package com.telnovel.palmplay.category.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import java.util.List;

public class VideoFeaturesFragment extends BaseFeaturesFragment<VideoItem> {
    private VideoRecyclerAdapter videoAdapter;

    @Override
    protected final List<VideoItem> getDataList() {
        return RankCache.getInstance().getVideoInfoList(this.getCategoryId(), this.getRankId(), false);
    }

    @Override
    protected final void updateAdapterData() {
        if (videoAdapter != null) {
            // setData copies the list and redraws the whole grid.
            videoAdapter.setData(getDataList());
        }
    }

    @Override
    protected final String getTabType() {
        return String.valueOf(TabType.VIDEO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // getFromPage() fills the adapter's tabTypeName and the current page fills rankId. Both
        // are passed on when a video is opened.
        videoAdapter = new VideoRecyclerAdapter(getActivity(), null, getFromPage(), pageParamInfo.getCurPage());
        videoAdapter.setItemBgResId(android.R.color.transparent, false);
        recyclerView.setAdapter(videoAdapter);
        bindData();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!loading) {
            loadingView.setVisibility(View.GONE);
        }
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }
}
