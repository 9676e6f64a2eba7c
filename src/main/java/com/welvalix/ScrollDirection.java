/*
 * Holds a scroll offset and classifies it: negative is upward, positive downward, zero neither.
 */
package com.welvalix;

/**
* Desc: 列表滑动方向
* <p>
*/

public final class ScrollDirection {
    public int offset;

    public final boolean isUpward() {
        return offset < 0;
    }

    public final boolean isDownward() {
        return offset > 0;
    }
}
