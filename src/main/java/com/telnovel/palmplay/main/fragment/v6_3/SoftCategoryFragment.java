/*
 * Shows one category tab: a header with an ad banner and the first eight subcategories, and a
 * pull-to-refresh list of the rest, all read from CategoryTypeTabItemCache for the fragment's type
 * and subtype. Data is requested lazily the first time the tab becomes visible, and again on
 * pull-to-refresh or on retry. The response arrives as a main-thread event whose action equals
 * getTabItemAction(), after which the cache is reread. The loading, requested and refreshing flags
 * decide which of the loading gif, error view and list completion call apply. inflateContent
 * rebuilds the whole view and then runs the same three refresh steps, so a rebuilt view shows the
 * current state.
 */
package com.telnovel.palmplay.main.fragment.v6_3;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_0.CategoryTypeTabItemCache;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.customview.v6_3.SoftCategorySelfAdaptrionView;
import com.telnovel.palmplay.main.adapter.v6_3.SoftCategoryTypeAdapter;
import com.telnovel.palmplay.main.adapter.v6_3.SoftCategoryTypeHeadView;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.CategoryTypeTabItem;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SoftCategoryFragment extends BaseSoftFragment {

    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    /**
     * Null category info is ignored; otherwise the category list screen opens with this tab's
     * type, subtype and page tag.
     */
    private SoftCategorySelfAdaptrionView.SoftSubCategoryItemOnClickListener itemClickListener = new SoftCategorySelfAdaptrionView.SoftSubCategoryItemOnClickListener() {
        @Override
        public boolean isCanClickable() {
            return true;
        }

        @Override
        public void onClick(View v, AppSubCategoryInfo appSubCategoryInfo) {
            if (appSubCategoryInfo != null) {
                CategoryListActivity.switcToCategoryListFragment(getActivity(), getSoftType(), getSoftSubType(), appSubCategoryInfo, pageParamInfo.getCurPage());
            }
        }
    };
    private XRecyclerView recyclerView;
    private SoftCategoryTypeHeadView headView;
    private List<AppSubCategoryInfo> topCategories = new ArrayList<>();             //添加顶部的分类
    private List<AppSubCategoryInfo> remainingCategories = new ArrayList<>();       //剩余的分类,放入adapter中
    private SoftCategoryTypeAdapter categoryAdapter;

    /**是否正在请求数据*/
    private boolean loading = false;
    /**
     * Guards the lazy load so a visibility change requests data only once; later requests come
     * from refresh or retry.
     */
    private boolean requested = false;                  //是否已发起过请求
    private boolean refreshing = false;                 //是否为下拉刷新

    /**
     * soft fragment实例化创建
     */
    public static SoftCategoryFragment newInstance(String softType, String softSubType){
        SoftCategoryFragment fragment = new SoftCategoryFragment();
        Bundle args = new Bundle();
        args.putString(SoftType.class.getSimpleName(), softType);
        args.putString(SoftSubType.class.getSimpleName(), softSubType);
        fragment.setArguments(args);
        return fragment;
    }

    /**根据类型设置不同的埋点页面值*/
    @Override
    protected final void loadArguments() {
        super.loadArguments();
        // Sets the page tag from the type: the app type gives "App_Category" and every other type
        // "Game_Category". This runs whenever the base class reads arguments.
        if (softType.equals(SoftType.getTypeApp())) {
            pageParamInfo.setCurPage("App_Category");
        } else {
            pageParamInfo.setCurPage("Game_Category");
        }
    }

    @Override
    protected final synchronized void inflateContent(LayoutInflater inflater, boolean isLoadedMore) {
        super.inflateContent(inflater, isLoadedMore);
        if (containerLayout != null) {
            // Clears earlier children so that calling this again does not stack a second list and
            // overlays.
            containerLayout.removeAllViews();
            View currentView = inflater.inflate(R.layout.fragment_common_xrecyview, containerLayout, false);
            containerLayout.addView(currentView);

            currentView.findViewById(R.id.top_margin_view).setVisibility(View.VISIBLE);
            // The gif shows only for a request that is not a pull refresh, because a pull refresh
            // uses the list's own indicator.
            loadingGifUtil.inflate(getActivity(), containerLayout).setVisibility(loading && !refreshing ? View.VISIBLE : View.GONE);
            // The error view starts hidden; its retry button hides it, shows the gif and requests
            // again.
            networkErrorUtil.inflate(getActivity(), containerLayout, true).setVisibility(View.GONE)
                    .setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                @Override
                public void onUINetworkErrorClick(View v) {
                    if (v != null && v.getId() == R.id.tv_retry) {
                        networkErrorUtil.setVisibility(View.GONE);
                        loadingGifUtil.setVisibility(View.VISIBLE);

                        loadData();
                    }
                }
            });

            // Header spacing of 5 dp is converted to pixels for the current screen.
            headView = new SoftCategoryTypeHeadView(getActivity(), DisplayUtil.dip2px(PalmplayApplication.getAppInstance(), 5.0F), getSoftType(), getSoftSubType());
            headView.setSoftSubCategoryItemOnClickListener(itemClickListener);
            int screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
            headView.setSoftSubCategoryViewWidth(screenWidth, true);

            recyclerView = (XRecyclerView) currentView.findViewById(R.id.xrecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.reset();
            recyclerView.setLoadingListener(loadingListener);
            // The adapter starts from whatever the cache holds now, so a previously fetched tab
            // shows data before any new request.
            categoryAdapter = new SoftCategoryTypeAdapter(getActivity(), CategoryTypeTabItemCache.getInstance()
                    .getCategoryTypeTabItem(getSoftType(), getSoftSubType(), false), getSoftType(), getSoftSubType()
                    , pageParamInfo.getCurPage());

            recyclerView.setAdapter(categoryAdapter);
            recyclerView.addHeaderView(headView);
            // Load-more is turned off, so paging never goes past the single response.
            recyclerView.setLoadingMoreEnabled(false);

            // Taking the banner from the header lets the base class's resume, pause and visibility
            // handling drive this banner.
            adCustomView = headView.getAdCustomView();
            // Applies cached data and the current flags, so a view rebuilt mid-request keeps the
            // gif, while one rebuilt after a response shows the list or error.
            refreshCategoryData();
            refreshListState();
            refreshEmptyState();
        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Marked before the request so the response path calls refreshComplete instead of
            // loadMoreComplete and keeps the gif hidden.
            refreshing = true;
            loadData();
        }

        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    @Override
    protected final synchronized void loadData() {
        super.loadData();
        // Both flags are set before sending; the response event clears loading, which is the only
        // path that clears it.
        requested = true;
        loading = true;
        NetworkClient.softcategoryTypeTabItemHttpRequest(getSoftType(), getSoftSubType(), getTabItemAction(), pageParamInfo);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAdSliding();
        networkErrorUtil = null;
    }

    /**
     * 处理语言切换及分类数据请求返回的事件
     *
     * @param event ACTION类型
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if (event.getAction().equals(getTabItemAction())) {
            // Loading is cleared first because the list and empty refreshes act only when loading
            // is false and requested is true; refreshing is cleared last so refreshListState still
            // sees a pull refresh.
            synchronized (LanguageChangeUIStateUtil.lock) {
                loading = false;
                refreshCategoryData();
                refreshListState();
                refreshEmptyState();
                refreshing = false;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy loading: the first visible hint sends the request; later hints only drive the
        // banner in the base class.
        if (isVisibleToUser == true && requested == false) {
            loadData();                                     //懒加载

            // Only an already built view needs its overlays set here; otherwise inflateContent
            // sets the gif from the loading flag.
            if (containerLayout != null && containerLayout.getChildCount() > 0) {
                loadingGifUtil.setVisibility(refreshing ? View.GONE : View.VISIBLE);
                networkErrorUtil.setVisibility(View.GONE);
            }
        }
    }

    private void refreshListState() {
        // Acts only after a response to a sent request, so the initial inflate leaves the gif
        // alone while a request is in flight.
        if (loading == false && requested == true) {
            loadingGifUtil.setVisibility(View.GONE);
            if (refreshing) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
    }

    private void refreshEmptyState() {
        if (loading == false && requested == true) {
            // A null tab item, a null category list or an empty one all count as empty and show
            // the error view with the gif hidden.
            CategoryTypeTabItem tabItem = CategoryTypeTabItemCache.getInstance().getCategoryTypeTabItem(getSoftType(), getSoftSubType(), false);
            List<AppSubCategoryInfo> testList = null == tabItem ? null : tabItem.categoryList;

            if (testList != null && testList.size() > 0) {
                networkErrorUtil.setVisibility(View.GONE);
            } else {
                loadingGifUtil.setVisibility(View.GONE);
                networkErrorUtil.setVisibility(View.VISIBLE);
            }
        }
    }

    /**前8个分类放入头部, 其余放入adapter*/
    private void refreshCategoryData() {
        // Both lists are cleared and refilled on each call, so stale categories never remain after
        // a refresh; a null tab item leaves both empty and passes a null banner list.
        CategoryTypeTabItem tabItem = CategoryTypeTabItemCache.getInstance().getCategoryTypeTabItem(getSoftType(), getSoftSubType(), false);
        if (adCustomView != null) {
            adCustomView.setAdInfoList(tabItem == null ? null : tabItem.bannerList, userVisible);
        }
        topCategories.clear();
        remainingCategories.clear();
        if (tabItem != null && !tabItem.isNullCategoryList()) {
            for (int i = 0; i < tabItem.categoryList.size(); i++) {
                // E.g. 12 categories put indices 0 to 7 in the header and 8 to 11 in the adapter;
                // 5 categories all go to the header and the adapter gets an empty list.
                if (i < 8) {
                    topCategories.add(tabItem.categoryList.get(i));
                } else {
                    remainingCategories.add(tabItem.categoryList.get(i));
                }
            }
        }

        // The null checks cover an event arriving before inflateContent has created the header and
        // adapter.
        if (headView != null) {
            headView.setAdInfoList(tabItem == null ? null : tabItem.bannerList, userVisible);
            headView.setAppSubCategoryInfo(topCategories);
        }

        if (categoryAdapter != null) {
            categoryAdapter.setData(remainingCategories);
        }
    }

}
