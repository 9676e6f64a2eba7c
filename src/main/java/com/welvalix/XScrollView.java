/*
 * ScrollView that reports scroll state (0 idle, 1 touch scroll, 2 fling) together with an
 * at-bottom flag to an internal listener and an optional external one. ScrollViewTouchListener
 * writes touching, touchStartY and lastScrollY; onScrollChanged reports touch scrolls while
 * touching and fling otherwise, and reports nothing while scrollListener is null. Each fling step
 * reschedules scrollStopCheck 20 ms ahead, so idle is reported once scrollY has stayed put that
 * long.
 */
package com.welvalix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 可通知滚动状态及是否滚动到底部的ScrollView
 */
public class XScrollView extends ScrollView {

    boolean touching = false;

    float touchStartY;
    int touchSlop;

    XRefreshView refreshView;

    public XScrollView(Context context) {
        // touchSlop stays 0 with this constructor, so the release check in ScrollViewTouchListener
        // passes for any drag that does not move downward.
        super(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Scaled touch slop in pixels; ScrollViewTouchListener compares the release drag distance
        // against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean isAtBottom() {
        // True once the visible bottom edge reaches the content range, e.g. scrollY 1200 plus
        // height 800 meets a range of 2000.
        return getScrollY() + getHeight() >= computeVerticalScrollRange();
    }

    int lastScrollY = 0;

    // 滚动位置不再变化且没有触摸时，通知静止状态
    Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            // Reports idle only if scrollY still equals the position recorded when this check was
            // scheduled and no finger is down; otherwise this run reports nothing.
            if (lastScrollY == getScrollY() && !touching) {
                // 0: 静止
                scrollListener.onScrollStateChanged(0, isAtBottom());

                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(0, isAtBottom());
                }
            }
        }
    };

    OnScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            if (touching) {
                // Comparing t with oldt drops horizontal-only changes, so only vertical movement
                // is reported.
                if (t != oldt) {
                    // 1: 触摸滚动
                    scrollListener.onScrollStateChanged(1, isAtBottom());

                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(1, isAtBottom());
                    }
                }
            } else {
                if (t != oldt) {
                    // 2: 惯性滚动
                    scrollListener.onScrollStateChanged(2, isAtBottom());

                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(2, isAtBottom());
                    }

                    // Records the latest fling position so scrollStopCheck can tell whether the
                    // view moved after this frame.
                    this.lastScrollY = t;

                    // Removing first keeps a single pending check; e.g. fling frames at 0, 16 and
                    // 32 ms push the idle report to 20 ms after the last frame.
                    removeCallbacks(scrollStopCheck);
                    postDelayed(scrollStopCheck, 20);
                }
            }
        }
    }


    public interface OnScrollListener {

        /**
         * Callback method to be invoked when the scroll state changed.
         *
         * @param state        0: idle, 1: touch scroll, 2: fling
         * @param isAtBottom   scrollView at bottom
         */
        void onScrollStateChanged(int state, boolean isAtBottom);
    }

    /**
     * Set through setOnScrollListener; it receives the same state and bottom flag right after the
     * internal listener.
     */
    private OnScrollListener externalScrollListener;

    public void setOnScrollListener(OnScrollListener listener) {
        externalScrollListener = listener;
    }
}
