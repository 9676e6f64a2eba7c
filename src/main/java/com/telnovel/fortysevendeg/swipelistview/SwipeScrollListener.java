package com.telnovel.fortysevendeg.swipelistview;

import android.widget.AbsListView;

/**
 * Scroll events of a SwipeListView: a scroll closes the opened rows (when the list is set to) and
 * blocks swiping until the list rests; reaching the first or last row is reported once each time.
 */
class SwipeScrollListener implements AbsListView.OnScrollListener {

	private final SwipeTouchListener touchListener;
	private boolean atFirst = false;
	private boolean atLast = false;

	SwipeScrollListener(SwipeTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		touchListener.listScrolling = scrollState != SCROLL_STATE_IDLE;
		if (touchListener.listScrolling && touchListener.closeAllItemsWhenMoveList) {
			touchListener.closeOpenedItems();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		SwipeListViewListener listener = touchListener.listView.swipeListener;
		boolean first = totalItemCount > 0 && firstVisibleItem == 0;
		boolean last = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (listener != null && first && !atFirst) {
			listener.onFirstListItem();
		}
		if (listener != null && last && !atLast) {
			listener.onLastListItem();
		}
		atFirst = first;
		atLast = last;
	}
}
