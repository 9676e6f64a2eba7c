/*
 * Ebook ranking page built on BaseFeaturesFragment. It reads book items for the current category
 * and rank from RankCache and shows them through a BookTypeRecyclerViewAdapter whose item
 * backgrounds are transparent in every style.
 */
package com.telnovel.palmplay.category.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.adapter.ItemUIStyleType;
import com.telnovel.palmplay.main.fragment.holder.BookTypeRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import java.util.List;

/**
 * 电子书 排行
 *
 */
public class EbookFeaturesFragment extends BaseFeaturesFragment<BookItme> {

    private BookTypeRecyclerViewAdapter bookAdapter ;


    @Override
    protected final List<BookItme>  getDataList() {
        // The list is read fresh from the cache on each call, so the adapter always gets the
        // latest pages merged there.
        return RankCache.getInstance().getBookInfoList(getCategoryId(),getRankId(),false);
    }

    @Override
    protected final void updateAdapterData() {
        // The null check covers calls before onCreateView has built the adapter.
        if(bookAdapter != null) {
            bookAdapter.setData(getDataList() ,false);
        }
    }
    @Override
    protected final String getTabType() {
        return String.valueOf(TabType.EBOOK);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class must build the views first, since the adapter is attached to the
        // recyclerView it creates.
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter starts with no data; bindData then fills it from the cache or sends a
        // request.
        bookAdapter = new BookTypeRecyclerViewAdapter(getActivity(), null, getFromPage(), pageParamInfo.getCurPage());
        bookAdapter.setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Normal)
                .setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.NoDivider)
                .setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Down)
                .setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Up);

        recyclerView.setAdapter(bookAdapter);
        // bindData runs only after setAdapter, so updateAdapterData finds a live adapter.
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
        if(!loading) {
            loadingView.setVisibility(View.GONE);
        }
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }

}
