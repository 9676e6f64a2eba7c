/*
 * Sub-listing kinds; each helper returns a constant's name through toString, so getHot returns
 * "Hot".
 */
package com.telnovel.palmplay.configs;

/**
 * 这是Enum一封类分别是Featured，Hot，New，和Category
 */

public enum SoftSubType {
    Featured, Hot, New ,Category;

    public static String getFeatured(){
        return Featured.toString();
    }

    public static String getHot(){
        return Hot.toString();
    }

    public static String getNew(){
        return New.toString();
    }

    public static String getCategory(){
        return Category.toString();
    }

    public static String getDefault(){
        // The default is the same string that getFeatured returns.
        return Featured.toString();
    }
}
