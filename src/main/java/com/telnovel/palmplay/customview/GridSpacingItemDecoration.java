/*
 * Adds spacing below every item and to the left of each item whose layout position is not a
 * multiple of three.
 */
package com.telnovel.palmplay.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{

	private int spacing;
	
	public GridSpacingItemDecoration(int spacing){
		this.spacing = spacing;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
		
		outRect.left = spacing;  
		outRect.bottom = spacing;
		
		// first column of the 3-column grid has no left spacing
		int pos = parent.getChildLayoutPosition(view);
		// For example, position 4 gives 4 % 3 = 1 and keeps its left spacing, while position 3
		// gets 0.
		if(pos % 3 ==0){
			outRect.left = 0;
		}

	}
	
}
