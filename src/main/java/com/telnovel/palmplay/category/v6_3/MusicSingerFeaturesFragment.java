/*
 * Shows a ranked list of music singers read from RankCache for the fragment's category and rank.
 * onCreateView builds the adapter, then calls bindData. updateAdapterData pushes a fresh cache
 * read into the adapter and skips the push while no adapter exists yet. The fragment has no
 * playback, ads or event handling of its own.
 */
package com.telnovel.palmplay.category.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicSingerRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.List;

public class MusicSingerFeaturesFragment extends BaseFeaturesFragment<MusicSinger> {
    private MusicSingerRecyclerViewAdapter singerAdapter;

    @Override
    protected final List<MusicSinger> getDataList() {
        return RankCache.getInstance().getSingerInfoList(this.getCategoryId(), this.getRankId(), false);
    }

    @Override
    protected final void updateAdapterData() {
        if (singerAdapter != null) {
            singerAdapter.setData(getDataList());
        }
    }

    @Override
    protected final String getTabType() {
        return String.valueOf(TabType.SINGER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts with no data; rows arrive through setData in updateAdapterData. The page value
        // comes from pageParamInfo.
        singerAdapter = new MusicSingerRecyclerViewAdapter(getActivity(), null, pageParamInfo.getCurPage());
        // Singer rows use a selector background, unlike the transparent rows of the other tabs.
        singerAdapter.setItemBgResId(R.drawable.selector_category_item_bg_2, false);
        recyclerView.setAdapter(singerAdapter);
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
        // Refreshed on every resume.
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }
}
