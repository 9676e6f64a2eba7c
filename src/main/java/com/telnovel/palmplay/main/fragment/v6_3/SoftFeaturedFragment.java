/*
 * Shows one featured tab (app, game or any other type, which falls to the home cache) as a
 * pull-to-refresh, load-more list backed by one of three singleton caches chosen by the featured
 * type argument. newInstance stores the arguments and loadArguments reads them back and sets the
 * page name. inflateContent builds the list, banner header, loading and error views and ad proxy
 * from whatever the cache already holds, and loadData sends a paged network request. The reply
 * arrives as an event in onEventMainThread, which records the next page index, refills adapter and
 * banner and settles the loading, no-more and error states. The flags isRequesting, hasRequested
 * and isRefreshing are shared by all these steps and decide when state updates may run.
 */
package com.telnovel.palmplay.main.fragment.v6_3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedAppCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedBaseCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedGameCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedHomeCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.configs.v6_3.FeaturedType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.dialog.SubscribeSuccessDialog;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_3.BannerThirdAdModel;
import com.telnovel.palmplay.model.v6_3.FeaturedModel;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SoftFeaturedFragment extends BaseSoftFragment {

	private XRecyclerView recyclerView;
	private HomeRecyclerViewAdapter adapter;
	private IMessenger messenger;
	private HomeRecyclerViewAdapter.IHomeRecyclerMessenger recyclerMessenger;

	private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
	private UINetworkErrorUtil errorView = UINetworkErrorUtil.create();

	/**
	 * isRequesting is true from loadData until the matching tab event arrives; hasRequested
	 * becomes true on the first loadData and is never reset, so both state updaters do nothing
	 * before any request.
	 */
	private boolean isRequesting = false;
	private boolean hasRequested = false;

	/**
	 * True only between a pull-to-refresh and the end of its reply handling; it decides whether
	 * the list ends a refresh or a load-more.
	 */
	private boolean isRefreshing = false;
	/**
	 * Next page index per cache key, copied from the cache after each successful reply and cleared
	 * on refresh or when an empty first page falls back to stored data.
	 */
	private HashMap<String, Integer> pageIndexes = new HashMap<String, Integer>();
	private String featuredType;

	//ad group params
	private AdsLoadListProxy adsListProxy;
	private boolean sdkListDone = false;
	private boolean sdkListPending = false;
	/**
	 * With the featured type appended by getSDKActionRequest, this prefix keys the SDK tracer in
	 * requestTracers.
	 */
	private static final String sdkAdLoaderTag = SoftFeaturedFragment.class.getSimpleName() +"SDK.ad.loader_";
	/**
	 * Tracers keyed by action name; loadData creates or advances the tab tracer, and
	 * inflateContent reads both tracers.
	 */
	private HashMap<String, HttpRequestTracer> requestTracers = new HashMap<>();

	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) { }
	};

	/**
	 * Compares featuredType with the APP and GAME type names; any other value maps to the home
	 * cache. featuredType must be loaded first, or equals throws NullPointerException.
	 */
	private FeaturedBaseCache getFeaturedCache() {
		return featuredType.equals(FeaturedType.APP.getTypeName()) ?  FeaturedAppCache.getInstance() :
				(featuredType.equals(FeaturedType.GAME.getTypeName()) ? FeaturedGameCache.getInstance() : FeaturedHomeCache.getInstance());
	}

	/**
	 * Reads page 0 from storage only when the cache holds no model, so an existing in-memory model
	 * is kept as is.
	 */
	private void loadCacheIfEmpty() {
		if (getFeaturedCache().getFeaturedModel() == null) {
			getFeaturedCache().loadFromCache(0, featuredType, false);
		}
	}

	/**
	 * Appends the featured type to the shared tab-item action, so each featured fragment matches
	 * only its own replies.
	 */
	private String getTabActionName() {
		return NetworkActions.ACTION_HOME_TAB_ITEM + featuredType;
	}

	/**
	 * Runs only once a request has finished: hides the spinner, ends whichever gesture started the
	 * load, and sets no-more when the model has rows and isPageLast(24) holds.
	 */
	private void updateListState() {
		if ( isRequesting || !hasRequested) return;
		loadingView.setVisibility(View.GONE);

		if (isRefreshing)
			recyclerView.refreshComplete();
		else
			recyclerView.loadMoreComplete();

		FeaturedModel model = getFeaturedCache().getFeaturedModel();
		if (model != null && model.rankList != null && model.rankList.size() > 0 && model.isPageLast(24)) {
			recyclerView.setNoMore(true);
		}
	}

	/**
	 * The loading view is hidden here only in the empty case, because updateListState has already
	 * hidden it otherwise.
	 */
	private void updateEmptyState() {
		if (isRequesting || !hasRequested) return;

		FeaturedModel model = getFeaturedCache().getFeaturedModel();
		if (model == null || model.rankList == null || model.rankList.size() <= 0) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}

	//工厂方法
	public static SoftFeaturedFragment newInstance(String softType, String softSubType, String featuredType) {

		// The featured type goes under the key param4, which loadArguments reads back.
		Bundle args = new Bundle();
		SoftFeaturedFragment fragment = new SoftFeaturedFragment();

		args.putString(SoftType.class.getSimpleName(), softType);
		args.putString(SoftSubType.class.getSimpleName(), softSubType);
		args.putString("param4", featuredType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void loadArguments() {
		super.loadArguments();

		featuredType = getArguments().getString("param4");
		// Every cache lookup and action name depends on the featured type, so a missing or empty
		// one fails at once.
		if (TextUtils.isEmpty(featuredType)) {
			throw new NullPointerException( "fragment need param retur\n null" );
		}
		// Only the app soft type gets App_Featured; every other type is reported as Game_Featured.
		if (softType.equals(SoftType.getTypeApp())) {
			pageParamInfo.setCurPage("App_Featured");
		} else {
			pageParamInfo.setCurPage("Game_Featured");
		}
	}

	/**
	 * Rebuilds the whole content area from scratch and returns early when the base class left no
	 * container.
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
		recyclerView = (XRecyclerView) recyView.findViewById(R.id.xrecyclerview);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreProgressStyle(0);
		recyclerView.reset();
		recyclerView.setLoadingListener(loadingListener);

		attachScrollListener(recyclerView, layoutManager, null);

		// Fills the cache from storage before the adapter is built, so the first layout can show
		// cached rows.
		loadCacheIfEmpty();

		FeaturedModel model = getFeaturedCache().getFeaturedModel();

		CpmAdCache.getInstance().setDataSource(true);

		adapter = new HomeRecyclerViewAdapter(getActivity(), recyclerView, layoutManager, model == null ? null :
				model.rankList, getSoftKey(), pageParamInfo, false);
		adapter.setIMessenger(messenger);
		adapter.setOnViewLocationInScreen(viewLocationInScreen);
		adapter.setIHomeRecyclerMessenger(recyclerMessenger);
		adapter.onCreateView();

		recyclerView.setAdapter(adapter);
		adCustomView = new AdNewCustomView(getActivity(), 2.5714285F, false);  //add ads
		recyclerView.addHeaderView(adCustomView);

		// True when cached rows exist; it keeps both the loading and the error view hidden below.
		boolean needHandleCache = model != null && model.rankList != null && model.rankList.size() > 0;

		HttpRequestTracer tracer = requestTracers.get(getTabActionName());
		HttpRequestTracer sdkTracer= requestTracers.get(getSDKActionRequest());
		// The SDK rank entry is reset here only when both the tab request and the SDK request have
		// ended, in success or failure.
		if (tracer != null && (tracer.isRequstSuccess() || tracer.isRequestFailure())
				&& sdkTracer != null && (sdkTracer.isRequstSuccess() || sdkTracer.isRequestFailure())) {
			initSDKList();
		}


		// Visible only with no cached rows, a request in flight and no pull-to-refresh, for
		// example a first open with an empty cache after loadData.
		loadingView.inflate(getActivity(), containerLayout)
				.setVisibility(!needHandleCache && isRequesting && !isRefreshing ? View.VISIBLE : View.GONE);

		// With no cached rows and no request in flight this starts visible; setUserVisibleHint
		// hides it when the first load begins.
		errorView.inflate(getActivity(), containerLayout, true)
				.setVisibility(!needHandleCache && !isRequesting && !isRefreshing ? View.VISIBLE : View.GONE)
				.setNetworkConfigureVisibility(View.GONE)
				.setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
					@Override
					public void onUINetworkErrorClick(View view) {
						// Only the retry button reloads; other clicks on the error view are
						// ignored.
						if (view != null && view.getId() == R.id.tv_retry) {
							errorView.setVisibility(View.GONE);
							loadingView.setVisibility(View.VISIBLE);
							loadData();
						}
					}
				});

		// Reapplies both states in case a request finished while the view was not built.
		updateListState();
		updateEmptyState();

		// Matches the featured type to an ad location by enum name; a type matching none of HOME,
		// GAME and APP gets no ad proxy, no adapter featured type and no cache data init.
		AdsInfoBean.AdsLocation loadMethodByType = null;
		if (AdsInfoBean.AdsLocation.HOME.name().equals(featuredType)) {
			loadMethodByType = AdsInfoBean.AdsLocation.HOME;
		}else if (AdsInfoBean.AdsLocation.GAME.name().equals(featuredType)) {
			loadMethodByType = AdsInfoBean.AdsLocation.GAME;
		}else if (AdsInfoBean.AdsLocation.APP.name().equals(featuredType)) {
			loadMethodByType = AdsInfoBean.AdsLocation.APP;
		}
		if (loadMethodByType != null) {
			adsListProxy = new AdsLoadListProxy<>(loadMethodByType, pageParamInfo);
			adsListProxy.setDescType("tabType:Featured,tabTopId:" + featuredType);
			// The proxy is registered globally under the featured type.
			AdsListLoadManageCache.getInstance().putAdsLoadListProxy(featuredType, adsListProxy);
			adsListProxy.setAdapter(adapter);
			adapter.setFeaturedType(featuredType);
			getFeaturedCache().checkCacheDataInit();
		}
	}

	/**
	 * Sets both request flags before sending, so replies and state updates see a request in
	 * flight.
	 */
	@Override
	protected synchronized void loadData() {
		hasRequested = true;
		isRequesting = true;

		String actionName = getTabActionName();
		String cacheKey = getFeaturedCache().getCacheKey(featuredType,false);
		// Defaults to 0 when the cache key is absent and clamps negatives to 0; after a refresh
		// cleared the map, page 0 is requested.
		int pageIndex =  pageIndexes.containsKey(cacheKey) ? pageIndexes.get(cacheKey) : 0;
		pageIndex = pageIndex < 0 ? 0 : pageIndex;
		NetworkClient.homeTypeTabItemHttpRequest_v6_3(actionName, pageIndex, featuredType, getFeaturedCache().getModel(), pageParamInfo);

		String actionTag = getTabActionName();
		if (!TextUtils.isEmpty(actionTag)) {
			HttpRequestTracer action = requestTracers.get(actionTag);
			// The first request for an action creates its tracer; later ones advance it with
			// nextRequest before it is marked requesting.
			if (action == null) {
				action = new HttpRequestTracer(actionTag);
				requestTracers.put(actionTag, action);
			} else {
				action.nextRequest();
			}
			action.setHttpRequestState(HttpRequestState.requesting);
		}

		requestTracers.get(getSDKActionRequest());
	}

	public String getSDKActionRequest() {
		return sdkAdLoaderTag + featuredType;
	}

	/**
	 * Refresh clears every page index and sets isRefreshing, so the request starts at page 0 and
	 * its reply ends the refresh; load-more reuses the stored index.
	 */
	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

		@Override
		public void onRefresh() {
			// 清空之前的数据
			pageIndexes.clear();
			isRefreshing = true;
			loadData();
		}

		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	/**
	 * Finds the first non-null rank whose rankType equals the SDK type name and replaces its
	 * rankData with an empty one whose strings are empty and whose item list is new. Returns false
	 * without touching sdkListPending when there are no rows or no SDK rank.
	 */
	public synchronized boolean initSDKList() {
		FeaturedModel model = getFeaturedCache().getFeaturedModel();
		boolean dataReady = model != null && model.rankList != null && model.rankList.size() > 0;
		if (!dataReady) return false;

		RankModel rankModel = null;
		for( RankModel rank : model.rankList) {
			if (rank == null) continue;
			boolean sdkAds = RankType.SDK.getTypeName().equals(rank.rankType);
			if (sdkAds) {
				rankModel = rank;
				break;
			}
		}
		if (rankModel == null) return false;

		sdkListPending = false;

		rankModel.rankData = new RankDataModel();
		rankModel.rankData.style = "";
		rankModel.rankData.itemType = "";
		rankModel.rankData.name = "";
		rankModel.rankData.rankID ="";
		rankModel.rankData.itemList = new ArrayList<>();

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Releases the adapter, this type's CPM ad views and the ad proxy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if ( adapter != null ) {
			adapter.onDestroy();
		}

		CpmAdCache.getInstance().destroyView(featuredType);

		if (adsListProxy != null) {
			adsListProxy.onDestroy();
		}
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity entity) {
		super.onEventMainThread(entity);
		if (entity.getAction().equals(getTabActionName())) {
			// Reply handling runs under the shared language-change lock, so it does not interleave
			// with other holders of that lock.
			synchronized (LanguageChangeUIStateUtil.lock) {
				isRequesting = false;
				// Read from the pageIndex extra, defaulting to 0; 0 with an empty model means the
				// first page came back empty, so indexes reset and stored data is used instead.
				int httpRequestType = entity.getInt("pageIndex", 0);

				if (entity.isSuccess) {
					// Only a successful reply moves the stored page index forward; a failure
					// leaves it so load-more asks for the same page again.
					pageIndexes.put(getFeaturedCache().getCacheKey(featuredType, false), getFeaturedCache().getPageIndex(false));
				}

				FeaturedModel model = getFeaturedCache().getFeaturedModel();

				if (httpRequestType == 0 && (model == null || model.rankList == null || model.rankList.size() <= 0 )) {
					pageIndexes.clear();
					loadCacheIfEmpty();
					model = getFeaturedCache().getFeaturedModel();
				}

				boolean dataReady = model != null && model.rankList != null && model.rankList.size() > 0;
				// The SDK list is reset here only when pending, not done and rows exist.
				if (!sdkListDone && sdkListPending && dataReady) {
					initSDKList();
				}

				if ( adapter != null && model != null) {
					adapter.setData(model.rankList, false, true);
					if (adCustomView != null) {
						adCustomView.setAdInfoList(model.bannerList,userVisible);
					}
				}

				updateListState();
				updateEmptyState();

				// Cleared only after updateListState has used it to pick refresh or load-more
				// completion.
				isRefreshing = false;

			}
		} else if (entity.getAction().equals(NetworkActions.ACTION_BANNER_THIRD_AD)) {
			String serverUrl =entity.getString("serverUrl");
			Object obj = entity.get(BannerThirdAdModel.class.getSimpleName());
			// Null when the extra is missing or of another type; the update still runs as long as
			// serverUrl is non-empty.
			BannerThirdAdModel bannerThirdInfo = (obj != null && obj instanceof BannerThirdAdModel) ? (BannerThirdAdModel) obj : null;

			if (!TextUtils.isEmpty(serverUrl) && adapter != null) {
				adapter.updateBannerThirdAd(serverUrl, bannerThirdInfo, true);
			}
		} else if (entity.getAction().equalsIgnoreCase(NetworkActions.ACTION_SUBSCRIBE_APP)
				&& entity.getString("currentPage").equals(pageParamInfo.getCurPage())) {
			// Integer.valueOf throws NumberFormatException on a missing or non-numeric code; 0
			// saves and shows the dialog, 1 shows the desc toast, other codes do nothing.
			int subscribeCode = Integer.valueOf(entity.getString("code"));
			if (subscribeCode == 0) {//save to sharePreference
				long subscribeUsers = adapter.updateAppSubscribeUsers(entity.getString("subscribeID"));
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences_subscribe", Context.MODE_PRIVATE);
				String subscribeStr = sharedPreferences.getString("app_subscribe", null);
				SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
				if(TextUtils.isEmpty(subscribeStr)) {
					// Entries are id@users followed by a comma; for example id a1 with 12 users on
					// an empty store gives a1@12, and later entries append after it, a repeated id
					// included.
					subscribeStr = entity.getString("subscribeID")+"@"+subscribeUsers + ",";
				} else {
					subscribeStr = subscribeStr + entity.getString("subscribeID")+"@"+subscribeUsers + ",";
				}
				sharedEditor.putString("app_subscribe", subscribeStr);
				sharedEditor.apply();
				SubscribeSuccessDialog dialog = new SubscribeSuccessDialog(getActivity());
				dialog.show();
			} else if (subscribeCode == 1) {
				Toast.makeText(getActivity(),entity.getString("desc") ,Toast.LENGTH_SHORT).show();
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

	/**
	 * The messenger is handed to the adapter only in inflateContent, so set it before the view is
	 * built.
	 */
	public void setIHomeRecyclerMessenger(HomeRecyclerViewAdapter.IHomeRecyclerMessenger recyclerMessenger) {
		this.recyclerMessenger = recyclerMessenger;
	}

	public void setIMessenger(IMessenger messenger) {
		this.messenger = messenger;
	}

	/**
	 * Each time the tab becomes visible the arguments are reread; only the first visible time
	 * loads, showing the spinner unless refreshing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//load data once should the first time visible
		if (isVisibleToUser) {
			loadArguments();
			if(!hasRequested){
				loadData();
				if (containerLayout != null && containerLayout.getChildCount() > 0) {
					loadingView.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}
		}
	}
}
