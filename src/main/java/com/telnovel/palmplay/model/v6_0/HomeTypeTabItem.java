/*
 * Holds one page of a home tab, made of its paging position, banners and rank sections, with
 * null-tolerant size checks and a shallow clone.
 */
package com.telnovel.palmplay.model.v6_0;

import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.util.log.LogUtils;

import java.util.List;

public class HomeTypeTabItem implements Cloneable{

    public int pageSum;
    public int pageIndex;
    public boolean isPageLast;
    public List<BannerModel> bannerList;
    public List<RankData> rankData;

    /**
     * Object.clone copies fields one by one, so the clone shares the same bannerList and rankData
     * list objects with this item; if cloning fails, the error is logged and null is returned.
     */
    @Override
    public Object clone() {
        HomeTypeTabItem o = null;
        try {
            o = (HomeTypeTabItem) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return o;
    }

    public boolean isNullAdList() {
        return bannerList == null;
    }

    public boolean isNullRankData() {
        return rankData == null;
    }

    public boolean isNullSizeAdList() {
        return isNullAdList() || bannerList.size() == 0;
    }

    public boolean isNullSizeRankData() {
        return isNullRankData() || rankData.size() == 0;
    }

    /**
     * Returns 0 instead of failing when rankData is null.
     */
    public int sizeRankData() {
        if (isNullRankData()) {
            return 0;
        }
        return rankData.size();
    }
}
