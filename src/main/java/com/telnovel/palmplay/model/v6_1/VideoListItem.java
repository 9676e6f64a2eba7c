/*
 * One page of video results: ads, sub-category tags, items and paging fields, with null-guarded
 * checks.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.List;

public class VideoListItem {

    public List<BannerModel> adList;
    public List<VideoTagItem> subCategoryList; //子标签list
    public List<VideoItem> itemList;

    public int pageIndex;
    public int pageSum;
    public boolean isPageLast;

    public boolean isNullSubCategoryList() {
        return null == subCategoryList;
    }

    public boolean isNullSizeSubCategoryList() {
        // Null is tested first, so size() is never called on a null list; an empty list counts the
        // same as null.
        return isNullSubCategoryList() || subCategoryList.size() == 0;
    }


    public boolean isNullItemList() {
        return null == itemList;
    }

    public boolean isNullSizeItemList() {
        return isNullItemList() || itemList.size() == 0;
    }


    /**
     * @return 返回 sum(VideoItem)
     */
    public int getItemListSize() {
        // Only null is handled specially here; an empty list returns its own size, which is also
        // 0.
        return isNullItemList() ? 0 : itemList.size();
    }
}
