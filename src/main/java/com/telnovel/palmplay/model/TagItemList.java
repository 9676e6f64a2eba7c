package com.telnovel.palmplay.model;

import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a tagged listing: items of type TInfo, paging fields, a banner URL and ad banners.
 * Pages can be merged into this one by calling addAll for the items and addAllAd for the ads;
 * addAll does not copy ads, so both calls are needed for a full merge.
 */
public class TagItemList<TInfo> {
    public List<TInfo> itemList;
    public String itemType;
    public String info;
    public int pageIndex;
    public int pageSum;
    public String name;
    public String bannerUrl;

    public boolean isPageLast;
    public List<BannerModel> adList;

    public TagItemList() {
        itemList = new ArrayList<TInfo>();
        adList = new ArrayList<>();
    }

    /**
     * The unchecked cast assumes the incoming items are TInfo; a mismatch only fails later, when
     * an element is read as TInfo. The source list is then registered with DownloadStatusManager.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addAll(TagItemList<? extends CommonInfo> tagItemList) {
        if (tagItemList != null && tagItemList.itemList != null) {
            itemList.addAll((List<TInfo>) tagItemList.itemList);
            DownloadStatusManager.getInstance().registerInfoInstance(tagItemList.itemList);//regist
        }
    }

    @SuppressWarnings("rawtypes")
    public void addAllAd(TagItemList<? extends CommonInfo> adItemList) {
          // A null or empty ad list leaves this list unchanged.
          if (adItemList != null && adItemList.adList != null && adItemList.adList.size() > 0) {
            adList.addAll(adItemList.adList);
        }
    }

}
