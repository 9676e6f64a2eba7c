/*
 * One page of featured content: banners, a rank list, a model type and a web banner address, with
 * a last-page test.
 */
package com.telnovel.palmplay.model.v6_3;

import java.util.List;

public class FeaturedModel {

    public int pageIndex;
    public int pageSum;
    public List<BannerModel> bannerList;
    public List<RankModel> rankList;
    /**
     * 模型类型
     */
    public String model;
    /**
     * 加载的webViewBanner地址
     */
    public String webViewBanner;

    /**
     * With pageSum known, pageIndex is treated as zero-based: pageIndex 4 and pageSum 5 give true.
     * Without pageSum, a null rank list or one shorter than count marks the end; 7 ranks with
     * count 10 give true.
     */
    public boolean isPageLast(int count) {
        if (this.pageSum > 0) {
            return pageIndex + 1 >= pageSum;
        } else if (this.rankList == null || this.rankList.size() < count) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "FeaturedModel{" +
                "pageIndex=" + pageIndex +
                ", pageSum=" + pageSum +
                ", bannerList=" + bannerList +
                ", rankList=" + rankList +
                ", webViewBanner = " + webViewBanner +
                '}';
    }
}
