package com.telnovel.palmplay.configs.v6_3;

/**
 * What a banner row opens (rankData.itemType of a BANNER row): an item's detail page, a rank, or a
 * web address.
 */
public enum BannerItemType {
    ITEM,
    RANK,
    OUTER_URL;

    public final String getTypeName() {
        return name();
    }
}
