/*
 * Shows e-book search results for SearchActivity in a list that loads more pages at the end. It
 * registers a messenger under its class name, which the activity calls to reload from
 * SearchResultCache after a cache hit or a network reply, and to ask for the page index of the
 * next request. A per-key map keeps the page index read from the cache after each load, and
 * scrolling to the end asks the activity for another page.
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
import com.telnovel.palmplay.main.fragment.holder.BookTypeRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchEBookFragment extends BaseEventFragment {
	/**
	 * SearchActivity looks this messenger up by this key when the search type is 11.
	 */
	public static final String KEY_ISEARCHMESSENGER = SearchEBookFragment.class.getSimpleName();
	private SearchActivity.ISearchListener searchListener;
	private XRecyclerView recyclerView;
	private BookTypeRecyclerViewAdapter adapter;
	/**
	 * Page index per search key, copied from SearchResultCache after each load and read back by
	 * getPageIndex.
	 */
	private HashMap<String, Integer> pageIndexes = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageParamInfo.setLastPage("Search_Ebook");
		pageParamInfo.setCurPage("Search_Ebook_Result");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_search_result, container, false);
		recyclerView = (XRecyclerView) layout.findViewById(R.id.xrecyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setLoadingMoreProgressStyle(0);
		recyclerView.setLoadingListener(loadingListener);
		// The adapter starts with no data; lists arrive later through the messenger.
		adapter = new BookTypeRecyclerViewAdapter(getActivity(), null, "Search", pageParamInfo.getCurPage());
		recyclerView.setAdapter(adapter);
		// Pull-to-refresh is turned off, so only load-more sends requests.
		recyclerView.setPullRefreshEnabled(false);

		// Registering again replaces the entry under the same tag in the activity's map.
		if (searchListener != null) {
			searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
		}

		return layout;
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity entity) {
		if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
			return;
		}
	}

	public void setISearchListener(SearchActivity.ISearchListener searchListener) {
		this.searchListener = searchListener;
		if (this.searchListener != null) {
			// Setting the listener registers the messenger right away, so the activity can reach
			// it before onCreateView runs.
			this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
		}
	}

	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// With a listener, reaching the end asks the activity for the next page. Without one,
			// the footer stops and is marked as having no more.
			if (searchListener != null) {
				searchListener.callExcuteSearch(true);
			} else {
				recyclerView.loadMoreComplete();
				recyclerView.setNoMore(true);
			}
		}
	};

	private SearchActivity.ISearchMessenger searchMessenger = new SearchActivity.ISearchMessenger() {
		@Override
		public void startSearch() {

		}

		@Override
		public void finishSearch(EventMainThreadEntity eventEntity) {
			// The load-more footer stops first, for failed replies too.
			recyclerView.loadMoreComplete();
			if (eventEntity.isSuccess) {
				String searchKey = eventEntity.getString("curSearchkey");
				List<BookItme> list = null;
				if (!TextUtils.isEmpty(searchKey)) {
					// 11 is the search type used for every cache lookup in this fragment.
					pageIndexes.put(searchKey, SearchResultCache.getInstance().getPageIndex(searchKey, 11));
					list = SearchResultCache.getInstance().getEBookInfoList(searchKey, 11);
					adapter.setData(list, true);
				}

				if (list != null) {
					// Loading more stays enabled until the cache reports the last page for the
					// key.
					if (SearchResultCache.getInstance().isPageLast(searchKey, 11)) {
						recyclerView.setNoMore(true);
					} else {
						recyclerView.setNoMore(false);
						recyclerView.setLoadingMoreEnabled(true);
					}
				}
			}
		}

		@Override
		public void notifySearchDataChange() {
			if (searchListener != null && adapter != null) {
				String name = searchListener.getCurSearchKey();
				// On a cache hit the list and page index are read again for the activity's current
				// key.
				List<BookItme> list = SearchResultCache.getInstance().getEBookInfoList(name, 11);
				adapter.setData(list, true);
				if (!TextUtils.isEmpty(name)) {
					pageIndexes.put(name, SearchResultCache.getInstance().getPageIndex(name, 11));
				}
			}
		}

		@Override
		public void setNoResourcesVisibility(int visibility) {

		}

		@Override
		public int getPageIndex(String tag) {
			int pageIndex = 0;
			if (!TextUtils.isEmpty(tag)) {
				// An empty key, an unknown key or a negative entry gives 0; for example, a stored
				// index of -1 is returned as 0.
				pageIndex = (!TextUtils.isEmpty(tag) && pageIndexes.containsKey(tag) ? pageIndexes.get(tag) : 0);
				pageIndex = pageIndex < 0 ? 0 : pageIndex;
			}

			return pageIndex;
		}

	};
}
