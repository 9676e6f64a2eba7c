/*
 * Shows a hot or new app or game list for one soft type and subtype, reading apps and banner ads
 * from the shared SoftHotNewRankCache keyed by both. inflateContent builds the list, adapter, ad
 * proxy, banner and loading and error views and fills them from the cache. loadData sends a paged
 * network request only for the hot subtype, while other subtypes settle their state from the cache
 * at once. The tab-item event records the next page index and refreshes banner, list and states.
 * isRequesting, hasRequested and isRefreshing are shared by these steps and decide when the state
 * updaters may run.
 */
package com.telnovel.palmplay.main.fragment.v6_3;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.cache.v6_3.SoftHotNewRankCache;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SoftHotNewFragment extends BaseSoftFragment {
	
	private XRecyclerView recyclerView;
	private CommonSoftRecyclerAdapter adapter;
	private IMessenger messenger;

	private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
	private UINetworkErrorUtil errorView = UINetworkErrorUtil.create();

	/**
	 * isRequesting spans a request until its reply; hasRequested turns true on the first loadData
	 * and stays true.
	 */
	private boolean isRequesting = false;
	private boolean hasRequested = false;
	
	private AdsLoadListProxy adsListProxy;

	//热门、新品首屏选中缓存
	private HashMap<String, Integer> pageIndexes = new HashMap<String, Integer>();
	/**
	 * True only between a pull-to-refresh and the end of its handling; it picks refresh or
	 * load-more completion.
	 */
	private boolean isRefreshing = false;

	/**
	 * Pushes the cached banner ads and app list; each step is skipped while its view is not built.
	 */
	private void refreshAdsAndApps() {
		if(adCustomView!=null){
			adCustomView.setAdInfoList(SoftHotNewRankCache.getInstance().getAdInfoList(getSoftType(), getSoftSubType(),false), userVisible);
		}
		if(adapter!=null){
			adapter.setData(SoftHotNewRankCache.getInstance().getAppInfoList(getSoftType(), getSoftSubType(),false));
		}
	}

	/**
	 * Runs only after a finished request; no-more is set when the cache reports the last page for
	 * this type and subtype.
	 */
	private void updateListState() {
		if ( isRequesting || !hasRequested) return;
		loadingView.setVisibility(View.GONE);

		if (isRefreshing)
			recyclerView.refreshComplete();
		else
			recyclerView.loadMoreComplete();

		if (SoftHotNewRankCache.getInstance().isPageLast(getSoftType(), getSoftSubType(),false)) {
			recyclerView.setNoMore(true);
		}
	}

	/**
	 * Shows the error view only when the cached app list is null or empty after a finished
	 * request.
	 */
	private void updateEmptyState() {
		if (isRequesting || !hasRequested) return;

		List<AppInfo> list = SoftHotNewRankCache.getInstance().getAppInfoList(getSoftType(), getSoftSubType(),false);

		if (list == null || list.size() <= 0) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}

	//工厂方法
	public static SoftHotNewFragment newInstance(String softType, String softSubType) {
		// Type and subtype are stored under their class simple names for the base loadArguments.
		Bundle args = new Bundle();
		SoftHotNewFragment fragment = new SoftHotNewFragment();
		args.putString(SoftType.class.getSimpleName(), softType);
		args.putString(SoftSubType.class.getSimpleName(), softSubType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void loadArguments() {
		super.loadArguments();
		// The app type maps to App_Hot or App_New and every other type to Game_Hot or Game_New;
		// any subtype other than hot counts as new.
		if (softType.equals(SoftType.getTypeApp())) {
			if (softSubType.equals(SoftSubType.getHot())) {
				pageParamInfo.setCurPage("App_Hot");
			} else {
				pageParamInfo.setCurPage("App_New");
			}

		} else {
			if (softSubType.equals(SoftSubType.getHot())) {
				pageParamInfo.setCurPage("Game_Hot");
			} else {
				pageParamInfo.setCurPage("Game_New");
			}
		}
	}

	/**
	 * Rebuilds the content area and returns early when the base class left no container.
	 */
	@Override
	protected synchronized void inflateContent(LayoutInflater inflater, boolean hasWapData) {
		super.inflateContent(inflater, hasWapData);
		if (containerLayout == null) return;

		containerLayout.removeAllViews();

		View recyView = inflater.inflate(R.layout.fragment_common_xrecyview, containerLayout, false);
		containerLayout.addView(recyView);

		recyclerView = (XRecyclerView) recyView.findViewById(R.id.xrecyclerview);

    	LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreProgressStyle(0);
		recyclerView.reset();
		recyclerView.setLoadingListener(loadingListener);

		adapter = new CommonSoftRecyclerAdapter(getActivity(), recyclerView, getSoftKey(), pageParamInfo);
		adapter.setItemBgResId(android.R.color.transparent, false);
		// Order numbers are shown only for the hot subtype.
		adapter.isShowOrder(softSubType.equals(SoftSubType.getHot()), true);
		recyclerView.setAdapter(adapter);
		adapter.setOnViewLocationInScreen(viewLocationInScreen);
		adapter.onCreateView();
		adapter.setIMessenger(messenger);

		adsListProxy = new AdsLoadListProxy<>(AdsInfoBean.AdsLocation.HOT_NEW, pageParamInfo);
		adsListProxy.setDescType("tabType:" + softType + ",tabTopId:" + softSubType);
		// The proxy is registered under type and subtype, and the adapter gets both the proxy and
		// its cache key.
		AdsListLoadManageCache.getInstance().putAdsLoadListProxy(getSoftType(),getSoftSubType(),adsListProxy);

		adsListProxy.setAdapter(adapter);
		adapter.setAdsLoadListProxy(adsListProxy);
		adapter.setAdsLoadListProxyKey(AdsListLoadManageCache.getInstance().getCacheKey(getSoftType(), getSoftSubType()));

		attachScrollListener(recyclerView, layoutManager, null);

		// The spinner shows only with a request in flight and no pull-to-refresh; the error view
		// starts hidden and updateEmptyState decides it.
		loadingView.inflate(getActivity(), containerLayout)
				.setVisibility(isRequesting && !isRefreshing ? View.VISIBLE : View.GONE);

		errorView.inflate(getActivity(), containerLayout, true)
				.setVisibility(View.GONE)
				.setNetworkConfigureVisibility(View.GONE)
				.setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
					@Override
					public void onUINetworkErrorClick(View view) {
						if (view != null && view.getId() == R.id.tv_retry) {
							errorView.setVisibility(View.GONE);
							loadingView.setVisibility(View.VISIBLE);
							loadData();
						}
					}
				});

		//广告栏
		adCustomView = new AdNewCustomView(getActivity(), 2.5714285F, false);

		refreshAdsAndApps();

		updateListState();
		updateEmptyState();
	}
	
	/**
	 * Runs the base loadData first, then marks a request in flight.
	 */
	@Override
	protected synchronized void loadData() {
		super.loadData();
		hasRequested = true;
		isRequesting = true;
		// Only the hot subtype sends a network request here; other subtypes settle their state at
		// once.
		if (getSoftSubType() != null && getSoftSubType().equals(SoftSubType.getHot())) {
			String cacheType = getSoftType();
			String cacheSubType = getSoftSubType();
			String cacheKey = SoftHotNewRankCache.getInstance().getCacheKey(cacheType, cacheSubType,false);
			// Defaults to 0 for an absent key and clamps negatives to 0; after a refresh the map
			// is empty, so page 0 is requested.
			int pageIndex =  pageIndexes.containsKey(cacheKey) ? pageIndexes.get(cacheKey) : 0;
			pageIndex = pageIndex < 0 ? 0 : pageIndex;
			NetworkClient.softHotTypeTabItemHttpRequest(getSoftType(), getSoftSubType(), getTabItemAction(), pageIndex, pageParamInfo);
		} else {
			// The state updaters use recyclerView, so they run only once the list exists.
			isRequesting = false;
			if (recyclerView != null) {
				updateListState();
				updateEmptyState();
				isRefreshing = false;
			}
		}
	}
	
	/**
	 * Refresh clears the page indexes so the next request starts at page 0; load-more reuses the
	 * stored index.
	 */
	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
			pageIndexes.clear();
			isRefreshing = true;
        	loadData();
        }

        @Override
        public void onLoadMore() {
        	loadData();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Nulls the views and page index map, so no load, refresh or reply handling may run after
	 * this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAdSliding();

		if ( adapter != null ) {
			adapter.onDestroy();
		}

		loadingView = null;
		errorView = null;

		pageIndexes.clear();
		pageIndexes = null;
		if (adsListProxy != null) {
			adsListProxy.onDestroy();
		}
	}

	/**
	 * Does not call the base handler; a language change takes the lock and does nothing else.
	 */
	@Override
	public void onEventMainThread(EventMainThreadEntity entity) {
		if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
			synchronized (LanguageChangeUIStateUtil.lock) {

			}
		} else if (entity.getAction().equals(getTabItemAction())) {
			synchronized (LanguageChangeUIStateUtil.lock) {
				isRequesting = false;
				if (entity.isSuccess) {
					// Only a successful reply moves the stored page index forward.
					pageIndexes.put(SoftHotNewRankCache.getInstance().getCacheKey(getSoftType(), getSoftSubType(),false), SoftHotNewRankCache.getInstance().getPageIndex(getSoftType(), getSoftSubType(),false));
				}

            	refreshAdsAndApps();
                updateListState();
                updateEmptyState();

                // Cleared after updateListState has used it to end the refresh.
                isRefreshing = false;
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( adapter != null ) {
			adapter.onResume();
		}
	}

	public void setIMessenger(IMessenger messenger) {
		this.messenger = messenger;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//load data once should the first time visible
		if (isVisibleToUser) {
			// The spinner is shown before loadData; for a non-hot subtype loadData settles at once
			// and hides it again when the cache has data.
			if(!hasRequested){
				if (containerLayout != null && containerLayout.getChildCount() > 0) {
					loadingView.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				loadData();
			}
		}
	}

}
