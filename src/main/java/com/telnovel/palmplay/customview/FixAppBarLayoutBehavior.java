/*
 * App bar behavior that ends a non-touch nested scroll, such as a fling, once the app bar already
 * sits at an edge. Both scroll callbacks first let the default behavior move the bar, then check
 * the resulting offset.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
	public FixAppBarLayoutBehavior() {
		super();
	}

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An offset of 0 means fully expanded and -totalScrollRange means fully collapsed. The scroll
	 * stops only when dy pushes further past that edge; e.g. with range 300, offset -300 and dy 20
	 * it stops.
	 */
	private void stopScrollAtEdge(int dy, AppBarLayout appBarLayout, View target, int type) {
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			int topAndBottomOffset = getTopAndBottomOffset();
			if ((dy < 0 && topAndBottomOffset == 0) || (dy > 0 && topAndBottomOffset == -appBarLayout
					.getTotalScrollRange())) {
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
			}
		}
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
								  int[] consumed, int type) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		stopScrollAtEdge(dy, child, target, type);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int
			dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
				type);
		stopScrollAtEdge(dyUnconsumed, child, target, type);
	}
}
