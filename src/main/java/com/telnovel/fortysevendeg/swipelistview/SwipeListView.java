/*
 * A ListView that, during interception, decides whether a gesture is a horizontal swipe, handed to
 * SwipeTouchListener, or a vertical scroll, kept by the list. Swipe settings come from layout
 * attributes or defaults and are written into the one touchListener. That listener also handles
 * the list's own touch events and, wrapped in a SwipeScrollListener, its scroll events. A data-set
 * observer on the current adapter notifies swipeListener and resets the touch listener on every
 * change.
 */
package com.telnovel.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView subclass that provides the swipe functionality
 */
public class SwipeListView extends ListView {
    /**
     * Gets list-change and swipe callbacks; it may stay null, and the adapter observer checks for
     * that.
     */
    SwipeListViewListener swipeListener;

	/**
	 * Set to the scaled paging touch slop; a move must exceed it on an axis before the gesture is
	 * classed.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	// 0: rest, 1: scrolling horizontally, 2: scrolling vertically
	int touchState = 0;

	/**
	 * Resource ids of each row's front and back views, passed to the touch listener; 0 means not
	 * yet known.
	 */
	int frontViewId = 0;
	int backViewId = 0;
	public SwipeTouchListener touchListener;

	/**
	 * Kept so that the observer can be unregistered from this adapter when it is replaced.
	 */
	private ListAdapter swipeAdapter;
	private DataSetObserver swipeObserver;
	
	/**
	 * Ids given here are kept, because initAttributes looks ids up by name only when either is 0.
	 */
	public SwipeListView(Context context, int backViewId, int frontViewId) {
		super(context);
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		initAttributes(null);
	}
	
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}
	
	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}
	
	/**
	 * Initialize attributes
	 * @param attrs attributes from the layout, or null
	 */
	private void initAttributes(AttributeSet attrs){

		int swipeMode = 1;
		boolean swipeOpenOnLongPress = true;
		boolean swipeCloseAllItemsWhenMoveList = true;

		int swipeActionLeft = 0;
		int swipeActionRight = 0;
		long animationTime = 0;
		float swipeOffsetLeft = 0;
		float swipeOffsetRight = 0;
		int swipeDrawableChecked  = 0;
		int swipeDrawableUnchecked = 0;

		if(attrs != null){
			TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.AF_SwipeListView);
			swipeMode = styled.getInt(R.styleable.AF_SwipeListView_swipeMode, 1);
			swipeActionLeft = styled.getInt(R.styleable.AF_SwipeListView_swipeActionLeft, 0);
			swipeActionRight = styled.getInt(R.styleable.AF_SwipeListView_swipeActionRight, 0);
			swipeOffsetLeft = styled.getDimension(R.styleable.AF_SwipeListView_swipeOffsetLeft, 0);
			swipeOffsetRight = styled.getDimension(R.styleable.AF_SwipeListView_swipeOffsetRight, 0);
			swipeOpenOnLongPress = styled.getBoolean(R.styleable.AF_SwipeListView_swipeOpenOnLongPress, true);
			animationTime = styled.getInteger(R.styleable.AF_SwipeListView_swipeAnimationTime, 0);
			swipeCloseAllItemsWhenMoveList = styled.getBoolean(R.styleable.AF_SwipeListView_swipeCloseAllItemsWhenMoveList, true);
			swipeDrawableChecked = styled.getResourceId(R.styleable.AF_SwipeListView_swipeDrawableChecked, 0);
			swipeDrawableUnchecked = styled.getResourceId(R.styleable.AF_SwipeListView_swipeDrawableUnchecked, 0);
			frontViewId = styled.getResourceId(R.styleable.AF_SwipeListView_swipeFrontView, 0);
			backViewId = styled.getResourceId(R.styleable.AF_SwipeListView_swipeBackView, 0);
			styled.recycle();
		}

		// If either id is missing, both are replaced by the ids named swipelist_frontview and
		// swipelist_backview, found at runtime; if those don't exist, construction fails.
		if (frontViewId == 0 || backViewId == 0) {
			frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
			backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());

			if (frontViewId == 0 || backViewId == 0) {
				throw new RuntimeException(String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers", "swipelist_frontview", "swipelist_backview"));
			}
		}

		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
		touchListener = new SwipeTouchListener(this, frontViewId, backViewId);
		// Only a positive time overrides the touch listener's own animation time.
		if (animationTime > 0) {
			touchListener.setAnimationTime(animationTime);
		}
		touchListener.offsetRight = swipeOffsetRight;
        touchListener.offsetLeft = swipeOffsetLeft;
        touchListener.actionLeft = swipeActionLeft;
        touchListener.actionRight = swipeActionRight;
        touchListener.swipeMode = swipeMode;
        touchListener.closeAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
        touchListener.openOnLongPress = swipeOpenOnLongPress;
        touchListener.swipeDrawableChecked = swipeDrawableChecked;
        touchListener.swipeDrawableUnchecked = swipeDrawableUnchecked;

        setOnTouchListener(touchListener);
        setOnScrollListener(new SwipeScrollListener(touchListener));
        
	}
	
	/**
	 * @return number of selected items
	 */
	public int getCountSelected() {
		return touchListener.getCountSelected();
	}
	
	/**
	 * @return positions selected
	 */
	public List<Integer> getPositionsSelected(){
		// checked holds one flag per position, so each index whose flag is true is added as a
		// selected position.
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < touchListener.checked.size(); i++) {
			if (touchListener.checked.get(i)) {
				list.add(i);
			}
		}
		return list;
	}
	/**
	 * @return Action left
	 */
	public int getSwipeActionLeft() {
		return touchListener.actionLeft;
	}

	/**
	 * @return Action right
	 */
	public int getSwipeActionRight() {
		return touchListener.actionRight;
	}

	/**
	 * Checks is a swipe
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture from the row views and sends later events to the list's
		// touch handling, which runs through touchListener.
		int action = MotionEventCompat.getActionMasked(ev);
		final float x = ev.getX();
		final float y = ev.getY();

		if (!isEnabled()){
			return super.onInterceptTouchEvent(ev);
		}

		if (!touchListener.isSwipeEnabled()) {
			return super.onInterceptTouchEvent(ev);
		}
		
		// Once a horizontal swipe is recognised, each later event goes to the swipe logic, and its
		// result decides interception.
		if (touchState == 1) {
            return touchListener.onTouch(this, ev);
        }

        switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The ListView still sees the down event so it can start a scroll later; returning
			// false lets the rows still receive clicks.
			super.onInterceptTouchEvent(ev);
			touchListener.onTouch(this, ev);
			touchState = 0;
			downX = x;
			downY = y;
            return false;
		case MotionEvent.ACTION_UP:
			touchListener.onTouch(this, ev);
        	// Takes the up event only when the gesture was a vertical scroll.
        	return touchState == 2;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - downX);
			final int yDiff = (int) Math.abs(y - downY);

			// Both axes are tested and vertical is checked last, so the list scrolls when both
			// pass the slop. Example with slop 16: dx 20, dy 30 gives state 2 and interception; dx
			// 20, dy 5 gives state 1 and no interception on this event.
			boolean moveY = yDiff > touchSlop;
			boolean moveX = xDiff > touchSlop;

			if (moveX) {
				touchState = 1;
				// Moving the reference point makes later moves be measured from where the gesture
				// was classed.
				downX = x;
				downY = y;
			}
			if (moveY) {
				touchState = 2;
				downX = x;
				downY = y;
			}

			return touchState == 2;
        // Cancel resets the state and falls through to the ListView's default handling.
        case MotionEvent.ACTION_CANCEL:
            touchState = 0;
            break;
		}
		
        return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Sets the swipe listener that informs the implementor about
	 * starting/ending swipes.
	 * @param swipeListener listener
	 */
	public void setSwipeListViewListener(SwipeListViewListener swipeListener){
		this.swipeListener = swipeListener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first means changes in the old adapter no longer notify or reset this
		// list.
		if (swipeAdapter != null && swipeObserver != null) {
			swipeAdapter.unregisterDataSetObserver(swipeObserver);
		}
		swipeAdapter = null;
		swipeObserver = null;
		super.setAdapter(adapter);
		// The touch listener is reset whenever the adapter is replaced, and again on each data
		// change through the observer.
		touchListener.reset();
		if (adapter != null) {
			swipeObserver = new DataSetObserver(){
				@Override
				public void onChanged() {
					// The swipe listener hears of the change before the touch listener is reset.
					super.onChanged();
					if (swipeListener != null) {
						swipeListener.onListChanged();
					}
					touchListener.reset();
				}
			};
			swipeAdapter = adapter;
			adapter.registerDataSetObserver(swipeObserver);
		}
	}

	/**
	 * Sets animation time when ListView is closing or opening an item
	 *
	 * @param animationTime milliseconds
	 */
	public void setAnimationTime(long animationTime) {
		// These setters write straight into touchListener, which holds all swipe settings; the
		// view keeps no copy.
		touchListener.setAnimationTime(animationTime);
	}

	/**
	 * Set offset on left
	 *
	 * @param offsetLeft offset
	 */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.offsetLeft = offsetLeft;
	}

	/**
	 * Set offset on right
	 *
	 * @param offsetRight offset
	 */
	public void setOffsetRight(float offsetRight) {
		touchListener.offsetRight = offsetRight;
	}

	/**
	 * Set if all item opened will be close when the user move ListView
	 */
	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		touchListener.closeAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	/**
	 * Set if the user can open an item with long press on item
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.openOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * Sets the swipe mode
	 */
	public void setSwipeMode(int swipeMode) {
		touchListener.swipeMode = swipeMode;
	}

	/**
	 * Set action on left
	 *
	 * @param swipeActionLeft Action
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.actionLeft = swipeActionLeft;
	}

	/**
	 * Set action on right
	 *
	 * @param swipeActionRight Action
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.actionRight = swipeActionRight;
	}
}
