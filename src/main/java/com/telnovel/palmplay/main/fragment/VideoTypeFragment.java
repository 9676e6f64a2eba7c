/*
 * A tab fragment that lists videos in a pull-to-refresh XRecyclerView with an ad banner header,
 * fed from VideoTypeTabItemCache. requestData fires the network request for the next page, and
 * results come back through onEventMainThread when the action matches this tab. That handler
 * clears the pending flag, records the page index on success, and redraws from the cache. The
 * requested, requesting and refreshing flags together decide whether the loading view, the error
 * view or the list's refresh and load-more indicators are shown. initContentView rebuilds all
 * views and renders whatever the cache already holds.
 */
package com.telnovel.palmplay.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_1.VideoTypeTabItemCache;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.fragment.holder.VideoTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_1.VideoTypeTabItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class VideoTypeFragment extends BaseHomeFragment {

    private XRecyclerView recyclerView;
    private VideoTypeRecyclerViewAdapter adapter;
    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    /**
     * requested becomes true on the first requestData call and is never cleared here; requesting
     * stays true from requestData until the matching event arrives.
     */
    private boolean requesting = false;
    private boolean requested = false;
    private boolean refreshing;
    /**
     * Maps a cache key to the page index to request next; a missing key means page 0.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();

    public VideoTypeFragment () {
        super();
        pageParamInfo.setCurPage("Fun_Video");
    }

    /**
     * Reads the cached item and pushes it to both the banner and the adapter; a null item gives
     * the banner a null list.
     */
    private void parseArguments() {
        VideoTypeTabItem videoTypeTabItem = VideoTypeTabItemCache.getInstance().getVideoTypeTabItem(getTabType(), "123", false);
        if (adView != null) {
            adView.setAdInfoList(videoTypeTabItem == null ? null : videoTypeTabItem.bannerList, userVisible);
        }

        if (adapter != null) {
            adapter.setData(videoTypeTabItem);
        }
    }

    /**
     * Does nothing before the first request or while one is pending; otherwise it ends whichever
     * indicator is running, refresh or load-more, chosen by refreshing, and blocks further loading
     * once the cache marks the last page.
     */
    private void resumeAutoSliding() {
        if(requesting || !requested){
            return;
        }
        loadingView.setVisibility(View.GONE);
        VideoTypeTabItem videoTypeTabItem = VideoTypeTabItemCache.getInstance().getVideoTypeTabItem(getTabType(), "123", false);
        if (refreshing) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }

        if(videoTypeTabItem != null && videoTypeTabItem.isPageLast){
            recyclerView.setNoMore(true);
        }
    }

    /**
     * Shows the error view only after a completed request left the cache empty or null.
     */
    private void updateErrorState() {
        if(requesting || !requested){
            return;
        }
        VideoTypeTabItem videoTypeTabItem = VideoTypeTabItemCache.getInstance().getVideoTypeTabItem(getTabType(), "123", false);
        if(videoTypeTabItem == null || videoTypeTabItem.isNullList()){
            loadingView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected synchronized void initContentView(LayoutInflater inflater, boolean isSwitchLanguage) {
        super.initContentView(inflater, isSwitchLanguage);
        if (frameLayout == null) {
            return;
        }
        // Emptied first so that rebuilding, for example after a language switch, does not stack a
        // second list on the old one.
        frameLayout.removeAllViews();
        View recyclerViewLayout = inflater.inflate(R.layout.fragment_common_xrecyview, frameLayout, false);
        frameLayout.addView(recyclerViewLayout);

        recyclerView = (XRecyclerView) recyclerViewLayout.findViewById(R.id.xrecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLoadingMoreProgressStyle(0);

        recyclerView.reset();
        recyclerView.setLoadingListener(loadingListener);

        // Seeded with whatever is already cached, so a rebuilt view shows old data before any new
        // response.
        adapter = new VideoTypeRecyclerViewAdapter(getTabType(), "123", VideoTypeTabItemCache.getInstance().getVideoTypeTabItem(getTabType(), "123", false), getPlaceholderKey(), pageParamInfo.getCurPage(), false);
        recyclerView.setAdapter(adapter);

        adView  = new AdNewCustomView(getActivity(),  2.0930233F, false);
        recyclerView.addHeaderView(adView);

        attachScrollListener(recyclerView, layoutManager, null);

        // The full-screen loading view shows only for a pending non-refresh request; during a
        // pull-to-refresh it stays hidden.
        loadingView.inflate(getActivity(), frameLayout).setVisibility(requesting && !refreshing ? View.VISIBLE : View.GONE);

        networkErrorView.inflate(getActivity(),frameLayout, true).setVisibility(View.GONE).setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
            @Override
            public void onUINetworkErrorClick(View view) {
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.tv_retry: //重试请求数据
                            networkErrorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            // Retry requests the same page index again, because a failed response
                            // never advances the map.
                            requestData();
                            break;
                    }
                }
            }
        });

        // These run in this order so the data is bound before the indicators and error state are
        // judged.
        parseArguments();
        resumeAutoSliding();
        updateErrorState();
    }

    @Override
    protected synchronized void requestData() {
        super.requestData();
        requested = true;
        requesting = true;
        String key = VideoTypeTabItemCache.getInstance().getCacheKey(getTabType(),"123",false);
        // For example, after a successful response whose cached page index is 2, the next
        // load-more requests page 2, and a negative stored value falls back to 0.
        int pageIndex = pageIndexMap.containsKey(key) ? pageIndexMap.get(key) : 0;

        if(pageIndex < 0){
            pageIndex = 0;
        }

        NetworkClient.videoTypeTabItemHttpRequest(getTabType(), "123" ,pageIndex , getTabActionName(), pageParamInfo);
        // The tag request accompanies only the first page, i.e. the initial load and every
        // refresh.
        if(pageIndex == 0){
            NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG,getTabType(),DetailType.getSearchType(getTabType()),pageParamInfo);
        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {//刷新
            // Clearing the whole map makes the refresh start from page 0, and refreshing is set
            // before the request so the response ends the refresh indicator rather than load-more.
            pageIndexMap.clear();
            refreshing = true;
            requestData();
        }

        @Override
        public void onLoadMore() {// 加载更多
            requestData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        pauseAutoSliding();
        networkErrorView = null;
        loadingView = null;
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        String action = entity.getAction();
        // Language-change events are consumed here without touching any state.
        if (action.equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                return;
            }
        }

        if (action.equals(getTabActionName())) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                requesting = false;

                // Only success stores the cache's page index, so after a failure the next request
                // repeats the same page.
                if(entity.isSuccess){
                    pageIndexMap.put(VideoTypeTabItemCache.getInstance().getCacheKey(getTabType(),"123",false),VideoTypeTabItemCache.getInstance().getPageIndex(getTabType(),"123",false));
                }
                parseArguments();
                resumeAutoSliding();
                updateErrorState();
                // Cleared last because resumeAutoSliding reads it above to pick which indicator to
                // complete.
                refreshing = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Triggers the first request only the first time the tab becomes visible, and touches the
        // loading and error views only once initContentView has filled frameLayout.
        if(isVisibleToUser && !requested) {
            requestData();
            if(frameLayout != null && frameLayout.getChildCount() > 0) {
                loadingView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
                networkErrorView.setVisibility(View.GONE);
            }
        }
    }
}
