/*
 * Shows a paged list of apps for one subcategory, optionally narrowed by a secondary tag, with an
 * ad-mixed list, a collapsible banner header and a download badge. onCreate reads the tab id, tab
 * type and subcategory from the arguments and finishes the activity when they are absent.
 * onCreateView builds the views, then either uses the list already in CategoryListCache or sends a
 * request through NetworkClient under an action name derived from tab type, tab id, category id
 * and tag id. The reply arrives as a main-thread event carrying that action; the handler rebuilds
 * the list from the cache, merges in ads and records the next page index per cache key. The
 * loading flag, pageIndexMap and headerPending are shared across these paths: loading gates tag
 * clicks, pageIndexMap drives paging, and headerPending restyles the header only once.
 */
package com.telnovel.palmplay.category.v6_0;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.AdsUtils;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_0.CategoryListCache;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.customview.TagLinearLayout;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//查看更多的界面
public class CategoryListFragment extends BaseEventFragment implements
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener, OnViewLocationInScreen {

    /**
     * Root view returned by onCreateView; every other view is inflated into it, and initViews does
     * nothing while it is null.
     */
    protected FrameLayout contentFrame;
    /**
     * Its alpha tracks how far the app bar has collapsed, from 0 when fully open to 1 when fully
     * closed (see onOffsetChanged).
     */
    protected View blurMask;

    protected CoordinatorLayout coordinatorLayout;
    protected TextView titleText;
    protected TextView downloadingCountText;
    protected ImageView backButton;
    protected ImageView downloadButton;
    protected ImageView searchButton;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    private RelativeLayout titleLayout;
    protected View downloadContainer;
    protected View emptyView;
    protected View headerDescribeView;// 页面头部描述
    protected TextView describeTitleText;// 页面头部描述标题
    protected TextView describeDetailText;// 页面头部描述内容
    /**
     * Absolute app bar offset seen on the previous onOffsetChanged call, so restyling only happens
     * when the offset actually moves.
     */
    protected int lastScrollOffset;
    /**
     * Banner height in pixels, derived from screenWidth in initViews; used for the cover image and
     * the app bar height in setHeaderView.
     */
    protected int headerHeight;
    private XRecyclerView recyclerView;
    private CommonSoftRecyclerAdapter adapter;
    private int screenWidth;

    private String tabId;
    private String tabType;
    private AppSubCategoryInfo subCategoryInfo;
    /**
     * Id of the currently selected tag; it stays null until a tag is clicked, so every read passes
     * through emptyIfNull or the getters.
     */
    private String tagId;// 分类二级 标签id
    private TagLinearLayout tagLayout;//标签
    private Button expandButton;//展开/收起按钮

    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    private UILoadingGifUtil loadingUtil = UILoadingGifUtil.create();
    /**
     * True from requestCategoryList until the matching response event; while true, tag clicks are
     * refused and onResume leaves the loading overlay alone.
     */
    private boolean loading = false;
    protected LanguageChangeUIStateUtil languageChangeUtil = new LanguageChangeUIStateUtil();
    /**
     * The same instance is handed to the adapter's constructor and returned by refreshDataList, so
     * the adapter and this field refer to one list object.
     */
    private List<AppInfo> appInfoList;//列表数据

    //ADS Data


    private AdsLoadListProxy adsProxy;
    /**
     * Created lazily in refreshDataList and passed with the app list to
     * AdsUtils.adsCheckOrderInsert on each rebuild.
     */
    private List<AppInfo> adsList;

    /**
     * Returns "" for null or empty input, so action names and cache keys never contain the text
     * "null".
     */
    private String getTabType() {
        return TextUtils.isEmpty(tabType) ? "" : tabType;
    }

    /**
     * Maps a CategoryListCache key (tab type, tab id, category, tag) to the page index the cache
     * reported after the last successful load; requestCategoryList sends that index, and a missing
     * key means page 0.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();
    private boolean needsReload = false;
    /**
     * Lets setHeaderView restyle the page only on its first call; it is cleared before the risky
     * steps, so a failed attempt is not retried.
     */
    private boolean headerPending = true;

    /**
     * Used both to name the outgoing request and to recognise its reply event. For example, tab
     * type "soft", tab id "1", category "22" and tag "5" give ACTION_CATEGORY_LIST followed by
     * "soft1225".
     */
    private String getActionName(String tagId) {
        return NetworkActions.ACTION_CATEGORY_LIST + getTabType() + getTabId() + getCategoryId() + emptyIfNull(tagId);
    }

    private String getTabId() {
        return TextUtils.isEmpty(tabId) ? "" : tabId;
    }

    private String getCategoryId() {
        // Returns "" when there is no subcategory or its id is empty.
        return subCategoryInfo == null ? "" : TextUtils.isEmpty(subCategoryInfo.categoryID) ? "" : subCategoryInfo.categoryID;
    }

    private static String emptyIfNull(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The activity is finished when any of the three required argument keys is missing.
        if (arguments == null || !arguments.containsKey("SubCategoryInfo") || !arguments.containsKey("tabID")
                || !arguments.containsKey("tabType")) {
            getActivity().finish();
        }
        try {
            tabId = arguments.getString("tabID");
            tabType = arguments.getString("tabType");
            subCategoryInfo = (AppSubCategoryInfo) arguments.getSerializable("SubCategoryInfo");

            // Records the previous page name on pageParamInfo, which is inherited from the base
            // fragment.
            pageParamInfo.setLastPage(arguments.getString("lastPage"));
            // The page needs both a tab id and a category id; with them the current page becomes
            // "Category_" plus the id (for example "Category_22") and a list page view is logged
            // to Firebase.
            if (TextUtils.isEmpty(tabId) || subCategoryInfo == null || TextUtils.isEmpty(subCategoryInfo.categoryID)) {
                getActivity().finish();
            } else {
                pageParamInfo.setCurPage("Category_" + subCategoryInfo.categoryID);
                new FirebaseAnalyticsTools(getContext()).pvListEvent("category", subCategoryInfo == null ? "" : TextUtils.isEmpty(subCategoryInfo.categoryID) ? "" : subCategoryInfo.categoryID);
            }
        } catch (Exception e) {
            // Any failure while reading the arguments also finishes the activity.
            getActivity().finish();
        }

        // Screen width in pixels; it sizes the header, the tag row and the banner image.
        screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
        // Created here so the adapter built in initViews receives a non-null list.
        appInfoList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentFrame = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);

        // initViews creates the adapter, which the ads proxy wiring below depends on.
        initViews(inflater);
        // When the cache already holds a list for the current filter, the header is shown at once
        // and no request is sent. Otherwise the title bar keeps dark icons and page data is
        // requested.
        List<AppInfo> appInfoList = CategoryListCache.getInstance().getAppInfoList(getTabType(), getTabId(), getCategoryId(), emptyIfNull(tagId), false);
        if (appInfoList != null) {
            setHeaderView();
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        } else {
            backButton.setImageResource(R.drawable.selector_title_img_back);
            downloadButton.setImageResource(R.drawable.selector_btn_download_2);
            searchButton.setImageResource(R.drawable.selector_btn_search);

            requestCategoryList(tagId);
        }

        // Reflects the loading flag, which requestCategoryList has just set to true if it was
        // called.
        loadingUtil.setVisibility(loading ? View.VISIBLE : View.GONE);


        // The ads proxy is bound to the category ad location and the page info, and the adapter
        // and proxy are given references to each other before the first data set.
        adsProxy = new AdsLoadListProxy(AdsInfoBean.AdsLocation.CATEGORY, pageParamInfo);
        adsProxy.setDescType("tabType:CategoryListFragment,tabTopId:" + getCategoryId());
        adsProxy.setAdapter(adapter);
        adapter.setAdsLoadListProxy(adsProxy);
        // The first data set comes from refreshDataList, which merges cached items and ads into
        // appInfoList.
        adapter.setData(refreshDataList());
        return contentFrame;
    }

    /**
     * 页面初始化
     */
    private synchronized void initViews(LayoutInflater inflater) {
        // Clears earlier children so a repeated call does not stack a second layout; without a
        // frame there is nothing to build into.
        if (contentFrame != null) {
            contentFrame.removeAllViews();
        } else {
            return;
        }

        View rootView = inflater.inflate(R.layout.fragment_category_type_more, contentFrame, false);
        contentFrame.addView(rootView);

        // 加载 loading 框
        loadingUtil.inflate(getActivity(), contentFrame);
        loadingUtil.setVisibility(loading ? View.VISIBLE : View.GONE);


        // The network error view starts hidden. Retry hides it, shows the loader and requests the
        // current tag again.
        networkErrorUtil.inflate(getActivity(), contentFrame, true).setVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
            @Override
            public void onUINetworkErrorClick(View v) {
                if (v == null) return;
                if (v.getId() == R.id.tv_retry) {
                    networkErrorUtil.setVisibility(View.GONE);
                    loadingUtil.setVisibility(View.VISIBLE);
                    requestCategoryList(tagId);
                }
            }
        });

        // Black status bar to match the white title bar used until the banner header appears.
        setStatusBarColor2(Color.BLACK);

        // Height is computed by ImageConfig from the screen width and a fixed ratio.
        headerHeight = ImageConfig.getImageHeight(screenWidth, 2.0930233f);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.cl_view);
        blurMask = rootView.findViewById(R.id.view_blur_mask);
        backButton = (ImageView) rootView.findViewById(R.id.layot_detail_back);
        titleText = (TextView) rootView.findViewById(R.id.layot_detail_title);
        downloadContainer = rootView.findViewById(R.id.layot_detail_download);
        downloadButton = (ImageView) rootView.findViewById(R.id.iv_download);
        downloadingCountText = (TextView) rootView.findViewById(R.id.tv_downloading_count);

        downloadContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton = (ImageView) rootView.findViewById(R.id.layout_title_right_search);
        searchButton.setOnClickListener(this);


        headerDescribeView = rootView.findViewById(R.id.layout_header_describe);
        describeTitleText = (TextView) rootView.findViewById(R.id.describe_title);
        describeDetailText = (TextView) rootView.findViewById(R.id.describe_detail);

        // Shows the subcategory name until setHeaderView replaces it with the name from the cache.
        titleText.setText(subCategoryInfo.name);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.layout_detail_title);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));


        // The empty view is attached to the list only when a reply arrives (onEventMainThread) and
        // detached on every request, so "no related resource" never shows during a load.
        emptyView = rootView.findViewById(R.id.layout_empty_view_root);
        ((TextView) emptyView.findViewById(R.id.tv_content)).setText(R.string.no_related_resource);
        //标签
        if (subCategoryInfo.tagList != null && subCategoryInfo.tagList.size() > 0) {
            TagItem tagItem = TagItem.createNameAllTagItem();
            tagItem.isSelected = true;
            subCategoryInfo.tagList.add(0, tagItem);
        }

        expandButton = (Button) rootView.findViewById(R.id.btn_tag_expand);
        expandButton.setVisibility(View.GONE);
        expandButton.setOnClickListener(this);
        tagLayout = (TagLinearLayout) rootView.findViewById(R.id.tag_layout);
        tagLayout.setChildLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL, true);//排列方向：左，居中;
        // Clicks are refused while loading. A click hides the error view, shows the loader and
        // requests the tag's id, with "" for a null item.
        tagLayout.setTagOnClickListener(new TagLinearLayout.TagOnClickListener() {

            @Override
            public boolean isCanClickable() {
                return !loading;
            }

            @Override
            public void onClick(View view, BaseTagItem baseTagItem) {
                String id = baseTagItem == null ? "" : baseTagItem.getIdValue();

                networkErrorUtil.setVisibility(View.GONE);
                loadingUtil.setVisibility(View.VISIBLE);
                requestCategoryList(id);
                // Stored after the request is sent; refreshDataList and setHeaderView later read
                // this field to pick the cached list and header text.
                tagId = id;
            }
        });

        tagLayout.setIsControlShowLineNum(true, false);//设置固定显示行数
        tagLayout.setMinShowLineNum(1, false);//设置最少显示行数
        //未测量到父容器的宽度时设置显示的宽度，后面会测量到父容器宽度
        tagLayout.setWidth(screenWidth, true);
        //设置标签, 如果显示节点返回true,末显示节点返回false
        boolean tagisShowAll = tagLayout.setTags(subCategoryInfo.tagList);
        // setTags returns false when not every tag fits in the allowed lines. The expand button is
        // then shown, and the row is narrowed by that button drawable's intrinsic width so the
        // button has room.
        if (!tagisShowAll) {
            expandButton.setVisibility(View.VISIBLE);
            int w = getActivity().getResources().getDrawable(R.drawable.btn_category_more_up_n).getIntrinsicWidth();
            tagLayout.setWidth(screenWidth - w, true);
        }


        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // The list key prefix is tab type plus tab id, and pageParamInfo is passed on for
        // reporting.
        adapter = new CommonSoftRecyclerAdapter<>(getActivity(), appInfoList, recyclerView,
                getTabType() + getTabId(), pageParamInfo, true, false, true);
        recyclerView.setAdapter(adapter);
        adapter.setOnViewLocationInScreen(this);
        adapter.onCreateView();
        // Any adapter message refreshes the download badge from DownloadManager's shadow
        // downloading count.
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... obj) {
                updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            }
        });

        // Pull-to-refresh is off, so paging proceeds through the load-more callback at the end of
        // the list.
        recyclerView.setPullRefreshEnabled(false);

        attachScrollListener(recyclerView, layoutManager, appBarLayout);

        loadingUtil.inflate(getActivity(), contentFrame);
    }

    //更新下载数
    private void updateDownloadCount(int dataSize) {
        if (downloadingCountText != null) {
            if (dataSize == 0) {
                downloadingCountText.setVisibility(View.GONE);
            } else {
                downloadingCountText.setText(String.valueOf(dataSize));
                downloadingCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onRefresh clears every stored page index and so restarts each key at page 0; onLoadMore
     * resends the current tag with its stored page index.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            pageIndexMap.clear();
            needsReload = true;
            requestCategoryList(tagId);
        }

        @Override
        public void onLoadMore() {
            requestCategoryList(tagId);
        }
    };

    /**
     * Looks up the page index for the tag's cache key. A missing key gives 0 and a negative stored
     * value is clamped to 0, so -1 becomes 0. The request then goes out under the action name from
     * getActionName.
     */
    private void requestCategoryList(String tagID) {
        loading = true;
        String actionName = getActionName(tagID);
        int pageIndex = 0;
        String cacheKey = CategoryListCache.getInstance().getCacheKey(getTabType(), getTabId(), getCategoryId(), tagID, false);
        if (pageIndexMap.containsKey(cacheKey)) {
            pageIndex = pageIndexMap.get(cacheKey);
        }
        pageIndex = pageIndex >= 0 ? pageIndex : 0;
        NetworkClient.categoryListHttpRequest63(actionName, getTabType(), getTabId(), getCategoryId(), tagID, pageIndex, pageParamInfo);
        // Detaches and hides the empty view so it does not appear while the list is still waiting
        // for data.
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, search opens the soft-tab search screen, and the download
        // icon opens download management.
        switch (v.getId()) {
            case R.id.layout_title_back:
            case R.id.layot_detail_back:
                getActivity().finish();
                break;
            case R.id.layout_title_right_search:
                SearchActivity.switchToSearchActivity(getActivity(), String.valueOf(TabType.SOFT), "", false, "", false, "", pageParamInfo);
                break;
            case R.id.layot_detail_download:
                ManageDownloadActivity.into(getActivity(), false, pageParamInfo);
                break;
            case R.id.btn_tag_expand:
                // The button background follows the tag row's state: down_p when expanded, up_n
                // when collapsed. The frame is re-laid out so the header height accounts for the
                // new number of tag lines.
                tagLayout.toggleExpand();//切换展开/收缩
                expandButton.setBackgroundResource(tagLayout.isExpand() ? R.drawable.btn_category_more_down_p : R.drawable.btn_category_more_up_n);
                if (contentFrame != null) {
                    contentFrame.requestLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back finishes the activity and returns true to consume the key; every other key returns
     * false so the caller handles it.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getActivity().finish();
                return true;
        }
        return false;
    }

    /**
     * Releases the adapter and the ads proxy when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
        if (adsProxy != null) {
            adsProxy.onDestroy();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        super.onEventMainThread(entity);

        if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if (entity.getAction().equals(getActionName(entity.getString("tagID")))) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // Ends the loading state: the empty view is attached, refresh stops, the loader is
                // hidden, and the list is rebuilt from the cache for the current tagId field.
                loading = false;
                recyclerView.setEmptyView(emptyView);
                recyclerView.refreshComplete();
                loadingUtil.setVisibility(View.GONE);
                String tag1 = entity.getString("tagID");
                List<AppInfo> appInfoList = refreshDataList();
                if (entity.isSuccess) {
                    // On success, the page index the cache now reports for the event's tag is
                    // stored for the next load-more.
                    pageIndexMap.put(CategoryListCache.getInstance().getCacheKey(getTabType(), getTabId(), getCategoryId(), tag1, false), CategoryListCache.getInstance().getPageIndex(getTabType(), getTabId(), getCategoryId(), tag1, false));
                    if (adapter != null)
                        adapter.setData(appInfoList);

                    if (appInfoList != null && appInfoList.size() > 0) {
                        setHeaderView();
                    }

                    // When the cache marks the last page, setNoMore stops further load-more
                    // requests for this list.
                    if (CategoryListCache.getInstance().isPageLast(getTabType(), getTabId(), getCategoryId(), tag1, false)) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.refreshComplete();
                    }
                } else {
                    // On failure, items already on screen stay and only a toast appears; with no
                    // items, the full network error view with retry is shown.
                    if (appInfoList != null && !appInfoList.isEmpty()) {
                        CommonUtils.showToastInfo(getActivity(), null);
                    } else {
                        networkErrorUtil.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the displayed list and returns the same appInfoList instance each time. Cached
     * entries for the current filter and ads are merged into it by AdsUtils.adsCheckOrderInsert,
     * and the proxy is then told a page was added.
     */
    public List<AppInfo> refreshDataList() {
        if (appInfoList == null) {
            appInfoList = new ArrayList<>();
        }

        if (adsList == null) {
            adsList = new ArrayList<>();
        }

        // Reads the cache with the tagId field, not with the tag carried by any event.
        List<AppInfo> infos = CategoryListCache.getInstance().getAppInfoList(getTabType(), getTabId(), getCategoryId(), emptyIfNull(tagId), false);


        AdsUtils.adsCheckOrderInsert(appInfoList, adsList, infos, adsProxy);

        // The null check covers calls made before onCreateView has created the proxy.
        if (adsProxy != null) {
            adsProxy.onAppInfoPageAdded(appInfoList);
        }

        return appInfoList;
    }


    /**
     * header 信息 start
     */

    public void setHeaderView() {
        // Switches the title bar to an overlay style over the banner: translucent status bar,
        // white icons, transparent title background and a shaded toolbar. Name, description and
        // banner URL are read from the cache for the current filter. Exceptions are only logged.
        try {
            if (headerPending) {
                setStatusBarColor2(0x33000000);
                headerPending = false;
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
                titleLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                toolbar.setBackgroundResource(R.drawable.bg_title_shade);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFrame.findViewById(R.id.iv_avatar_cover).getLayoutParams();
                params.width = screenWidth;
                params.height = headerHeight;
                contentFrame.findViewById(R.id.iv_avatar_cover).requestLayout();
                // The app bar is 3dp taller than the banner.
                appBarLayout.getLayoutParams().height = headerHeight + DisplayUtil.dip2px(getContext(), 3.0f);
                String url = CategoryListCache.getInstance().getBannerUrl(getTabType(), getTabId(), getCategoryId(), emptyIfNull(tagId), false);

                String name = CategoryListCache.getInstance().getName(getTabType(), getTabId(), getCategoryId(), emptyIfNull(tagId), false);
                String info = CategoryListCache.getInstance().getInfo(getTabType(), getTabId(), getCategoryId(), emptyIfNull(tagId), false);

                describeTitleText.setText(name);
                describeDetailText.setText(info);
                titleText.setText(name);
                headerDescribeView.setVisibility(View.VISIBLE);
                // With a URL, the banner loads with a placeholder; without one, only the
                // placeholder is shown and the description stays visible.
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.loadImage(url, screenWidth, headerHeight, R.drawable.img_header_banner_applist,
                            (ImageView) contentFrame.findViewById(R.id.iv_avatar_cover), new RequestListener() {
                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    // Returning false lets Glide handle the failure itself.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Once the image is shown, the description is hidden;
                                    // INVISIBLE keeps its space in the layout.
                                    headerDescribeView.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            });
                } else {
                    ((ImageView) contentFrame.findViewById(R.id.iv_avatar_cover)).setImageResource(R.drawable.img_header_banner_applist);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * header 信息 end
     */

    /**
     * AppBarLayout.OnOffsetChangedListener
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int offset1 = Math.abs(verticalOffset);
        // Collapse fraction of the app bar. For a scroll range of 400 and an offset of -240, alpha
        // is 0.6.
        float alpha = offset1 / (float) appBarLayout.getTotalScrollRange();

        // 当垂直方向上, 偏移量为0时, 列表滚回顶部
        if (offset1 == 0) {
            // Fully expanded app bar means the list is brought back to its first item.
            recyclerView.scrollToPosition(0);
        }
        if (offset1 > lastScrollOffset || offset1 != lastScrollOffset) {
            LogUtils.e("setAlphaByScroll==>" + alpha);
            blurMask.setAlpha(alpha);

            // Above 0.4, the bar is mostly opaque, so a black status bar and dark icons are used;
            // for example, 0.6 picks the dark set.
            if (alpha > 0.4) {
                setStatusBarColor2(Color.BLACK);
                backButton.setImageResource(R.drawable.selector_title_img_back);
                downloadButton.setImageResource(R.drawable.selector_btn_download_2);
                searchButton.setImageResource(R.drawable.selector_btn_search);
            } else {
                setStatusBarColor2(0x33000000);
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
            }

            // The title appears only when the bar is fully collapsed (alpha exactly 1, an offset
            // equal to the scroll range); at 0.6 it stays hidden.
            if (alpha == 1) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        lastScrollOffset = offset1;
    }

    /**
     * OnViewLocationInScreen
     */
    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object ctx) {
        // Gives the adapter the screen position of the download icon as the end point of its
        // translate animation; x is moved right by a quarter of the width, so x 600 and width 80
        // give 620. If the icon is gone, {0,0} is returned.
        int[] locationInScreen = new int[2];

        if (contentFrame != null) {
            ViewGroup v = contentFrame;
            if (v != null && v.getChildCount() > 0) {
                if (downloadContainer != null && downloadContainer.getVisibility() != View.GONE) {
                    View view = downloadContainer;
                    view.getLocationOnScreen(locationInScreen);
                    int width = view.getWidth();
                    if(width>0){
                        int screenX = locationInScreen[0] ;
                        locationInScreen[0]=screenX+width/4;
                    }
                }
            }
        }
        return locationInScreen;
    }

    @Override
    public Object getObject(Object ctx) {
        // The download container is the view the animation targets.
        return downloadContainer;
    }

    @Override
    public Object onAnimationEndCallback(Object ctx) {
        // Refreshes the badge once the animation has landed.
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        return ctx;
    }

    @Override
    public Object onPreparedCallback(Object ctx) {
        return ctx;
    }

    @Override
    public void onResume() {
        // On return to the page, the adapter is resumed, a stale loading overlay is hidden when
        // nothing is loading, and the badge is updated to the current count.
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
        if (!loading) {
            loadingUtil.setVisibility(View.GONE);
        }
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }
}
