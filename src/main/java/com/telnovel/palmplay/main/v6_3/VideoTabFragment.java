/*
 * Shows the video tab of the main screen: a header with search bar, download count, message and
 * update badges, above a row of tabs whose pages come from VideoTabsCache through
 * FunTabPageAdapter. The first time the fragment becomes visible it sends one network request for
 * tab data. The reply arrives through onEventMainThread, which clears the loading flag, rebuilds
 * the tabs and chooses between the loading, content and error views. The host activity must
 * implement OnMainFragmentInteractionListener; a badge observer is registered with it on attach
 * and removed on detach. Search hints are cached per tab type and reused while the pager scrolls.
 */
package com.telnovel.palmplay.main.v6_3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.VideoTabsCache;
import com.telnovel.palmplay.customview.CustomFunTabLayout;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.adapter.v6_3.FunTabPageAdapter;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.HashMap;
import java.util.List;

/**
 * The OnViewLocationInScreen methods give an animation the download icon as its target and refresh
 * the count once it ends.
 */
public class VideoTabFragment extends BaseEventFragment implements View.OnClickListener, OnMainTabFragmentCloseListener
                                                                    ,OnViewLocationInScreen{

    /**
     * Both overlays are created in the instance initializer so they exist before any view;
     * initView attaches them to rootLayout each time the view is built.
     */
    private UILoadingGifUtil loadingView;
    private UINetworkErrorUtil errorView;

    /**
     * Filled from the "param1" and "param2" arguments by loadArguments.
     */
    private String paramOne;
    private String paramTwo;

    // Last value passed to setUserVisibleHint
    protected boolean isUserVisible = false;
    /**
     * Bare container returned by onCreateView; initView clears and refills it, and a non-null root
     * with children is treated as "view built" by setUserVisibleHint.
     */
    private FrameLayout rootLayout;
    private CustomFunTabLayout tabLayout;
    private ViewPager viewPager;
    private FunTabPageAdapter pagerAdapter;
    /**
     * Host activity, cast on attach and cleared on detach; badge refresh and the profile click do
     * nothing while it is null.
     */
    private OnMainFragmentInteractionListener mainListener;

    // Views
    private View messageIcon;
    private View downloadIcon;
    private TextView downloadCountText; // tv_downloading_count
    private TextView searchText;        // tv_search
    private ImageView vipIcon;          // iv_bus_vip
    private View updateIcon;

    // Cached per-type search tags
    private HashMap<String, String> searchTagCache = new HashMap<>();

    // loading/error state
    private volatile boolean loading = false;
    /**
     * Set by the first requestTabs call so setUserVisibleHint sends the request only once; the
     * retry button calls requestTabs whatever its value.
     */
    private volatile boolean tabsRequested = false;

    {
        loadingView = UILoadingGifUtil.create();
        errorView = UINetworkErrorUtil.create();
    }

    public VideoTabFragment() {
        // Required empty public constructor
    }

    /**
     * Maps a tab type name to its localized default hint for MUSIC, VIDEO or EBOOK; null, empty or
     * any other type gives "". For example VIDEO's type name returns R.string.search_video.
     */
    private String getSearchHintForType(String type) {
        if (TextUtils.isEmpty(type)) return "";
        if (type.equals(TabType.MUSIC.getTypeName())) {
            return getString(R.string.search_music);
        } else if (type.equals(TabType.VIDEO.getTypeName())) {
            return getString(R.string.search_video);
        } else if (type.equals(TabType.EBOOK.getTypeName())) {
            return getString(R.string.search_ebook);
        }
        return "";
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return Video Tab Fragment.
     */
    public static VideoTabFragment newInstance(String param1, String param2) {
        // Stores the values under the same keys that loadArguments reads back.
        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If setUserVisibleHint(true) already ran, it loaded the arguments itself, so they are
        // read here only otherwise.
        if (!isUserVisible) {
            loadArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty FrameLayout comes from the inflater here; initView puts the real content
        // inside it, and attachToRoot is false because the fragment manager adds the returned
        // view.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initView(inflater);
        return rootLayout;
    }

    private void loadArguments() {
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    /**
     * Clearing the root first means a recreated view does not stack a second copy of the content
     * or overlays.
     */
    private synchronized void initView(LayoutInflater inflater) {
        if (rootLayout == null) return;
        rootLayout.removeAllViews();

        View contentView = inflater.inflate(R.layout.fragment_main_tab_video, rootLayout, false);
        rootLayout.addView(contentView);

        loadingView.inflate(getActivity(), rootLayout);
        // Restores the spinner from the loading flag, so a view rebuilt while the request is
        // pending still shows it.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);

        messageIcon = contentView.findViewById(R.id.iv_message);
        updateIcon = contentView.findViewById(R.id.iv_right_message);

        // The error overlay starts hidden with its network settings button hidden; its only
        // handled click is retry, which swaps the error view for the spinner and sends the request
        // again.
        errorView.inflate(getActivity(), rootLayout, true).setVisibility(View.GONE).setNetworkConfigureVisibility(View.GONE)
                .overrideNetworkConfigureClickListener(false)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (v == null) return;
                        int id = v.getId();
                        switch (id){
                            case R.id.tv_retry:
                                errorView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE); requestTabs();
                                break;
                        }
                    }
                });

        // Cache header views from root
        downloadIcon = rootLayout.findViewById(R.id.iv_download);
        downloadCountText = rootLayout.findViewById(R.id.tv_downloading_count); // tv_downloading_count
        // White title bar background
        rootLayout.findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.text_color_white));

        // Search bar
        searchText = ((TextView) rootLayout.findViewById(R.id.tv_search));
        RelativeLayout searchBtn = (RelativeLayout) rootLayout.findViewById(R.id.layout_search);
        searchBtn.setBackgroundResource(R.drawable.bg_home_nav_search_p);
        searchBtn.setOnClickListener(this);
        contentView.findViewById(R.id.search_img).setOnClickListener(this);
        vipIcon = (ImageView) contentView.findViewById(R.id.iv_bus_vip);
        rootLayout.findViewById(R.id.iv_profile).setOnClickListener(this);
        rootLayout.findViewById(R.id.iv_download).setOnClickListener(this);

        // Tabs
        tabLayout = rootLayout.findViewById(R.id.tab_layout);
        // 0 is a fully transparent ARGB colour, so the tab strip shows whatever lies behind it.
        tabLayout.setBackgroundColor(0);
        viewPager = rootLayout.findViewById(R.id.view_pager);

        // Each time the adapter's data changes, the offscreen limit is set to the page count so
        // every page stays alive; with 5 tabs the limit becomes 5.
        pagerAdapter = new FunTabPageAdapter(this, null, new FunTabPageAdapter.DataChangeListener() {
            @Override
            public void onDataChange() {
                if (viewPager != null) {
                    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                }
            }
        });
        // The hint is refreshed on every scroll callback: the cached tag for the current type if
        // any, else the default hint, and a non-empty result is cached back for that type.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Update search hint based on the current tab type
                String type = getCurrentTabType();
                String tag = "";
                if (!TextUtils.isEmpty(type)) {
                    tag = searchTagCache.get(type);
                }
                if (TextUtils.isEmpty(tag)) {
                    tag = getSearchHintForType(type);
                }
                searchText.setText(tag);
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(tag)) {
                    searchTagCache.put(type, tag);
                }
            }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Hide main toolbar
        Toolbar toolbar = contentView.findViewById(R.id.main_toolbar);
        // VideoTabsCache.release() is called before setupTabs reads getFunTabs() from the same
        // cache.
        VideoTabsCache.getInstance().release();
        toolbar.setVisibility(View.GONE);

        // These three calls must come last because they use the tab layout, pager, overlays and
        // header views found above.
        setupTabs();
        refreshLoadingState();
        refreshBadges();
    }


    private void requestTabs() {
        // Flags are set before sending; the result comes back as an ACTION_GET_VIDEO_TAB event,
        // and only that handler clears loading.
        tabsRequested = true;
        loading = true;
        NetworkClient.videoTabItemHttpRequest(NetworkActions.ACTION_GET_VIDEO_TAB);
    }

    private void updateDownloadCount(int downloadingCount) {
        if (downloadCountText != null) {
            downloadCountText.setText(String.valueOf(downloadingCount));
            // The badge appears only for a positive count: 0 hides it, 3 shows "3".
            downloadCountText.setVisibility(downloadingCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forcing the hint to true means the first tab request and badge refresh run even when no
        // parent pager ever sets the hint.
        setUserVisibleHint(true);
    }

    private String getCurrentTabType() {
        String type = "";
        if (viewPager != null && pagerAdapter != null) {
            type = pagerAdapter.getTabType(viewPager.getCurrentItem());
        }
        // Falls back to VIDEO's type name when the pager or adapter is missing or the adapter
        // reports no type, so callers always get a non-empty type.
        if (TextUtils.isEmpty(type)) type = TabType.VIDEO.getTypeName();
        return type;
    }

    /**
     * Pulls the host's last known badge and download states through the same observer the host
     * uses to push updates, so a rebuilt view catches up.
     */
    private void refreshBadges() {
        if (mainListener != null) {
            badgeObserver.callRefreshBadgeVisibility(mainListener.getLastBadgeState());
            badgeObserver.callRefreshDownloadCount(mainListener.getLastDownloadCount());
            badgeObserver.callRefreshSearchTag();
        }
    }

    private MainObserver badgeObserver = new MainObserver() {
        @Override
        public void callRefreshBadgeVisibility(boolean visibility) {
            if (messageIcon != null) messageIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        @Override
        public void callRefreshDownloadCount(int downloadCount) {
            updateDownloadCount(downloadCount);
        }

        // The update badge shows only when asked to and the download count is hidden; a missing
        // count view counts as visible. For example true with the count GONE shows it, true with
        // the count VISIBLE hides it.
        @Override
        public void callRefreshUpdateBadgeVisibility(boolean visibility) {
            if (updateIcon != null) {
                boolean isVisible = visibility;
                if (isVisible) {
                    int downloadVisibility = (downloadCountText != null) ? downloadCountText.getVisibility() : View.VISIBLE;
                    isVisible = !(downloadVisibility == View.VISIBLE);
                }
                updateIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void callRefreshSearchTag() {
            // getString in the hint lookup needs an attached fragment, and the search text must
            // exist, so the refresh stops early otherwise.
            if (!isAdded() || searchText == null) return;
            String type = getCurrentTabType();
            String tag = "";
            if (!TextUtils.isEmpty(type)) {
                tag = searchTagCache.get(type);
            }
            if (TextUtils.isEmpty(tag)) {
                tag = getSearchHintForType(type);
            }
            // MainUtil.refreshTagText decides the final text; whatever ends up shown is then
            // cached for the current type.
            MainUtil.refreshTagText(searchText, type, DetailType.getSearchType(type), tag);
            String shown = searchText.getText().toString();
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(shown)) {
                searchTagCache.put(type, shown);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering and nulling the listener stops the host from calling into a detached
        // fragment.
        if (mainListener != null && badgeObserver != null) {
            mainListener.unRegisterBadgeObserver(badgeObserver);
        }
        mainListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens search with the shown text as content, false as the fourth argument and the
            // type's default hint in both hint slots.
            case R.id.layout_search: {
                String type = getCurrentTabType();
                if (!TextUtils.isEmpty(type)) {
                    String searchContent = searchText.getText().toString();
                    SearchActivity.switchToSearchActivity(getActivity(), type, searchContent, false, getSearchHintForType(type), true, getSearchHintForType(type), PageConstants.getPageParamInfoFunTabSearch(pageParamInfo,type));
                }
            } break;
            case R.id.search_img: {
                String type = getCurrentTabType();
                if (!TextUtils.isEmpty(type)) {
                    String hint = searchText.getText().toString();
                    if (TextUtils.isEmpty(hint)) {
                        hint = getSearchHintForType(type);
                    }
                    // The fourth argument is false when the text equals one of the three default
                    // hints, and true otherwise, when the shown text differs from them.
                    if (hint.equals(getString(R.string.search_music))
                            || hint.equals(getString(R.string.search_video))
                            || hint.equals(getString(R.string.search_ebook))) {
                        SearchActivity.switchToSearchActivity(getActivity(), type, hint, false, hint, true, hint, PageConstants.getPageParamInfoFunTabSearch(pageParamInfo,type));
                    } else {
                        SearchActivity.switchToSearchActivity(getActivity(), type, hint, true, getSearchHintForType(type), true, getSearchHintForType(type), PageConstants.getPageParamInfoFunTabSearch(pageParamInfo,type));
                    }
                }
            } break;
            case R.id.iv_download:
                // The download manager page gets page info built for the current tab type.
                ManageDownloadActivity.into(getActivity(), false, PageConstants.getPageParamInfoFunTabSearch(pageParamInfo,getCurrentTabType()));
                break;
            case R.id.iv_profile:
                if (mainListener != null) mainListener.onTitleLeftlistener();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges may have changed while the fragment was paused, so they are pulled again on every
        // resume.
        refreshBadges();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails on attach with a message naming the
        // required interface, instead of failing later.
        try {
            mainListener = (OnMainFragmentInteractionListener) activity;
            if (mainListener != null && badgeObserver != null) {
                mainListener.registerBadgeObserver(badgeObserver);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainFragmentInteractionListener");
        }
    }


    /**
     * Pushes the current language and cached tabs into the adapter, then sizes the tab strip: 4 or
     * more tabs scroll, 2 or 3 are fixed, 1 hides the strip. With zero tabs the strip and pager
     * are left as they are.
     */
    private void setupTabs() {
        if (pagerAdapter != null) {
            pagerAdapter.setLanguage(LanguageManager.getInstance().getCurrentLanguage());
            pagerAdapter.setData(VideoTabsCache.getInstance().getFunTabs());
        }

        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            int count = pagerAdapter.getCount();
            if (count >= 4) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setTabViewNumber(count);
            } else if (count == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabViewNumber(count);
            }

            if (viewPager != null) {
                // setupWithViewPager creates tabs from the adapter titles, so the custom title
                // views must be set after it.
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
                        TextView textView = customView.findViewById(R.id.news_title);
                        textView.setText(pagerAdapter.getPageTitle(i));
                        tab.setCustomView(customView);
                    }
                }
                // Tab 0 exists here because this branch runs only with a positive adapter count;
                // its view is marked selected so the first tab starts highlighted.
                tabLayout.getTabAt(0).getCustomView().setSelected(true);
            }
        }
    }

    /**
     * Three outcomes: loading shows the spinner; finished with cached tabs hides both overlays;
     * finished with none shows the error view. Nothing changes while the adapter is null.
     */
    private void refreshLoadingState() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                if (VideoTabsCache.getInstance().getFunTabs().size() > 0) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public Object getObject(Object param) {
        // The download icon is the object the animation flies toward.
        return downloadIcon;
    }


    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object param) {
        int[] addedToCartGoalPosition = new int[2];
        downloadIcon.getLocationOnScreen(addedToCartGoalPosition);

        int width = downloadIcon.getWidth();
        if(width>0){
            addedToCartGoalPosition[0] = addedToCartGoalPosition[0] + (width/4);
        }
        return addedToCartGoalPosition;
    }

    @Override
    public Object onPreparedCallback(Object param) {
        return param;
    }

    @Override
    public Object onAnimationEndCallback(Object param) {
        // When the animation ends the badge is reset to the size of DownloadManager's shadow
        // downloading list.
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        return param;
    }

    /**
     * On becoming visible: reload arguments, refresh badges if the view is built, and send the tab
     * request once. Overlays change here only if the view is built; otherwise initView shows the
     * spinner from the loading flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (isVisibleToUser) {
            loadArguments();
            if (rootLayout != null && rootLayout.getChildCount() > 0) {
                refreshBadges();
            }
            if (!tabsRequested) {
                requestTabs();
                if (rootLayout != null && rootLayout.getChildCount() > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // A language change rebuilds the tabs so titles follow the new language; a tab reply
        // clears loading, rebuilds the tabs and updates the overlays.
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            setupTabs();
        } else if (event.getAction().equals(NetworkActions.ACTION_GET_VIDEO_TAB)) {
            loading = false;
            setupTabs();
            refreshLoadingState();
        } else if (event.getAction().equals(IAction.ACTION_ACTIVATE_SUCCEED)) {
        }
    }


    @Override
    public void onMainTabFragmentCloseListener() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commit();
        }
    }
}
