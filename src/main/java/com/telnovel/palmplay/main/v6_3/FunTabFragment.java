/*
 * Shows a tab strip and a ViewPager of category pages built from the tab list in FunTabsCache,
 * with a title bar holding a search box, a download button with a count, and badges. onCreateView
 * builds the views through initViews. The first visible call to setUserVisibleHint, which
 * onActivityCreated forces, starts one network request. Its result comes back as an
 * ACTION_GET_FUN_TAB event, after which the tabs are rebuilt, the loading or error view is chosen,
 * and the entry tab asked for by MainActivity is selected. Badge and count updates reach the
 * fragment through mainObserver, which is registered with the host activity between onAttach and
 * onDetach.
 */
package com.telnovel.palmplay.main.v6_3;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.FunTabsCache;
import com.telnovel.palmplay.customview.CustomFunTabLayout;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.adapter.v6_3.FunTabPageAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.Constant;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class FunTabFragment extends BaseEventFragment implements View.OnClickListener, OnMainTabFragmentCloseListener, OnViewLocationInScreen{
    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();// create -加载进度条显示
    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create(); // create -显示网络异常情况
    private String param1Value;
    private String param2Value;
    private FrameLayout container;
    private CustomFunTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView searchText;
    private ImageView vipImage;
    private FunTabPageAdapter pageAdapter; //适配器

    private OnMainFragmentInteractionListener interactionListener;//主界面Activity交互的类

    private View downloadView;//下载按钮
    private TextView downloadCountText;
    private View messageView;
    private View updateBadgeView;
    /**
     * An entry is written only when both the tab type and the text are non-empty. A missing entry
     * therefore falls back to getSearchHint, which lets swiping back to a tab restore its last
     * text.
     */
    private HashMap<String, String> searchTagMap = new HashMap<>();//用于搜索框的tag，每个fun类型下的不同
    /**
     * Mirrors the last value passed to setUserVisibleHint; onCreate reads it to decide whether to
     * load the arguments there.
     */
    protected boolean userVisible;
    /**
     * Set true by requestFunTabs and cleared when the ACTION_GET_FUN_TAB event arrives. initViews
     * and refreshContent use it to choose between the loading view and the error view.
     */
    private boolean loading;
    /**
     * Lets setUserVisibleHint start the tab request only once per instance; the retry button calls
     * requestFunTabs directly and ignores this flag.
     */
    private boolean hasRequested;

    public FunTabFragment() {
        loading = false;
        hasRequested = false;
    }

    /**
     * Does nothing when no argument bundle was set. It is called from onCreate and again each time
     * the fragment becomes visible.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }

    /**
     * Registered with the host activity in onAttach. Each callback checks its views for null
     * because it can fire before onCreateView has assigned them.
     */
    private MainObserver mainObserver = new MainObserver() { //接口监听触发的预留方法
        @Override
        public void callRefreshBadgeVisibility(boolean isVisible) {//消息角标
            if (messageView != null) {
                messageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void callRefreshUpdateBadgeVisibility(boolean isVisible) {//更新部分
            if (updateBadgeView != null) {
                // The update badge is shown only when the download count text exists and is not
                // visible. For example, with a count of 3 on screen the badge stays hidden even
                // when isVisible is true. The check uses the count visibility at the moment of the
                // call, so a later count change does not re-evaluate it.
                if (isVisible && (downloadCountText != null && downloadCountText.getVisibility() != View.VISIBLE)) {
                    updateBadgeView.setVisibility(View.VISIBLE);
                } else {
                    updateBadgeView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void callRefreshDownloadCount(int count) {
            refreshDownloadCount(count); //下载数量
        }

        @Override
        public void callRefreshSearchTag() {
            // isAdded is checked because getSearchHint calls getString, which needs the fragment
            // attached to a context.
            if (isAdded() && searchText != null) {
                String currentTabType = getCurrentTabType();
                String currentTagNameStr = "";
                if (!TextUtils.isEmpty(currentTabType)) {
                    currentTagNameStr = searchTagMap.get(currentTabType);
                }
                if (TextUtils.isEmpty(currentTagNameStr)) {
                    currentTagNameStr = getSearchHint(currentTabType);
                }
                // refreshTagText may move the text on to the next cached tag, so the text is read
                // back afterwards instead of reusing currentTagNameStr.
                MainUtil.refreshTagText(searchText, currentTabType, DetailType.getSearchType(currentTabType), currentTagNameStr);
                String searhTagStr = searchText.getText().toString();
                if (!TextUtils.isEmpty(currentTabType) && !TextUtils.isEmpty(searhTagStr)) {
                    searchTagMap.put(currentTabType, searhTagStr);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try { //检查activity是否实现OnMainFragmentInteractionListener，并强制转换
            // A host that does not implement the interface fails the cast, and the exception is
            // rethrown with a clearer message. This registration is paired with the unregister in
            // onDetach.
            interactionListener = (OnMainFragmentInteractionListener) activity;
            if (interactionListener != null && mainObserver != null) {
                interactionListener.registerBadgeObserver(mainObserver);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMainFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The observer is unregistered and the listener cleared so that refreshBadges and the
        // profile click stop reaching the activity after detach.
        if (interactionListener != null && mainObserver != null) {
            interactionListener.unRegisterBadgeObserver(mainObserver);
        }
        interactionListener = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunTabFragment.
     */
    public static FunTabFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle, which the framework keeps when it
        // re-creates the fragment; loadArguments reads them back.
        FunTabFragment fragment = new FunTabFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are loaded here only while the fragment is not yet flagged visible;
        // setUserVisibleHint(true) loads them again in any case.
        if (!userVisible) { //设置为!userVisible 加载
            loadArguments();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parameter named container shadows the field; the inflated root is stored in the
        // field, and initViews rebuilds its children.
        this.container = (FrameLayout)inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initViews(inflater);

        return this.container;
    }

    /**
     * Matches against each cached tab's tabType first and then its subTabType, ignoring case, and
     * stops at the first hit. The list index is used directly as the pager position. For example,
     * with [tabType "music", subTabType "ireader"], type "IREADER" gives index 1. An empty type or
     * no match leaves the current page unchanged.
     */
    private void selectTab(String type, String extraPara) {
        int curIndex = -1;
        if (!TextUtils.isEmpty(type)) {
            List<FunTabItem> list = FunTabsCache.getInstance().getFunTabs();
            if (list != null && list.size() > 0) {
                FunTabItem item = null;
                for (int i = 0; i < list.size(); i ++ ) {
                    item = list.get(i);
                    if (item.tabType != null && item.tabType.equalsIgnoreCase(type)) {
                        curIndex = i;
                        break;
                    } else if (item.subTabType != null && item.subTabType.equalsIgnoreCase(type)) {
                        curIndex = i;
                        // Records the current time in preferences only when the match came through
                        // the IReader sub-tab type and extraPara is exactly "NoPlugin".
                        if (item.subTabType.equalsIgnoreCase(TabType.IREADER.getTypeName()) && "NoPlugin".equals(extraPara)) {
                            SPManager.getInstance().putLong("no_plugin_entry_ireader_time", System.currentTimeMillis());
                        }
                        break;
                    }
                }
            }
        }
        
        if (curIndex >= 0 && viewPager != null) {
            viewPager.setCurrentItem(curIndex);
        }
    }

    /**
     * Clears the root and rebuilds the whole UI, and returns early when onCreateView has not yet
     * set the root. setupTabs, refreshContent and refreshBadges run last because they need the
     * adapter, the pager and the badge views assigned above.
     */
    private synchronized void initViews(final LayoutInflater inflater) {
        if (container == null) {
            return;
        }

        //刷新
        container.removeAllViews();

        View topView = inflater.inflate(R.layout.fragment_main_tab_fun, container, false);
        container.addView(topView);

        Toolbar toolbar = (Toolbar) topView.findViewById(R.id.main_toolbar);
        toolbar.setVisibility(View.GONE);

        // The loading and error views are inflated into the same root, over topView. The loading
        // view's visibility is restored from loading, so a rebuild during a request keeps the
        // loading view showing.
        loadingView.inflate(getActivity(), container);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);

        messageView = topView.findViewById(R.id.iv_message);
        updateBadgeView = topView.findViewById(R.id.iv_right_message);
        // The error view starts hidden. Retry hides it, shows the loading view and sends the
        // request again, and the reply returns through onEventMainThread.
        networkErrorView.inflate(getActivity(), container, true).setVisibility(View.GONE).setNetworkConfigureVisibility(View.GONE)
                .overrideNetworkConfigureClickListener(false).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
            @Override
            public void onUINetworkErrorClick(View v) {
                if (v != null) {
                    switch (v.getId()) {
                        case R.id.tv_retry:
                            networkErrorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            requestFunTabs();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        downloadView = container.findViewById(R.id.iv_download);
        downloadCountText = (TextView)container.findViewById(R.id.tv_downloading_count);

        container.findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.text_color_white));
        searchText = (TextView)container.findViewById(R.id.tv_search);
        RelativeLayout searchTagLayout = (RelativeLayout) container.findViewById(R.id.layout_search);
        searchTagLayout.setBackgroundResource(R.drawable.bg_home_nav_search_p);
        searchTagLayout.setOnClickListener(this);

        topView.findViewById(R.id.search_img).setOnClickListener(this);

        vipImage = (ImageView) topView.findViewById(R.id.iv_bus_vip);
        container.findViewById(R.id.iv_profile).setOnClickListener(this);
        container.findViewById(R.id.iv_download).setOnClickListener(this);

        tabLayout = (CustomFunTabLayout) container.findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(0);

        viewPager = (ViewPager) container.findViewById(R.id.view_pager);
        // release runs on every rebuild, before setupTabs reads getFunTabs from the same cache.
        FunTabsCache.getInstance().release();
        // The adapter starts with no data. Each data change raises the offscreen limit to the page
        // count so that every page stays alive; with 5 tabs the limit becomes 5.
        pageAdapter = new FunTabPageAdapter(this, null, new FunTabPageAdapter.DataChangeListener() {
            @Override
            public void onDataChange() {
                if (viewPager != null) {
                    viewPager.setOffscreenPageLimit(pageAdapter.getCount());
                }
            }
        });
        // onPageScrolled fires repeatedly during a swipe, so the search text follows the current
        // page. Unlike callRefreshSearchTag, it shows the stored text or hint as is and does not
        // rotate through cached tags.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //ViewPager滑动的监听
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                String currentTabType = getCurrentTabType();
                String currentTagNameStr = "";
                if (!TextUtils.isEmpty(currentTabType)) {
                    currentTagNameStr = searchTagMap.get(currentTabType);
                }
                if (TextUtils.isEmpty(currentTagNameStr)) {
                    currentTagNameStr = getSearchHint(currentTabType);
                }
                searchText.setText(currentTagNameStr);
                if (!TextUtils.isEmpty(currentTabType) && !TextUtils.isEmpty(currentTagNameStr)) {
                    searchTagMap.put(currentTabType, currentTagNameStr);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupTabs();
        refreshContent();
        refreshBadges();
    }

    /**
     * Sends the request and returns without a result; the answer arrives later as an
     * ACTION_GET_FUN_TAB event. Showing and hiding the loading view is left to the callers.
     */
    private void requestFunTabs() {
        hasRequested = true;
        loading = true;
        NetworkClient.funTypeTabItemHttpRequest(NetworkActions.ACTION_GET_FUN_TAB);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) { //为true才加载
            loadArguments();
            // A child in the root means initViews has already built the views, so the badge and
            // loading views can be touched safely.
            if (container != null && container.getChildCount() > 0) {
                refreshBadges();
            }
            if (!hasRequested) {
                requestFunTabs();
                if (container != null && container.getChildCount() > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the fragment visible once its activity exists, so the tab request starts even when
        // the host never calls setUserVisibleHint.
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadges();
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) { //订阅方法
        String action = entity.getAction();
        if (action.equals(IAction.Action_Settings_Language_change)) { //语言改变
            // Tab rebuilds run inside a block synchronized on the shared
            // LanguageChangeUIStateUtil.lock, so they do not interleave with other code that holds
            // the same lock. A language change only rebuilds the tabs, which renews their titles.
            synchronized (LanguageChangeUIStateUtil.lock) {
                setupTabs();
            }
        } else if (action.equals(NetworkActions.ACTION_GET_FUN_TAB)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // loading is cleared before refreshContent runs, so refreshContent shows the error
                // view when the cache list is empty.
                loading = false;
                setupTabs();
                refreshContent();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The entry tab is applied once and then cleared on MainActivity, so later
                    // rebuilds do not jump back to it.
                    selectTab(mainActivity.getEnryFunType(), mainActivity.getEnryExtraPara());
                    mainActivity.clearEnryFunType();
                }
            }
        } else if (action.equals(IAction.ACTION_ACTIVATE_SUCCEED)) {

        } else if (action.equals(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION)) {
            // -1 is the fallback when the entity has no position, so a missing position never
            // selects a tab.
            int int_key = entity.getInt(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, -1);
            String funType = entity.getString(Constant.ACTION_LOCTION_FUNTAB_TYPE);
            String extraPara = entity.getString(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA);
            if (int_key == 4) {//FUN
                selectTab(funType, extraPara);
            }
        }
    }

    /**
     * 设置Tablayout选中显示
     */
    private void setupTabs() {
        // Pushes the current language and the cached list into the adapter, then picks the strip
        // mode by tab count. Four or more tabs scroll, exactly one hides the strip, and two or
        // three are fixed. Nothing happens when the count is zero.
        if (pageAdapter != null) {
            pageAdapter.setLanguage(LanguageManager.getInstance().getCurrentLanguage());
            pageAdapter.setData(FunTabsCache.getInstance().getFunTabs());
        }
        if (pageAdapter != null && pageAdapter.getCount() > 0) {
            int tabCount = pageAdapter.getCount();
            if (tabCount >= 4) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setTabViewNumber(tabCount);
            } else if (tabCount == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabViewNumber(tabCount);
            }
            if (viewPager != null) {
                // The adapter is set again before setupWithViewPager, which recreates the tabs
                // from the adapter. The custom tab views therefore have to be applied afterwards,
                // or they would be lost.
                viewPager.setAdapter(pageAdapter);
                tabLayout.setupWithViewPager(viewPager);
                View view = null;
                for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab,null);
                       TextView textView=(TextView)view.findViewById(R.id.news_title);
                        textView.setText(pageAdapter.getPageTitle(i));
                       tab.setCustomView(view);
                    }
                }
                // Marks the first tab's custom view as selected, whatever page the pager currently
                // shows.
                tabLayout.getTabAt(0).getCustomView().setSelected(true);
            }
        }
    }

    private void refreshDownloadCount(int downloadingCount) {
        if (downloadCountText != null) {
            downloadCountText.setText(String.valueOf(downloadingCount));
            // A count of zero or less hides the text; a count of 2 shows "2".
            downloadCountText.setVisibility(downloadingCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns an empty string until the views exist; callers treat an empty type as meaning there
     * is no current tab.
     */
    private String getCurrentTabType() {
        if (viewPager != null && pageAdapter != null) {
            int position = viewPager.getCurrentItem();
            return pageAdapter.getTabType(position);
        }
        return "";
    }

    /**
     * Pulls the activity's last known badge state and download count instead of waiting for a
     * push. It does nothing while detached.
     */
    private void refreshBadges() {
        if (interactionListener != null) {
            mainObserver.callRefreshBadgeVisibility(interactionListener.getLastBadgeState());
            mainObserver.callRefreshDownloadCount(interactionListener.getLastDownloadCount());
        }
    }

    @Override
    public void onMainTabFragmentCloseListener() { //主activity关闭的时候
        // Removes all child fragments in a single transaction; commit schedules the transaction
        // rather than running it at once.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            transaction.commit();
        }
    }

    private void refreshContent() {
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
            // While loading, the spinner shows and the error view is hidden. Otherwise the error
            // view shows only when the cache holds no tabs.
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
                networkErrorView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                if (FunTabsCache.getInstance().getFunTabs().size() > 0) {
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override //点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download: {
                // The page info is built from the inherited pageParamInfo together with the
                // current tab type.
                ManageDownloadActivity.into(getActivity(), false, PageConstants.getPageParamInfoFunTabSearch(pageParamInfo, getCurrentTabType()));
                break;
            }
            case R.id.layout_search: {
                String currentTabType = getCurrentTabType();
                // Clicks are ignored while there is no current tab type.
                if (!TextUtils.isEmpty(currentTabType)) {
                    String key = searchText.getText().toString();
                    SearchActivity.switchToSearchActivity(getActivity(), currentTabType, key, false, getSearchHint(currentTabType), true, getSearchHint(currentTabType),
                            PageConstants.getPageParamInfoFunTabSearch(pageParamInfo, currentTabType));
                }
                break;
            }
            case R.id.search_img: { //搜索
                String currentTabType = getCurrentTabType();
                if (!TextUtils.isEmpty(currentTabType)) {
                    String key = searchText.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        key = getSearchHint(currentTabType);
                    }
                    // When the key is one of the three default hints, the key is passed in every
                    // text position with the fourth argument false. Otherwise the fourth argument
                    // is true and the tab's hint fills the hint positions.
                    if (key.equals(getString(R.string.search_music)) || key.equals(getString(R.string.search_video)) || key.equals(getString(R.string.search_ebook))) {
                        SearchActivity.switchToSearchActivity(getActivity(), currentTabType, key, false, key, true, key,
                                PageConstants.getPageParamInfoFunTabSearch(pageParamInfo, currentTabType));
                    } else {
                        SearchActivity.switchToSearchActivity(getActivity(), currentTabType, key, true, getSearchHint(currentTabType), true, getSearchHint(currentTabType),
                                PageConstants.getPageParamInfoFunTabSearch(pageParamInfo, currentTabType));
                    }
                }
                break;
            }
            case R.id.iv_profile: {
                if (interactionListener != null) {
                    interactionListener.onTitleLeftlistener();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only the MUSIC, VIDEO and EBOOK types have a hint; any other type, or an empty one, gives
     * "". The fragment must be attached because getString is called.
     */
    private String getSearchHint(String tabType) {
        String currentTagNameStr = "";
        if (!TextUtils.isEmpty(tabType)) {
            if (tabType.equals(TabType.MUSIC.getTypeName())) {
                currentTagNameStr = getString(R.string.search_music);
            } else if (tabType.equals(TabType.VIDEO.getTypeName())) {
                currentTagNameStr = getString(R.string.search_video);
            } else if (tabType.equals(TabType.EBOOK.getTypeName())) {
                currentTagNameStr = getString(R.string.search_ebook);
            }
        }
        return currentTagNameStr;
    }

    @Override
    public Object getObject(Object type) {
        // Returns the download button whatever argument is passed.
        return downloadView;
    }

    @Override//动画结束之后
    public Object onAnimationEndCallback(Object object) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Once the animation ends, the count is reread from the DownloadManager shadow list,
        // replacing any value pushed earlier.
        refreshDownloadCount(downloadManager.getShadowDownloadingInfoListSize());
        return object;
    }

    @Override
    public Object onPreparedCallback(Object object) {
        return object;
    }

    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object object) {
        // Shifts x right by a quarter of the button width. For x = 100 and width 48 this gives
        // 112, and y is unchanged. When width is 0, before layout, the raw position is returned.
        int[] location = new int[2]; //size为2的数组
        downloadView.getLocationOnScreen(location);
        int width = downloadView.getWidth(); //下载按钮的宽度值
        if (width > 0) {
            location[0] = location[0] + width / 4;
        }
        return location;
    }
    /**
     * Reads TabLayout's private field "mTabStrip" by reflection and returns if the field is
     * absent. Each tab child then gets equal weight, zero padding, and left and right margins
     * converted from dp with the system display metrics. For example, 10 dp at density 2 becomes
     * 20 px.
     */
    public void setTabIndicatorWidth(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = TabLayout.class;
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
