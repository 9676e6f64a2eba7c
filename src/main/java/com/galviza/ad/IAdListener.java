/*
 * Callback contract for ad load success, display, click, load failure and close; every callback
 * receives the ad source type, and load failure also receives an error code.
 */
package com.galviza.ad;

/**
 * 广告加载状态监听回调
 */

public interface IAdListener {

    int AD_TYPE_YOAD = 1;
    int AD_TYPE_NONE = -1;

    int YO_AD_ERROR_LOAD = 113;
    int YO_AD_ERROR_NOT_FILL = 114;

    /**
     * 加载成功
     */
    void onAdLoadSuccess(int adFrom);

    /**
     * 展示
     */
    void onAdOpened(int adFrom);

    /**
     * 点击
     */
    void onAdClick(int adFrom);

    /**
     * 加载失败
     * @param adFrom
     * @param errCode
     */
    void onAdLoadFailed(int adFrom, int errCode);

    /**
     * 广告弹框关闭
     */
    void onAdClose(int adFrom);
}
