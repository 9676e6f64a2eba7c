/*
 * Shows one soft type's new-item ranking as a pull-to-refresh list. A request goes out when the
 * fragment first becomes visible, on a retry tap or on pull-to-refresh. The result comes back as a
 * main-thread event carrying this tab's action. The three-day, seven-day and further lists are
 * flattened into one list of RankModel rows for HomeRecyclerViewAdapter. The flags isRequesting,
 * hasRequested and isLoadingMore are shared by loadData, the event handler and inflateContent, and
 * they decide which of the loading view, the refresh indicator and the network error view is
 * shown. Data can arrive before or after the views are built, so both paths end by replaying the
 * same three state updates.
 */
package com.telnovel.palmplay.main.fragment.v6_3;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.model.v6_8.SoftNewRankData;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView+HomeRecyclerViewAdapter
 * Shows the three-day, seven-day and further new ranking lists
 */
public class SoftNewFragment extends BaseSoftFragment {

    private UILoadingGifUtil loadingUtil = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    /**
     * isRequesting is true from loadData until the matching result event arrives. hasRequested is
     * set by the first loadData and is never cleared here, so the first-visible load runs once and
     * the two state updates below stay inactive until then.
     */
    private boolean isRequesting = false;
    private boolean hasRequested = false;
    /**
     * When true, updateListState calls loadMoreComplete instead of refreshComplete, and the
     * visibility and retry paths keep the loading view hidden. Pull-to-refresh sets it, and it is
     * cleared after each result event.
     */
    private boolean isLoadingMore = false;
    private IMessenger messenger;
    private XRecyclerView recyclerView;
    private SoftNewRankData rankData;
    /**
     * Stays null until the first non-null response, then is cleared and refilled on each later
     * one. The adapter is built with this reference, and startAdSliding passes it again on each
     * update.
     */
    private List<RankModel> rankModels;
    private HomeRecyclerViewAdapter adapter;


    /**
     * Appends one section to rankModels: a NEW_TITLE header, one LIST row per item, then a
     * NEW_SEE_MORE footer. Every row is tagged with the three flags, and the caller sets exactly
     * one of them. Example: three items give five rows (header, three items, footer) and the
     * footer size is 3. An empty list still gives a header and a footer with size 0. A null list
     * throws at list.size().
     */
    private void buildRankList(boolean is3d, boolean is7d, boolean isFurther, List<RankDataListItem> list, List<RankModel> rankModels){

        RankModel copy = new RankModel();
        copy.rankType = RankType.NEW_TITLE.getTypeName();
        RankDataModel copyData = new RankDataModel();
        copyData.isThreeDay = is3d;
        copyData.isSevenDay = is7d;
        copyData.isFurther = isFurther;
        copy.rankData = copyData;
        rankModels.add(copy);

        // Each item gets its own RankModel holding a one-element itemList, so the adapter draws
        // one row per item. name and rankID get the same fixed values on every row.
        for(int i = 0 ; i < list.size() ; i ++) {
            RankModel rankModel_copy = new RankModel();
            rankModel_copy.rankType = RankType.LIST.getTypeName();
            RankDataModel dataModel_copy = new RankDataModel();
            dataModel_copy.style = RankStyleType.SOFT_NEW_RANK.getTypeName();
            dataModel_copy.itemType = "SOFT";
            dataModel_copy.name = "";
            dataModel_copy.rankID = "-1";
            dataModel_copy.isThreeDay = is3d;
            dataModel_copy.isSevenDay = is7d;
            dataModel_copy.isFurther = isFurther;
            dataModel_copy.itemList = new ArrayList<>(1);
            dataModel_copy.itemList.add(list.get(i));

            // The detailType is written onto the RankDataListItem object taken from the response,
            // so the item inside rankData changes as well. Which value is used depends only on
            // whether softType equals the app type.
            if(dataModel_copy.itemList != null){
                if (softType.equals(com.telnovel.palmplay.configs.SoftType.getTypeApp())){
                    dataModel_copy.itemList.get(0).detailType = DetailType.getTypeName(6);
                } else {
                    dataModel_copy.itemList.get(0).detailType = DetailType.getTypeName(7);
                }
            }
            rankModel_copy.rankData = dataModel_copy;
            rankModels.add(rankModel_copy);
        }

        RankModel copy2 = new RankModel();
        copy2.rankType = RankType.NEW_SEE_MORE.getTypeName();
        RankDataModel copyData2 = new RankDataModel();
        copyData2.isThreeDay = is3d;
        copyData2.isSevenDay = is7d;
        copyData2.isFurther = isFurther;
        // The footer carries the same detailType choice as the item rows in this section.
        if (softType.equals(com.telnovel.palmplay.configs.SoftType.getTypeApp())){
            copyData2.detailType = DetailType.getTypeName(6);
        } else {
            copyData2.detailType = DetailType.getTypeName(7);
        }
        copyData2.size = list.size();

        copy2.rankData = copyData2;
        rankModels.add(copy2);
    }


    /**
     * Pushes the current rankModels into the adapter. Before the first successful response this
     * list is still null.
     */
    private void startAdSliding() {
        if (null != adapter) {
            adapter.setData(rankModels, false, true);
        }
    }

    /**
     * Acts only once a request was made and none is pending, so an early call from inflateContent
     * leaves the indicators alone.
     */
    private void updateListState() {
        if(!isRequesting && hasRequested) {
            loadingUtil.setVisibility(View.GONE);
            if(isLoadingMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.refreshComplete();
            }
        }
    }

    private void updateErrorState() {
        if(!isRequesting && hasRequested) {
            // The error view shows only when there is neither a response nor a list built earlier.
            // Example: after one successful load, a refresh that returns null sets rankData to
            // null but rankModels keeps its rows, so the old list stays and the error view is
            // hidden.
            if(rankData == null && rankModels == null) {
                loadingUtil.setVisibility(View.GONE);
                networkErrorUtil.setVisibility(View.VISIBLE);
            } else {
                networkErrorUtil.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the soft type and sub type in the arguments bundle under the simple names of the
     * SoftType and SoftSubType classes.
     */
    public static SoftNewFragment newInstance(String softType, String subType) {
        Bundle args = new Bundle();
        SoftNewFragment fragment = new SoftNewFragment();
        args.putString(SoftType.class.getSimpleName(), softType);
        args.putString(SoftSubType.class.getSimpleName(), subType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void loadArguments() {
        super.loadArguments();
        // softType must already be set by super.loadArguments(), or equals throws. The current
        // page is "App_New" for the app type and "Game_New" for anything else.
        if (softType.equals(SoftType.getTypeApp())){
            pageParamInfo.setCurPage("App_New");
        } else {
            pageParamInfo.setCurPage("Game_New");
        }
    }

    //create layout

    @Override
    protected final synchronized void inflateContent(LayoutInflater inflater, boolean isReload) {
        super.inflateContent(inflater, isReload);

        // When there is no container nothing is built. removeAllViews makes a reload replace the
        // old list instead of stacking a second one.
        if(containerLayout != null) {
            containerLayout.removeAllViews();
            View softContentView = inflater.inflate(R.layout.fragment_common_xrecyview, containerLayout, false);
            containerLayout.addView(softContentView);
            recyclerView = (XRecyclerView) softContentView.findViewById(R.id.xrecyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);//set manager
            recyclerView.setLoadingMoreProgressStyle(0);//默认使用第一个动画
            recyclerView.reset();
            recyclerView.setPullRefreshEnabled(true);
            // Pull-to-refresh is on and load-more is off, so only onRefresh can reach loadData.
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setLoadingListener(refreshListener);//加载

            // On a first inflate before any data arrives, the adapter gets a null list. The
            // messenger is only handed over here, so setIMessenger must come before inflation to
            // take effect.
            adapter = new HomeRecyclerViewAdapter(getActivity(), recyclerView, linearLayoutManager, rankModels, pageParamInfo.getLastPage(), pageParamInfo, false);
            adapter.setIMessenger(messenger);
            adapter.setOnViewLocationInScreen(viewLocationInScreen);
            adapter.onCreateView();
            recyclerView.setAdapter(adapter);

            attachScrollListener(recyclerView, linearLayoutManager, null);

            // The loading view is visible only while a request is pending and it is not a refresh,
            // because a refresh shows XRecyclerView's own indicator.
            loadingUtil.inflate(getActivity(), containerLayout).setVisibility(isRequesting && !isLoadingMore ? View.VISIBLE : View.GONE);
            networkErrorUtil.inflate(getActivity(), containerLayout, true).setVisibility(View.GONE).setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                @Override
                public void onUINetworkErrorClick(View v) {
                    if (v == null) return;
                    switch (v.getId()) {
                        // A retry swaps the error view for the loading view and sends the request
                        // again. The result comes back through onEventMainThread as usual.
                        case R.id.tv_retry:

                            //set loading UI
                            networkErrorUtil.setVisibility(View.GONE);
                            loadingUtil.setVisibility(View.VISIBLE);

                            loadData();

                            break;
                    }
                }
            });

            adCustomView = new AdNewCustomView(getActivity(), 2.57142857f, false);

            // Replays the current state, so a response or failure that arrived before this inflate
            // is still shown.
            startAdSliding();
            updateListState();
            updateErrorState();
        }
    }

    //network request

    @Override
    protected final synchronized void loadData() {
        super.loadData();

        //request:SoftSubType.NEW
        hasRequested = true;
        isRequesting = true;

        if(getSoftSubType() != null && getSoftSubType().equals(SoftSubType.getNew())) {
            // The reply is posted as an event whose action equals getTabItemAction(), which
            // onEventMainThread matches on.
            NetworkClient.softNewTypeTabItemHttpRequestV6_8_2(getSoftType(), getTabItemAction(), pageParamInfo);
        }
    }

    //load listener

    private XRecyclerView.LoadingListener refreshListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Setting this keeps the loading view hidden during a refresh. The event handler
            // clears it once the reply is handled.
            isLoadingMore = true;
            loadData();
        }

        @Override
        public void onLoadMore() {

        }
    };// refresh & load more listener

    //other

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopAdSliding();
        // The adapter is released after the base class teardown and after sliding stops.
        if(adapter != null) adapter.onDestroy();
        loadingUtil = null;
        networkErrorUtil = null;
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if(event.getAction().equals(getTabItemAction())) {

            // Handles the reply under LanguageChangeUIStateUtil.lock, the same lock the
            // language-change branch takes.
            synchronized (LanguageChangeUIStateUtil.lock) {

                isRequesting = false;
                // rankData is replaced on every reply, including with null when "mData" is absent.
                rankData = (SoftNewRankData) event.get("mData");

                if(rankData != null) {

                    // An existing list is cleared before rebuilding, so repeated refreshes do not
                    // pile up sections.
                    if(rankModels == null) {
                        rankModels = new ArrayList<>();
                    } else {
                        rankModels.clear();
                    }

                    //rankNew data reConstructor
                    buildRankList(true, false, false, rankData.threeDayList, rankModels);
                    buildRankList(false, true, false, rankData.sevenDayList, rankModels);
                    buildRankList(false, false, true, rankData.furtherList, rankModels);
                }
                // These run even when the data is null, so indicators stop and the error view can
                // appear.
                startAdSliding();
                updateListState();
                updateErrorState();
                // Cleared last because updateListState just used it to pick which completion call
                // to make.
                isLoadingMore = false;
            }
        }
    }

    /**
     * 继承RecyclerView的UI管理一定要在onResume方法中去调用Adapter的onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Forwards the lifecycle call so the adapter can resume its own UI work.
            adapter.onResume();
        }
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Loads data the first time the fragment becomes visible
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first time the fragment becomes visible triggers a load. hasRequested blocks
        // any repeat.
        if(isVisibleToUser && !hasRequested) {
            //when is first show & no any requests, then load data from net

            loadData();
            // Adjusts the loading and error views only if content is already inflated. Otherwise
            // inflateContent sets them from the flags later.
            if(containerLayout != null && containerLayout.getChildCount() > 0) {
                loadingUtil.setVisibility(isLoadingMore ? View.GONE : View.VISIBLE);
                networkErrorUtil.setVisibility(View.GONE);
            }
        }
    }
}
