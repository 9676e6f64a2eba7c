package com.telnovel.palmplay.configs.v6_3;

/**
 * The kind of item a rank holds (rankData.itemType), matching the server's detail types;
 * IMAGEFILE and IMAGEDIR are local images only.
 */
public enum RankItemType {
    SOFT("SOFT"),
    VIDEO("VIDEO"),
    MUSIC("MUSIC"),
    SINGER("SINGER"),
    EBOOK("EBOOK"),
    IMAGEFILE("IMAGEFILE"),
    IMAGEDIR("IMAGEDIR");

    /** View types of LIST rows start here, above every RankType value. */
    private static final int VIEW_TYPE_BASE = 100;

    private final String typeName;

    RankItemType(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return typeName;
    }

    /** The RecyclerView view type of a LIST row of this item kind shown in the given style. */
    public final int getTypeSetValue(RankStyleType styleType) {
        return VIEW_TYPE_BASE * (ordinal() + 1) + styleType.ordinal();
    }
}
