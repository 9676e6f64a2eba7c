/*
 * A ViewPager whose touch handling can be switched off. While scrollable is false it neither
 * intercepts nor consumes touches, so swipes do not move it and events go on to its children and
 * parent. The flag starts true.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomNoScrollViewPager extends ViewPager {

    private boolean scrollable = true;

    public CustomNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollble() {
        return scrollable;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setScanScroll(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable)
            return false;
        else
            return super.onTouchEvent(ev);
    }


}
