package com.telnovel.palmplay.configs.v6_3;

/**
 * What an ad banner (BannerModel.type) opens: a web address, an item's detail page, a singer's
 * songs or a rank.
 */
public enum BannerType {
    OUTER_URL,
    ITEM,
    SINGER,
    RANK;

    public final String getTypeName() {
        return name();
    }

    public static boolean isTypeOuterUrl(String type) {
        return OUTER_URL.name().equals(type);
    }

    public static boolean isTypeInnerItem(String type) {
        return ITEM.name().equals(type);
    }

    public static boolean isTypeInnerSinger(String type) {
        return SINGER.name().equals(type);
    }

    public static boolean isTypeInnerRank(String type) {
        return RANK.name().equals(type);
    }
}
