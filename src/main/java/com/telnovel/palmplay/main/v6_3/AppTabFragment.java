/*
 * Shows a four-page tab strip (featured, hot, new, category) for the app or game soft type passed
 * in its arguments, under a top bar with search, profile, a download count and message badges. The
 * soft type is read by loadArguments in onCreate or setUserVisibleHint. onCreateView inflates a
 * frame that setupView fills: it builds AppUIPageAdapter and the custom tabs, and sends a
 * first-view analytics event per page once per instance, tracked in reportedTabs. Between onAttach
 * and onDetach the host activity pushes badge and download-count updates through badgeObserver.
 * Child pages use downloadCountMessenger and the OnViewLocationInScreen methods to refresh the
 * count and to locate the download icon as an animation target.
 */
package com.telnovel.palmplay.main.v6_3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.Constant;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.HashSet;
import java.util.List;

/**
 * APP TAB
 */
public class AppTabFragment extends BaseEventFragment implements View.OnClickListener,
        OnMainTabFragmentCloseListener,
        OnViewLocationInScreen{

    /**
     * Root frame that setupView clears and refills; a non-null container with children is how
     * setUserVisibleHint tells that the view is already built.
     */
    private FrameLayout container;              // the base container view
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppUIPageAdapter pageAdapter;
    private HomeRecyclerViewAdapter.IHomeRecyclerMessenger homeRecyclerMessenger;

    private boolean userVisible;
    private MainTabFragment mainTabFragment;

    /**
     * Page positions 0 to 3 whose page-view event has already been sent; it lives on the instance,
     * so a rebuilt view does not resend them.
     */
    HashSet<Integer> reportedTabs = new HashSet<>(4);           // tabs already reported to firebase


    /**
     * Null until loadArguments runs. It is compared with SoftType.getTypeApp() and getTypeGame()
     * to choose event names, and handed to the adapter and to navigateToTab.
     */
    String softType;// the soft type taken from the arguments

    /* The Navigation section */
    private TextView downloadingCountText;
    private ImageView vipIcon;
    private View rightMessageBadge;
    private View messageBadge;
    /* The Navigation section */


    private TextView searchText;
    /**
     * Fixed to the SOFT tab type; searchType below is derived from it once, at field
     * initialisation.
     */
    private String tabTypeName = TabType.SOFT.getTypeName();         // the tab type name
    private int searchType = DetailType.getSearchType(tabTypeName);             // the type for the search requst
    private OnMainFragmentInteractionListener mainListener;     // a listener for the main acivity

    /**
     * Fails fast with a NullPointerException when the arguments, the key or a non-empty value is
     * missing; newInstance is what stores that key. It runs in onCreate unless
     * setUserVisibleHint(true) came first, and again each time the fragment becomes visible.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if(bundle == null) throw new NullPointerException("fragment getArguments() return null");

        if(!bundle.containsKey(SoftType.class.getSimpleName())) throw new NullPointerException("param need is null");

        softType = bundle.getString(SoftType.class.getSimpleName());
        if(TextUtils.isEmpty(softType)) throw new NullPointerException("param value is null");
    }

    /**
     * Does nothing while container is null. It must follow loadArguments, because softType goes
     * into the adapter and the analytics checks. Any inflater call rebuilds the whole content and
     * a new adapter.
     */
    private synchronized void setupView(LayoutInflater inflater) {
        if (null != container) {
            container.removeAllViews();
            View view = inflater.inflate(R.layout.fragment_main_tab_soft, container, false);
            container.addView(view);

            //setup the big title the background
            view.findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.text_color_white));

            //if the have message the badge should be visibility
            messageBadge = view.findViewById(R.id.iv_message);

             /* The Navigation section */
            downloadingCountText = (TextView)container.findViewById(R.id.tv_downloading_count);

            // setup the search layout
            searchText = (TextView) container.findViewById(R.id.tv_search);
            // Default hint text; callRefreshSearchTag may later replace it through MainUtil.
            searchText.setText(R.string.search_soft);

            vipIcon = (ImageView) view.findViewById(R.id.iv_bus_vip);

            rightMessageBadge = view.findViewById(R.id.iv_right_message);

            RelativeLayout topSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
            topSearch.setBackgroundResource(R.drawable.bg_home_nav_search_p);
            topSearch.setOnClickListener(this);
            view.findViewById(R.id.search_img).setOnClickListener(this);

            /* The Navigation section */
            container.findViewById(R.id.iv_profile).setOnClickListener(this);
            container.findViewById(R.id.iv_download).setOnClickListener(this);

            tabLayout = (TabLayout)container.findViewById(R.id.tab_layout);
            // A color value of 0 is fully transparent, so the title background shows through.
            tabLayout.setBackgroundColor(0);
            viewPager = (ViewPager)container.findViewById(R.id.view_pager);
            // Passing this fragment makes its child FragmentManager own the pages. This fragment
            // also serves as the pages' OnViewLocationInScreen.
            pageAdapter = new AppUIPageAdapter(AppTabFragment.this,getActivity(), softType,downloadCountMessenger,this);
            // Handed over before setAdapter, so every page the adapter creates or restores gets
            // it. A later setIHomeRecyclerOberver on this fragment does not reach this adapter.
            pageAdapter.setIHomeRecyclerOberver(homeRecyclerMessenger);

            if(null != viewPager) {
                viewPager.setAdapter(pageAdapter);
                tabLayout.setupWithViewPager(viewPager, false);
                // A limit equal to the page count (4) keeps every page alive once created, so
                // switching tabs does not rebuild them.
                viewPager.setOffscreenPageLimit(pageAdapter.getCount());

                // Replaces each tab's view with a custom title whose width is a quarter of the
                // screen, e.g. 1080 px wide gives 270 px per tab.
                for(int i=0;i<tabLayout.getTabCount();i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if(tab!=null){
                        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
                        TextView tabTitle = (TextView) itemView.findViewById(R.id.news_title);
                        tabTitle.setText(pageAdapter.getPageTitle(i));
                        tabTitle.setWidth(DisplayUtil.getScreenWidthPx(getContext())/4);
                        tab.setCustomView(itemView);
                    }
                }
                // Marks the first tab's custom view selected so it starts highlighted. This relies
                // on tab 0 existing, which the adapter's four titles provide.
                tabLayout.getTabAt(0).getCustomView().setSelected(true);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Only positions 1 to 3 send events here; position 0 is sent from
                        // setupView. A position is recorded even when softType is neither app nor
                        // game, so it never sends an event afterwards.
                        if(!reportedTabs.contains(position)){
                            if(position == 1){
                                if(softType.equals(SoftType.getTypeApp())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("app_hot");
                                } else if(softType.equals(SoftType.getTypeGame())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("game_hot");
                                }
                            } else if(position == 2){
                                if(softType.equals(SoftType.getTypeApp())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("app_new");
                                } else if(softType.equals(SoftType.getTypeGame())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("game_new");
                                }
                            } else if(position == 3){
                                if(softType.equals(SoftType.getTypeApp())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("app_category");
                                } else if(softType.equals(SoftType.getTypeGame())){
                                    new FirebaseAnalyticsTools(getContext()).pvHomeEvent("game_category");
                                }
                            }
                            reportedTabs.add(position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Applies a pending entry tab from MainActivity, e.g. a matching type with "HOT"
                // selects page 1. The pending entry is then cleared, so a later rebuild does not
                // apply it again.
                if(getActivity()!=null && getActivity() instanceof MainActivity){
                    MainActivity activity = (MainActivity) getActivity();
                    navigateToTab(activity.getEnryFunType(), activity.getEnryExtraPara());
                    activity.clearEnryFunType();
                }
            }

            // refresh bages
            refreshBadges();

            // The featured page (0) is visible as soon as the view is built, so its event is sent
            // here, once per instance.
            if(reportedTabs.contains(0)){
                // already reported for this fragment instance
            } else if(softType.equals(SoftType.getTypeApp())){
                new FirebaseAnalyticsTools(getContext()).pvHomeEvent("app_featured");
            } else if(softType.equals(SoftType.getTypeGame())){
                new FirebaseAnalyticsTools(getContext()).pvHomeEvent("game_featured");
            }

            reportedTabs.add(0);
        }
    }

    /**
     * Acts only when the requested tab name equals softType ignoring case. "HOT" selects page 1,
     * "NEW" selects page 2, and any other extra value leaves the page unchanged.
     */
    private void navigateToTab(String enentTabName, String extarPara) {
        if (softType.equalsIgnoreCase(enentTabName)) {
            if ("HOT".equals(extarPara)) {
                viewPager.setCurrentItem(1);
            } else if ("NEW".equals(extarPara)) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    // update the message badge and the download count TextView
    private void refreshBadges() {
        // Pulls the last badge state and download count from the activity and feeds them to
        // badgeObserver as if they had been pushed; it does nothing while detached.
        if(mainListener != null) {
            badgeObserver.callRefreshBadgeVisibility(mainListener.getLastBadgeState());
            badgeObserver.callRefreshDownloadCount(mainListener.getLastDownloadCount());
        }
    }


    /**
     * Stores para under the key that loadArguments requires, so fragments meant to reach
     * loadArguments should be created this way.
     */
    public static AppTabFragment newInstance(String para) {
        Bundle bundle = new Bundle();
        AppTabFragment fragment = new AppTabFragment();
        bundle.putString(SoftType.class.getSimpleName(), para);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AppTabFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when setUserVisibleHint(true) already ran before onCreate and loaded the
        // arguments.
        if(!userVisible) { // otherwise setUserVisibleHint has already loaded the arguments
            loadArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework attaches the returned view itself.
        this.container = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        setupView(inflater);

        return this.container;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnMainFragmentInteractionListener; a failed cast is
            // rethrown with a readable message. Registering here lets the activity push badge
            // updates until onDetach.
            mainListener = (OnMainFragmentInteractionListener)activity;
            if(mainListener != null && badgeObserver != null) mainListener.registerBadgeObserver(badgeObserver);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistering stops the activity from calling into this fragment's views after it is
        // detached.
        if(mainListener != null && badgeObserver != null) mainListener.unRegisterBadgeObserver(badgeObserver);
        mainListener = null;
    }

    @Override
    public void onClick(View v) {
        // The profile icon is delegated to the activity. The search bar opens search with the
        // current text, and the download icon opens the download manager; both also pass page
        // parameters built from softType and viewPager.
        int id=v.getId();
        switch (id) {
            case R.id.iv_profile:
                if (null != mainListener) mainListener.onTitleLeftlistener();
                break;
            case R.id.layout_search:
                String searchKey = searchText.getText().toString();
                SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, searchKey, false, getString(R.string.search_soft), true, getString(R.string.search_soft), PageConstants.getPageParamInfoSoftTabSearch(pageParamInfo, softType, viewPager));
                break;
            case R.id.iv_download:
                ManageDownloadActivity.into(getActivity(),false, PageConstants.getPageParamInfoSoftTabSearch(pageParamInfo, softType, viewPager));
                break;
            case R.id.search_img:
                String trim = searchText.getText().toString();
                // Empty text falls back to the default hint. The fourth search argument is false
                // when the text equals that hint and true for any other text.
                if(TextUtils.isEmpty(trim))
                    trim = getString(R.string.search_soft);

                if (trim.equals(getString(R.string.search_soft))) {
                    SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, trim, false, getString(R.string.search_soft), true, getString(R.string.search_soft), PageConstants.getPageParamInfoSoftTabSearch(pageParamInfo, softType, viewPager));
                } else {
                    SearchActivity.switchToSearchActivity(getActivity(), tabTypeName, trim, true, getString(R.string.search_soft), true, getString(R.string.search_soft), PageConstants.getPageParamInfoSoftTabSearch(pageParamInfo, softType, viewPager));
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if(event.getAction().equals(IAction.ACTION_ACTIVATE_SUCCEED)){

        }else if (event.getAction().equals(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION)) {
            // The position defaults to -1 when absent. An app tab returns to page 0 on position 2,
            // a game tab on position 1, and navigateToTab may then move on. For example, app with
            // position 2 and extra "NEW" ends on page 2.
            int postion = event.getInt(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, -1);

            // softType is still null if this event arrives before the arguments are loaded.
            if(softType == null) return;

            if(SoftType.getTypeApp().equals(softType)){
                if(postion == 2){
                    viewPager.setCurrentItem(0);
                }
            }else if(SoftType.getTypeGame().equals(softType)){
                if(postion == 1){
                    viewPager.setCurrentItem(0);
                }
            }
            navigateToTab(event.getString(Constant.ACTION_LOCTION_FUNTAB_TYPE),event.getString(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Read by onCreate to avoid loading the arguments twice.
        userVisible = isVisibleToUser;

        if(isVisibleToUser) {
            loadArguments();
            // Refreshes only once setupView has filled the container; notifyDataSetChanged asks
            // the pager to update its pages.
            if(null != container && container.getChildCount()>0) {
                refreshBadges();
                if(pageAdapter!=null){
                    pageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onMainTabFragmentCloseListener() {
        // Removes every child fragment, which includes the pager's pages, in one transaction.
        // commit schedules the removal rather than running it at once, and nothing happens when
        // there are no child fragments.
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (null != fragments && fragments.size() > 0) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
        }
    }

    /**
     * Receives updates from the activity while attached. Each callback checks its view for null,
     * because the callbacks can arrive before onCreateView has run.
     */
    private MainObserver badgeObserver = new MainObserver() {

        @Override
        public void callRefreshBadgeVisibility(boolean isVisible) {
            if(messageBadge != null) messageBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void callRefreshUpdateBadgeVisibility(boolean isVisible) {
            if(rightMessageBadge != null) {
                int v = View.GONE;
                // The update badge shows only when requested and the downloading count is hidden,
                // so the two never appear together. For example, a visible count of 3 keeps the
                // badge GONE.
                if(isVisible && downloadingCountText != null && downloadingCountText.getVisibility() != View.VISIBLE) v = View.VISIBLE;
                rightMessageBadge.setVisibility(v);
            }
        }

        @Override
        public void callRefreshDownloadCount(int nCount) {
            if(downloadingCountText != null) {
                downloadingCountText.setText(String.valueOf(nCount));
                // A count of 0 or less hides the text, while its value is still set.
                downloadingCountText.setVisibility(nCount > 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void callRefreshSearchTag() {
            // Refreshes the search hint text, with R.string.search_soft as its default.
            MainUtil.refreshTagText(searchText,tabTypeName,searchType,getActivity().getString(R.string.search_soft));
        }
    };

    /**
     * Ignores its arguments and reads the current count straight from DownloadManager, so any page
     * can trigger a refresh.
     */
    private IMessenger downloadCountMessenger = new IMessenger() {
        @Override
        public void onMessenger(Object ...args) {
            int nCount = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
            if(downloadingCountText != null) {
                downloadingCountText.setText(String.valueOf(nCount));
                downloadingCountText.setVisibility(nCount > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public Object getObject(Object object) {
        // Returns the download icon as the animation target, or null when the view is not built;
        // the argument is ignored.
        View view = null;
        try {
            if(container!=null){
                view = container.findViewById(R.id.iv_download);
            }
        }catch (Exception e){

        }
        return view;
    }

    @Override
    public Object onAnimationEndCallback(Object object) {
        // Re-reads the download count when the animation ends, so the number updates when the
        // animated item reaches the icon.
        int nCount = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
        if(downloadingCountText != null) {
            downloadingCountText.setText(String.valueOf(nCount));
            downloadingCountText.setVisibility(nCount > 0 ? View.VISIBLE : View.GONE);
        }
        return object;
    }

    @Override
    public Object onPreparedCallback(Object object) {
        return object;
    }

    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object object) {

        // Screen position of the download icon, shifted right by a quarter of its width. For
        // example, x=900 and width 96 gives 924. Without the icon the result stays {0,0}.
        int[] location = new int[2];
        View view = null;
        try {
            if(container!=null){
                view = container.findViewById(R.id.iv_download);
            }
        }catch (Exception e){

        }
        if (view != null) {
            view.getLocationOnScreen(location);
            int w = view.getWidth();
            if (w > 0) {
                location[0] = location[0] + w / 4;
            }
        }
        return location;
    }

    /**
     * Must be called before onCreateView to take effect, because setupView hands the value to the
     * adapter only once.
     */
    public void setIHomeRecyclerOberver(HomeRecyclerViewAdapter.IHomeRecyclerMessenger iHomeRecyclerMessenger) {
        this.homeRecyclerMessenger = iHomeRecyclerMessenger;
    }

    public void setMainTabFragment(MainTabFragment mainTabFragment) {
        this.mainTabFragment = mainTabFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the owning MainTabFragment that this tab has finished loading, once the activity
        // is created.
        if(mainTabFragment!=null){
            mainTabFragment.setFragmentLoadComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on badge changes made while the fragment was paused.
        refreshBadges();
    }
}
