/*
 * A selectable tag with search statistics. It exposes its id, name and selection through the
 * BaseTagItem accessors and tracks how often and how recently it was searched.
 */
package com.telnovel.palmplay.model.v6_0;

import com.telnovel.palmplay.model.v6_1.BaseTagItem;

import java.io.Serializable;

public class TagItem extends BaseTagItem implements Serializable {

    private static final long serialVersionUID = 4779783758385373031L;
    public String tagID;
    public String name;
    public String isHot;
    public boolean isLimitLen;//长度是否限制
    public int limitLen;//长度限制
    public boolean isSelected;//是否被选中
    public int searchCount;//搜索次数
    /**
     * Set when the object is created and refreshed by updateHitTimeMillis, so it holds the time of
     * the last hit in epoch milliseconds.
     */
    public long hitTimeMillis=System.currentTimeMillis();
    public boolean isSelection;
    public String term;
    public String category;
    public String subCategory;
    public String categoryID;
    public String categoryArgs;

    /**
     * Returns a placeholder whose name is "All" and whose tagID is null.
     */
    public static final TagItem createNameAllTagItem() {
        TagItem tmpTagItem = new TagItem();
        tmpTagItem.name = "All";
        return tmpTagItem;
    }

    public static enum Category {
        TAG, CATEGORY;
    }

    @Override
    public String getIdValue() {
        return tagID;
    }

    @Override
    public String getNameValue() {
        return name;
    }

    @Override
    public boolean getSelectedValue() {
        return isSelected;
    }

    /**
     * Case-insensitive: "T" or "t" means hot, and anything else, including null, does not.
     */
    public boolean isHot() {
        return "T".equalsIgnoreCase(isHot);
    }

    @Override
    public void setSelectedValue(boolean value) {
        isSelected = value;
    }

    @Override
    public String toString() {
        return "TagItem [tagID=" + tagID + ", name=" + name + ", isSelected=" + isSelected + "]";
    }

    /**
     * Each search adds one to searchCount and stamps the current time.
     */
    public void updateCount() {
        searchCount++;
        updateHitTimeMillis();
    }

    public void updateHitTimeMillis() {
        hitTimeMillis = System.currentTimeMillis();
    }
}
