/*
 * Category entry for the app list, serialized with a fixed serialVersionUID. The tag list starts
 * empty, so addTagItem can append without a null check.
 */
package com.telnovel.palmplay.model;

import com.telnovel.palmplay.model.v6_0.TagItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用-分类信息
 */
public class AppSubCategoryInfo implements Serializable {
    private static final long serialVersionUID = 3238001156053407468L;
    public String categoryID;
    /**
     * 分类名称
     */
    public String name;

    /**
     * 分类图片地址
     */
    public String imgUrl;
    /**
     * 是否被选中，true代表被选中，false代表没有被选中
     */
    public boolean isSelected = false;
    public List<TagItem> tagList = new ArrayList<>();

    public void addTagItem(TagItem item) {
        tagList.add(item);
    }
}
