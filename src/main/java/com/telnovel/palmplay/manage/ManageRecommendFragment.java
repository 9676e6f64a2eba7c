/*
 * Shows a four-column grid of app recommendations tied to the app the user most recently
 * downloaded. When the "isNeedLoad" argument is true, onActivityCreated looks up an item id from
 * the download lists in a background task. It then shows any recommendations already in
 * DownloadRecommendCache and sends a network request keyed by action, item id and current page.
 * onEventMainThread rebuilds the same key to recognise the reply, and on success reloads from the
 * cache through initRecommenList. initRecommenList turns the flat item list into adapter models,
 * and the root view is hidden whenever nothing is left to show.
 */
package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.DownloadRecommendCache;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.music.AsyncTaskHandler;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class ManageRecommendFragment extends BaseEventFragment implements View.OnClickListener {

    private Activity activity;
    private RecyclerView recyclerView;
    private HomeRecyclerViewAdapter adapter;
    private View recommendLayout;
    private View rootView;             //recomemd基层Layout
    private ImageView changeIcon;
    private Animation changeAnimation; //旋转动画
    private TextView changeText;
    private LinearLayout changeContainer;//文字跟图片一起的Layout

    /**
     * Filled in by getNeedRecommendAppItemID and then by onPostExecute, where null becomes "", so
     * after loading it holds the id used in the request key.
     */
    String needRecommendItemId = null;
    private String lastPage;
    /**
     * Cleared and the change button made clickable again whenever a matching reply arrives.
     */
    private boolean requestPending = false; // request data pending

    // external param
    boolean needLoad = false;

    /**
     * Builds the event action key from the action, item id and current page.
     *
     * @param action
     * @return
     */
    public static String getDownloadRecommendAction(String action, String itemid, String curPage) {

        // concat action
        StringBuilder sb = new StringBuilder();
        // A null or empty action or item id adds nothing, but curPage is appended as is, so a null
        // page adds the text "null"; for example action "A", id "" and page "P" give "AP". Request
        // and event handler must both build the key with this method so they compare equal.
        sb.append(TextUtils.isEmpty(action) ? "" : action);
        // concat item id
        sb.append(TextUtils.isEmpty(itemid) ? "" : itemid);
        // concat current page
        sb.append(curPage);

        return sb.toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_manage_recommend, container, false);

        // Both this line and the next read getArguments() without a null check, so arguments must
        // be set before the view is created.
        pageParamInfo.resetPageParamInfo(getArguments());
        needLoad = getArguments().getBoolean("isNeedLoad");

        activity = getActivity();
        rootView = view;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_recyle);
        recommendLayout = rootView.findViewById(R.id.recommend_layout);

        changeIcon = (ImageView) rootView.findViewById(R.id.iv_recommend_change);
        changeContainer = (LinearLayout) rootView.findViewById(R.id.layout_recommend_change);
        changeText = (TextView) rootView.findViewById(R.id.recommend_change);
        changeContainer.setOnClickListener(this);

        // The change button starts hidden; its listener is still attached.
        changeContainer.setVisibility(View.GONE);

        activity = getActivity();


        // Four columns matches the trimming to multiples of four in initRecommenList, so no row is
        // left partly filled.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        lastPage = pageParamInfo.getLastPage();


        // lastPage must be read from pageParamInfo before this, since the adapter takes it as a
        // constructor argument.
        adapter = new HomeRecyclerViewAdapter(activity, recyclerView, layoutManager, null, lastPage, pageParamInfo, false);

        // The adapter builds its views before it is attached to the RecyclerView.
        adapter.onCreateView(); // create view
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needLoad) {
            // The download-list lookup runs in doInBackground, and its result arrives in
            // onPostExecute, which shows cached data and sends the request.
            new AsyncTaskHandler() {

                @Override
                protected final Object doInBackground() {
                    return getNeedRecommendAppItemID();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    // Turning null into "" keeps the cast and isEmpty check working; the request
                    // key then has no item part.
                    if (null == result)
                        result = "";

                    needRecommendItemId = (String) result;
                    // Cached recommendations are shown only when an item id was found, but the
                    // request below is sent either way.
                    if (!TextUtils.isEmpty(needRecommendItemId)) {
                        List<RankDataListItem> list = DownloadRecommendCache.getInstance().getData();
                        if (null != list && list.size() > 0) {
                            initRecommenList(list);
                        }
                    }


                    NetworkClient.downloadRecommendHttpRequest(getDownloadRecommendAction(NetworkActions.ACTION_DOWNLOAD_RECOMMEND, needRecommendItemId, pageParamInfo.getCurPage()), needRecommendItemId, pageParamInfo);
                }

            }.execute();
        }


    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        // The item id carried by the event is used to rebuild the key, so replies for another
        // item, action or page are ignored.
        String itemIDMainThread = (String) entity.get("itemID");

        if(entity.getAction().equals(getDownloadRecommendAction(NetworkActions.ACTION_DOWNLOAD_RECOMMEND, itemIDMainThread, pageParamInfo.getCurPage()))){
            // Any matching reply, successful or not, stops the spinner and re-enables the button.
            closeAnimation();
            requestPending = false;
            changeContainer.setClickable(true);

            // Only a successful reply reloads from the cache; a failure leaves the current grid as
            // it is.
            if(entity.isSuccess){
                List<RankDataListItem> list = DownloadRecommendCache.getInstance().getData();
                if (null != list && list.size() > 0) {
                    initRecommenList(list);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume from the adapter's current item count.
        bind();
    }

    @Override
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        super.setPageParamInfo(pageParamInfo);
        // The merged this.pageParamInfo is handed to the adapter only after super has stored it,
        // and only once the adapter exists.
        if (adapter != null)
            adapter.setPageParamInfo(this.pageParamInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.onDestroy();
    }


    public void bind() {
        if (adapter != null) {
            // An empty adapter hides the whole root layout rather than leaving a blank area.
            rootView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 启动动画
     */
    public void startAnimation() {
        // The animation is reloaded on each call, and the linear interpolator keeps the rotation
        // at a constant speed.
        changeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_change);
        LinearInterpolator interpolator = new LinearInterpolator();
        changeAnimation.setInterpolator(interpolator);
        changeIcon.startAnimation(changeAnimation);
    }

    /**
     * 关闭动画
     */
    public void closeAnimation() {

        // Nothing is cleared unless an animation was started and the icon view exists.
        if (changeAnimation != null && changeIcon != null) {
            changeIcon.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    public void initRecommenList(List<RankDataListItem> list){

        // The incoming items are wrapped in one template model of type "LIST" with the
        // H_RECOMMEND_TITLE style, which the loop below then splits up.
        List<RankModel> listTemplate = new ArrayList<RankModel>();

        {
            RankModel rankModel = new RankModel();
            rankModel.rankType = "LIST";

            RankDataModel rankData = new RankDataModel();
            rankData.style = RankStyleType.H_RECOMMEND_TITLE.getTypeName();
            rankData.itemType = "SOFT";
            rankData.name = "";
            rankData.rankID = "-11";
            rankData.itemList = list;
            rankModel.rankData = rankData;

            listTemplate.add(rankModel);
        }



        List<RankModel> rankModelList = new ArrayList<RankModel>();
        for (RankModel rankTemplate : listTemplate) {

            // The template passes this check only if RankType.LIST's type name equals the literal
            // "LIST" set above.
            if (rankTemplate != null && !TextUtils.isEmpty(rankTemplate.rankType) && rankTemplate.rankType.equals(RankType.LIST.getTypeName())) {

                if (rankTemplate.rankData != null && !TextUtils.isEmpty(rankTemplate.rankData.style) && !TextUtils.isEmpty(rankTemplate.rankData.itemType) && rankTemplate.rankData.sizeItemList() > 0) {

                    final int size = rankTemplate.rankData.sizeItemList();
                    // Example: 10 items give remainder 2, so the loop makes 8 models and drops the
                    // last 2; 3 items give no models and the root is hidden.
                    final int remainder = size % 4;

                    if (rankTemplate.rankData.style.equals(RankStyleType.H_RECOMMEND_TITLE.getTypeName())) {

                        List<RankDataListItem> dataListItems = rankTemplate.rankData.itemList;
                        // one model per item, trimmed to whole rows of four
                        for (int i = 0; i < (size - remainder); i++) {
                            // Each copy's item list is cleared and refilled with only the item at
                            // i, so the adapter gets one model per grid cell.
                            RankModel rankModelTmp = rankTemplate.copy();
                            rankModelTmp.rankData.itemList.clear();
                            rankModelTmp.rankData.itemList.add(dataListItems.get(i));
                            rankModelList.add(rankModelTmp);
                        }
                    }
                }
            }
        }
        // Visible only when at least one full row of four was built.
        rootView.setVisibility(rankModelList.size() > 0 ? View.VISIBLE : View.GONE);
        adapter.setData(rankModelList, false, true);
    }



    public String getNeedRecommendAppItemID() {
        // The field is reset first, so it ends up null when no entry qualifies; this runs on the
        // background thread.
        needRecommendItemId = null;
        List<FileDownloadInfo> listDownloadingInfo = DownloadManager.getInstance().getShadowDownloadingInfoList();

        //正在下载
        if (null != listDownloadingInfo && listDownloadingInfo.size() > 0) {
            // Lists are walked from their last entry backwards, and the first app found wins.
            for (int i = listDownloadingInfo.size()-1; i >= 0; i--) {
                FileDownloadInfo fileDownloadInfo = listDownloadingInfo.get(i);
                if (null != fileDownloadInfo) {

                    if (DetailType.isApp(fileDownloadInfo.type)) {
                        // Downloads still in progress take priority over finished ones; any app
                        // type qualifies here.
                        needRecommendItemId = new String(fileDownloadInfo.itemID);
                        return needRecommendItemId;
                    }
                }
            }
        }

        List<FileDownloadInfo> listShadowDownloadedInfoList = DownloadManager.getInstance().getShadowDownloadedInfoList();
        // 下载完成
        if (null != listShadowDownloadedInfoList && listShadowDownloadedInfoList.size() > 0) {
            for (int i = listShadowDownloadedInfoList.size()-1; i >= 0; i--) {
                FileDownloadInfo fileDownloadInfo = listShadowDownloadedInfoList.get(i);
                if (null != fileDownloadInfo) {

                    // Entries flagged isDeletedTag 1 are skipped.
                    if (fileDownloadInfo.isDeletedTag == 1) { // is deleted verifing
                        continue;
                    }

                    int status = DownloadStatusManager.getInstance().getObserverStatus(fileDownloadInfo, 4);

                    // A finished download qualifies only if it is an app, is not marked
                    // STATUS_APP_INSTALLED, and its observer status is not 6.
                    if (DetailType.isApp(fileDownloadInfo.type) && fileDownloadInfo.downloadStatus != FileDownloadInfo.STATUS_APP_INSTALLED
                            && status != 6) {
                        needRecommendItemId = new String(fileDownloadInfo.itemID);
                        return needRecommendItemId;
                    }
                }
            }

        }
        // Reached when neither list yields an app; returns null, which onPostExecute maps to "".
        return needRecommendItemId;
    }
}
