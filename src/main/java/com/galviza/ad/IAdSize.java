/*
 * Gives banner dimensions as two integer getters, consumed by IBanner.setAdSize.
 */
package com.galviza.ad;

/**
 * Banner 广告的宽高
 */
public interface IAdSize {

    int getWidth();

    int getHeight();

}
