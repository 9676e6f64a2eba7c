/*
 * Home section with an item type, a name, a banner URL, CommonInfo items and paging fields.
 */
package com.telnovel.palmplay.model.v6_3;

import com.telnovel.palmplay.model.CommonInfo;

import java.util.List;

public class HomeFearturesModel {

    public String itemType;
    public String name;
    public String bannerUrl;
    public int pageSum;
    public List<CommonInfo> itemList;
    public boolean isPageLast;

    public HomeFearturesModel() {

    }
}
