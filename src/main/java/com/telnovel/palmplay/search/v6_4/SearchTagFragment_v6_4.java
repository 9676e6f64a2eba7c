/*
 * Shows the search landing list: a top-search tag block, plus a paged ranking list and a recommend
 * ad when the search type is an app type. loadData always sends the tag request, and for app types
 * it also sends the rank request for the page stored in pageIndexMap. Responses come back through
 * searchMessenger, which is registered with the activity listener. The messenger pulls the cached
 * data from that listener and rebuilds the adapter. The flags refreshing and topTagRequesting are
 * shared between the pull-to-refresh listener and those callbacks. refreshing decides whether the
 * list's refresh state or its load-more state gets closed.
 */
package com.telnovel.palmplay.search.v6_4;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.v6_4.v6_7_2.ISearchAdFragment;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class SearchTagFragment_v6_4 extends BaseEventFragment implements View.OnClickListener,
		ISearchAdFragment
{
	private XRecyclerView recyclerView;
	SearchTagAdapter adapter;
	private String tabType;
	private int searchType;

	/**
	 * Next page to ask for, keyed by network action; only the rank action is stored. It is cleared
	 * on pull-to-refresh so the next rank request starts at page 0.
	 */
	private HashMap<String, Integer> pageIndexMap = new HashMap<>();
	/**
	 * Set true when loadData starts and false when the rank response arrives.
	 */
	private boolean rankRequesting = false;
	/**
	 * True from onRefresh until the response that ends the refresh; it picks refreshComplete over
	 * loadMoreComplete.
	 */
	private boolean refreshing = false;
	//true while the top search tag request is running
	private boolean topTagRequesting = false;

	/**
	 * Activity-side holder of tag and rank data; null until setISearchListener is called, and
	 * every data read checks for that.
	 */
	private SearchActivity_v6_4.ISearchListener searchListener;

	View adsView;
	private AdsLoadSingleProxy adsProxy;

	private SearchTagAdapter.SearchIMessenger adapterMessenger = new SearchTagAdapter.SearchIMessenger() {
		@Override
		public void onTagClickListener(BaseTagItem baseTagItem, SearchTagType type) {
			if (searchListener != null){
				searchListener.onTagClickListener(baseTagItem, type);
			}
		}

		@Override
		public void onRefreshClickListener(SearchTagType type) {
			// Types are compared by typeValue; only the top-search block (value 2) has a refresh
			// action, so other types are ignored.
			if (type.getTypeValue() == SearchTagType.TopSearchTag.getTypeValue()){
				requestTopSearchTags();
			}
		}

		@Override
		public boolean isTopSearchTagRequesting() {
			return topTagRequesting;
		}
	};

	/**
	 * Clearing pageIndexMap makes getPageIndex return 0, so a pull-to-refresh reloads the rank
	 * list from its first page.
	 */
	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
		@Override
		public void onRefresh() {
			pageIndexMap.clear();
			refreshing = true;
			loadData();
		}

		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	/**
	 * Even a load-more re-requests the top tags; the rank request goes out only for app search
	 * types.
	 */
	private void loadData(){
		rankRequesting = true;
		requestTopSearchTags();
		if (DetailType.isApp(searchType)){
			NetworkClient.searchPageRankHttpRequest(NetworkActions.ACTION_SEARCH_PAGE_RANK, tabType, searchType, getPageIndex(NetworkActions.ACTION_SEARCH_PAGE_RANK), false, pageParamInfo);
		}
		if (adapter != null){
			adapter.excuteAnimation(true);
		}
	}

	private void requestTopSearchTags(){
		topTagRequesting = true;
		NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SEARCH_PAGE_TAG, tabType, searchType, pageParamInfo);
	}

	/**
	 * The argument keys are the simple class names, and onCreate reads them back with the same
	 * keys.
	 */
	public static SearchTagFragment_v6_4 newInstance(String tabType, PageParamInfo pageParamInfo) {
		SearchTagFragment_v6_4 fragment = new SearchTagFragment_v6_4();
		Bundle bundle = new Bundle();
		bundle.putString(TabType.class.getSimpleName(), tabType);
		bundle.putParcelable(PageParamInfo.class.getSimpleName(), pageParamInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View getAdsView() {
		return adsView != null ? adsView : null;
	}

	/**
	 * Returns 0 for an empty action, a missing key or a negative stored value. For example, with
	 * rank mapped to 3 it returns 3, and after a refresh clears the map it returns 0.
	 */
	public int getPageIndex(String action) {
		int pageIndex = 0;
		if (!TextUtils.isEmpty(action)) {
			if (!TextUtils.isEmpty(action) && pageIndexMap.containsKey(action)) {
				pageIndex = pageIndexMap.get(action);
			}
			if (pageIndex < 0) {
				pageIndex = 0;
			}
		}
		return pageIndex;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// An ad is loaded only when the cache holds an entry for SEARCH_RECOMMEND; the view
		// arrives later through onAdLoaded.
		AdsInfoBean adsInfoBean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.SEARCH_RECOMMEND);
		if (null != adsInfoBean){
			adsProxy = new AdsLoadSingleProxy(adsInfoBean, new AdsListener() {
				@Override
				public void onAdClose() {
					// Clearing adsView makes getAdsView return null before the adapter is asked to
					// re-insert its ad row.
					adsView = null;
					if (adapter != null){
						adapter.insertSearchRecommendAdMobView();
					}
				}

				@Override
				public void onAdLoadFailed(int errorCode, String errorMessage) {
					LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoadFailed");
				}

				@Override
				public void onAdLoaded(View view) {
					LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoaded");
					adsView = view;
					if (adapter != null){
						adapter.insertSearchRecommendAdMobView();
					}
				}

				@Override
				public void onClicked() {
					LogUtils.e("test1＃＃＃＃＃＃＃＃＃＃＃＃onAdLoadFailed");
				}
			}, null, null, false, false, pageParamInfo);

			adsProxy.showAdsNext();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getArguments()) {
			tabType = getArguments().getString(TabType.class.getSimpleName());
			PageParamInfo ppInfo = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
			// Only a non-null parcel replaces the current pageParamInfo.
			if (ppInfo != null){
				pageParamInfo = ppInfo;
			}
		}
		// searchType comes from tabType and drives every isApp check below and whether load-more
		// is enabled.
		searchType = DetailType.getSearchType(tabType);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_search_tag_v6_4, container, false);

		recyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreProgressStyle(0);
		recyclerView.setLoadingListener(loadingListener);
		// Paging is enabled only when searchType is 0.
		recyclerView.setLoadingMoreEnabled(searchType == 0);

		adapter = new SearchTagAdapter(getActivity(), recyclerView, layoutManager, null, FromPageType.Search.getTypeName(), pageParamInfo, false);
		adapter.setSearchIMessenger(false, adapterMessenger);
		adapter.setFragment(this);

		// Re-registers the listener now that the adapter exists, so the adapter also receives the
		// listener's screen-location callback.
		setISearchListener(searchListener);

		// The tag block is inserted and filled with cached tags before the request, so it shows
		// content at once.
		adapter.insertSearchTag(SearchTagType.TopSearchTag, false);
		if (searchListener != null)
			adapter.setSearchTagItemList(SearchTagType.TopSearchTag, searchListener.getListTagItem(SearchTagType.TopSearchTag), false);
		recyclerView.setAdapter(adapter);

		adapter.onCreateView();

		// Runs on every view creation, so recreating the view requests fresh data.
		loadData();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestroy();
		}
		if (adsProxy != null){
			adsProxy.onDestroy();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (recyclerView != null) {
			recyclerView.setNoMore(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void setISearchListener(SearchActivity_v6_4.ISearchListener listener) {
		this.searchListener = listener;
		if (this.searchListener != null) {
			this.searchListener.setISearchMessenger(SearchTagFragment_v6_4.class.getSimpleName(), searchMessenger);
			if (adapter != null) {
				adapter.setOnViewLocationInScreen(this.searchListener.getOnViewLocationInScreen());
			}
		}
	}

	private SearchActivity_v6_4.ISearchMessenger searchMessenger = new SearchActivity_v6_4.ISearchMessenger() {
		@Override
		public void notifyTagDataSetChange(EventMainThreadEntity event) {
			// For non-app types the tag response is the only response, so it also ends the refresh
			// here. For app types the rank response does that.
			if (event.getAction().equals(NetworkActions.ACTION_SEARCH_PAGE_TAG)) {
				topTagRequesting = false;
				if (adapter != null){
					if (searchListener != null){
						adapter.setSearchTagItemList(SearchTagType.TopSearchTag, searchListener.getListTagItem(SearchTagType.TopSearchTag), false);
					}
					adapter.notifyDataSetChanged();
				}

				if (!DetailType.isApp(searchType)){
					refreshing = false;
					recyclerView.refreshComplete();
				}
			}
		}

		@Override
		public void notifySearchKeyChange(String searchKey, SearchTagType searchType) {

		}

		@Override
		public void notifySearchHistoryDataSetChange() {

		}

		@Override
		public void nitifyRankDataSetChange(EventMainThreadEntity event) {
			// Rank responses are ignored for non-app types.
			if (event.getAction().equals(NetworkActions.ACTION_SEARCH_PAGE_RANK)) {
				if (!DetailType.isApp(searchType)){
					return;
				}
				TagItemList tagItemList = null;
				if (searchListener != null){
					tagItemList = searchListener.getData(tabType, searchType, false);
				}
				//request finish firstly
				rankRequesting = false;

				//save the rank pageIndex
				int pageIndex = event.getInt("pageIndex", -1);
				if (pageIndex < 0){
					// An event without pageIndex (-1) falls back to the stored index for the rank
					// action.
					pageIndex = getPageIndex(NetworkActions.ACTION_SEARCH_PAGE_RANK);
				}
				if (event.isSuccess && tagItemList != null){
					// Only a successful response with data advances the stored page. On failure
					// the old index stays, so the next load-more asks for the same page.
					pageIndexMap.put(NetworkActions.ACTION_SEARCH_PAGE_RANK, tagItemList.pageIndex);
				}

				//1、finish the refresh or load more state ,2、if pagelast=true show nomorefootview
				if (refreshing){
					recyclerView.refreshComplete();
				} else{
					recyclerView.loadMoreComplete();
				}

				// The last page shows the no-more footer, which stops further load-more calls.
				if (tagItemList != null && tagItemList.isPageLast){
					recyclerView.setNoMore(true);
				}

				//the top tag request counts as finished after a refresh or on the first page
				if (refreshing){
					topTagRequesting = false;
				} else{
					// On load-more, the tag request is treated as done only when the rank page is
					// 0.
					if (pageIndex == 0){
						topTagRequesting = false;
					}
				}

				// Cleared only after both branches above have read it.
				refreshing = false;

				// The adapter is rebuilt in full each time: title, rank items (null when no data),
				// ad slot, tag block and tags, first app position, then a single notify.
				if (adapter != null){
					adapter.setTitleName(tagItemList == null ? "" : tagItemList.name, false);
					adapter.setData(tagItemList == null ? null : tagItemList.itemList, false, false);
					adapter.insertAdsInfo(AdsInfoBean.AdsLocation.SEARCH_RECOMMEND);
					adapter.insertSearchTag(SearchTagType.TopSearchTag, false);
					if (searchListener != null)
						adapter.setSearchTagItemList(SearchTagType.TopSearchTag, searchListener.getListTagItem(SearchTagType.TopSearchTag), false);
					adapter.checkFirstAppPostion();
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void notifyExcuteSearch(String searchKey, SearchTagType searchType) {

		}
	};
}
