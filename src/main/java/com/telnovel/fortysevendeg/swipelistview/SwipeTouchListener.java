package com.telnovel.fortysevendeg.swipelistview;

import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes the front view of a SwipeListView row sideways. Per side the action is reveal (the row
 * stays open showing its back view; the front keeps offsetLeft/offsetRight pixels in view),
 * dismiss (the row slides out and the listener gets onDismiss) or choice (the row toggles its
 * checked flag and springs back). A drag of a quarter of the row, or a fling, completes the
 * action; less springs back. A tap on a closed row's front view is reported as onClickFrontView,
 * a tap on an opened row's front view closes it.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	static final int SWIPE_MODE_NONE = 0;
	static final int SWIPE_MODE_BOTH = 1;
	static final int SWIPE_MODE_RIGHT = 2;
	static final int SWIPE_MODE_LEFT = 3;

	static final int SWIPE_ACTION_REVEAL = 0;
	static final int SWIPE_ACTION_DISMISS = 1;
	static final int SWIPE_ACTION_CHOICE = 2;

	final SwipeListView listView;
	private final int frontViewId;
	private final int backViewId;

	int swipeMode = SWIPE_MODE_BOTH;
	int actionLeft = SWIPE_ACTION_REVEAL;
	int actionRight = SWIPE_ACTION_REVEAL;
	float offsetLeft = 0;
	float offsetRight = 0;
	boolean closeAllItemsWhenMoveList = true;
	boolean openOnLongPress = true;
	int swipeDrawableChecked = 0;
	int swipeDrawableUnchecked = 0;
	/** Checked flag of each list position (header rows included). */
	List<Boolean> checked = new ArrayList<Boolean>();
	/** Set by SwipeScrollListener while the list is dragged; no swipe starts then. */
	boolean listScrolling = false;

	private long animationTime;
	private final int slop;
	private final int minFlingVelocity;
	/** Opened rows: position -> 1 opened toward the right, -1 toward the left. */
	private final SparseIntArray opened = new SparseIntArray();

	private int downPosition = ListView.INVALID_POSITION;
	private View downRow;
	private View downFront;
	private float downX;
	private float downY;
	private boolean swiping = false;
	private boolean longPressed = false;
	private VelocityTracker velocityTracker;

	private final Runnable longPressOpen = new Runnable() {
		@Override
		public void run() {
			if (downFront != null && !swiping && opened.get(downPosition) == 0) {
				int mode = swipeModeOf(downPosition);
				if (mode != SWIPE_MODE_NONE) {
					longPressed = true;
					open(downPosition, downFront, mode == SWIPE_MODE_RIGHT);
				}
			}
		}
	};

	SwipeTouchListener(SwipeListView listView, int frontViewId, int backViewId) {
		this.listView = listView;
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		slop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	boolean isSwipeEnabled() {
		return swipeMode != SWIPE_MODE_NONE;
	}

	int getCountSelected() {
		int count = 0;
		for (Boolean value : checked) {
			if (value) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Every row closed and unchecked, sized to the list's current adapter.
	 */
	public void reset() {
		opened.clear();
		checked.clear();
		ListAdapter adapter = listView.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			checked.add(false);
		}
		for (int i = 0; i < listView.getChildCount(); i++) {
			View front = listView.getChildAt(i).findViewById(frontViewId);
			if (front != null) {
				front.animate().cancel();
				front.setTranslationX(0);
				front.setAlpha(1);
			}
		}
	}

	void closeOpenedItems() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			int position = opened.keyAt(i);
			View front = frontViewAt(position);
			if (front != null) {
				close(position, front);
			} else {
				opened.removeAt(i);
			}
		}
	}

	private View frontViewAt(int position) {
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontViewId);
	}

	private int swipeModeOf(int position) {
		SwipeListViewListener listener = listView.swipeListener;
		int mode = listener == null ? -1 : listener.onChangeSwipeMode(position);
		return mode >= 0 ? mode : swipeMode;
	}

	private static boolean allows(int mode, boolean toRight) {
		return mode == SWIPE_MODE_BOTH || (toRight ? mode == SWIPE_MODE_RIGHT : mode == SWIPE_MODE_LEFT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (!isSwipeEnabled()) {
			return false;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return onDown(e);
			case MotionEvent.ACTION_MOVE:
				return onMove(e);
			case MotionEvent.ACTION_UP:
				return onUp(e, false);
			case MotionEvent.ACTION_CANCEL:
				return onUp(e, true);
			default:
				return false;
		}
	}

	private boolean onDown(MotionEvent e) {
		listView.removeCallbacks(longPressOpen);
		downFront = null;
		downRow = null;
		swiping = false;
		longPressed = false;
		if (listScrolling) {
			return false;
		}
		downX = e.getRawX();
		downY = e.getRawY();
		downPosition = listView.pointToPosition((int) e.getX(), (int) e.getY());
		if (downPosition == ListView.INVALID_POSITION) {
			return false;
		}
		downRow = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
		downFront = downRow == null ? null : downRow.findViewById(frontViewId);
		if (downFront != null) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(e);
			if (openOnLongPress) {
				listView.postDelayed(longPressOpen, ViewConfiguration.getLongPressTimeout());
			}
		}
		return false;
	}

	private boolean onMove(MotionEvent e) {
		if (downFront == null || listScrolling || longPressed) {
			return false;
		}
		velocityTracker.addMovement(e);
		float dx = e.getRawX() - downX;
		float dy = e.getRawY() - downY;
		int state = opened.get(downPosition);
		if (!swiping) {
			if (Math.abs(dy) > slop) {
				listView.removeCallbacks(longPressOpen);
			}
			// An opened row may always be dragged; a closed one only the way its mode allows.
			if (Math.abs(dx) <= slop || Math.abs(dx) < Math.abs(dy) * 2
					|| (state == 0 && !allows(swipeModeOf(downPosition), dx > 0))) {
				return false;
			}
			swiping = true;
			listView.removeCallbacks(longPressOpen);
			listView.requestDisallowInterceptTouchEvent(true);
			// The list stops its own press and scroll tracking of this gesture.
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			listView.onTouchEvent(cancel);
			cancel.recycle();
			SwipeListViewListener listener = listView.swipeListener;
			if (listener != null) {
				if (state == 0) {
					listener.onStartOpen(downPosition, dx > 0 ? actionRight : actionLeft, dx > 0);
				} else {
					listener.onStartClose(downPosition, state > 0);
				}
			}
		}
		float x = openedOffset(downFront, state) + dx;
		int mode = swipeModeOf(downPosition);
		if (x > 0 && !allows(mode, true) || x < 0 && !allows(mode, false)) {
			x = 0;
		}
		downFront.setTranslationX(x);
		if (listView.swipeListener != null) {
			listView.swipeListener.onMove(downPosition, x);
		}
		return true;
	}

	private boolean onUp(MotionEvent e, boolean cancelled) {
		listView.removeCallbacks(longPressOpen);
		View front = downFront;
		View row = downRow;
		int position = downPosition;
		downFront = null;
		downRow = null;
		if (front == null || longPressed) {
			return false;
		}
		float dx = e.getRawX() - downX;
		int state = opened.get(position);
		if (!swiping) {
			if (!cancelled && Math.abs(dx) <= slop && Math.abs(e.getRawY() - downY) <= slop) {
				onTap(e, position, row, front, state);
			}
			return false;
		}
		swiping = false;
		velocityTracker.addMovement(e);
		velocityTracker.computeCurrentVelocity(1000);
		float velocityX = velocityTracker.getXVelocity();
		boolean toRight = dx > 0;
		boolean far = !cancelled && (Math.abs(dx) > front.getWidth() / 4f
				|| (Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == toRight));
		if (state == 0) {
			if (far && allows(swipeModeOf(position), toRight)) {
				int action = toRight ? actionRight : actionLeft;
				if (action == SWIPE_ACTION_DISMISS) {
					dismiss(position, front, toRight);
				} else if (action == SWIPE_ACTION_CHOICE) {
					toggleChoice(position, front);
					front.animate().translationX(0).setDuration(animationTime);
				} else {
					open(position, front, toRight);
				}
			} else {
				front.animate().translationX(0).setDuration(animationTime);
			}
		} else if (far && (state > 0) != toRight) {
			close(position, front);
		} else {
			open(position, front, state > 0);
		}
		return true;
	}

	private void onTap(MotionEvent e, int position, View row, View front, int state) {
		float frontLeft = row.getLeft() + front.getLeft() + front.getTranslationX();
		boolean onFront = e.getX() >= frontLeft && e.getX() < frontLeft + front.getWidth();
		SwipeListViewListener listener = listView.swipeListener;
		if (onFront && state != 0) {
			close(position, front);
		} else if (listener != null) {
			if (onFront) {
				listener.onClickFrontView(position);
			} else if (row.findViewById(backViewId) != null) {
				listener.onClickBackView(position);
			}
		}
	}

	private float openedOffset(View front, int state) {
		if (state > 0) {
			return front.getWidth() - offsetRight;
		}
		if (state < 0) {
			return -(front.getWidth() - offsetLeft);
		}
		return 0;
	}

	private void open(final int position, View front, final boolean toRight) {
		opened.put(position, toRight ? 1 : -1);
		front.animate().translationX(openedOffset(front, toRight ? 1 : -1)).setDuration(animationTime);
		if (listView.swipeListener != null) {
			listView.swipeListener.onOpened(position, toRight);
		}
	}

	private void close(int position, View front) {
		boolean fromRight = opened.get(position) > 0;
		opened.delete(position);
		front.animate().translationX(0).setDuration(animationTime);
		if (listView.swipeListener != null) {
			listView.swipeListener.onClosed(position, fromRight);
		}
	}

	private void dismiss(final int position, final View front, boolean toRight) {
		front.animate().translationX(toRight ? front.getWidth() : -front.getWidth()).alpha(0)
				.setDuration(animationTime).withEndAction(new Runnable() {
					@Override
					public void run() {
						front.setTranslationX(0);
						front.setAlpha(1);
						if (listView.swipeListener != null) {
							listView.swipeListener.onDismiss(new int[]{position});
						}
					}
				});
	}

	private void toggleChoice(int position, View front) {
		while (checked.size() <= position) {
			checked.add(false);
		}
		int before = getCountSelected();
		boolean selected = !checked.get(position);
		checked.set(position, selected);
		int drawable = selected ? swipeDrawableChecked : swipeDrawableUnchecked;
		if (drawable != 0) {
			front.setBackgroundResource(drawable);
		}
		SwipeListViewListener listener = listView.swipeListener;
		if (listener != null) {
			listener.onChoiceChanged(position, selected);
			if (before == 0 && selected) {
				listener.onChoiceStarted();
			} else if (before == 1 && !selected) {
				listener.onChoiceEnded();
			}
		}
	}
}
