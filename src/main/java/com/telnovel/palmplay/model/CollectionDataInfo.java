package com.telnovel.palmplay.model;

/**
 * listType
 0 UNKNOWN 未定义
 1 IMAGE 图片列表
 2 IMAGE_TEXT 图文列表
 3 TEXT 纯文字列表
 4 GRID_IMAGE 无文字块图列表(无点赞预览功能)
 colID String 淘金地ID
 imgUrl String 头图
 */
public class CollectionDataInfo extends CommonInfo{
    /***
     * 列表类型
     */
    public String listType;

    /**
     * 淘金地ID
     */
    public String colID;

    /**
     * 头图
     */
    public String imgUrl;

    /***
     * 淘金地描述
     */
    public String descInfo;
}
