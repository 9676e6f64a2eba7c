/*
 * Holds the banners and subcategories shown on a category tab, with helpers that tell a null list
 * apart from one that is null or empty.
 */
package com.telnovel.palmplay.model.v6_0;

import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.List;

public class CategoryTypeTabItem {
    public List<BannerModel> bannerList;
    public List<AppSubCategoryInfo> categoryList;

    public boolean isNullAdList() {
        return bannerList == null;
    }

    public boolean isNullCategoryList() {
        return categoryList == null;
    }

    /**
     * True when bannerList is null or has no items; the null check runs first, so size() is never
     * called on null.
     */
    public boolean isNullSizeAdList() {
        return isNullAdList() || bannerList.size() == 0;
    }

    public boolean isNullSizeCategoryList() {
        return isNullCategoryList() || categoryList.size() == 0;
    }
}
