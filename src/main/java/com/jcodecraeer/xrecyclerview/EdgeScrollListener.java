package com.jcodecraeer.xrecyclerview;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of the list screens. When the list comes to rest at its top the app bar is
 * handed back to be expanded; when an XRecyclerView that has no more pages comes to rest at its
 * end, the time of the previous such report is handed on, so the caller can space its toasts.
 */
public class EdgeScrollListener extends RecyclerView.OnScrollListener {

    public interface Callback {
        /**
         * The list rests at its end with nothing more to load. lastTime is when this was last
         * reported, 0 the first time.
         */
        void onEndReachedWithNoMore(long lastTime);

        /**
         * The list rests at its top. appBarLayout is the one given to the listener, maybe null.
         */
        void onTopReached(AppBarLayout appBarLayout);
    }

    private final LinearLayoutManager layoutManager;
    private final AppBarLayout appBarLayout;
    private final Callback callback;
    private long lastEndTime = 0;

    public EdgeScrollListener(LinearLayoutManager layoutManager, AppBarLayout appBarLayout, Callback callback) {
        this.layoutManager = layoutManager;
        this.appBarLayout = appBarLayout;
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || callback == null) {
            return;
        }
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            callback.onTopReached(appBarLayout);
        }
        if (recyclerView instanceof XRecyclerView && ((XRecyclerView) recyclerView).noMore
                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 2) {
            long last = lastEndTime;
            lastEndTime = System.currentTimeMillis();
            callback.onEndReachedWithNoMore(last);
        }
    }
}
