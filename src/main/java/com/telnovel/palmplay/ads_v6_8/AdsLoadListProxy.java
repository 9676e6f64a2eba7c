/*
 * Places ad slots into a page's item list and loads one ad per slot, keeping loaded views by list
 * position for the adapter to draw. At construction it takes this location's valid configs from
 * AdsInfoCache, sorted by locationDetail. As pages arrive, an on...Added method inserts a
 * placeholder item at each config position that now fits, and moves that config from remainingAds
 * to pendingRequestAds. startRequestAdMob then gives each position an AdsLoadSingleProxy. Loaded
 * views go into adViews under that position and the adapter is told to redraw. insertValueAhead
 * shifts all keys by one when an item is added at the head.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.ads_v6_8.adsrequest.AdsListenerExtraForList;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AdsLoadListProxy<T> {
    /**
     * Held weakly so this proxy does not keep the adapter alive; every use checks for null.
     */
    private WeakReference<RecyclerView.Adapter> adapterRef;
    /**
     * Created once and reused, so every AppInfo slot in a list is the same object.
     */
    private AppInfo placeholderAppInfo;
    private AdsInfoBean.AdsLocation adsLocation;
    private String descType;
    private List<AdsInfoBean> allAds;//获取到所有广告对象
    private List<AdsInfoBean> remainingAds;//未处理广告,在插入item时减小元素，或者在置换该位置广告后减小
    private List<AdsInfoBean> pendingRequestAds;//等待加载广告list
    /**
     * Loaded ad views keyed by adapter position; getAdMobView reads from here.
     */
    private SparseArray<View> adViews;
    private SparseArray<AdsLoadSingleProxy> singleProxies; //key为广告在adapter中的位置
    private PageParamInfo pageParamInfo;
    private int aheadCount; // items added at the head through insertValueAhead

    public AdsLoadListProxy(AdsInfoBean.AdsLocation adsLocation,PageParamInfo pageParamInfo){
        this.adsLocation = adsLocation;
        allAds = new ArrayList<>();
        remainingAds = new ArrayList<>();
        pendingRequestAds = new ArrayList<>();
        adViews = new SparseArray<>();
        singleProxies = new SparseArray<>();
        this.pageParamInfo = pageParamInfo;
        initAds();
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        adapterRef = new WeakReference<RecyclerView.Adapter>(adapter);
    }

    public void setDescType(String descType) {
        this.descType = descType;
    }

    /**
     * Destroys each per-position loader before dropping it; aheadCount keeps its value.
     */
    private void releaseAll(){
        allAds.clear();
        remainingAds.clear();
        pendingRequestAds.clear();
        adViews.clear();

        AdsLoadSingleProxy singleProxy;
        for(int i=0;i<singleProxies.size();i++){
            singleProxy = singleProxies.valueAt(i);
            singleProxy.onDestroy();
        }
        singleProxies.clear();
    }

    /**
     * Returns null when no view is stored at pos.
     */
    public View getAdMobView(int pos){
        if (adViews.size() > 0) {
            return adViews.get(pos);
        }
        return null;
    }

    /**
     * Drains pendingRequestAds: each entry reuses the loader already kept at its locationDetail,
     * or gets a new one, and that loader is asked for its next ad. With no live adapter the entry
     * is skipped but still cleared at the end. Its config has already left remainingAds, so it is
     * not requested again before refresh.
     */
    public void startRequestAdMob() {
        AdsInfoBean adsInfoBean;
        int adRequestPosition;
        for(int i=0;i<pendingRequestAds.size();i++){
            adsInfoBean = pendingRequestAds.get(i);
            if(adapterRef != null && adapterRef.get() != null){
                adRequestPosition = adsInfoBean.locationDetail;
                AdsLoadSingleProxy singleProxy = singleProxies.get(adRequestPosition);
                if(singleProxy == null){
                    // The listener gets the request position; currentPosition adjusts it for head
                    // insertions made after the listener was created.
                    singleProxy = new AdsLoadSingleProxy(adsInfoBean,new AdsListenerExtraForList(singleProxy,adRequestPosition) {
                        // Captures aheadCount at creation. For example, if position is 5 and
                        // aheadCount was 1, after two more head inserts (aheadCount 3)
                        // currentPosition gives 5 + 3 - 1 = 7.
                        private final int createdAhead = aheadCount;

                        private int currentPosition() {
                            return position + aheadCount - createdAhead;
                        }

                        @Override
                        public void onAdClose() {

                            // A close removes the view only if a loader is still keyed at the
                            // shifted position; the loader itself stays in singleProxies.
                            int indexOfValue = singleProxies.indexOfKey(currentPosition());
                            if(indexOfValue >= 0){
                                int keyAt = singleProxies.keyAt(indexOfValue);
                                adViews.remove(keyAt);
                                RecyclerView.Adapter adapter = adapterRef == null ? null : adapterRef.get();
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onAdLoadFailed(int error, String errorMessage) {
                            // On failure this only drains requests queued in the meantime; this
                            // slot is not queued again here.
                            startRequestAdMob();
                            LogUtils.d(AdsLoadBase.TAG,"AdsLoadListProxy ==onAdLoadFailed=="+AdsLoadListProxy.this.descType+",mAdsLocation="+AdsLoadListProxy.this.adsLocation);
                        }

                        @Override
                        public void onAdLoaded(View view) {
                            // Stored under the shifted position so the view lines up with its
                            // placeholder after head inserts.
                            adViews.put(currentPosition(), view);
                            RecyclerView.Adapter adapter = adapterRef == null ? null : adapterRef.get();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Calling again drains any requests added to pendingRequestAds since
                            // the last pass.
                            startRequestAdMob();
                            LogUtils.d(AdsLoadBase.TAG,"AdsLoadListProxy, ==onAdLoaded=="+AdsLoadListProxy.this.descType+",mAdsLocation="+AdsLoadListProxy.this.adsLocation);
                        }

                        @Override
                        public void onClicked() {

                        }
                    },null,null,false,false,pageParamInfo);
                }
                // Put back even when found, so the loader stays keyed at this position.
                singleProxies.put(adRequestPosition,singleProxy);
                singleProxy.showAdsNext();
            }

        }
        pendingRequestAds.clear();
    }

    /**
     * Reloads configs on every call and sorts them ascending by locationDetail, so insert loops
     * place lower positions first. For example, slots 2 and 5 in a list of 10 go in at index 2,
     * then at index 5 of the 11-item list.
     */
    public void initAds(){
        allAds.clear();
        remainingAds.clear();
        allAds.addAll(AdsInfoCache.getInstance().getAdsInfoList(adsLocation));
        Collections.sort(allAds, new Comparator<AdsInfoBean>() {
            @Override
            public int compare(AdsInfoBean lhs, AdsInfoBean rhs) {
                return (lhs.locationDetail >= rhs.locationDetail) ? 1 : -1;
            }
        });
        remainingAds.addAll(allAds);
    }

    public void refresh(){
        releaseAll();
        initAds();
    }

    /**
     * Clears the adapter reference first, so callbacks still in flight no longer notify it.
     */
    public void onDestroy(){
        adapterRef = null;
        releaseAll();
    }

    /**
     * 处理插入app 页面类型item
     * @param list
     * @param mStatisticInfo
     */
    public void onPageAdded(List<T> list,T mStatisticInfo){

        if (list == null || list.size() == 0) {
            return;
        }

        if(mStatisticInfo == null){
            return;
        }

        if(remainingAds.size() > 0){
            Iterator<AdsInfoBean> iterator = remainingAds.iterator();
            AdsInfoBean adsInfoBean;
            int locationDetail;
            while (iterator.hasNext()){
                adsInfoBean = iterator.next();
                locationDetail = adsInfoBean.locationDetail;
                // A slot fits when its index is at most the current size, counting placeholders
                // already added. For example, with 10 items and slots 3 and 12, slot 3 is filled
                // (size 11), and slot 12 waits for a later page that brings the list to 12 or
                // more.
                if(locationDetail <= list.size()){
                    list.add(locationDetail,mStatisticInfo);
                    pendingRequestAds.add(adsInfoBean);
                    iterator.remove();
                }
            }

            // Runs whenever remaining ads existed, even if none of them fit.
            startRequestAdMob();
        }
    }

    /**
     * 处理插入app 页面类型item
     * @param list
     */
    public void onAppInfoPageAdded(List<AppInfo> list){

        // The placeholder is built before the empty-list check, so it exists after the first call
        // either way.
        if(placeholderAppInfo == null){
            placeholderAppInfo = new AppInfo();
            placeholderAppInfo.cus_detailType = 13;
        }

        if (list == null || list.size() == 0) {
            return;
        }

        if(remainingAds.size() > 0){
            Iterator<AdsInfoBean> iterator = remainingAds.iterator();
            AdsInfoBean adsInfoBean;
            int locationDetail;
            while (iterator.hasNext()){
                adsInfoBean = iterator.next();
                locationDetail = adsInfoBean.locationDetail;
                if(locationDetail <= list.size()){
                    // The same shared placeholder instance is inserted for every slot.
                    list.add(locationDetail, placeholderAppInfo);
                    pendingRequestAds.add(adsInfoBean);
                    iterator.remove();
                }
            }
            startRequestAdMob();
        }
    }
    /**
     * 处理带order属性的featured 插入item方法
     * @param list
     * @param mStatisticInfo
     * @param substituteForItem
     */
    public void onFeaturedPageAdded(List<T> list, T mStatisticInfo, SparseArray<Integer> substituteForItem){

        if (list == null || list.size() == 0) {
            return;
        }

        if(mStatisticInfo == null || substituteForItem == null || substituteForItem.size() == 0){
            return;
        }

        if(remainingAds.size() > 0){
            Iterator<AdsInfoBean> iterator = remainingAds.iterator();
            AdsInfoBean adsInfoBean;
            int locationDetailGap = 0;
            Integer replaceItemPosition;
            while (iterator.hasNext()){
                adsInfoBean = iterator.next();
                // The gap counts ads already placed. Here locationDetail is an order index into
                // substituteForItem, shifted back by the gap, and the mapped index is shifted
                // forward by the gap for ads already inserted. For example, with 3 ads, 2
                // remaining and locationDetail 2, the gap is 1; substituteForItem.get(1) = 6 puts
                // the ad at 7.
                locationDetailGap = allAds.size() - remainingAds.size();//当前停留位置大于positionGap
                if(locationDetailGap < 0){
                    locationDetailGap = 0;
                }
                // A locationDetail beyond the map's size, or an order with no mapped index, stops
                // the loop and leaves this ad and all later ones for a later page.
                replaceItemPosition = adsInfoBean.locationDetail > substituteForItem.size() ? null : substituteForItem.get(adsInfoBean.locationDetail - locationDetailGap);
                if(replaceItemPosition == null){
                    break;
                }else{
                    if(replaceItemPosition <= list.size()){

                        int adPosition = replaceItemPosition + locationDetailGap;
                        list.add(adPosition,mStatisticInfo);

                        // A copy is queued with locationDetail set to the real list index, so
                        // allAds keeps the order value. If clone returns null, the ad is removed
                        // from remainingAds without being requested.
                        AdsInfoBean tempAd = adsInfoBean.clone();
                        if(tempAd != null){
                            tempAd.locationDetail = adPosition;
                            pendingRequestAds.add(tempAd);
                        }
                        iterator.remove();
                    }
                }
            }
            startRequestAdMob();
        }
    }

    /**
     * 处理 需要在新列表插入广告元素
     * @param mStatisticInfo
     * @param ad
     */
    public void keepOldPositionOnChangeList(List<T> mStatisticInfo,T ad){
        // Re-inserts placeholders into a replacement list at each config's position, but only for
        // ads already placed. It stops at the first fitting config not yet placed, leaving that
        // one and all later ones for the on...Added methods; configs whose position does not fit
        // are skipped.
        if(allAds.size() > 0){
            AdsInfoBean adsInfoBean;
            int locationDetail;

            for (int i = 0; i < allAds.size(); i++) {
                adsInfoBean = allAds.get(i);
                locationDetail = adsInfoBean.locationDetail;
                if (locationDetail <= mStatisticInfo.size()) {
                    if (!remainingAds.contains(adsInfoBean)) {
                        mStatisticInfo.add(locationDetail, ad);
                    }else{
                        return;//如果需要替换的位置的广告，还没有显示就break
                    }
                }
            }
        }
    }

    /**
     *
     *  keepOldPositionOnChangeList 方法后调用
     *  需要 插入新数据到首位
     *  搭配该方法使用
     */
    public void insertValueAhead(){
        // Moves every loaded view's and ad proxy's key up by one when one item is added at the
        // head. Views at 3 and 7 move to 4 and 8.
        SparseArray<View> insertTemp = new SparseArray<>();

        //每个已加载广告的key后移一位
        if(adViews != null && adViews.size() > 0){
            int keypositoin;
            for(int i = 0;i< adViews.size();i++){
                keypositoin = adViews.keyAt(i);
                insertTemp.put(keypositoin + 1,adViews.valueAt(i) );
            }
            // Rebuilt through a temporary array so a shifted key never overwrites an entry that
            // has not been moved yet.
            adViews.clear();
            for(int i = 0;i< insertTemp.size();i++){
                adViews.put(insertTemp.keyAt(i),insertTemp.valueAt(i));
            }
            insertTemp.clear();
        }
        // Counted so listeners created before this call can translate their stored position.
        aheadCount++;
        if(singleProxies.size() > 0){
            SparseArray<AdsLoadSingleProxy> proxyTemp = new SparseArray<>();
            for(int i = 0;i< singleProxies.size();i++){
                // Loaders move with their views, keeping both keyed by the same position.
                proxyTemp.put(singleProxies.keyAt(i) + 1,singleProxies.valueAt(i));
            }
            singleProxies.clear();
            for(int i = 0;i< proxyTemp.size();i++){
                singleProxies.put(proxyTemp.keyAt(i),proxyTemp.valueAt(i));
            }
        }
    }

}
