/*
 * Shows video search results in a vertical list that grows page by page, reading each key's video
 * list from SearchResultCache with the value 3 as the second argument. The host's
 * SearchActivity.ISearchListener is handed this fragment's messenger under KEY_ISEARCHMESSENGER,
 * both in onCreateView and in setISearchListener, so the order of the two calls does not matter.
 * The host then drives the fragment through notifySearchDataChange, getPageIndex and finishSearch.
 * Scrolling to the end calls the host's callExcuteSearch(true), and finishSearch fills the adapter
 * and sets the no-more footer from the cache.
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
import com.telnovel.palmplay.category.v6_3.VideoRecyclerAdapter;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchVideoFragment extends BaseEventFragment {
    private XRecyclerView recyclerView;
    private VideoRecyclerAdapter adapter;
    private SearchActivity.ISearchListener searchListener;

    /**
     * Maps each search key to the page index last read from SearchResultCache; getPageIndex
     * answers from here, so a key that was never stored counts as page 0.
     */
    private HashMap<String, Integer> pageIndexes = new HashMap<String, Integer>();

    /**
     * Tag under which the messenger is registered with the host, equal to the class's simple name.
     */
    public static final String KEY_ISEARCHMESSENGER = SearchVideoFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageParamInfo.setLastPage("Search_Video");
        pageParamInfo.setCurPage("Search_Video_Result");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_search_result, container, false);

        recyclerView = (XRecyclerView) root.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);

        // The adapter starts with no data; notifySearchDataChange or finishSearch fills it later.
        adapter = new VideoRecyclerAdapter(getActivity(), null, "", pageParamInfo.getCurPage());
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);

        // This covers a listener that was set before the view existed; a listener set afterwards
        // registers in setISearchListener.
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
        return root;
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        // refresh: forget the cached page indexes
        @Override
        public void onRefresh() {
            pageIndexes.clear();
        }

        // load more: ask the host to search the next page
        @Override
        public void onLoadMore() {
            if (searchListener != null) {
                searchListener.callExcuteSearch(true);
            } else {
                // With no host to search, the loading footer is stopped and marked as the end, so
                // it does not keep spinning.
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
            }
        }
    };

    private SearchActivity.ISearchMessenger searchMessenger = new SearchActivity.ISearchMessenger() {
        @Override
        public void notifySearchDataChange() {
            if (searchListener != null && adapter != null) {
                String curSearchKey = searchListener.getCurSearchKey();
                // Reloads the list for the host's current key and copies that key's cached page
                // index, so the next getPageIndex matches what is shown.
                adapter.setData(SearchResultCache.getInstance().getVideoInfoList(curSearchKey, 3));
                if (!TextUtils.isEmpty(curSearchKey)) {
                    pageIndexes.put(curSearchKey, SearchResultCache.getInstance().getPageIndex(curSearchKey, 3));
                }
            }
        }

        @Override
        public void startSearch() {

        }

        @Override
        public int getPageIndex(String curSearchKey) {
            // Trace: an empty or unknown key gives 0, and a stored value of -1 is raised to 0, so
            // the host never gets a negative page.
            int pageIndex = 0;
            if (!TextUtils.isEmpty(curSearchKey)) {
                pageIndex = !TextUtils.isEmpty(curSearchKey) && pageIndexes.containsKey(curSearchKey) ? pageIndexes.get(curSearchKey) : 0;
                if (pageIndex < 0) pageIndex = 0;
            }
            return pageIndex;
        }

        @Override
        public void finishSearch(EventMainThreadEntity entity) {
            // The loading indicator stops first, whether the search succeeded or failed.
            recyclerView.refreshComplete();
            if (entity.isSuccess) {
                // The key comes from the event's "curSearchkey" extra, not from the listener, so
                // results are stored under the key they were fetched for.
                String curSearchKey = entity.getString("curSearchkey");
                List<VideoItem> videoList = null;
                if (!TextUtils.isEmpty(curSearchKey)) {
                    pageIndexes.put(curSearchKey, SearchResultCache.getInstance().getPageIndex(curSearchKey, 3));
                    videoList = SearchResultCache.getInstance().getVideoInfoList(curSearchKey, 3);
                    adapter.setData(videoList);
                }

                // The no-more flag changes only when a list was loaded; a failed event or an empty
                // key leaves the footer as it was.
                if (videoList != null) {
                    if (SearchResultCache.getInstance().isPageLast(curSearchKey, 3)) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setNoMore(false);
                    }
                }
            }
        }

        @Override
        public void setNoResourcesVisibility(int visibility) {

        }
    };

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
        }
    }

    /**
     * A null listener is stored but not registered; a non-null one gets the messenger at once.
     */
    public void setISearchListener(SearchActivity.ISearchListener listener) {
        searchListener = listener;
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

}
