package com.telnovel.fortysevendeg.swipelistview;

/**
 * Callbacks from SwipeListView. onDismiss receives positions sorted in descending order, so
 * removing items in that order leaves the indexes still to be removed valid. onChangeSwipeMode
 * returns the swipe mode for a single item.
 */
public interface SwipeListViewListener {

	/**
	 * Called when open item
	 *
	 * @param position        Position of the item
	 * @param toRight         If should be opened toward the right
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when close item
	 *
	 * @param position        Position of the item
	 * @param fromRight       If open is toward the right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when the item user is moving
	 *
	 * @param position        Position of the item
	 * @param x               Current position
	 */
	void onMove(int position, float x);

	/**
	 * Called when start open item
	 *
	 * @param position        Position of the item
	 *
	 * @param action          Current action
	 * 
	 * @param right           Current position is right
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * Called when start close item
	 *
	 * @param position Position of the item
	 *
	 * @param right    Current position is right
	 */
	void onStartClose(int position, boolean right);

	/**
	 * Called when click on front view
	 *
	 * @param position Position of the clicked item
	 */
	void onClickFrontView(int position);

	/**
	 * Called when click on back view
	 *
	 * @param position        Position of the clicked item
	 */
	void onClickBackView(int position);

	/**
	 * Called when dismiss item
	 *
	 * @param reverseSortedPositions All dismissed positions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * Called when the list changed
	 */
	void onListChanged();

	/**
	 * Called when user is choicing
	 *
	 * @param position Position of the item
	 * @param selected If item is selected or not
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when user starts choice mode
	 */
	void onChoiceStarted();

	/**
	 * Called when user ends choice mode
	 */
	void onChoiceEnded();

	/**
	 * Called when the first item of the list is reached
	 */
	void onFirstListItem();

	/**
	 * Called when the last item of the list is reached
	 */
	void onLastListItem();

	/**
	 * @param position Position of the item
	 * @return swipe mode for the item
	 */
	int onChangeSwipeMode(int position);
}
