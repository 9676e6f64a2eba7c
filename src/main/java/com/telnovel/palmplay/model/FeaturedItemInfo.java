package com.telnovel.palmplay.model;

/**
 * Featured item info.
 * 精选列表
 */
public class FeaturedItemInfo extends CommonInfo{

    /**
     * Adds a banner image URL and type name to the base item fields.
     */
    public String bannerUrl;
    public String typeName;
}
