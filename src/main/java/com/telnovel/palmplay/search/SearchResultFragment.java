/*
 * Shows the app results of a search in a paged list fed from SearchResultCache. The search screen
 * talks to it through the messenger registered under KEY_ISEARCHMESSENGER. finishSearch and
 * notifySearchDataChange load the current key's apps into a CommonSoftRecyclerAdapter, passing 0
 * as the cache's second argument, and record the page index in pageIndexMap, which getPageIndex
 * returns. Scrolling to the end asks the listener to search again.
 */
package com.telnovel.palmplay.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchResultFragment extends BaseEventFragment {

    /**
     * Registration key; the class's simple name keeps this messenger apart from the other
     * fragments' messengers.
     */
    public static final String KEY_ISEARCHMESSENGER = SearchResultFragment.class.getSimpleName();
    private XRecyclerView recyclerView;

    /**
     * Page index last read from the cache for each search key.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();
    private CommonSoftRecyclerAdapter<XRecyclerView> adapter;

    private SearchActivity.ISearchListener searchListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);

        adapter = new CommonSoftRecyclerAdapter<XRecyclerView>(getActivity(), recyclerView, FromPageType.Search.getTypeName(), pageParamInfo);
        recyclerView.setAdapter(adapter);
        adapter.onCreateView();
        recyclerView.setPullRefreshEnabled(false);

        // Registered here too, so a listener set before the view exists is given the messenger
        // again once the recycler view and adapter are built.
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page names carried by pageParamInfo into the adapter.
        pageParamInfo.setLastPage("Search_Soft");
        pageParamInfo.setCurPage("Search_Soft_Result");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    protected XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // The listener runs the search again with true. Without a listener there is nothing to
            // page through, so the footer is stopped and marked as the end.
            if (searchListener != null) {
                searchListener.callExcuteSearch(true);
            } else {
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
            }
        }
    };

    public void setISearchListener(SearchActivity.ISearchListener listener) {
        this.searchListener = listener;
        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

    private SearchActivity.ISearchMessenger searchMessenger = new SearchActivity.ISearchMessenger() {

        @Override
        public void startSearch() {

        }

        @Override
        public void finishSearch(EventMainThreadEntity event) {
            // The footer stops on every reply; on failure the list is kept as it was.
            recyclerView.refreshComplete();
            if (event.isSuccess) {
                String key = event.getString("curSearchkey");
                List<AppInfo> list = null;
                if (!TextUtils.isEmpty(key)) {
                    SearchResultCache searchResultCache = SearchResultCache.getInstance();
                    int pageIndex = searchResultCache.getPageIndex(key, 0);
                    pageIndexMap.put(key, pageIndex);

                    list = SearchResultCache.getInstance().getAppInfoList(key, 0);
                    adapter.setData(list);
                }
                // Only the last page changes the footer here. Unlike the music list, loading more
                // is not re-enabled on other pages.
                if (list != null && SearchResultCache.getInstance().isPageLast(key, 0)) {
                    recyclerView.setNoMore(true);
                }
            }
        }

        @Override
        public void notifySearchDataChange() {
            if (searchListener != null) {
                if (adapter != null) {
                    // Reloads the current key's apps. The page index is stored only when the key
                    // is non-empty.
                    String key = searchListener.getCurSearchKey();
                    SearchResultCache searchResultCache = SearchResultCache.getInstance();
                    adapter.setData(SearchResultCache.getInstance().getAppInfoList(key, 0));
                    if (!TextUtils.isEmpty(key)) {
                        int index = searchResultCache.getPageIndex(key, 0);
                        pageIndexMap.put(key, index);
                    }
                }
            }
        }

        @Override
        public int getPageIndex(String key) {
            // An empty or unknown key gives 0, and a negative stored index is raised to 0; for
            // example, a stored -2 returns 0.
            int index = 0;
            if (!TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(key) && pageIndexMap.containsKey(key)) {
                    index = pageIndexMap.get(key);
                }
                if (index < 0) {
                    index = 0;
                }
            }
            return index;
        }

        @Override
        public void setNoResourcesVisibility(int visibility) {

        }
    };
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        event.getAction().equals(IAction.Action_Settings_Language_change);
    }
}
