/*
 * Feeds touch events into XScrollView's shared state: down and move mark the view as touched, and
 * release or cancel clears that flag, records the scroll position and, after an upward drag of at
 * least touch slop, schedules the idle check 20 ms later.
 */
package com.welvalix;

import android.view.MotionEvent;

final class ScrollViewTouchListener implements XRefreshView.TouchEventListener {

    final XScrollView scrollView;

    ScrollViewTouchListener(XScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scrollView.touchStartY = e.getRawY();
            // 按下时同样标记为触摸中
        case MotionEvent.ACTION_MOVE:
            scrollView.touching = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            scrollView.touching = false;

            scrollView.lastScrollY = scrollView.getScrollY();

            float y = e.getRawY();

            // Raw Y shrinks as the finger moves up; e.g. start 800, end 780, slop 16 gives 20 ≥ 16
            // and schedules the check, while a downward or shorter drag schedules nothing.
            if (scrollView.touchStartY - y >= scrollView.touchSlop) {
                scrollView.removeCallbacks(scrollView.scrollStopCheck);
                scrollView.postDelayed(scrollView.scrollStopCheck, 20);
            }
        }
    }
}
