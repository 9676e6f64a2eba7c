/*
 * Shows e-book search results for one tab in a list that loads more pages as it is scrolled. The
 * search activity reaches this fragment through an ISearchMessenger registered under
 * KEY_ISEARCHMESSENGER: notifyExcuteSearch starts a search, and each later page is requested from
 * the list's load-more callback. Requests carry the action from getNetworkAction, and on a
 * matching result event the book list and the next page index for the keyword are read back from
 * SearchResultCache. The requested and hasResult flags decide whether the loading animation shows,
 * including when the view is recreated.
 */
package com.telnovel.palmplay.search.v6_4;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.main.fragment.holder.BookTypeRecyclerViewAdapter;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchEbookResultFragment_v6_4 extends BaseEventFragment {

    public static final String KEY_ISEARCHMESSENGER = SearchEbookResultFragment_v6_4.class.getSimpleName();
    private XRecyclerView recyclerView;
    private BookTypeRecyclerViewAdapter adapter;
    /**
     * requested becomes true once a search is sent, and hasResult once any result event arrives,
     * success or failure; together they decide whether the loading animation shows.
     */
    private boolean requested;
    private boolean hasResult;
    private int searchType;
    private RelativeLayout emptyLayout;
    private String tabType;
    private String searchKeyword;
    private SearchTagType searchTagType;
    /**
     * Next page index for each search keyword, taken from SearchResultCache after each successful
     * result and cleared when a new search starts.
     */
    private HashMap<String, Integer> pageIndexes = new HashMap<>();

    private SearchActivity_v6_4.ISearchListener searchListener;
    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();

    /**
     * Includes tabType and searchType so each tab's fragment reacts only to its own results; e.g.
     * tab "x" with search type 2 gives the action constant followed by "_x_2".
     */
    public String getNetworkAction() {
        return NetworkActions.ACTION_KEY_SERACH_ACTIVITY + "_" + tabType + "_" + searchType;
    }

    /**
     * Returns 0 for an empty key, a key with no stored index or a negative stored index; e.g. a
     * stored -1 yields 0, so the first request of a new search asks for page 0.
     */
    public int getPageIndex(String searchKey) {
        int index = 0;
        if (!TextUtils.isEmpty(searchKey)) {
            index = !TextUtils.isEmpty(searchKey) && pageIndexes.containsKey(searchKey) ?
                    pageIndexes.get(searchKey) : 0;
            index = index < 0 ? 0 : index;
        }
        return index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // searchType is derived after tabType is read from the arguments, so both parts of
        // getNetworkAction are set before any request.
        if (getArguments() != null) {
            tabType = getArguments().getString(TabType.class.getSimpleName());
            PageParamInfo pageParamInfo = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
            // Only the incoming page's name is kept, as this fragment's last page; the current
            // page is then set to Search_Ebook_Result.
            if (pageParamInfo != null)
                this.pageParamInfo.setLastPage(PageConstants.getLastPageStr(pageParamInfo));
        }
        pageParamInfo.setCurPage("Search_Ebook_Result");
        searchType = DetailType.getSearchType(tabType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_result, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // The adapter starts with no data; results arrive only through setData in the event
        // handler.
        adapter = new BookTypeRecyclerViewAdapter(getActivity(), null, "Search", pageParamInfo.getCurPage());
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is off, so requests come only from load-more and notifyExcuteSearch.
        recyclerView.setPullRefreshEnabled(false);
        // Registering here as well as in setISearchListener covers either order of listener setup
        // and view creation.
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
        // If the view is recreated while a request has no result yet, the loading animation shows
        // again.
        loadingGifUtil.inflate(getActivity(), rootView).setVisibility(requested && !hasResult ? View.VISIBLE : View.GONE);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_empty_result);
        emptyLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
        } else if (event.getAction().equals(getNetworkAction())) {
            // Ends the list's loading state whatever the outcome.
            recyclerView.refreshComplete();
            if (event.isSuccess) {
                String curSearchKey = event.getString("curSearchkey");
                List<BookItme> list = null;
                // On success with a key, the cached page index is saved for the next load-more and
                // the adapter gets the full cached list for that key; otherwise list stays null
                // and paging is left unchanged.
                if (!TextUtils.isEmpty(curSearchKey)) {
                    pageIndexes.put(curSearchKey, SearchResultCache.getInstance().getPageIndex(curSearchKey, searchType));
                    adapter.setData(list = SearchResultCache.getInstance().getEBookInfoList(curSearchKey, searchType), true);
                }
                if (list != null) {
                    // The last page stops further load-more; otherwise loading more is enabled
                    // again.
                    if (SearchResultCache.getInstance().isPageLast(curSearchKey, searchType)) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setLoadingMoreEnabled(true);
                    }
                }
            }
            loadingGifUtil.setVisibility(View.GONE);
            // hasResult is set even on failure, so the loading animation stays hidden; the empty
            // view shows when the adapter has no data, with a no-results text on success and a
            // network error text on failure.
            hasResult = true;
            emptyLayout.setVisibility(adapter.getData() == null ||
                    adapter.getData().size() <= 0 ? View.VISIBLE : View.GONE);
            TextView noResultTv = (TextView) emptyLayout.findViewById(R.id.tv_empty_result_title);
            if (event.isSuccess) {
                noResultTv.setText(R.string.no_related_resource);
            } else {
                noResultTv.setText(R.string.text_network_error);
            }
            // The toast appears only for a failed request when the device also reports no network.
            if (null != getActivity() && !event.isSuccess && !NetworkUtils.isNetworkAvailable(getActivity())) {
                if (!event.isSuccess) {
                    ToastManager.getInstance().showS(getActivity(), R.string.tips_network_disconnected_2);
                }
            }

        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Load-more requests the stored page index for the current keyword; the animation can
            // show only while that index is 0 or less, that is, on the first page. With no keyword
            // the list just stops loading.
            if (!TextUtils.isEmpty(searchKeyword)) {
                requested = true;
                NetworkClient.searchHttpRequest(getNetworkAction(), searchKeyword, getPageIndex(searchKeyword), tabType, PageConstants.getPageParamInfoBySearchTagType(pageParamInfo, searchTagType, tabType));
                if ((getPageIndex(searchKeyword)) <= 0) {
                    loadingGifUtil.setVisibility(requested && !hasResult ? View.VISIBLE : View.GONE);
                }
                emptyLayout.setVisibility(View.GONE);
            } else {
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
            }
        }
    };

    /**
     * Registers this fragment's messenger at once so searches can reach it even before
     * onCreateView.
     */
    public void setISearchListener(SearchActivity_v6_4.ISearchListener searchListener) {
        this.searchListener = searchListener;
        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

    private SearchActivity_v6_4.ISearchMessenger searchMessenger = new SearchActivity_v6_4.ISearchMessenger() {
        @Override
        public void notifySearchHistoryDataSetChange() {
        }

        @Override
        public void notifySearchKeyChange(String key, SearchTagType searchTagType) {

        }

        @Override
        public void nitifyRankDataSetChange(EventMainThreadEntity eventBus) {
        }

        @Override
        public void notifyTagDataSetChange(EventMainThreadEntity eventBus) {

        }

        @Override
        public void notifyExcuteSearch(String searchKeyWord, SearchTagType searchTagType) {
            // A search runs when no keyword is stored, the keyword changed, or the list is empty;
            // the same keyword with results on screen does nothing. Example: "a" then "a" again is
            // skipped, "a" then "b" starts over.
            if (TextUtils.isEmpty(SearchEbookResultFragment_v6_4.this.searchKeyword) ||
                    (!SearchEbookResultFragment_v6_4.this.searchKeyword.equals(searchKeyWord) ||
                            (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0)
                    )
            ) {
                if (adapter != null) {
                    adapter.setData(null, true);
                }
                // Clearing the data and page indexes makes getPageIndex return 0, so the request
                // asks for the first page and the loading animation shows.
                pageIndexes.clear();
                SearchEbookResultFragment_v6_4.this.searchKeyword = searchKeyWord;
                SearchEbookResultFragment_v6_4.this.searchTagType = searchTagType;
                requested = true;
                hasResult = false;
                NetworkClient.searchHttpRequest(getNetworkAction(), SearchEbookResultFragment_v6_4.this.searchKeyword, getPageIndex(SearchEbookResultFragment_v6_4.this.searchKeyword), tabType, PageConstants.getPageParamInfoBySearchTagType(pageParamInfo, SearchEbookResultFragment_v6_4.this.searchTagType, tabType));
                if ((getPageIndex(SearchEbookResultFragment_v6_4.this.searchKeyword)) <= 0) {
                    loadingGifUtil.setVisibility(requested && !hasResult ? View.VISIBLE : View.GONE);
                }
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    };
}
