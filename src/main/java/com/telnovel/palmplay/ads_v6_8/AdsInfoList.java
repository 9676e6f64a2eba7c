/*
 * Parsed ad configuration: per-location entries in dataList plus cache settings in cacheDataList.
 */
package com.telnovel.palmplay.ads_v6_8;

import com.telnovel.palmplay.ads_v6_8.adscache.AdsCacheServerBean;

import java.util.List;

public class AdsInfoList {
    public List<AdsInfoBean> dataList;
    public List<AdsCacheServerBean> cacheDataList;// 广告配置list

}
