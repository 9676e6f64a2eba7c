/*
 * Hosts the "My Download" page as one scroll panel with three child fragments stacked in
 * containers: tasks still downloading, finished downloads not yet installed or activated, and
 * recommendations. The first two report their item counts through IMessenger callbacks; this
 * fragment shows the empty view only when both counts are zero, and refreshes the finished list
 * when the running count drops. onCreate reads the arguments and builds the scroll runnable,
 * onCreateView inflates the views and may start scrolling past the downloading section, and
 * onActivityCreated attaches the children and loads the ad when the page starts at position 0.
 * Other pages load the ad once, the first time they become visible after their views exist.
 */
package com.telnovel.palmplay.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

/**
 *
 * 我的下载－正在下载（fragment）
 *
 * */
public class FileManagerDownloadingFragment extends BaseEventFragment {

    private NestedScrollView scrollPanel;
    private FrameLayout downloadingLayout;
    private ManageDownloadingFragment downloadingFragment;
    private ManageUnInstallUnActiveFragment downloadedFragment;
    private ManageRecommendFragment recommendFragment;
    private LinearLayout adContainer;
    private boolean needScrollTo;
    private int scrollRetryCount;
    private Handler handler;
    private Runnable scrollToRunnable;
    private int initPosition;
    private boolean adsLoaded;
    private AdsResouceContainer adsResourceContainer = new AdsResouceContainer();
    private AdsLoadSingleProxy adProxy;
    /**
     * Needs adContainer from onCreateView; nothing is shown when no ad info is cached for the
     * DOWNLOAD_2 slot.
     */
    private void loadAds () {
        AdsInfoBean adbean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.DOWNLOAD_2);
        if (adbean != null) {
            adProxy = new AdsLoadSingleProxy(adbean,null,null,adContainer,true,false,pageParamInfo);
            adProxy.showAdsNext();
        }
    }

    /**
     * Last counts reported by the two children; both start at 0, so the empty view waits until a
     * child reports.
     */
    private int downloadingCount = 0;
    private int downloadedCount = 0;
    // 下载失败和正在下载的IMessenger
    private IMessenger downloadingMessenger = new IMessenger() {
        @Override
        public void onMessenger(Object... args) {
            if (null != args) {
                if (args.length == 1) {
                    final Object arg = args[0];
                    if (null != arg && arg instanceof Integer) {
                        // Example: a drop from 3 running to 2 reloads the finished list before
                        // storing 2; a rise from 2 to 3 only stores it.
                        if ((Integer) arg < downloadingCount) {
                            RefreshWhenDownloadComplete(); // a task left the running list
                        }
                        downloadingCount = (Integer)arg;
                    }
                }
            }
            // Runs after every message, even one without a single Integer argument, so the empty
            // view always reflects the stored counts.
            if (emptyView != null) {
                if (downloadingCount == 0 && downloadedCount == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        }
    };
    // 下载完成的IMessenger
    private IMessenger downloadedMessenger = new IMessenger() {
        @Override
        public void onMessenger(Object... args) {
            if (null != args) {
                if (args.length == 1) {
                    final Object arg = args[0];
                    if (null != arg && arg instanceof Integer) {
                        // Only stores the count; this messenger never triggers a reload.
                        downloadedCount = (Integer)arg;
                    }
                }
            }
            if (emptyView != null) {
                if (downloadingCount == 0 && downloadedCount == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        }
    };

    private View emptyView;
    /**
     * Each child gets its own Bundle with the page parameters, and the messengers are attached
     * before the transaction so no count is missed; calling this again swaps in new instances for
     * all three.
     */
    private void setupChildFragments() {
        // 刷新正在下载的页面
        downloadingFragment = new ManageDownloadingFragment();
        downloadingFragment.setIMessenger(downloadingMessenger);
        Bundle downloadingBundle = new Bundle();
        PageConstants.putPageParamInfo(downloadingBundle, pageParamInfo);
        downloadingFragment.setArguments(downloadingBundle);
        replaceChildFragment(R.id.layout_downloading, downloadingFragment, ManageDownloadingFragment.class.getSimpleName());

        // 下载完成的页面
        downloadedFragment = new ManageUnInstallUnActiveFragment();
        downloadedFragment.setIMessenger(downloadedMessenger);
        Bundle unInstallBundle = new Bundle();
        PageConstants.putPageParamInfo(unInstallBundle, pageParamInfo);
        downloadedFragment.setArguments(unInstallBundle);
        replaceChildFragment(R.id.layout_downloaded, downloadedFragment, ManageUnInstallUnActiveFragment.class.getSimpleName());

        // 推荐列表页面
        recommendFragment = new ManageRecommendFragment();
        Bundle manageBundle = new Bundle();
        manageBundle.putBoolean("isNeedLoad", true);
        PageConstants.putPageParamInfo(manageBundle, pageParamInfo);
        recommendFragment.setArguments(manageBundle);

        replaceChildFragment(R.id.layout_recommend, recommendFragment, ManageRecommendFragment.class.getSimpleName());

    }

    private void replaceChildFragment(int containerViewId, Fragment fragment, String tag) {
        if (null != getChildFragmentManager()) {
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost of the change being lost if that state is restored.
            getChildFragmentManager().beginTransaction().replace(containerViewId, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * The keys written here are read back in onCreate.
     */
    public static FileManagerDownloadingFragment newInstance(PageParamInfo pageParamInfo, boolean needUpdateScrollTo, int initPosition) {
        FileManagerDownloadingFragment fragment = new FileManagerDownloadingFragment();
        Bundle bundle = new Bundle();
        PageConstants.putPageParamInfo(bundle, pageParamInfo);
        bundle.putBoolean("key_scrollTo", needUpdateScrollTo);
        bundle.putInt("viewpager_init_position", initPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_file_manager_downloading, container, false);
        scrollPanel = (NestedScrollView) contentView.findViewById(R.id.panel);
        downloadingLayout = (FrameLayout) contentView.findViewById(R.id.layout_downloading);

        // handler is built in onCreate, which runs before onCreateView, so it is set here; the 500
        // ms delay gives the layout time to be measured.
        if (needScrollTo) {
            handler.postDelayed(scrollToRunnable, 500);
        }
        emptyView = contentView.findViewById(R.id.layout_empty_view_root);
        adContainer = (LinearLayout) contentView.findViewById(R.id.container_ad_2);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Merges the caller's page parameters into this fragment's own, with "My_Download" as
            // this page.
            pageParamInfo.deliverPageParamInfo(PageConstants.getPageParamInfo(bundle), "My_Download");
            needScrollTo = bundle.getBoolean("key_scrollTo", false);
            // Defaults to 0 when missing, which makes onActivityCreated load the ad at once.
            initPosition = bundle.getInt("viewpager_init_position");
        }

        handler = new Handler();
        // Scrolls the panel down by the downloading section's height so the view starts at the
        // finished list. While that height is still 0 it retries every 300 ms, at most three times
        // in total: with a first try at 500 ms, retries follow near 800, 1100 and 1400 ms, and the
        // counter is never reset, so later calls share the same budget.
        scrollToRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isScroll = false;
                if (downloadingLayout != null) {
                    int height = downloadingLayout.getHeight();
                    if (height > 0) {
                        isScroll = true;
                        scrollPanel.scrollTo(0, height);
                    }
                }
                if (!isScroll && (scrollRetryCount < 3)) {
                    handler.postDelayed(scrollToRunnable, 300);
                    scrollRetryCount++;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 调用此方法刷新 已下载的
     */
    public void RefreshWhenDownloadComplete() {
        FragmentManager fm = null;
        if (null != getActivity()) {
            fm = getChildFragmentManager();
        }
        if (null != fm) {
            Fragment fragment = fm.findFragmentById(R.id.layout_downloaded);
            if (null != fragment && fragment instanceof ManageUnInstallUnActiveFragment) {
                ((ManageUnInstallUnActiveFragment) fragment).bind();
            }
        }
    }

    /**
     * 调用此方法，判断从后台切回前台时，是否弹出网络断开的提示
     */
    public boolean isToastNetworkDisConnectedWhenResume() {
        FragmentManager fm = null;
        boolean toastNetWorkDisConnected = false;
        if (null != getActivity()) {
            fm = getChildFragmentManager();
        }
        if (null != fm) {
            Fragment fragment = fm.findFragmentById(R.id.layout_downloading);
            if (null != fragment && fragment instanceof ManageDownloadingFragment) {
                toastNetWorkDisConnected = ((ManageDownloadingFragment) fragment).isToastNetworkDisConnectedWhenResume();
            }
        }
        return toastNetWorkDisConnected;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending scroll attempts so they do not run against this destroyed fragment's
        // views.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        adsResourceContainer.onDestroy();
        if(adProxy != null){
            adProxy.onDestroy();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        String action = event.getAction();
        // A language change rebuilds all three children with new instances.
        if (action.equals(IAction.Action_Settings_Language_change)) {
            setupChildFragments();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupChildFragments();
        // Only the page starting at position 0 loads its ad here; other pages wait for
        // setUserVisibleHint.
        if (initPosition == 0) {
            loadAds();
            adsLoaded = true;

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = null;
        if (null != getActivity()) {
            fm = getChildFragmentManager();
        }
        if (null != fm) {
            // Activity results are passed on only to the finished-download child.
            Fragment fragment = fm.findFragmentById(R.id.layout_downloaded);
            if (null != fragment && fragment instanceof ManageUnInstallUnActiveFragment) {
                ((ManageUnInstallUnActiveFragment) fragment).onActivityResult(requestCode,resultCode, data);
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can be reported before onCreateView; then adContainer is null, adsLoaded
        // stays false, and a later call tries again.
        if(getUserVisibleHint() && !adsLoaded ){//只能加载一次
            if(adContainer != null){
                adsLoaded = true;
                loadAds();
            }
        }
    }

    public void setNeedScrollTo(boolean needScrollTo) {
        this.needScrollTo = needScrollTo;
        // Before onCreate the handler is null, so only the flag is stored and onCreateView posts
        // the scroll instead.
        if (this.needScrollTo && handler != null) {
            handler.postDelayed(scrollToRunnable, 500);
        }
    }

    @Override
    public void setPageParamInfo(PageParamInfo pageParamInfos) {
        if (null != pageParamInfos) {
            pageParamInfo.deliverPageParamInfo(pageParamInfos, "My_Download");
            if (null != downloadingFragment) {
                downloadingFragment.setPageParamInfo(pageParamInfo);
            }
            if (null != downloadedFragment) {
                downloadedFragment.setPageParamInfo(pageParamInfo);
            }
            if (null != recommendFragment) {
                recommendFragment.setPageParamInfo(pageParamInfo);
            }
        }
    }
}
