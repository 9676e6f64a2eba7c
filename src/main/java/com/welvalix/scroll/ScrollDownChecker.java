/*
 * Pluggable single-method check for remaining downward scroll room.
 */
package com.welvalix.scroll;

public interface ScrollDownChecker {

    /**
     * 判断底部是否还可以继续滚动
     */
    boolean canScrollDown();

}
