/*
 * One ad unit (id, category, SDK type, location) as tracked by the cache. It holds the unit's
 * status, the request that loaded it, its load timestamps, and weak references to every proxy that
 * wants to show it. bindAdsViewContainer links both sides, so a request's callbacks can reach
 * every proxy and each proxy can unlink itself when destroyed. The timestamps drive two checks:
 * isNeedReLoadAds allows a new load only 60 seconds after the last load finished, and isValidated
 * treats a loaded ad as usable for an hour unless the request reports it unavailable.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.adsrequest.AdsRequestBase;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;
import com.telnovel.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdsStatusCacheInfo {

    public static final String TYPE_REQUEST = "REQUEST";
    public static final String TYPE_SHOW = "SHOW";
    public String adId;
    public String category;
    public String sdkType;
    public AdsStatus mAdsStatus;
    public AdsRequestBase adsRequestInfo;
    /**
     * Held through weak references, so this record does not keep a proxy and its views reachable.
     * References whose referent was collected are removed in unbindAdsViewContainer and in
     * AdsLoadSingleProxy.onDestroy.
     */
    public List<WeakReference<AdsLoadSingleProxy>> mViewContainerList; // 可以被多处持有
    public String location;
    /**
     * Key built from adId, category and sdkType. It is set in the constructor, and getComKey
     * rebuilds it if it is null.
     */
    private String comKey;
    private long requestTimeMillis;         // 记录每个adId请求的时间
    private long loadFinishTimeMillis;      // 记录每个adId加载广告结束的时间
    private final long validityDurationMillis;      // 有效时长：一个小时
    private final long reloadIntervalMillis;      // 重新加载间隔时长：60秒

    private AdsStatusCacheInfo(String adId, String category, String sdkType, String location) {
        this.adId = adId;
        this.category = category;
        this.sdkType = sdkType;
        this.location = location;
        comKey = AdsComUtils.getAdsComKey(adId, category, sdkType);
        mAdsStatus = AdsStatus.None;
        mViewContainerList = new ArrayList<>();
        validityDurationMillis = 1 * 60 * 60 * 1000;
        reloadIntervalMillis = 60 * 1000;
    }

    public static AdsStatusCacheInfo createInstance(String adId, String category, String sdkType, String location) {
        return new AdsStatusCacheInfo(adId, category, sdkType, location);
    }

    /**
     * A null proxy is ignored, and the method returns this for chaining. Binding the same proxy
     * twice adds two references.
     */
    public AdsStatusCacheInfo bindAdsViewContainer(AdsLoadSingleProxy viewContainer) {
        if (null != viewContainer) {
            mViewContainerList.add(new WeakReference<>(viewContainer));
            viewContainer.bindAdsCacheInfo(this);
        }

        return this;
    }

    /**
     * 这里清除掉 proxy
     */
    public void clear() {
        // Destroys the request's SDK resources before dropping it. With adsRequestInfo null,
        // isValidated then returns false.
        if (null != adsRequestInfo) {
            adsRequestInfo.onDestroy();
            adsRequestInfo = null;
        }
        mViewContainerList.clear();
    }

    /**
     * 将广告展示到具体的位置
     */
    public boolean displayAdsReal(AdsLoadSingleProxy proxy) {
        // The ad is inflated only when the request loaded successfully. onShowed is still reported
        // for any non-null proxy, and the result is false on every path.
        if (null != proxy) {
            if (null != adsRequestInfo && adsRequestInfo.isLoadedSuccessed()) {
                adsRequestInfo.inflateAdsView(proxy);
            }
            AdsCacheManage.getInstance().onShowed(this);
        }

        return false;
    }

    public String getComKey() {
        // Rebuilds the key on demand from the three public fields when it is unset.
        if (null == comKey) {
            comKey = AdsComUtils.getAdsComKey(adId, category, sdkType);
        }
        return comKey;
    }

    public long getLoadFinishTimeMillis() {
        return loadFinishTimeMillis;
    }

    public long getRequestTimeMillis() {
        return requestTimeMillis;
    }

    /**
     * true-需要重新加载
     * false-不需要加载
     */
    public boolean isNeedReLoadAds() {
        // A value of 0 (the default) means no load has ever finished, so a reload is needed.
        // Example: a load finished at T gives false at T+30s and true at T+60s, because a 60000 ms
        // difference is not less than the interval.
        if (loadFinishTimeMillis <= 0) {
            return true;
        }

        return (System.currentTimeMillis() - loadFinishTimeMillis) < reloadIntervalMillis ? false : true;
    }

    public boolean isValidated() {
        // An interstitial that has been marked Used is never valid again, whatever its age.
        if (AdsInfoBean.AdsCategory.INTERSTITIAL.name().equals(category) && mAdsStatus == AdsStatus.Used) {
            return false;
        }

        // Requires a finished load less than an hour old and an attached request. Example: a load
        // finished 59 minutes ago defers to the request, while 61 minutes gives false. Failed
        // loads also stamp the finish time, but their request's isAvailable stays false because
        // loaded is false.
        if (loadFinishTimeMillis > 0 && (System.currentTimeMillis() - loadFinishTimeMillis) < validityDurationMillis && adsRequestInfo != null) {
            return adsRequestInfo.isAvailable();
        }

        return false;
    }

    public void setAdsRequestInfo(AdsRequestBase adsRequestInfo) {
        this.adsRequestInfo = adsRequestInfo;
    }

    public void setLoadFinishTimeMillis() {
        this.loadFinishTimeMillis = System.currentTimeMillis();
    }

    public void setRequestTimeMillis() {
        this.requestTimeMillis = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "{" +
                "adId='" + adId + '\'' +
                ", category='" + category + '\'' +
                ", sdkType='" + sdkType + '\'' +
                ", mAdsStatus=" + mAdsStatus +
                ", mViewContainerList=" + mViewContainerList.size() +
                ", request=" + (requestTimeMillis == 0 ? "0" : TimeUtil.getDateToString(requestTimeMillis)) +
                ", loadFinish=" + (loadFinishTimeMillis == 0 ? "0" : TimeUtil.getDateToString(loadFinishTimeMillis)) +
                '}';
    }

    /**
     * Walks the list backwards, so removing by index does not skip the following element. It drops
     * null references, collected referents, and every reference to the given proxy. With isClear
     * set and no references left, the request is destroyed.
     */
    public void unbindAdsViewContainer(AdsLoadSingleProxy viewContainerProxy, boolean isClear) {
        for (int index = mViewContainerList.size() - 1; index >= 0; index--) {
            WeakReference<AdsLoadSingleProxy> adsLoadingViewWeakReference = mViewContainerList.get(index);
            if (null == adsLoadingViewWeakReference) {
                mViewContainerList.remove(index);
            } else {
                AdsLoadSingleProxy adsLoadingView = adsLoadingViewWeakReference.get();
                if (null == adsLoadingView) {
                    mViewContainerList.remove(index);
                }
                else if (adsLoadingView == viewContainerProxy) {
                    mViewContainerList.remove(index);
                }
            }

        }

        if (isClear && mViewContainerList.size() == 0) {
            clear();
        }
    }
}
