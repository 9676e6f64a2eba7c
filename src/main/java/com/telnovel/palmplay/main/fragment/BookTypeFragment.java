/*
 * Paged e-book tab. It asks NetworkClient for a page of tab items, then waits for an EventBus
 * event carrying this tab's action name and redraws from BookTypeTabItemCache. The flags
 * requested, loading and loadingMore, together with pageIndexMap, track where paging stands.
 * finishLoading and updateErrorState act only after a request was made and its reply received.
 * Pull-to-refresh clears the saved page so the next request starts at page 0. The first time the
 * tab becomes visible, it sends the initial request. Event handling runs under
 * LanguageChangeUIStateUtil.lock.
 */
package com.telnovel.palmplay.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_1.BookTypeTabItemCache;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.adapter.ItemUIStyleType;
import com.telnovel.palmplay.main.fragment.holder.BookTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_1.BookTypeTabItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class BookTypeFragment extends BaseHomeFragment
{
	private XRecyclerView recyclerView;
	private BookTypeRecyclerViewAdapter adapter;
	private boolean loadingMore;
	/**
	 * Maps this tab's cache key to the page index the cache reported after the last successful
	 * reply. An absent key means page 0.
	 */
	private HashMap<String, Integer> pageIndexMap = new HashMap<>();
	private boolean loading = false;
	private boolean requested = false;
	private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
	private UILoadingGifUtil loadingView = UILoadingGifUtil.create();

	public BookTypeFragment()
	{
		pageParamInfo.setCurPage("Fun_Ebook");
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity eventCenter)
	{

		// A language change only takes and releases the shared lock here; no state changes on this
		// path.
		if (eventCenter.getAction().equals(IAction.Action_Settings_Language_change))
		{
			synchronized (LanguageChangeUIStateUtil.lock)
			{

			}

		}
		else
		{
			// EventBus delivers replies for every tab, so any action that is not this tab's is
			// ignored.
			if (!eventCenter.getAction().equals(getTabActionName()))
				return;

			synchronized (LanguageChangeUIStateUtil.lock)
			{
				// On success the cache's page index is saved for the next request. On failure the
				// old index stays, so a retry asks for the same page. Whatever the outcome, the
				// view is rebound and the indicators, error view and loadingMore are reset.
				loading = false;
				if (eventCenter.isSuccess)
				{
					pageIndexMap.put(BookTypeTabItemCache.getInstance().getCacheKey(getTabType(), "123", false),
							BookTypeTabItemCache.getInstance().getPageIndex(getTabType(), "123", false));
				}
				bindData();
				finishLoading();
				updateErrorState();
				loadingMore = false;
			}

		}
	}

	private void bindData()
	{

		BookTypeTabItem item = BookTypeTabItemCache.getInstance().getBookTypeTabItem(getTabType(), "123", false);

		if (adView != null)
		{
			adView.setAdInfoList(item == null ? null : item.bannerList, userVisible);
		}

		if (adapter != null)
		{
			// The banner is shown only when the cached item has a non-empty banner list. A null
			// item or a null list gives false.
			boolean isShowBanner = item != null && item.bannerList != null ? item.bannerList.size() > 0 : false;
			adapter.setData(item == null ? null : item.itemList, isShowBanner);
		}
	}

	private void finishLoading()
	{
		// loadingMore is set only by onRefresh, so true here ends a pull-to-refresh and false ends
		// a load-more. When the cache marks the last page, further load-more is turned off.
		if (!loading && requested)
		{
			loadingView.setVisibility(View.GONE);
			BookTypeTabItem bookTypeTabItem = BookTypeTabItemCache.getInstance().getBookTypeTabItem(getTabType(), "123", false);
			if(loadingMore)
			{
				recyclerView.refreshComplete();
			}
			else
			{
				recyclerView.loadMoreComplete();
			}
			if (bookTypeTabItem != null && bookTypeTabItem.isPageLast)
			{
				recyclerView.setNoMore(true);
			}
		}
	}

	@Override
	protected final synchronized void initContentView(LayoutInflater inflater, boolean isLanguageChange)
	{
		super.initContentView(inflater, isLanguageChange);

		// frameLayout is null before onCreateView, so calls made before then do nothing.
		if (frameLayout == null)
			return;

		// Rebuilds the whole view tree with a new adapter and ad header, then rebinds from the
		// cache so existing data reappears without a new request.
		frameLayout.removeAllViews();
		View view = inflater.inflate(R.layout.fragment_common_xrecyview, frameLayout, false);
		frameLayout.addView(view);

		recyclerView = (XRecyclerView)view.findViewById(R.id.xrecyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setLoadingMoreProgressStyle(0);
		recyclerView.reset();
		recyclerView.setLoadingListener(loadingListener);
		adapter = new BookTypeRecyclerViewAdapter(getActivity(),null, getTabCacheKey(),pageParamInfo.getCurPage());
		adapter.setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Normal)
				.setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.NoDivider)
				.setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Down)
				.setLayoutBottomBgResId(android.R.color.transparent, ItemUIStyleType.Up);
		recyclerView.setAdapter(adapter);

		// The ratio value is passed to AdNewCustomView as is. The ad view is added as the list's
		// header so it scrolls with the items.
		adView = new AdNewCustomView(getActivity(), 2.0930233F, false);
		recyclerView.addHeaderView(adView);

		attachScrollListener(recyclerView, linearLayoutManager, null);

		// The loading indicator starts visible only if a request is already in flight.
		loadingView.inflate(getActivity(), frameLayout).setVisibility(loading ? View.VISIBLE : View.GONE);

		networkErrorView.inflate(getActivity(), frameLayout, true)
				.setVisibility(View.GONE)
				.setNetworkConfigureVisibility(View.GONE)
				.setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener()
				{
					@Override
					public void onUINetworkErrorClick(View view)
					{
						if(view != null)
						{
							// Retry hides the error view, shows the loading indicator and requests
							// the page saved in pageIndexMap again.
							if(view.getId() == R.id.tv_retry)
							{
								networkErrorView.setVisibility(View.GONE);
								loadingView.setVisibility(View.VISIBLE);
								requestData();
							}
						}
					}
				});

		bindData();
		finishLoading();

		updateErrorState();
	}

	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener()
	{
		@Override
		public void onRefresh()
		{
			// Clearing the map makes the next request use page 0, which also fetches the tag page
			// again.
			pageIndexMap.clear();
			loadingMore = true;
			requestData();
		}

		@Override
		public void onLoadMore()
		{
			requestData();
		}
	};

	@Override
	protected final synchronized void requestData()
	{
		super.requestData();

		requested = true;
		loading = true;
		String tabType = getTabType();
		String cacheKey = BookTypeTabItemCache.getInstance().getCacheKey(tabType, "123", false);
		// For example, after a reply where the cache reports index 2, the map holds 2, so the next
		// load-more asks for page 2. A negative stored value is treated as page 0.
		int pageIndex = pageIndexMap.containsKey(cacheKey)
				? pageIndexMap.get(cacheKey) : 0;
		if (pageIndex < 0)
			pageIndex = 0;
		NetworkClient.bookTypeTabItemHttpRequest(getTabType(),"123", pageIndex, getTabActionName(),pageParamInfo);

		// The tag request goes out only for page 0: on the first load, on a refresh, or on a retry
		// before any page succeeded.
		if (pageIndex == 0)
			NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG, getTabType(),
                    DetailType.getSearchType(getTabType()), pageParamInfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		pauseAutoSliding();
		// Releases the error helper and the page map when the fragment is destroyed.
		networkErrorView = null;
		pageIndexMap.clear();
		pageIndexMap = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// Only the first visibility sends a request. If the view already exists, the loading
			// indicator is shown unless a refresh is running, and the error view is hidden.
			if (!requested)
			{
				requestData();
				if (frameLayout != null && frameLayout.getChildCount() > 0)
				{
					loadingView.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
					networkErrorView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateErrorState()
	{
		if (!loading && requested)
		{
			BookTypeTabItem bookTypeTabItem = BookTypeTabItemCache.getInstance().getBookTypeTabItem(getTabType(), "123", false);
			// Once a reply has arrived, the error view is shown when the cache has no item or an
			// empty item list, and the loading indicator is hidden in that case.
			if (bookTypeTabItem != null && !bookTypeTabItem.isNullSizeItemList())
			{
				networkErrorView.setVisibility(View.GONE);
			}
			else
			{
				loadingView.setVisibility(View.GONE);
				networkErrorView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the list from the adapter's current data when the fragment comes back.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
