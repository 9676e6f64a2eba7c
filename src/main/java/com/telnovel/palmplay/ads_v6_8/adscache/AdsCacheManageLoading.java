/*
 * Tracks ads waiting to load in a stack and ads in flight in a concurrent map keyed by com key,
 * and starts each request with AdsLoadControler. startLoadBackGround pops the most recently queued
 * entry only when the map is empty, so background loads run one at a time, while
 * loadAdsImmediately skips that check. While loads are in flight, a main-thread Handler reruns a
 * timeout check every 90 seconds. That check drops entries older than the timeout and reports
 * failure to their request info. onAdLoaded and onAdLoadFailed set the final status and remove the
 * entry.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnovel.palmplay.ads_v6_8.adsrequest.AdsLoadControler;
import com.telnovel.palmplay.ads_v6_8.com.AdsComUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class AdsCacheManageLoading {

    /**
     * Entries here have status Loading until a result or timeout removes them.
     */
    private ConcurrentHashMap<String, AdsStatusCacheInfo> loadingMap;

    /**
     * Last in, first out: the newest queued key loads next. addWaitList keeps at most one entry
     * per adId, category and sdkType.
     */
    private Stack<AdsStatusCacheInfo> waitingStack;
    /**
     * Bound to the main looper, so timeoutRunnable runs on the UI thread.
     */
    private Handler mainHandler;


    public AdsCacheManageLoading() {
        loadingMap = new ConcurrentHashMap<>();
        waitingStack = new Stack<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void removeTimedOut() {
        if (loadingMap.size() > 0) {
            Iterator<Map.Entry<String, AdsStatusCacheInfo>> iteratorCache = loadingMap.entrySet().iterator();
            while (iteratorCache.hasNext()) {
                Map.Entry<String, AdsStatusCacheInfo> next = iteratorCache.next();
                AdsStatusCacheInfo cacheInfo = next.getValue();
                long requestTimeMillis = cacheInfo.getRequestTimeMillis();
                long currentTimeMillis = System.currentTimeMillis();
                // A request time of zero or less never times out. Example: requested at 1000 and
                // checked at 92001, the age is 91001 ms, which exceeds 90000, so the entry is
                // removed and failure code 250 is reported.
                if (requestTimeMillis > 0
                        && (currentTimeMillis - requestTimeMillis) > timeoutMillis
                        ) {
                    iteratorCache.remove();
                    if (cacheInfo.adsRequestInfo != null) {
                        cacheInfo.adsRequestInfo.onAdLoadFailed(250, "timeOut");
                    }
                }

            }

        }

    }

    private boolean removeFromWaitList(String adId, String category, String sdkType) {
        boolean foundAndRemoved=false;
        // This is a linear scan that removes the first match only. TextUtils.equals lets null
        // fields match null.
        for (int i = 0; i < waitingStack.size(); i++) {
            AdsStatusCacheInfo adsStatusCacheInfo = waitingStack.elementAt(i);
            if (TextUtils.equals(adsStatusCacheInfo.adId, adId)
                    && TextUtils.equals(adsStatusCacheInfo.category, category)
                    && TextUtils.equals(adsStatusCacheInfo.sdkType, sdkType)) {
                waitingStack.remove(i);
                foundAndRemoved=true;
                break;
            }
        }
        return foundAndRemoved;
    }

    /**
     * Serves both as the maximum age and as the check interval, so an entry whose age at one check
     * is exactly 90000 ms survives until the next check.
     */
    private final int timeoutMillis = 90 * 1000;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            removeTimedOut();
            // Clearing pending posts before re-posting keeps at most one check queued; checks stop
            // once the map is empty.
            mainHandler.removeCallbacks(timeoutRunnable);
            if (loadingMap.size() > 0) {
                mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
            }
        }
    };

    final AdsStatusCacheInfo getLoading(String comKey) {
        return loadingMap.get(comKey);
    }

    public void addWaitList(String adId, String category, String sdkType, String location) {
        // An in-flight key is not queued again. Otherwise any older stack entry is replaced by a
        // fresh one on top: with [A, B] and A added again, the stack becomes [B, A] and A pops
        // next.
        if (!isloading(adId, category, sdkType)) {
            removeFromWaitList(adId, category, sdkType);
            AdsStatusCacheInfo createInstance = AdsStatusCacheInfo.createInstance(adId, category, sdkType, location);
            waitingStack.push(createInstance);
        }

    }

    public boolean isloading(String adId, String category, String sdkType) {
        AdsStatusCacheInfo cacheInfo = getLoading(AdsComUtils.getAdsComKey(adId, category, sdkType));
        // The entry must still have status Loading, not just be in the map.
        return null != cacheInfo && cacheInfo.mAdsStatus == AdsStatus.Loading;
    }

    public void loadAdsImmediately(AdsStatusCacheInfo adsStatusCacheInfo, AdsLoadSingleProxy adsLoadSingleProxyParam) {

        if (adsLoadSingleProxyParam != null && adsLoadSingleProxyParam.getAdsInfoBean() != null) {
            adsLoadSingleProxyParam.getAdsInfoBean();
            adsLoadSingleProxyParam.getAdsInfoBean();
        }

        // The caller's argument must be non-null. The instance returned by bindAdsViewContainer is
        // the one put in flight, and the proxy is null for background loads.
        AdsStatusCacheInfo adsStatusCacheInfo_Loading = adsStatusCacheInfo.bindAdsViewContainer(adsLoadSingleProxyParam);
        startLoadReal(adsStatusCacheInfo_Loading);
    }

    public void onAdLoadFailed(AdsStatusCacheInfo cacheInfo) {
        if (null != cacheInfo) {
            // Failed is set on the mapped entry, which can be a different object from the
            // argument; the argument is then cleared.
            AdsStatusCacheInfo cache = getLoading(cacheInfo.getComKey());
            if (null != cache) {
                cache.mAdsStatus = AdsStatus.Failed;
            }
            loadingMap.remove(cacheInfo.getComKey());
            cacheInfo.clear();
        }
    }

    public AdsStatusCacheInfo onAdLoaded(String comKey) {
        AdsStatusCacheInfo cacheInfo = getLoading(comKey);
        if (null != cacheInfo) {
            cacheInfo.mAdsStatus = AdsStatus.Loaded;
        }
        loadingMap.remove(comKey);
        // Null when the key is not in flight, such as after a timeout.
        return cacheInfo;
    }

    public AdsStatusCacheInfo onAdLoaded(String adId, String category, String sdkType) {
        return onAdLoaded(AdsComUtils.getAdsComKey(adId, category, sdkType));
    }

    public void startLoadBackGround() {
        // A new load starts only when nothing is in flight; otherwise the call only checks for
        // timeouts.
        if (loadingMap.size() == 0) {
            if (waitingStack.size() > 0) {
                loadAdsImmediately(waitingStack.pop(), null);
                // The timeout check is restarted from the moment the popped load begins.
                mainHandler.removeCallbacks(timeoutRunnable);
                if (loadingMap.size() > 0) {
                    mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
                }
            }
        } else {
            removeTimedOut();
        }
    }

    public void startLoadReal(AdsStatusCacheInfo info) {
        info.mAdsStatus = AdsStatus.Loading;
        // The entry is registered before the request starts, so a completion that arrives during
        // startloadAds still finds it; an existing entry for the key is replaced.
        loadingMap.put(info.getComKey(), info);
        removeFromWaitList(info.adId, info.category, info.sdkType);
        new AdsLoadControler(info).startloadAds();
    }

    /**
     * Debug text listing the in-flight entries and then the waiting stack.
     */
    public String toString1() {
        StringBuffer sb_mAdsLoadingMap = new StringBuffer();
        sb_mAdsLoadingMap.append('[');
        Collection<AdsStatusCacheInfo> values = loadingMap.values();
        for (AdsStatusCacheInfo cacheInfo : values) {
            sb_mAdsLoadingMap.append(cacheInfo.toString())
                    .append(", ");
        }
        sb_mAdsLoadingMap.append(']');
        StringBuffer sb_mWaitingStack = new StringBuffer();

        sb_mWaitingStack.append('[');
        for (AdsStatusCacheInfo cacheInfo : waitingStack) {
            sb_mWaitingStack.append(cacheInfo.toString())
                    .append(", ");
        }
        sb_mWaitingStack.append(']');

        return "AdsCacheManageLoading{" +
                "mAdsLoadingMap=" + sb_mAdsLoadingMap.toString() +
                ", mWaitingStack=" + sb_mWaitingStack.toString() +
                '}';
    }

}
