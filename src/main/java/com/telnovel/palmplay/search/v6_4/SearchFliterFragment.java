/*
 * Shows live search suggestions for one tab while the user types, without a recommendation list.
 * The activity's listener delivers each key change through searchMessenger. The Handler then
 * debounces those changes into one delayed searchRunnable, which fires the real-time search
 * request. When the matching event returns, the result is read back from SearchFilterCache and
 * turned into an optional app row followed by term tags for SearchTagAdapter. Tag clicks go back
 * out through the same listener, so setISearchListener must be called for either direction to
 * work.
 */
package com.telnovel.palmplay.search.v6_4;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.SearchFilterCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_4.SearchFilterTermModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索筛选(不带推荐列表的筛选)
 *
 */
public class SearchFliterFragment extends BaseEventFragment {

    /**
     * Tab name taken from the arguments; it and searchType together form the event action, so each
     * tab only reacts to its own responses.
     */
    private String curTab;
    private int searchType;

    private XRecyclerView recyclerView ;
    private SearchTagAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Starts at creation time, so a key change arriving within one second of the fragment being
     * created already counts as continuous typing.
     */
    private long lastInputTime = System.currentTimeMillis();
    private long inputInterval = 1000L;// 两次输入时间间隔小于此间距视为连续输入,不访问服务器
    /**
     * Holds the most recent key; searchRunnable and the cache lookup read it when they run, not
     * when they were scheduled.
     */
    private String searchKey;
    private SearchTagType searchTagType;
    private SearchActivity_v6_4.ISearchListener searchListener;//才有Activity内部类方式
    /**
     * Loading and pull-refresh are both disabled in onCreateView, so these callbacks are left
     * empty.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {

        }
    };

    private SearchTagAdapter.SearchIMessenger tagMessenger = new SearchTagAdapter.SearchIMessenger() {
        @Override
        public void onRefreshClickListener(SearchTagType type) {

        }

        @Override
        public void onTagClickListener(BaseTagItem tagItem, SearchTagType type) {
            if (searchListener != null) {
                searchListener.onTagClickListener(tagItem, type);
            }
        }

        @Override
        public boolean isTopSearchTagRequesting() {
            return false;
        }
    };

    /**
     * Because the runnable reads the fields when it runs, a delayed post always searches with the
     * latest key and tag type.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            NetworkClient.searchRealHttpRequest(getSearchAction(),searchKey,curTab,searchType,false, PageConstants.getPageParamInfoBySearchTagType(pageParamInfo,searchTagType,curTab));
        }
    };

    private SearchActivity_v6_4.ISearchMessenger searchMessenger = new SearchActivity_v6_4.ISearchMessenger() {
        @Override
        public void nitifyRankDataSetChange(EventMainThreadEntity event) {

        }

        @Override
        public void notifyTagDataSetChange(EventMainThreadEntity event) {

        }

        @Override
        public void notifySearchHistoryDataSetChange() {

        }

        @Override
        public void notifySearchKeyChange(String key, SearchTagType type) {
            // Clears the suggestions at once so stale results are not shown while the new request
            // is pending.
            if (adapter != null) {
                adapter.setData(null, false, true);
            }
            searchKey = key;
            searchTagType = type;
            long cur = System.currentTimeMillis();
            // Dropping any pending run leaves at most one request queued, for the newest key.
            handler.removeCallbacks(searchRunnable);
            // Example: keys 500 ms apart give a gap under 1000, so the request waits a full second
            // after the latest key.
            if (cur - lastInputTime < inputInterval) {// 输入时间间隔小于可视为连续输入
                handler.postDelayed(searchRunnable, inputInterval);// 此时可以认为连续输入
            } else {
                // Example: after a pause of 1500 ms, "ab" still waits 1000 ms, while "abc" is
                // posted with no delay.
                if(searchKey.length() <= 2){
                    handler.postDelayed(searchRunnable, inputInterval);//当字符串小于等于2个时，用户可能是连续输入，等待一秒钟没有继续输入，才发请求，提高效率
                }else{
                    handler.postDelayed(searchRunnable, 0);//如果大于2字符，则立即发起联想词请求
                }
            }
            // Updated on every call, so the gap is always measured from the previous key change,
            // not from the last request sent.
            lastInputTime = cur;
        }

        @Override
        public void notifyExcuteSearch(String key, SearchTagType type) {

        }

    };

    /**
     * Example: tab "X" with searchType 3 gives ACTION_SEARCH_REAL + "_X_3"; onEventMainThread
     * compares against exactly this string.
     */
    private String getSearchAction() {
        return NetworkActions.ACTION_SEARCH_REAL + "_" + curTab + "_" + searchType;
    }

    /**
     * Stores the tab under TabType's simple name and the page info under PageParamInfo's simple
     * name; onCreate reads them back with the same keys.
     */
    public static SearchFliterFragment newInstance(String curTab, PageParamInfo pageParamInfo) {
        SearchFliterFragment inst = new SearchFliterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TabType.class.getSimpleName(), curTab);
        bundle.putParcelable(PageParamInfo.class.getSimpleName(), pageParamInfo);
        inst.setArguments(bundle);
        return inst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            curTab = getArguments().getString(TabType.class.getSimpleName());
            PageParamInfo param = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
            // Keeps the inherited pageParamInfo when no page info was passed in.
            if(param != null){
                pageParamInfo = param;
            }
        }
        searchType = DetailType.getSearchType(curTab);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_filter_v6_4, container, false);

        recyclerView = rootView.findViewById(R.id.xrecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        // Built with the inherited pageParamInfo, so onCreate must have run first for any
        // passed-in page info to take effect.
        adapter = new SearchTagAdapter(getActivity(), recyclerView, linearLayoutManager, null, FromPageType.Search.getTypeName(), pageParamInfo,false);
        adapter.isHideTitle(true,false);
        adapter.setSearchIMessenger(false,tagMessenger);
        adapter.setFragment(this);
        // Re-applies the listener now that the adapter exists, so the adapter receives the
        // screen-location callback even if the listener was set before the view was created.
        setISearchListener(searchListener);
        recyclerView.setAdapter(adapter);
        adapter.onCreateView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setNoMore(true);
        }
    }

    /**
     * Failed responses are ignored, which leaves the list that notifySearchKeyChange cleared. A
     * successful response with no cached model sets an empty list.
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(getSearchAction())) {
            if (event.isSuccess) {
                // The lookup uses the current searchKey, not a key carried by the event.
                SearchFilterTermModel model = SearchFilterCache.getInstance().getDataModel(curTab, searchType, searchKey, false);
                List<Object> list  = new ArrayList<>();
                if(model!=null){
                    // An app row is added only when it has a non-empty package name, and it always
                    // goes before the term tags.
                    if(model.item!=null&&model.item instanceof AppInfo){
                        AppInfo appInfo = null;
                        try {
                            appInfo = (AppInfo) model.item;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }

                        if(appInfo!=null&&!TextUtils.isEmpty(appInfo.packageName)){
                            list.add(appInfo);
                        }
                    }

                    if(model.termList!=null&&model.termList.length>0){
                        // Each non-empty term becomes a tag whose ID equals its name, so duplicate
                        // terms give tags with equal IDs.
                        for(String key : model.termList){
                            if(!TextUtils.isEmpty(key)){
                                TagItem tagItem = new TagItem();
                                tagItem.name = key;
                                tagItem.tagID = tagItem.name;
                                list.add(tagItem);
                            }
                        }
                    }

                }

                adapter.setData(list,false,true);
            }
        }

    }

    /**
     * Registers this fragment's messenger under its class simple name. A null listener clears the
     * reference and registers nothing.
     */
    public void setISearchListener(SearchActivity_v6_4.ISearchListener listener) {
        this.searchListener = listener;

        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(SearchFliterFragment.class.getSimpleName(),searchMessenger);
            if(adapter!=null){
                adapter.setOnViewLocationInScreen(this.searchListener.getOnViewLocationInScreen());
            }
        }
    }


}
