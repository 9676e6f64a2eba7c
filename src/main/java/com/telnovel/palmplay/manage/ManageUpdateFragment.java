/*
 * Shows the apps and items that have pending updates, together with an update-all/pause-all
 * button, a nested recommendation fragment and an ad slot. onCreateView loads the list from
 * IndividualCenterUpdateManageUtils into ManagerUpdateAdapter. The adapter calls back through an
 * IMessenger that reruns updateViewState, which recounts item states and refreshes the title,
 * button text, empty view and update notification. Ads load once: at view creation when this is
 * the initial pager page (position 1), otherwise the first time the page becomes visible. Update
 * events delivered on the main thread start either update-all or a single update.
 */
package com.telnovel.palmplay.manage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.manage.adapter.AsyncGetInstalledPackageListTask;
import com.telnovel.palmplay.manage.adapter.ManagerUpdateAdapter;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.IMessenger;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.HashMap;

public class ManageUpdateFragment extends BaseEventFragment implements View.OnClickListener{

    private RecyclerView updateRecyclerView;
    private RelativeLayout bottomLayout;
    private TextView titleText;
    private View titleLayout;
    private Button updateAllButton;
    private ManagerUpdateAdapter adapter;
    private View emptyView;
    private ManageRecommendFragment recommendFragment;
    /**
     * This field is never assigned here, so the list is always fetched with false.
     */
    private boolean oldOrder;

    /**
     * 广告相关
     */
    private AdsResouceContainer adsContainer = new AdsResouceContainer();
    private LinearLayout adContainer;
    private AdsLoadSingleProxy adProxy;
    /**
     * Pager position read from the arguments; the value 1 makes ads load as soon as the view is
     * created.
     */
    private int initialPosition;
    /**
     * Guards loadAds so that ads are requested once per fragment instance.
     */
    private boolean adLoaded;


    /**
     * A proxy is built only when a cached ad config exists for the UPDATE slot; it then shows the
     * next ad in adContainer. Without a config, nothing is shown.
     */
    private void loadAds(){
        AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.UPDATE);
        if(adsInfo != null){
            adProxy = new AdsLoadSingleProxy(adsInfo,null,null,adContainer,true,false,pageParamInfo);
            adProxy.showAdsNext();
        }
    }


    /**
     * Runs on resume and whenever the adapter signals a change. The counts come from a
     * four-element array ordered paused, downloading, pending and waiting to install, and the
     * adapter uses them to decide whether the button reads pause all or update all. When nothing
     * is downloading, including when the list is empty, the update list notification is cancelled.
     * Example: with 4 items, 2 of them downloading, the bottom bar shows, the title reads the
     * update label with (4), and the notification stays.
     */
    final void updateViewState() {
        bottomLayout.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        int pauseAllCount=0;
        int downloadCount=0;
        int pendingCount=0;
        int waitInstalledCount=0;
        if (adapter.getItemCount() > 0) {
            int[] listUpdateItemState = IndividualCenterUpdateManageUtils.getListUpdateItemState(adapter.getData(), true);
            pauseAllCount = listUpdateItemState[0];
            downloadCount = listUpdateItemState[1];
            pendingCount = listUpdateItemState[2];
            waitInstalledCount = listUpdateItemState[3];
            if(adapter.isPauseAll(pauseAllCount,waitInstalledCount,downloadCount,pendingCount)){
                updateAllButton.setText(getActivity().getString(R.string.pause_all));
            }else{
                updateAllButton.setText(getActivity().getString(R.string.update_all));
            }

            emptyView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(getActivity().getString(R.string.text_update)+ "("+String.valueOf(adapter.getItemCount())+ ")");
        }else {
            emptyView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            titleText.setText(getActivity().getString(R.string.text_update));
        }

        if(downloadCount<=0){
            NotificationUtil.cancelNotification(PalmplayApplication.getAppInstance().getApplicationContext(), R.layout.layout_notification_main_update_app_list);
        }
    }

    /**
     * 更新
     * @param pageParamInfo
     * @param position
     * @return
     */
    public static ManageUpdateFragment newInstance(PageParamInfo pageParamInfo, int position){
        ManageUpdateFragment fragment = new ManageUpdateFragment();
        Bundle bundle = new Bundle();
        PageConstants.putPageParamInfo(bundle, pageParamInfo);
        bundle.putInt("viewpager_init_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(Constant.ACTION_APP_UPDATE_FOR_WIFI_ONLY)) {
            boolean updateAll=event.getBoolean("update_all",false);
            if(null!=adapter){
                if(updateAll){
                    adapter.updateAll();
                    NotificationUtil.cancelNotification(PalmplayApplication.getAppInstance().getApplicationContext(), R.layout.layout_notification_main_update_app_list);
                } else {
                    boolean is_app=event.getBoolean("is_app",false);
                    if(is_app){
                        String packagename=event.getString("key_packageName");
                        adapter.updateSingle(packagename,true);
                    } else {
                        String itemID=event.getString("itemID");
                        adapter.updateSingle(itemID,false);
                    }
                }
            }

        }
    }

    @Override
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        // Null is ignored; otherwise the info is merged in under the Update tag and forwarded to
        // the recommend fragment if one has been created.
        if (pageParamInfo == null) return;
        this.pageParamInfo.deliverPageParamInfo(pageParamInfo, "Update");

        if (recommendFragment != null) {
            recommendFragment.setPageParamInfo(this.pageParamInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_all:
                // The button uses the two-argument form of updateAll, while the event path uses
                // the no-argument form.
                adapter.updateAll(1002,true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            PageParamInfo info = PageConstants.getPageParamInfo(bundle);
            pageParamInfo.deliverPageParamInfo(info, "Update");
            initialPosition = bundle.getInt("viewpager_init_position");
        }
        // If the installed-app list has not been loaded and no request for it is running, a load
        // is started; when it finishes, the adapter redraws, provided the fragment is still added.
        if (InstalledAppManager.getInstance().isNotInitialized()) {
            HttpRequestTracer task = null;
            task = HttpRequestTracerManager.getInstance().get(IAction.Action_GetInstalledPackageList_task);
            // A tracer that is still requesting means a load is already in flight, so no second
            // task is started.
            if (task == null || !task.isRequesting()) {
                AsyncGetInstalledPackageListTask.excuteDef(new AsyncGetInstalledPackageListTask.AsyncGetInstalledPackageListTaskListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public HashMap<String, InstalledAppInfo> doInBackground(
                            HashMap<String, InstalledAppInfo> result) {
                        // The loaded map is passed through unchanged.
                        return result;
                    }

                    @Override
                    public void onPostExecute(HashMap<String, InstalledAppInfo> result) {
                        if (isAdded() && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_manage_update, container, false);
        titleText = (TextView)view.findViewById(R.id.tv_update_task_title);
        titleLayout = view.findViewById(R.id.layout_update_task_title);
        emptyView = view.findViewById(R.id.layout_empty_view_root);
        TextView contentText = (TextView) emptyView.findViewById(R.id.tv_content);
        contentText.setText(R.string.no_uodate_content);
        updateRecyclerView = (RecyclerView) view.findViewById(R.id.manage_update_recycler_view);
        bottomLayout = (RelativeLayout)view.findViewById(R.id.layout_bottom);
        updateAllButton = (Button)view.findViewById(R.id.btn_update_all);

        updateAllButton.setOnClickListener(this);
        adapter = new ManagerUpdateAdapter(getActivity(), updateRecyclerView, null, pageParamInfo);
        adapter.onCreateView();
        // Every adapter notification reruns updateViewState through this messenger.
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... msgs) {
                updateViewState();
            }
        });

        // A new ManageRecommendFragment is created on each onCreateView and replaces whatever is
        // in layout_update_recommend; commitAllowingStateLoss lets the commit go ahead even after
        // state has been saved.
        recommendFragment = new ManageRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLoad", true);
        PageConstants.putPageParamInfo(bundle, pageParamInfo);
        recommendFragment.setArguments(bundle);
        String tag = ManageRecommendFragment.class.getSimpleName();
        if (getChildFragmentManager() != null) {
            getChildFragmentManager().beginTransaction().
                    replace(R.id.layout_update_recommend, recommendFragment, tag).commitAllowingStateLoss();
        }
        adContainer = (LinearLayout) view.findViewById(R.id.container_ad);
        // Only the pager's initial page (position 1) loads ads here; other pages wait for
        // setUserVisibleHint.
        if (initialPosition == 1) {
            loadAds();
            adLoaded = true;
        }
        adapter.setData(IndividualCenterUpdateManageUtils.getUpdateListOldOrder(oldOrder));
        // Both placeholders in the update-all text are filled with the item count, so 3 items give
        // 3 in both places; when there are items, updateViewState replaces this label on resume.
        String textAll = CommonUtils.replace(getActivity().getString(R.string.text_update_all), "{$targetName}", String.valueOf(adapter.getItemCount()));
        textAll = CommonUtils.replace(textAll, "{$target2Name}", String.valueOf(adapter.getItemCount()));
        updateAllButton.setText(textAll);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts on each resume so that the button and the notification match the current
        // download state.
        updateViewState();
    }

    @Override
    public void onDestroy() {
        // The adapter, the ad container and the ad proxy are each torn down if present.
        super.onDestroy();
        if(adapter != null){
            adapter.onDestroy();
        }
        if(adsContainer != null){
            adsContainer.onDestroy();
        }
        if(adProxy != null){
            adProxy.onDestroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint() && !adLoaded){
            if(adContainer != null){
                adLoaded = true;
                loadAds();
            }
        }
    }
}
