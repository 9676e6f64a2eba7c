/*
 * Fragment that shows the app results of a search and falls back to a ranked list when a search
 * finds nothing. The search activity's listener pushes keywords in through the messenger, which
 * resets paging and calls requestSearchResult. Responses come back on the event bus to
 * onEventMainThread, which reads the list from SearchResultCache and fills appAdapter. When there
 * are no results, emptyResultLayout is shown, and its recycler pages through the rank list that
 * nitifyRankDataSetChange fills. A single ad from the SEARCH_FINISH slot goes into the fallback
 * list, and a list ad proxy feeds the result adapter.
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

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.v6_4.v6_7_2.ISearchAdFragment;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * Result pane for one search tab; it serves the ad view for the fallback list through
 * ISearchAdFragment.
 */
public class SearchAppResultFragment_v6_4 extends BaseEventFragment implements ISearchAdFragment {

    /**
     * Key under which this fragment's messenger is registered with the activity's search listener.
     */
    public final static String KEY_ISEARCHMESSENGER               = SearchAppResultFragment_v6_4.class.getSimpleName();
    private OnViewLocationInScreen viewLocationListener;
    private SearchActivity_v6_4.ISearchListener       searchListener;
    private int                       searchType;
    private String                    tabType;
    private String                    searchKeyword;

    SearchTagAdapter                      tagAdapter;
    /**
     * Next page index per search keyword, taken from SearchResultCache after each successful
     * response and cleared when a new keyword is searched.
     */
    private HashMap<String, Integer> pageIndexMap                                        = new HashMap();
    // page indexes of the page rank list shown when the search has no result
    private HashMap<String, Integer> emptyResultPageIndexMap                                        = new HashMap();


    private XRecyclerView                 appRecyclerView;
    private XRecyclerView emptyResultRecyclerView;
    private CommonSoftRecyclerAdapter<XRecyclerView>    appAdapter;
    /**
     * True while a search or rank request is in flight; the loading animation shows only when this
     * is set and loadingMore is not.
     */
    private boolean                               loading;
    private boolean                               loadingMore;
    private RelativeLayout                        emptyResultLayout;
    private View adView;
    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();
    private AdsLoadSingleProxy singleAdsProxy;
    private AdsLoadListProxy<AppInfo> listAdsProxy;
    private String lastSearchKey;
    private SearchTagType searchTagType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // tabType may stay null when no arguments are given; searchType is then derived from
            // that null.
            tabType = getArguments().getString(TabType.class.getSimpleName());

            PageParamInfo pageParamInfo = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
            if (pageParamInfo != null) {
                b.setLastPage(PageConstants.getCurPageStr(pageParamInfo));
            }
        }
        b.setCurPage("Search_Soft_Result");
        // searchType picks which result list is read from the cache and whether the rank fallback
        // is requested at all.
        searchType = DetailType.getSearchType(tabType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search_result, container, false);
        //init appRecyclerView
        appRecyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setLoadingListener(appLoadListener);
        appAdapter = new CommonSoftRecyclerAdapter(getActivity(), appRecyclerView, FromPageType.Search.getTypeName(), b);
        // The location listener must be set before onCreateView, because it is only passed to the
        // adapters here.
        appAdapter.setOnViewLocationInScreen(viewLocationListener);
        appRecyclerView.setAdapter(appAdapter);
        appAdapter.onCreateView();
        // Results are only appended by load-more; pull-to-refresh is turned off on both lists.
        appRecyclerView.setPullRefreshEnabled(false);
        //init ISearchMessenger
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }

        // Restores the loading animation when the view is recreated while a first-page request is
        // still pending.
        loadingGifUtil.inflate(getActivity(), view).setVisibility(loading && !loadingMore ? View.VISIBLE : View.GONE);

        //empty
        emptyResultLayout = (RelativeLayout) view.findViewById(R.id.layout_empty_result);

        View tv_empty_result_title = emptyResultLayout.findViewById(R.id.tv_empty_result_title);
        tv_empty_result_title.setVisibility(View.GONE);
        emptyResultLayout.setVisibility(View.GONE);

        emptyResultRecyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview_empty_result);
        emptyResultRecyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager emptyLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        emptyResultRecyclerView.setLayoutManager(emptyLayoutManager);
        emptyResultRecyclerView.setLoadingMoreProgressStyle(0);
        emptyResultRecyclerView.setLoadingListener(emptyLoadListener);
        // Paging of the fallback list is enabled only for the searchType value 0.
        emptyResultRecyclerView.setLoadingMoreEnabled(searchType == 0);
        emptyResultRecyclerView.setPullRefreshEnabled(false);
        tagAdapter = new SearchTagAdapter(getActivity(), emptyResultRecyclerView, emptyLayoutManager, null, FromPageType.Search.getTypeName(), b, false);
        emptyResultRecyclerView.setAdapter(tagAdapter);
        tagAdapter.setFragment(SearchAppResultFragment_v6_4.this);
        tagAdapter.onCreateView();

        tagAdapter.setOnViewLocationInScreen(viewLocationListener);

        AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.SEARCH_FINISH);
        // Both ad proxies are created only when the SEARCH_FINISH slot has ad info; otherwise
        // singleAdsProxy and listAdsProxy stay null and later uses check for that.
        if (adsInfo != null) {
            adsInfo.locationDetail=0;
            singleAdsProxy = new AdsLoadSingleProxy(adsInfo, new AdsListener() {
                @Override
                public void onAdLoaded(View adView) {
                    LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoaded");
                    // Keeps the loaded view so getAdsView can return it when the tag adapter
                    // builds its ad row.
                    SearchAppResultFragment_v6_4.this.adView = adView;
                    if (tagAdapter != null) {
                        tagAdapter.insertSearchRecommendAdMobView();
                    }

                }

                @Override
                public void onClicked() {
                    LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoadFailed");
                }

                @Override
                public void onAdLoadFailed(int errorCode, String errorMsg) {
                    LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoadFailed");
                }

                @Override
                public void onAdClose() {
                    // Clearing the view before asking the adapter to insert again means getAdsView
                    // now returns null for that row.
                    adView = null;
                    if (tagAdapter != null) {
                        tagAdapter.insertSearchRecommendAdMobView();
                    }
                }
            }, null, null, true, false, b);
            singleAdsProxy.showAdsNext();

            listAdsProxy = new AdsLoadListProxy<>(AdsInfoBean.AdsLocation.SEARCH_FINISH,b);
            listAdsProxy.setDescType("tabType:"+ SearchAppResultFragment_v6_4.class.getSimpleName());
            listAdsProxy.setAdapter(appAdapter);
            appAdapter.setAdsLoadListProxy(listAdsProxy);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(appAdapter != null) {
            appAdapter.onDestroy();
        }

        if (tagAdapter != null) {
            tagAdapter.onDestroy();
        }
        if (singleAdsProxy != null) {
            singleAdsProxy.onDestroy();
        }
        if (listAdsProxy != null ) {
            listAdsProxy.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (appRecyclerView != null) {
            // Marks the list as finished so no more load-more callbacks start after the view is
            // gone.
            appRecyclerView.setNoMore(true);
        }
    }

    private void requestSearchResult() {
        loading = true;

        //search app
        int pageIndex = getPageIndex(searchKeyword);
        NetworkClient.searchHttpRequest(getNetworkAction(), searchKeyword, pageIndex, tabType, PageConstants.getPageParamInfoBySearchTagType(b, searchTagType, tabType));
        // The full-screen loading animation is shown only for the first page; later pages rely on
        // the list footer.
        if (pageIndex <= 0) {
            loadingGifUtil.setVisibility(loading && !loadingMore ? View.VISIBLE : View.GONE);
        }

        // Hides the empty-result pane while a request is pending; onEventMainThread shows it again
        // if the result is empty or the request fails.
        emptyResultLayout.setVisibility(View.GONE);
    }

    private void requestPageRank() {
        //search PageRank
        if (DetailType.isApp(searchType)) {
            loading = true;
            // The page index is stored under the action constant rather than a keyword, so the
            // rank list keeps one paging position for all searches.
            NetworkClient.searchPageRankHttpRequest(NetworkActions.ACTION_SEARCH_PAGE_RANK, tabType, searchType, getEmptyResultPageIndex(NetworkActions.ACTION_SEARCH_PAGE_RANK), false, b);
        }
    }

    private    XRecyclerView.LoadingListener appLoadListener      = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // pullRefreshEnabled = false
        }

        @Override
        public void onLoadMore() {
            // With no keyword the footer is stopped and paging ends instead of sending a request
            // that has nothing to search.
            if(!TextUtils.isEmpty(searchKeyword)){
                requestSearchResult();
            }else{
                appRecyclerView.refreshComplete();
                appRecyclerView.setNoMore(true);
            }
        }
    };

    private XRecyclerView.LoadingListener emptyLoadListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // pullRefreshEnabled = false
        }

        @Override
        public void onLoadMore() {
            requestPageRank();
        }
    };

    private SearchActivity_v6_4.ISearchMessenger searchMessenger = new SearchActivity_v6_4.ISearchMessenger() {
        @Override
        public void notifyExcuteSearch(String searchKeyword,SearchTagType searchTagType) {
            boolean hasSearchKey = false;
            // The search is skipped only when the same keyword is already shown with data; for
            // example, re-sending "abc" while 20 "abc" apps are listed does nothing, while "abd"
            // or an empty list triggers a new request.
            if(!TextUtils.isEmpty(SearchAppResultFragment_v6_4.this.searchKeyword) && SearchAppResultFragment_v6_4.this.searchKeyword.equals(searchKeyword) && appAdapter != null && appAdapter.getData() != null && appAdapter.getData().size() > 0){
                hasSearchKey = true;
            }
            if(!hasSearchKey){
                if(appAdapter != null) {
                    // Clearing the adapter and pageIndexMap makes the next request start from page
                    // 0 for the new keyword.
                    appAdapter.setData(null);
                }
                pageIndexMap.clear();
                SearchAppResultFragment_v6_4.this.searchKeyword = searchKeyword;
                SearchAppResultFragment_v6_4.this.searchTagType = searchTagType;
                requestSearchResult();
            }
        }

        @Override
        public void notifySearchKeyChange(String searchKeyword, SearchTagType searchTagType) {

        }

        @Override
        public void nitifyRankDataSetChange(EventMainThreadEntity event) {
            //if empty result
            if (event.getAction().equals(NetworkActions.ACTION_SEARCH_PAGE_RANK) && DetailType.isApp(searchType)) {
                TagItemList tagItemList = null;
                if (searchListener != null) {
                    // The rank list is read from the activity's shared data for this tab and type;
                    // without a listener it stays null and the list is cleared.
                    tagItemList = (TagItemList) searchListener.getData(tabType, searchType, false);
                }

                loading = false;

                if(event.getInt("pageIndex", -1)<0){
                getPageIndex(NetworkActions.ACTION_SEARCH_PAGE_RANK);
            }


            // The page index is only advanced on success, so a failed page is requested again on
            // the next load-more.
            if (event.isSuccess && tagItemList != null) {
                emptyResultPageIndexMap.put(NetworkActions.ACTION_SEARCH_PAGE_RANK, tagItemList.pageIndex);
            }

            if (loadingMore) {
                emptyResultRecyclerView.loadMoreComplete();
            } else {
                emptyResultRecyclerView.refreshComplete();
            }

            // When tagItemList is null, setNoMore is not called, so paging stays enabled.
            if (tagItemList!=null&&tagItemList.isPageLast) {
                emptyResultRecyclerView.setNoMore(true);
            }

            loadingMore = false;

            if (tagAdapter != null) {
                tagAdapter.setTitleName(tagItemList == null ? "" : tagItemList.name, false);
                tagAdapter.setData(tagItemList==null?null:tagItemList.itemList, false, false);

                    List dataList = tagAdapter.getData();
                    if (dataList != null) {
                        // A header entity goes in front of the rank items and carries the
                        // no-related-resource message, so the real items start at position 1.
                        dataList.add(0, new SearchTagAdapter.SearchTagEntity(SearchTagType.Res, SearchTagSubType.Normal, null, R.string.no_related_resource));
                        // An ad row is inserted only when the item after the header exists and is
                        // not already an ad, which keeps repeated updates from adding a second ad.
                        Object o = dataList.size() > 1 ? dataList.get(1) : null;
                        if (o != null && !(o instanceof AdsInfoBean)) {
                            tagAdapter.insertAdsInfo(AdsInfoBean.AdsLocation.SEARCH_FINISH);
                        }
                    }
                    tagAdapter.checkFirstAppPostion();
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void notifySearchHistoryDataSetChange() {

        }

        @Override
        public void notifyTagDataSetChange(EventMainThreadEntity event) {

        }

    };

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Language change events are ignored here.
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            return;
        }

        // The action combines tabType and searchType, so each tab's fragment handles only its own
        // search responses.
        if(event.getAction().equals(getNetworkAction())) {
            appRecyclerView.refreshComplete();

            if (event.isSuccess) {
                List<AppInfo> list = null;
                // The list is looked up by the keyword the response was for, not by the current
                // searchKeyword, so a late response fills the cache entry of its own keyword.
                String realSearchKey = event.getString("curSearchkey");
                if (!TextUtils.isEmpty(realSearchKey)) {
                    list = SearchResultCache.getInstance().getAppInfoList(realSearchKey, searchType);
                    pageIndexMap.put(realSearchKey, SearchResultCache.getInstance().getPageIndex(realSearchKey, searchType));
                    if (listAdsProxy != null) {
                        // The ad proxy is reset only when the keyword changes, compared without
                        // case; for further pages of the same keyword the new page is only added
                        // to it.
                        if (!realSearchKey.equalsIgnoreCase(lastSearchKey)) {
                            lastSearchKey = realSearchKey;
                            listAdsProxy.refresh();
                        }

                        listAdsProxy.onAppInfoPageAdded(list);
                    }
                    appAdapter.setData(list);
                }
                // An empty or missing list shows the empty-result pane with the rank list instead
                // of an empty result list.
                if (list == null || list.size() <= 0) {
                    emptyResultLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyResultLayout.setVisibility(View.GONE);
                }

                if (list != null) {
                    // The end-of-list state comes from the cache for this keyword, so a later page
                    // can re-enable paging after an earlier one turned it off.
                    if (SearchResultCache.getInstance().isPageLast(realSearchKey, searchType)) {
                        appRecyclerView.setNoMore(true);
                    } else {
                        appRecyclerView.setNoMore(false);
                    }
                }
            } else {
                emptyResultLayout.setVisibility(View.VISIBLE);
            }

            loading = false;
            loadingGifUtil.setVisibility(View.GONE);

            if (tagAdapter != null) {
                List dataList = tagAdapter.getData();
                if (dataList != null && dataList.size() > 0) {
                    Object o = dataList.get(0);
                    if (o instanceof SearchTagAdapter.SearchTagEntity) {
                        SearchTagAdapter.SearchTagEntity tagEntity = (SearchTagAdapter.SearchTagEntity) o;
                        // The fallback header shows the no-related-resource message after a
                        // successful search and the network error message after a failed one.
                        if (tagEntity.tagType.getTypeValue() == SearchTagType.Res.getTypeValue()) {
                            if (event.isSuccess) {
                                tagEntity.strID = R.string.no_related_resource;
                            } else {
                                tagEntity.strID = R.string.text_network_error;
                            }
                        }

                        // The same ad check as in the rank update, repeated because the header may
                        // have been added before the ad row.
                        Object o1 = dataList.size() > 1 ? dataList.get(1) : null;
                        if (o1 != null && !(o1 instanceof AdsInfoBean)) {
                            tagAdapter.insertAdsInfo(AdsInfoBean.AdsLocation.SEARCH_FINISH);
                        }
                    }

                    tagAdapter.notifyDataSetChanged();
                }
            }

            if (getActivity() != null && !event.isSuccess && !NetworkUtils.isNetworkAvailable(getActivity()) && !event.isSuccess) {
                // A short toast tells the user the device is offline when the request failed and
                // no network is available.
                ToastManager.getInstance().showS(getActivity(), R.string.tips_network_disconnected_2);
            }
        }
    }

    /**
     * Registers the messenger right away, so searches can reach this fragment before its view is
     * created.
     */
    public void setISearchListener(SearchActivity_v6_4.ISearchListener listener) {
        this.searchListener = listener;

        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

    /**
     * For example, tabType "X" with searchType 1 gives the search action followed by "_X_1".
     */
    public String getNetworkAction() {
        return NetworkActions.ACTION_KEY_SERACH_ACTIVITY + "_" + tabType + "_" + searchType;
    }

    @Override
    public View getAdsView() {
        // Returns null until the single ad proxy reports a loaded view, and again after the ad is
        // closed.
        return adView!=null?adView:null;
    }

    public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationListener) {
        this.viewLocationListener = viewLocationListener;
    }

    /**
     * Returns 0 for an empty key, an unknown key or a negative stored value; for example, a stored
     * -1 becomes 0, so the request falls back to the first page.
     */
    public int getPageIndex(String searchKeyword) {
        int pageIndex = 0;
        if (!TextUtils.isEmpty(searchKeyword)) {
            if (!TextUtils.isEmpty(searchKeyword) && pageIndexMap.containsKey(searchKeyword)) {
                pageIndex = pageIndexMap.get(searchKeyword);
            }

            if (pageIndex < 0) {
                pageIndex = 0;
            }
        }

        return pageIndex;
    }

    /**
     * Same rules as getPageIndex, applied to the rank-list map; the callers pass the page rank
     * action as the key.
     */
    public int getEmptyResultPageIndex(String searchKeyword) {
        int pageIndex = 0;
        if (!TextUtils.isEmpty(searchKeyword)) {
            if (!TextUtils.isEmpty(searchKeyword) && emptyResultPageIndexMap.containsKey(searchKeyword)) {
                pageIndex = emptyResultPageIndexMap.get(searchKeyword);
            }

            if (pageIndex < 0) {
                pageIndex = 0;
            }
        }

        return pageIndex;
    }


}
