package com.telnovel.palmplay.customview.v6_3;

/**
 * Which side a margin applies to; ALL sets all four sides.
 */
public enum MarginType {
    /**
     * 左
     */
    LEFT,
    /**
     * 上
     */
    TOP,
    /**
     * 右
     */
    RIGHT,
    /**
     * 下
     */
    BOTTOM,
    /**
     * 左右上下都设置
     */
    ALL
}
