package com.welvalix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container around one content view (a web view in the app). Pulling down while
 * the content is at its top opens a header with a progress bar; letting go past the header's
 * height starts a refresh and calls the listener, anything shorter folds back. stopRefresh() ends the
 * refresh: the header stays for the pinned time, then folds.
 */
public class XRefreshView extends LinearLayout {

    public interface TouchEventListener {
        void onTouchEvent(MotionEvent e);
    }

    /**
     * Refresh listener; onRefresh() is called when a refresh starts.
     */
    public interface XRefreshViewListener {
        void onRefresh();
    }

    /**
     * While true, pulls are not taken; the caller sets it while its page loads or shows an error.
     */
    public boolean pullRefreshDisabled = false;

    private static final float DRAG_RATE = 2;
    private static final int HEADER_HEIGHT_DP = 56;

    private final View header;
    private final int headerHeight;
    private final int touchSlop;
    private XRefreshViewListener listener;
    private int pinnedTime = 0;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float downY;
    private float lastY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        header = headerLayout;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /**
     * This container has no pull-up loading; callers only switch it off.
     */
    public void setPullLoadEnable(boolean enable) {
    }

    /**
     * Milliseconds the header stays open after stopRefresh().
     */
    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    /**
     * Reported by EmptyDataObserver for list content; pulling to refresh stays open either way, so
     * an empty list can be refreshed.
     */
    public void setEmptyState(boolean empty) {
    }

    /**
     * Ends a refresh; does nothing when none runs.
     */
    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setHeaderHeight(0);
            }
        }, pinnedTime);
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean canPull() {
        View content = content();
        return !pullRefreshDisabled && !refreshing && listener != null && content != null && !content.canScrollVertically(-1);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                    lastY = e.getY();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pulling) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(header.getLayoutParams().height + (int) ((e.getY() - lastY) / DRAG_RATE));
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (header.getLayoutParams().height >= headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    listener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
