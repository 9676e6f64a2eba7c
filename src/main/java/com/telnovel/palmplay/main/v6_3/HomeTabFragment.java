/*
 * Shows a scrollable featured list, either home, app or game depending on the featuredType
 * argument, under a collapsing app bar that holds a banner, a search bar and message and download
 * badges. Data comes from a per-type singleton cache, which is filled from stored pages or presets
 * first and then from paged network requests. Each reply arrives as an event in onEventMainThread,
 * which updates the list, banner and overlays. requestHomeData and that handler share
 * pageIndexMap, loadingInProgress and refreshing, and both inflateContent and requestHomeData need
 * featuredType, so readArguments must run first. The same handler also plays try-listen tracks
 * through a lazily created player, updates third-party banner ads and reports subscription
 * results.
 */
package com.telnovel.palmplay.main.v6_3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdCache;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdsView;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.ACache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedAppCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedBaseCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedGameCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedHomeCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.configs.v6_3.FeaturedType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.adapter.MusicVRecyclerViewHolder;
import com.telnovel.palmplay.main.dialog.SubscribeSuccessDialog;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.model.v6_3.BannerThirdAdModel;
import com.telnovel.palmplay.model.v6_3.FeaturedModel;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.DateHelper;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Featured tab fragment.
 */
public class HomeTabFragment extends BaseEventFragment implements AppBarLayout.OnOffsetChangedListener,View.OnClickListener,OnViewLocationInScreen {

    /**
     * Bundle keys for the factory arguments; ARG_PARAM4 carries featuredType, and readArguments
     * requires both param3 and featuredType to be non-empty.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    public static final String ARG_PARAM4 = "param4";

    /**
     * Added to the try-listen and SDK loader action strings so that replies meant for this class
     * can be recognised by their action.
     */
    private static final String TAG_PREFIX = HomeTabFragment.class.getSimpleName() + "_";

    /**
     * Only passed on to the adapter inside inflateContent, so it must be set before the view is
     * created to have any effect.
     */
    private HomeRecyclerViewAdapter.IHomeRecyclerMessenger homeMessenger;

    private AdsLoadListProxy adsLoadProxy;
    /**
     * Absolute app bar offset in pixels, written on every onOffsetChanged call.
     */
    private int scrollOffset;
    /**
     * CPM web banner, created at most once and only when a featured model carries a non-empty
     * webViewBanner; released in onDestroy.
     */
    private CpmAdsView webViewAd;
    private String param1;
    private String param2;
    private String param3;
    /**
     * Picks the cache singleton in getFeaturedCache and forms the home tab action, so every
     * request and reply depends on it.
     */
    private String featuredType;


    /**
     * Built in the instance initializer below, so it already exists when onAttach registers it
     * with the activity.
     */
    private MainObserver mainObserver;
    private OnMainFragmentInteractionListener mainListener;

    private FrameLayout container;
    private AppBarLayout appBarLayout;
    private RelativeLayout searchLayout;
    private ImageView vipIcon;
    private AdNewCustomView adView;
    private RelativeLayout adLayout;
    private HomeRecyclerViewAdapter adapter;


    private TextView searchText;

    private View messageIcon, rightMessageIcon, blurMask;
    private TextView downloadingCountText;

    private XRecyclerView recyclerView;
    /**
     * Both overlay helpers are created with the field but only inflated into the container by
     * inflateContent; setVisibility calls elsewhere rely on that inflation.
     */
    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();

    // Whether home data has already been requested.
    private boolean initialRequested = false;
    private MusicPlayerUtil musicPlayer;
    /**
     * Zero-length array used only as a monitor for the one-time creation of musicPlayer in
     * getMusicPlayer.
     */
    private byte[] musicPlayerLock = new byte[0];

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeTabFragment.
     */
    public static HomeTabFragment newInstance(String param1, String param2, String param3, String featuredType) {
        // Stores the four parameters plus a fixed "curPage" value, which readArguments copies into
        // pageParamInfo.
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, featuredType);
        args.putString("curPage","Home_Featured");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is already visible, setUserVisibleHint has read the arguments;
        // otherwise they are read here, so featuredType is set before onCreateView calls
        // inflateContent.
        if (!userVisible) {
            readArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame layout is the fragment's root; inflateContent clears it and adds the real
        // content each time it runs.
        this.container = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        inflateContent(inflater);
        return this.container;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            param1 = args.getString(ARG_PARAM1);
            param2 = args.getString(ARG_PARAM2);
            param3 = args.getString(ARG_PARAM3);
            featuredType = args.getString(ARG_PARAM4);
            pageParamInfo.setCurPage(args.getString("curPage"));
        }
        // Fails fast with a NullPointerException when either required argument is empty, instead
        // of failing later in getFeaturedCache or in the cache key lookups.
        if(TextUtils.isEmpty(param3) || TextUtils.isEmpty(featuredType)){
            throw new NullPointerException("fragment need param return null");
        }
    }

    /**
     * Maps a cache key to the page index the next request should ask for; clearing it makes the
     * next request start from page 0.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<>();

    /**
     * Returns doing nothing when the root container does not exist yet; otherwise it removes old
     * children first, so a repeated call replaces the layout instead of stacking a second copy.
     */
    private synchronized void inflateContent(LayoutInflater inflater) {
        if (container != null) {
            container.removeAllViews();
        } else {
            return;
        }

        View osView = inflater.inflate(R.layout.fragment_main_tab_home, container, false);
        container.addView(osView);

        downloadingCountText = (TextView) osView.findViewById(R.id.tv_downloading_count);
        blurMask = osView.findViewById(R.id.view_blur_mask);
        messageIcon = osView.findViewById(R.id.iv_message);
        searchText = (TextView) container.findViewById(R.id.tv_search);
        searchText.setText(R.string.search_soft);
        searchLayout = (RelativeLayout) osView.findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);
        osView.findViewById(R.id.search_img).setOnClickListener(this);

        vipIcon = (ImageView) osView.findViewById(R.id.iv_bus_vip);
        rightMessageIcon = osView.findViewById(R.id.iv_right_message);
        osView.findViewById(R.id.iv_profile).setOnClickListener(this);
        osView.findViewById(R.id.iv_download).setOnClickListener(this);

        appBarLayout = (AppBarLayout) osView.findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        adLayout = (RelativeLayout) osView.findViewById(R.id.v_ad);
        // The banner is sized to the full screen width, with the height taken from ImageConfig for
        // that width, by setting the collapsing toolbar layout params directly.
        int width = DisplayUtil.getScreenWidthPx(getActivity());
        int height = ImageConfig.getHomeTopBannerImageHeight(width);
        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) adLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        adLayout.setLayoutParams(lp);
        adView = new AdNewCustomView(getActivity(), 1.8f, true);
        adLayout.addView(adView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (XRecyclerView) osView.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // Clears the list's refresh and load-more state before the listener and adapter are
        // attached.
        recyclerView.reset();
        attachScrollListener(recyclerView, layoutManager,appBarLayout);

        // Ensure cached/preset data is available.
        loadCachedData();

        FeaturedModel featuredModel = getFeaturedCache().getFeaturedModel();
        HttpRequestTracer mtbHomeTab = requestTracers.get(getHomeTabAction());
        HttpRequestTracer sdkAdLoader = requestTracers.get(sdkAdLoaderAction);

        // The SDK list is set up here only when both request tracers exist and have each finished,
        // whether by success or by failure.
        if (mtbHomeTab != null) {
            if ((mtbHomeTab.isRequstSuccess() || mtbHomeTab.isRequestFailure())) {
                if (sdkAdLoader != null) {
                    if (sdkAdLoader.isRequstSuccess() || sdkAdLoader.isRequestFailure()) {
                        initSDKList();
                    }
                }
            }
        }

        if (adView != null) {
            // A missing model or banner list shows the default banner drawable instead of ads.
            if (featuredModel == null || featuredModel.bannerList == null) {
                adView.setBackgroundResource(R.drawable.img_banner_default);
            } else {
                adView.setAdInfoList(featuredModel.bannerList,userVisible);
            }
        }

        CpmAdCache.getInstance().setDataSource(true);
        // The rank list passed here may be null, because featuredModel can still be null after
        // loadCachedData.
        adapter = new HomeRecyclerViewAdapter(getActivity(), recyclerView, layoutManager,
                featuredModel == null ? null : featuredModel.rankList, param3, pageParamInfo, false);
        adapter.setIMessenger(downloadCountMessenger);
        adapter.setOnViewLocationInScreen(this);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.setIHomeRecyclerMessenger(homeMessenger);
        adapter.onCreateView();
        recyclerView.setAdapter(adapter);

        // Empty means no model, no rank list or zero entries. The loading overlay needs an empty
        // list and a request in flight, while the error overlay needs an empty list and no request
        // in flight. Both also need no refresh running, so at most one of them is visible.
        boolean dataEmpty = !(featuredModel != null && featuredModel.rankList != null && featuredModel.rankList.size() > 0);
        loadingView.inflate(getActivity(), container).setVisibility(dataEmpty && loadingInProgress && !refreshing ? View.VISIBLE : View.GONE);
        networkErrorView.inflate(getActivity(), container,true).setVisibility(dataEmpty && !loadingInProgress && !refreshing ? View.VISIBLE : View.GONE).setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(
                new UINetworkErrorUtil.UINetworkErrorOnClickListener() {

                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (v != null) {
                            switch (v.getId()) {
                                // Retry hides both overlays and goes through onRefresh, so
                                // pageIndexMap is cleared, refreshing is set and page 0 is
                                // requested again.
                                case R.id.tv_retry:
                                    networkErrorView.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    loadingListener.onRefresh();
                                    break;
                            }
                        }
                    }
                });

        // Height of a 1.8f banner image plus the status bar. For example, a 400 px image with a 60
        // px status bar gives -460 as the top margin below, which pulls each overlay up over the
        // app bar area.
        int imgHeight = ImageConfig.getImageHeight(DisplayUtil.getScreenWidthPx(getActivity()), 1.8f);
        int state_bar_height = DisplayUtil.getStatusBarHeight(getActivity());
        imgHeight += state_bar_height;

        View errorRootView = networkErrorView.getRootView();
        RelativeLayout.LayoutParams errorRootLP = null;
        // The cast sits in a try block, so layout params of another type leave errorRootLP null
        // and the margin is skipped.
        try {
            errorRootLP = (RelativeLayout.LayoutParams) (errorRootView != null ? errorRootView.getLayoutParams() : null);
        } catch (Exception e) {
        }
        if (errorRootLP != null) {
            errorRootLP.setMargins(errorRootLP.leftMargin, -imgHeight, errorRootLP.rightMargin, errorRootLP.bottomMargin);
        }

        View loadingRootView = loadingView.getRootView();
        RelativeLayout.LayoutParams loadingRootLP = null;
        try {
            loadingRootLP = (RelativeLayout.LayoutParams) (loadingRootView != null ? loadingRootView.getLayoutParams() : null);
        } catch (Exception e) {
        }
        if (loadingRootLP != null) {
            loadingRootLP.setMargins(loadingRootLP.leftMargin, -imgHeight, loadingRootLP.rightMargin, loadingRootLP.bottomMargin);
        }

        // Badge state is pulled from the activity only now, because the badge views referenced by
        // mainObserver were just found.
        refreshBadges();

        FirebaseAnalyticsTools firebaseAnalyticsTools = new FirebaseAnalyticsTools(getContext());
        firebaseAnalyticsTools.pvHomeEvent("home_featured");

        {
            // Matches featuredType against the AdsLocation enum names. When no name matches, no
            // ads proxy is made and adsLoadProxy stays null, which onDestroy allows for.
            String _type = featuredType;
            AdsInfoBean.AdsLocation mLoadType = null;
            if (AdsInfoBean.AdsLocation.HOME.name().equals(_type)) {
                mLoadType = AdsInfoBean.AdsLocation.HOME;
            } else if (AdsInfoBean.AdsLocation.GAME.name().equals(_type)) {
                mLoadType = AdsInfoBean.AdsLocation.GAME;
            } else if (AdsInfoBean.AdsLocation.APP.name().equals(_type)) {
                mLoadType = AdsInfoBean.AdsLocation.APP;
            }

            if (mLoadType != null) {
                adsLoadProxy = new AdsLoadListProxy(mLoadType, pageParamInfo);
                adsLoadProxy.setDescType("tabType:Featured,tabTopId:"+this.featuredType);
                // The proxy is registered in the shared cache under featuredType and bound to the
                // adapter, which receives the same key.
                AdsListLoadManageCache.getInstance().putAdsLoadListProxy(this.featuredType, adsLoadProxy);
                adsLoadProxy.setAdapter(adapter);
                adapter.setFeaturedType(this.featuredType);
                getFeaturedCache().checkCacheDataInit();
            }
        }
    }


    /**
     * Builds the try-listen action plus TAG_PREFIX plus the item ID, with an empty string for a
     * missing ID. onEventMainThread rebuilds the same string from the event's itemID to recognise
     * the reply.
     */
    private static String getTryListenAction(String itemID) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN);
        sBuilder.append(TAG_PREFIX);
        sBuilder.append(TextUtils.isEmpty(itemID) ? "" : itemID);
        return sBuilder.toString();
    }

    /**
     * Any count above zero shows the number; zero or a negative count hides the badge.
     */
    private void updateDownloadCount(int count) {
        if (downloadingCountText != null) {
            downloadingCountText.setText(String.valueOf(count));
            downloadingCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The adapter calls this messenger, and it ignores its arguments and reads the current size of
     * the shadow downloading list from DownloadManager.
     */
    private IMessenger downloadCountMessenger = new IMessenger() {

        @Override
        public void onMessenger(final Object... args) {
            int downloadingCount = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
            updateDownloadCount(downloadingCount);
        }
    };

    /**
     * onRefresh clears the page map and sets refreshing, so page 0 is requested; onLoadMore keeps
     * the map, so the next stored page is requested.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            pageIndexMap.clear();
            refreshing = true;
            requestHomeData();
        }

        @Override
        public void onLoadMore() {
            requestHomeData();
        }
    };

    /**
     * Tells onEventMainThread whether to finish a pull-to-refresh or a load-more, and is reset
     * there once the reply is handled.
     */
    private boolean refreshing = false;
    private boolean loadingInProgress = false;

    /**
     * Marks the first request as made and a load as in flight, then looks up the stored page for
     * the non-refresh cache key. A missing key gives 0 and a negative index is raised to 0; for
     * example, a stored 3 requests page 3. The reply comes back under getHomeTabAction.
     */
    private synchronized void requestHomeData() {
        initialRequested = true;
        loadingInProgress = true;
        String cacheKey = getFeaturedCache().getCacheKey(featuredType, false);
        int requestPageIndex = 0;
        if (pageIndexMap.containsKey(cacheKey)) {
            requestPageIndex = pageIndexMap.get(cacheKey);
        }
        if (requestPageIndex < 0) {
            requestPageIndex = 0;
        }
        NetworkClient.homeTypeTabItemHttpRequest_v6_3(getHomeTabAction(), requestPageIndex, featuredType, getFeaturedCache().getModel(), pageParamInfo);
        requestTracers.get(sdkAdLoaderAction);
        // The search tag request for the search bar goes out only with the first page, not with
        // load-more pages.
        if (requestPageIndex == 0) {
            NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SEARCH_PAGE_TAG, tabTypeName, searchType, pageParamInfo);
        }
    }

    private HashMap<String, HttpRequestTracer> requestTracers = new HashMap<>();

    /**
     * APP and GAME type names pick their own caches; any other featuredType falls back to the home
     * cache. featuredType must not be null here, which readArguments ensures.
     */
    private FeaturedBaseCache getFeaturedCache() {
        if (featuredType.equals(FeaturedType.APP.getTypeName())) {
            return FeaturedAppCache.getInstance();
        } else if (featuredType.equals(FeaturedType.GAME.getTypeName())) {
            return FeaturedGameCache.getInstance();
        } else {
            return FeaturedHomeCache.getInstance();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Home tab replies are matched by the action that includes featuredType, so a fragment of
        // another type ignores them.
        if (event.getAction().equals(getHomeTabAction())) {

            // Held on a lock shared with the language-change UI code, so the list and overlays are
            // not rebuilt at the same time from there.
            synchronized (LanguageChangeUIStateUtil.lock) {
                // mark loading finished for this request
                loadingInProgress = false;
                int pageIndex = event.getInt("pageIndex", 0);
                if (event.isSuccess) {
                    // Only a successful reply advances the stored page, to the index the cache now
                    // reports; a failure leaves it unchanged, so load-more retries the same page.
                    pageIndexMap.put(getFeaturedCache().getCacheKey(featuredType, false), getFeaturedCache().getPageIndex(false));
                }

                HttpRequestTracer tracer = requestTracers.get(event.getAction());
                if (tracer != null) {
                    tracer.setHttpRequestState(event.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
                }

                FeaturedModel currentFeaturedModel = getFeaturedCache().getFeaturedModel();
                // When a first-page reply leaves no rank list, the page map is cleared and cached
                // or preset data is reloaded, so the list still shows content.
                if (pageIndex == 0) {
                    boolean hasRankList = currentFeaturedModel != null && currentFeaturedModel.rankList != null && currentFeaturedModel.rankList.size() > 0;
                    if (!hasRankList) {
                        pageIndexMap.clear();
                        loadCachedData();
                        currentFeaturedModel = getFeaturedCache().getFeaturedModel();
                    }
                }

                // Deferred SDK list setup runs only while it is pending and not loaded, and only
                // once rank data is present.
                if (!sdkListLoaded && sdkListPending) {
                    if (currentFeaturedModel != null && currentFeaturedModel.rankList != null && currentFeaturedModel.rankList.size() > 0) {
                        initSDKList();
                    }
                }


                // refreshing decides which completion call ends the list's spinner, so it must be
                // read before it is reset below.
                if (refreshing) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }

                // Stops further load-more calls once the model reports its last page for the
                // argument 24.
                if (currentFeaturedModel != null && currentFeaturedModel.isPageLast(24)) {
                    recyclerView.setNoMore(true);
                }

                refreshing = false;

                if (currentFeaturedModel != null && adView != null) {
                    if (currentFeaturedModel.bannerList == null) {
                        adView.setBackgroundResource(R.drawable.img_banner_default);
                    } else {
                        adView.setAdInfoList(currentFeaturedModel.bannerList,userVisible);
                    }

                    // WebView banner (CPM)
                    if (!TextUtils.isEmpty(currentFeaturedModel.webViewBanner) && webViewAd == null) {
                        // Attached to the banner layout and kept in webViewAd, so later replies do
                        // not create a second web banner.
                        webViewAd = new CpmAdsView(getContext(), CpmAdsView.AdStyle.TOP, currentFeaturedModel.webViewBanner, adLayout, pageParamInfo);
                    }
                }

                if (adapter != null && currentFeaturedModel != null) {
                    // The adapter gets the cache's whole rank list, not only the newly loaded
                    // page.
                    adapter.setData(currentFeaturedModel.rankList, false,true);
                }

                boolean dataEmpty = !(currentFeaturedModel != null && currentFeaturedModel.rankList != null && currentFeaturedModel.rankList.size() > 0);
                loadingView.setVisibility(View.GONE);
                // With loadingInProgress and refreshing both false by now, the error overlay shows
                // only when the data is empty.
                networkErrorView.setVisibility(dataEmpty && !loadingInProgress && !refreshing ? View.VISIBLE : View.GONE);
            }
        } else if (event.getAction().equals(getTryListenAction(event.getString("itemID")))) {

            synchronized (LanguageChangeUIStateUtil.lock) {
                String itemID = event.getString("itemID");
                // Uses the same key arguments as the local-file branch of the music click
                // listener, so both read the same cache entry.
                String keyTry = TryListenUrlCache.getCacheKey(itemID, false, 2, false);
                TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(keyTry);
                String shortUrl = (tryListenInfo == null ? null : tryListenInfo.shortUrl);
                // A missing entry or an empty short URL ends with a retry toast and no playback.
                if (tryListenInfo == null || TextUtils.isEmpty(shortUrl)) {
                    ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);
                } else {

                    // Streams the remote short URL, passing false where the local-file path passes
                    // true; the adapter's progress, size and selected item are then reset for the
                    // new track.
                    getMusicPlayer().playMusicTrack(shortUrl, false);

                    if (adapter != null) {
                        adapter.setCurrentProgress(0, false);
                        adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                        adapter.setCurSelectedItemID(itemID,true);
                    }
                }
            }
        } else if (event.getAction().equals(IAction.ACTION_ACTIVATE_SUCCEED)) {

        } else if (event.getAction().equals(NetworkActions.ACTION_BANNER_THIRD_AD)) {

            final String serverUrl = event.getString("serverUrl");
            Object object = event == null ? null : event.get(BannerThirdAdModel.class.getSimpleName());
            // Anything other than a BannerThirdAdModel becomes null, and the adapter is updated
            // only when a server URL is present.
            BannerThirdAdModel bannerThirdAdModel = object == null ? null : (object instanceof BannerThirdAdModel) ? (BannerThirdAdModel) object : null;
            if (!TextUtils.isEmpty(serverUrl) && adapter != null) {
                adapter.updateBannerThirdAd(serverUrl, bannerThirdAdModel,true);
            }
        } else if (event.getAction().equalsIgnoreCase(NetworkActions.ACTION_SUBSCRIBE_APP)) {
            //subscribe
            if (event.getString("currentPage").equals(pageParamInfo.getCurPage())) {
                // A code that is not a number makes Integer.valueOf throw. Code 0 records the
                // subscription, code 1 shows the server's description, and any other code is
                // ignored.
                int code = Integer.valueOf(event.getString("code"));
                if (code == 0) {
                    long subscribeUsers = adapter.updateAppSubscribeUsers(event.getString("subscribeID"));
                    SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences_subscribe", Context.MODE_PRIVATE);
                    String subscribe = sp.getString("app_subscribe", null);
                    SharedPreferences.Editor editor = sp.edit();
                    if (TextUtils.isEmpty(subscribe)) {
                        // Entries are appended as "id@users,". For example, "a@10," followed by ID
                        // b with 5 users becomes "a@10,b@5,".
                        editor.putString("app_subscribe", event.getString("subscribeID") + "@" + subscribeUsers + ",");
                    } else {
                        editor.putString("app_subscribe", subscribe + event.getString("subscribeID") + "@" + subscribeUsers + ",");
                    }
                    // apply writes the preference in the background, so the dialog is shown
                    // without waiting for disk.
                    editor.apply();
                    new SubscribeSuccessDialog(getActivity()).show();
                } else if (code == 1) {
                    Toast.makeText(getActivity(), event.getString("desc"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Keeps any model already in memory. Otherwise it tries the stored page 0, and if that is also
     * empty it seeds the cache with preset data.
     */
    private void loadCachedData() {
        if (getFeaturedCache().getFeaturedModel() == null) {
            getFeaturedCache().loadFromCache(0, featuredType,false);
        }

        if (getFeaturedCache().getFeaturedModel() == null) {
            // initialize with presets when the cache is empty
            getFeaturedCache().initData(FeaturedBaseCache.loadPresetData(getActivity(),false), 0, true);
        }
    }

    /**
     * The SOFT tab type and its search type feed both the search tag request and every search
     * screen opened from the bar.
     */
    private String tabTypeName = TabType.SOFT.getTypeName();
    private int searchType = DetailType.getSearchType(tabTypeName);

    /**
     * Runs when an animation toward the download icon ends, refreshing the download badge and
     * returning the event unchanged.
     */
    @Override
    public Object onAnimationEndCallback(Object event) {
        int downloadingCount = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
        updateDownloadCount(downloadingCount);
        return event;
    }

    @Override
    public Object onPreparedCallback(Object endObject) {
        return endObject;
    }

    /**
     * Supplies the download icon as the animation target, or null when the container or icon is
     * missing.
     */
    @Override
    public Object getObject(Object startObject) {
        View object = null;
        try {
            object = container != null ? container.findViewById(R.id.iv_download) : null;
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Returns the icon's screen position with x moved right by a quarter of its width; for
     * example, x 900 and width 80 give 920. When the icon is missing it returns {0, 0}.
     */
    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object endObject) {
        int[] endLocation = new int[2];
        View view = null;
        try {
            view = container != null ? container.findViewById(R.id.iv_download) : null;
        } catch (Exception e) {
        }

        if (view != null) {
            view.getLocationOnScreen(endLocation);

            int width = view.getWidth();

            if (width > 0) {
                endLocation[0] = endLocation[0] + width / 4;
            }
        }
        return endLocation;
    }

    /**
     * Each time the fragment becomes visible the arguments are read again, so missing arguments
     * throw here. The first visible call also sends the first request and shows the loading
     * overlay if the list is empty.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            readArguments();
            if (container != null && container.getChildCount() > 0) {
                refreshBadges();
            }
            if (!initialRequested) {
                requestHomeData();
                if (container != null && container.getChildCount() > 0) {
                    FeaturedModel currentFeaturedModel = getFeaturedCache().getFeaturedModel();
                    boolean dataEmpty = !(currentFeaturedModel != null && currentFeaturedModel.rankList != null && currentFeaturedModel.rankList.size() > 0);
                    loadingView.setVisibility(dataEmpty ? View.VISIBLE : View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                }
            }
        }
        // Banner auto-sliding follows visibility, so a hidden tab does not keep cycling its
        // banner.
        if (isVisibleToUser) {
            startBannerSliding();
        } else {
            stopBannerSliding();
        }
    }

    /**
     * Also read by startBannerSliding and passed to the banner view along with its ad list.
     */
    protected boolean userVisible;

    /**
     * Converts show and hide transactions into the same visibility handling used for pager
     * visibility hints.
     */
    @Override
    public void onHiddenChanged(boolean needHidden) {
        super.onHiddenChanged(needHidden);
        setUserVisibleHint(!needHidden);
    }

    /**
     * Forces a visible hint once the activity exists, so the first request goes out even if no
     * pager ever sets the hint.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUserVisibleHint(true);
    }

    /**
     * Compares DateHelper.getDD of the current time with that of the time saved in onStop; when
     * they differ, data is requested again. A malformed stored value makes Long.valueOf throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        String stopTime = ACache.get(getActivity()).getAsString("HOME_TAB_STOP_TIME");
        if (!TextUtils.isEmpty(stopTime)) {
            long stopTimeMillis = Long.valueOf(stopTime);
            // reload when the day has changed since the fragment was last stopped
            if (!DateHelper.getDD(System.currentTimeMillis()).equalsIgnoreCase(DateHelper.getDD(stopTimeMillis))) {
                requestHomeData();
                if (container != null && container.getChildCount() > 0) {
                    FeaturedModel currentFeaturedModel = getFeaturedCache().getFeaturedModel();
                    boolean dataEmpty = !(currentFeaturedModel != null && currentFeaturedModel.rankList != null && currentFeaturedModel.rankList.size() > 0);
                    loadingView.setVisibility(dataEmpty ? View.VISIBLE : View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
        refreshBadges();
        startBannerSliding();
    }

    /**
     * Playback and banner sliding both stop whenever the fragment pauses, and onResume restarts
     * only the banner.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (musicPlayer != null) {
            musicPlayer.stopMusicTrack();
        }
        stopBannerSliding();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the stop time that onStart compares against on the next start.
        ACache.get(getActivity()).put("HOME_TAB_STOP_TIME", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the observer registered in onAttach and drops the listener, so refreshBadges
        // does nothing until the fragment is attached again.
        if (mainListener != null && mainObserver != null) {
            mainListener.unRegisterBadgeObserver(mainObserver);
        }
        mainListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.stopMusicTrack();
        }

        if (adapter != null) {
            adapter.onDestroy();
        }
        // Clears the tracer map, so any later initSDKList check in inflateContent finds no
        // tracers.
        if (requestTracers != null) {
            requestTracers.clear();
        }

        if (recyclerView != null) {
            recyclerView.destroyDrawingCache();
        }
        if (adView != null) {
            adView.destroyDrawingCache();
        }
        if (adLayout != null) {
            adLayout.destroyDrawingCache();
        }
        if (webViewAd != null) {
            webViewAd.removeAllViews();
            webViewAd.destroy();
        }
        // Web banner views cached under this featuredType are released together with the proxy
        // registered for the same key.
        CpmAdCache.getInstance().destroyView(featuredType);
        stopBannerSliding();
        if (adsLoadProxy != null) {
            adsLoadProxy.onDestroy();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            mainListener = (OnMainFragmentInteractionListener) activity;
            if (mainListener != null && mainObserver != null) {
                mainListener.registerBadgeObserver(mainObserver);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainFragmentInteractionListener");
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // alpha is the collapsed fraction; for example, an offset of -150 in a 300 px range gives
        // 0.5. Above 0.4 the status bar turns opaque black and the search bar gets its pressed
        // background.
        int scroll = Math.abs(verticalOffset);
        float outRange = appBarLayout.getTotalScrollRange();
        float alpha = (float) scroll / outRange;
        // When the app bar is fully expanded the list is scrolled back to its first item.
        if (0 == verticalOffset) {
            recyclerView.scrollToPosition(0);
        }
        blurMask.setAlpha(alpha);

        if (alpha > 0.4) {
            setStatusBarColor2(0xFF000000);
            searchLayout.setBackgroundResource(R.drawable.bg_home_nav_search_p);
        } else {
            setStatusBarColor2(0x33000000);
            searchLayout.setBackgroundResource(R.drawable.bg_home_nav_search_n);
        }

        scrollOffset = scroll;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Empty text falls back to the default hint. Searching with the default hint passes
            // false, while any other shown text, such as a tag, is passed with true.
            case R.id.search_img: {
                String content = searchText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.search_soft);
                }
                if (content.equals(getString(R.string.search_soft))) {
                    SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, content, false, getString(R.string.search_soft), true, getString(R.string.search_soft), pageParamInfo);
                } else {
                    SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, content, true, getString(R.string.search_soft), true, getString(R.string.search_soft), pageParamInfo);
                }
                break;
            }
            case R.id.layout_search:
                // The bar itself always passes false, whatever text is shown.
                SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, searchText.getText().toString(), false, getString(R.string.search_soft), true, getString(R.string.search_soft), pageParamInfo);
                break;
            case R.id.iv_profile:
                if (mainListener != null) {
                    mainListener.onTitleLeftlistener();
                }
                break;
            case R.id.iv_download:
                ManageDownloadActivity.into(getActivity(), false, pageParamInfo);
                break;
        }
    }

    /**
     * Pulls the activity's last message badge state and download count into mainObserver; without
     * an attached listener it does nothing.
     */
    private void refreshBadges() {
        if (mainListener != null) {
            mainObserver.callRefreshBadgeVisibility(mainListener.getLastBadgeState());

            mainObserver.callRefreshDownloadCount(mainListener.getLastDownloadCount());
        }
    }

    /* initialize MainObserver */

    {

        mainObserver = new MainObserver() {
            @Override
            public void callRefreshBadgeVisibility(boolean visibility) {
                if (messageIcon != null) {
                    messageIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void callRefreshUpdateBadgeVisibility(boolean visibility) {
                if (rightMessageIcon != null) {
                    // The update badge shows only while the download count is hidden, so the two
                    // never appear together.
                    visibility = visibility && (downloadingCountText != null && downloadingCountText.getVisibility() != View.VISIBLE);
                    rightMessageIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void callRefreshDownloadCount(int downloadCount) {
                updateDownloadCount(downloadCount);
            }

            @Override
            public void callRefreshSearchTag() {
                // Refreshes the search bar text with a tag for this tab's type, falling back to
                // the default hint string.
                MainUtil.refreshTagText(searchText, tabTypeName, searchType, getActivity().getString(R.string.search_soft));
            }
        };
    }

    private void startBannerSliding() {
        // Sliding starts only while the fragment is visible, so calls from onResume on a hidden
        // tab do nothing.
        if (adView != null && userVisible) {
            adView.startAutoSliding();
        }
    }

    private void stopBannerSliding() {
        if (adView != null) {
            adView.stopAutoSliding();
        }
    }

    // SDK.ad.loader related

    private final String sdkAdLoaderAction = NetworkActions.ACTION_PREFIX + TAG_PREFIX + "SDK.ad.loader";
    /**
     * Read only by the reply handler; together with sdkListPending it decides whether SDK list
     * setup is still owed.
     */
    private boolean sdkListLoaded = false;
    private boolean sdkListPending = false;

    /**
     * Finds the first rank entry whose type is SDK and replaces its rank data with an empty model
     * and an empty item list. It returns false, without clearing the pending flag, when there is
     * no rank list or no SDK entry.
     */
    public synchronized boolean initSDKList() {
        FeaturedModel featuredModel = getFeaturedCache().getFeaturedModel();
        if (featuredModel == null || featuredModel.rankList == null || featuredModel.rankList.size() <= 0) {
            return false;
        }

        RankModel targetModel = null;
        for (RankModel model : featuredModel.rankList) {
            if (model != null && RankType.SDK.getTypeName().equals(model.rankType)) {
                targetModel = model;
                break;
            }
        }
        if (targetModel == null) {
            return false;
        }
        sdkListPending = false;

        targetModel.rankData = new RankDataModel();
        targetModel.rankData.style = "";
        targetModel.rankData.itemType = "";
        targetModel.rankData.name = "";
        targetModel.rankData.rankID = "";
        targetModel.rankData.itemList = new ArrayList<>();
        return true;
    }

    /**
     * Only stores the messenger; inflateContent hands it to the adapter, so it must be called
     * before the view is created.
     */
    public void setIHomeRecyclerMessenger(HomeRecyclerViewAdapter.IHomeRecyclerMessenger messenger) {
        homeMessenger = messenger;
    }

    /**
     * The home tab action with featuredType appended, used both to send requests and to match
     * their replies.
     */
    private String getHomeTabAction() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(NetworkActions.ACTION_HOME_TAB_ITEM);
        sBuilder.append(featuredType);
        return sBuilder.toString();
    }

    /**
     * Every click stops the current track first. A forced stop resets the adapter and returns. A
     * downloaded item plays its local file, or does nothing if its path is empty. Any other item
     * requests a try-listen URL, and playback then starts from onEventMainThread.
     */
    private MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener = new MusicVRecyclerViewHolder.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(RankDataListItem itemData, MusicVRecyclerViewHolder holder, boolean forceStopPlay) {
            if (itemData == null
                    || TextUtils.isEmpty(itemData.itemID)
                    || adapter == null)
                return;


            getMusicPlayer().stopMusicTrack();

            if (forceStopPlay) {
                adapter.setTryListenSourceSize(0, false);
                adapter.setCurrentProgress(0, false);
                adapter.setCurSelectedItemID("", true);
                return;
            }


            FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(itemData.itemID);
            //download file exist, play local file
            if (downloadInfo != null) {
                String path = FilePathManager.getDownloadedFilePath(downloadInfo);
                if (!TextUtils.isEmpty(path)) {
                    adapter.setCurrentProgress(0, false);
                    getMusicPlayer().playMusicTrack(path, true);

                    // The cached try-listen size is preferred for the progress display; without a
                    // cached entry the downloaded file's size is used.
                    TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemData.itemID, false, 2, false));
                    if (tryListenInfo != null) {
                        adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                    } else {
                        adapter.setTryListenSourceSize(downloadInfo.sourceSize, false);
                    }

                    adapter.setCurSelectedItemID(itemData.itemID, true);
                }

                return;
            }

            String action = getTryListenAction(itemData.itemID);
            NetworkClient.tryClickHttpRequest(action, itemData.itemID, param3, false, 2, pageParamInfo);
        }
    };

    /**
     * Creates the player on first use, with a second null check inside the lock so concurrent
     * callers build only one instance.
     */
    private MusicPlayerUtil getMusicPlayer() {
        if (musicPlayer == null) {
            synchronized (musicPlayerLock) {
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayerUtil(getActivity(), new MusicStatusListener());
                }
            }
        }
        return musicPlayer;
    }

    /**
     * Code 2 reports playback progress, code 0 resets the selection when playback ends, and code 1
     * does nothing.
     */
    private final class MusicStatusListener implements MusicPlayerUtil.MusicPlayerStatusListener {

        @Override
        public void onResult(int resultAction, Object resultObject) {
            switch (resultAction) {
                case 1:

                    break;
                case 2:
                    // playback progress update
                    if (adapter != null) {
                        int progress = 0;
                        try {
                            // A result that is not an Integer is logged and the progress falls
                            // back to 0 instead of throwing.
                            progress = (Integer) resultObject;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        adapter.setCurrentProgress(progress, true);
                    }
                    break;
                case 0:
                    // playback finished, reset the selection
                    if (adapter != null) {
                        adapter.setCurrentProgress(0, false);
                        adapter.setTryListenSourceSize(0, false);
                        adapter.setCurSelectedItemID("", true);
                    }
                    break;
            }
        }
    }

}
