package com.welvalix.footer;

import com.welvalix.XRefreshView;

/**
 * Footer views implement this. HeaderFooterAdapter calls setLoading(true) when it re-adds a
 * non-loading footer with autoLoadMore on.
 */
public interface Footer {

    void attachRefreshView(XRefreshView refreshView);

    /**
     * 准备加载
     */
    void onReady();

    /**
     * 加载结束,还原状态
     */
    void onReset();

    /**
     * 开始加载更多
     */
    void startLoadMore();

    /**
     * 完成加载更多
     */
    void onLoadComplete();

    void onNoMoreData();

    /**
     * 获取Footer状态
     *
     * @return true:正在加载，false:没有加载
     */
    boolean isLoading();

    /**
     * 设置Footer状态
     *
     * @param loading  true:正在加载，false:没有加载
     */
    void setLoading(boolean loading);

    /**
     * 获取Footer view的高度
     *
     * @return Footer view的高度
     */
    int getFooterHeight();
}
