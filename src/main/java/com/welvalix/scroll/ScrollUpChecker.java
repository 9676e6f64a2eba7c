/*
 * Pluggable single-method check for remaining upward scroll room.
 */
package com.welvalix.scroll;

public interface ScrollUpChecker {

    /**
     * 判断顶部是否还可以继续滚动
     */
    boolean canScrollUp();
}
