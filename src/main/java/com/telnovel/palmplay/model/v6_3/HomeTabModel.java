/*
 * Home tab page holding ads, RankData rows, a category label and paging fields.
 */
package com.telnovel.palmplay.model.v6_3;

import com.telnovel.palmplay.model.v6_0.RankData;

import java.util.List;

/**
 * 首页tab model
 */
public class HomeTabModel {

    public int pageIndex;
    public int pageSum;
    public boolean isPageLast;

    public List<BannerModel> adList;
    public List<RankData> rankData;
    public String category; //记录分类

    public HomeTabModel() {
    }
}
