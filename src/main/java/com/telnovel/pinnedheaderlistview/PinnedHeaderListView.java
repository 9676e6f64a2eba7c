/*
 * A ListView that keeps one extra header view drawn over the top of its rows. setPinnedHeaderView
 * supplies the view and requests a layout, and onMeasure sizes it with the list's own specs.
 * onLayout asks the adapter for a state and positions the header to match, and dispatchDraw draws
 * it after the rows so it covers them. The adapter passed to setAdapter must implement
 * PinnedHeaderAdapter.
 */
package com.telnovel.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView{

	public interface PinnedHeaderAdapter {
		/**
		 * 0 hides the header, 1 pins it at the top, and 2 pushes it up with the first visible row;
		 * any other value leaves visibility unchanged.
		 */
		int getPinnedHeaderState();
	}
	
	private PinnedHeaderAdapter pinnedAdapter;
	private View pinnedHeaderView;
	private boolean pinnedVisible;
	private int headerHeight;
	private int headerWidth;
	
	public PinnedHeaderListView(Context context){
		super(context);
	}
	
	public PinnedHeaderListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		if(pinnedVisible && pinnedHeaderView != null){
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t , int r, int b){
		super.onLayout(changed, l, t, r, b);
		
		if(pinnedHeaderView != null){
			// Placed at the top on every pass before the adapter state adjusts it.
			pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			int firstVisiblePosition = getFirstVisiblePosition();
			if(pinnedAdapter != null){
				int incrModework = pinnedAdapter.getPinnedHeaderState();
				switch (incrModework) {
				case 0: // header hidden
					pinnedVisible = false;
					break;
				case 1: // header visible at the top
					 if (pinnedHeaderView.getTop() != 0) {
	                        pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
	                    }
	                    pinnedVisible = true;
					break;
				case 2: // header pushed up by the next section
					View firstView = getChildAt(0);
		               
					// Example: a first-row bottom of 30 with a header 50 high gives y = -20, so
					// the header spans -20 to 30 and its bottom tracks the row's bottom as that
					// row scrolls away.
					int bottom = firstView.getBottom();
					
					int itemHeight = firstView.getHeight();
                    
					// This local shadows the field and uses the header's laid-out height.
					int headerHeight = pinnedHeaderView.getHeight();
					
					int y;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }
                    if (pinnedHeaderView.getTop() != y) {
                        pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
                    }
                    pinnedVisible = true;
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(pinnedHeaderView != null){
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			// The measured size is kept for the layout calls in onLayout.
			headerWidth = pinnedHeaderView.getMeasuredWidth();
			headerHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException unless the adapter implements PinnedHeaderAdapter.
		pinnedAdapter = (PinnedHeaderAdapter)adapter;
	}
	
	public void setPinnedHeaderView(View view){
		pinnedHeaderView = view;
		if(pinnedHeaderView != null){
			setFadingEdgeLength(0);
		}
		// requestLayout runs onMeasure and onLayout again, so the header gets a size and position
		// before it is drawn.
		requestLayout();
	}
}
