/*
 * A DrawerLayout that keeps its own record of the disallow-intercept flag. When a multi-pointer
 * event arrives while interception is disallowed, dispatch briefly lifts the flag so the drawer
 * can intercept that event, then sets it back.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多指触摸时临时允许DrawerLayout拦截事件
 */

public class HackyDrawerLayout extends DrawerLayout {

	/**
	 * Last value passed to requestDisallowInterceptTouchEvent, whether by a child or by
	 * dispatchTouchEvent itself.
	 */
	private boolean disallowIntercept = false;

	public HackyDrawerLayout ( Context context ) {
		super ( context );
	}

	public HackyDrawerLayout ( Context context, AttributeSet attrs ) {
		super ( context, attrs );
	}

	public HackyDrawerLayout ( Context context, AttributeSet attrs,
							   int defStyle ) {
		super ( context, attrs, defStyle );
	}

	@Override
	public boolean dispatchTouchEvent ( MotionEvent ev ) {

		// This is the case we are interested in
		boolean dis = false;
		if ( ev.getPointerCount () > 1 && disallowIntercept ) {

			// Temporarily allow intercepting touch events
			requestDisallowInterceptTouchEvent ( false );

			dis = super.dispatchTouchEvent ( ev );

			// Restore the disallow-intercept state
			requestDisallowInterceptTouchEvent ( true );

		} else {
			dis = super.dispatchTouchEvent ( ev );
		}

		return dis;
	}

	@Override
	public void requestDisallowInterceptTouchEvent ( boolean disallowIntercept ) {

		// Stored before forwarding so that dispatchTouchEvent sees the current request.
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent ( disallowIntercept );
	}
}
