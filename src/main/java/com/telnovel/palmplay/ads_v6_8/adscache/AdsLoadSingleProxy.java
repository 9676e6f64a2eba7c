/*
 * Holds one display slot's settings (parent view, divider flags, listeners, page info) and walks
 * the parallel arrays of an AdsInfoBean one entry at a time, turning each entry into a fresh
 * AdsStatusCacheInfo. showAdsNext takes the next entry and passes it, with this proxy, to
 * AdsCacheManage.showOrLoadAds. When a load fails, AdsRequestBase calls showAdsNext again, so
 * fallback entries are tried in array order. Each cache info bound to this proxy is also kept in a
 * list, which lets onDestroy remove this proxy's weak references from those cache infos, let the
 * manager check its recycling pool, and drop the listeners and view.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import android.view.ViewGroup;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInterstitialListener;
import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdsLoadSingleProxy {

    private AdsListener adsListener;

    private AdsInterstitialListener adsInterstitialListener;

    private ViewGroup parentView;
    private boolean addBottonDivider;

    private boolean addTopDivider;

    /**
     * Position of the next entry to read from adsInfoBean's arrays. popAdsCacheInfo reads it and
     * then advances it, resetAdsInfoIndex sets it back to 0, and onDestroy sets it to 1000.
     */
    private int adsIndex;

    private AdsInfoBean adsInfoBean;

    /**
     * Cache infos this proxy was bound to through AdsStatusCacheInfo.bindAdsViewContainer.
     * onDestroy walks this list to remove its own weak references from each of them.
     */
    private List<AdsStatusCacheInfo> adsStatusCacheInfoList;

    private PageParamInfo pageParamInfo;

    public AdsLoadSingleProxy(AdsInfoBean adsInfoBean, AdsListener adsListener, AdsInterstitialListener adsInterstitialListener, ViewGroup parentView, boolean addBottonDivider, boolean addTopDivider, PageParamInfo pageParamInfo) {
        this.adsInfoBean = adsInfoBean;
        this.adsListener = adsListener;
        this.adsInterstitialListener = adsInterstitialListener;
        this.parentView = parentView;
        this.addBottonDivider = addBottonDivider;
        this.addTopDivider = addTopDivider;
        this.adsIndex = 0;
        adsStatusCacheInfoList = new ArrayList<>();
        this.pageParamInfo = pageParamInfo;
    }

    /**
     * Called from AdsStatusCacheInfo.bindAdsViewContainer, which adds the reverse weak reference.
     * No duplicate check is made here.
     */
    public void bindAdsCacheInfo(AdsStatusCacheInfo adsStatusCacheInfo) {
        adsStatusCacheInfoList.add(adsStatusCacheInfo);
    }

    public AdsInfoBean getAdsInfoBean() {
        return adsInfoBean;
    }

    public AdsInterstitialListener getAdsInterstitialListener() {
        return adsInterstitialListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public List<AdsStatusCacheInfo> getAdsStatusCacheInfoList() {
        return adsStatusCacheInfoList;
    }

    public PageParamInfo getPageParamInfo() {
        return pageParamInfo;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * A one-shot check. It consumes the next entry, asks the manager about a newly created record
     * for it, and then destroys this proxy on both branches. Example: on a fresh proxy for a
     * 3-entry bean, only entry 0 is checked, and the index ends at 1000.
     */
    public boolean hasValidAd() {
        boolean isLoaded = false;
        AdsStatusCacheInfo adsStatusCacheInfo;
        adsStatusCacheInfo = popAdsCacheInfo();
        if (null == adsStatusCacheInfo) {
            onDestroy();
        } else {
            isLoaded = AdsCacheManage.getInstance().hasValidAd(adsStatusCacheInfo);
            onDestroy();
        }
        return isLoaded;
    }

    public boolean isAddBottonDivider() {
        return addBottonDivider;
    }

    public boolean isAddTopDivider() {
        return addTopDivider;
    }

    /**
     * Removes this proxy's weak references from every bound cache info, and prunes references
     * whose referent was collected along the way. The Iterator's remove call lets entries be
     * deleted during the walk.
     */
    public void onDestroy() {
        for (AdsStatusCacheInfo adsStatusCacheInfo : adsStatusCacheInfoList) {
            if (null != adsStatusCacheInfo.mViewContainerList && adsStatusCacheInfo.mViewContainerList.size() > 0) {
                for (Iterator<WeakReference<AdsLoadSingleProxy>> iterator = adsStatusCacheInfo.mViewContainerList.iterator(); iterator.hasNext(); ) {
                    AdsLoadSingleProxy proxy = iterator.next().get();
                    if (null == proxy) {
                        iterator.remove();
                    } else if (proxy == this) {
                        iterator.remove();
                    }
                }
            }
        }
        // Runs after the references are removed, so the manager sees the cache infos without this
        // proxy.
        AdsCacheManage.getInstance().checkRecyclingPool();
        adsStatusCacheInfoList.clear();
        adsListener = null;
        adsInterstitialListener = null;
        parentView = null;
        // Puts the index beyond the arrays of any bean with at most 1000 entries, so
        // popAdsCacheInfo returns null until resetAdsInfoIndex is called.
        adsIndex = 1000;
    }

    /**
     * note : return null indicates the end of data
     */
    public AdsStatusCacheInfo popAdsCacheInfo() {
        AdsStatusCacheInfo adsStatusCacheInfo = null;
        // Only sdkType's length is checked. adId and category must be at least as long, and
        // adsInfoBean must be non-null. Example: with 2 entries, successive calls return entries 0
        // and 1, then null.
        if (null != adsInfoBean.sdkType && adsIndex < adsInfoBean.sdkType.length) {
            String adId = adsInfoBean.adId[adsIndex];
            String sdkType = adsInfoBean.sdkType[adsIndex];
            String category = adsInfoBean.category[adsIndex];
            String location = adsInfoBean.location;
            adsIndex++;
            // Each call builds a new record with status None and no request attached.
            adsStatusCacheInfo = AdsStatusCacheInfo.createInstance(adId, category, sdkType, location);
        }

        return adsStatusCacheInfo;
    }

    /**
     * Restarts the walk at entry 0. This also makes entries available again after onDestroy,
     * although the listeners and parent view stay null.
     */
    public void resetAdsInfoIndex() {
        adsIndex = 0;
    }

    public void setAddBottonDivider(boolean addBottonDivider) {
        this.addBottonDivider = addBottonDivider;
    }

    public void setAddTopDivider(boolean addTopDivider) {
        this.addTopDivider = addTopDivider;
    }

    public void setAdsInfoBean(AdsInfoBean adsInfoBean) {
        this.adsInfoBean = adsInfoBean;
    }

    public void setAdsInterstitialListener(AdsInterstitialListener adsInterstitialListener) {
        this.adsInterstitialListener = adsInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * onDestroy unlinks only from the cache infos in whichever list is held when it runs.
     */
    public void setAdsStatusCacheInfoList(List<AdsStatusCacheInfo> adsStatusCacheInfoList) {
        this.adsStatusCacheInfoList = adsStatusCacheInfoList;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Returns null when no entries are left, and then nothing is requested.
     * AdsRequestBase.onAdLoadFailed treats that null as the signal to report failure to this
     * proxy's listener.
     */
    public AdsStatusCacheInfo showAdsNext() {
        AdsStatusCacheInfo adsStatusCacheInfo = popAdsCacheInfo();
        if (null != adsStatusCacheInfo) {
            AdsCacheManage.getInstance().showOrLoadAds(adsStatusCacheInfo, this);
        }
        return adsStatusCacheInfo;
    }

    @Override
    public String toString() {
        // Reports only the size of the cache-info list, not its contents.
        return "AdsLoadSingleProxy{" +
                "adsListener=" + adsListener +
                ", adsInterstitialListener=" + adsInterstitialListener +
                ", adsResouceContainer=" + adsStatusCacheInfoList.size() +
                ", parentView=" + parentView +
                ", addBottonDivider=" + addBottonDivider +
                ", addTopDivider=" + addTopDivider +
                ", adsInfoBean=" + adsInfoBean +
                ", mAdsIndex=" + adsIndex +
                '}';
    }
}
