/*
 * Banner entry with a type, detail type, type arguments and image URL, all strings.
 */
package com.telnovel.palmplay.model.v6_3;

/**
 * banner对象
 */
public class BannerModel {
    public String type;
    public String detailType;
    public String typeArgs;
    public String imgUrl;
}
