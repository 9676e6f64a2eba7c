/*
 * Sets horizontal gaps around list items. The first item gets firstOffset on its left and every
 * other item gets middleOffset there. The last item also gets lastOffset on its right. Top and
 * bottom offsets are left as the base class sets them.
 */
package com.telnovel.palmplay.clean.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecommendAppItemDecoration extends RecyclerView.ItemDecoration {
    private int firstOffset;
    private int lastOffset;
    private int middleOffset;

    public RecommendAppItemDecoration(int firstOffset, int lastOffset, int middleOffset) {
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        this.middleOffset = middleOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With 4 items, position 0 gets firstOffset on its left, positions 1 and 2 get
        // middleOffset, and position 3 gets middleOffset on its left and lastOffset on its right.
        // A single item gets both firstOffset and lastOffset. A view without an adapter position
        // (-1) gets middleOffset only.
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int m = parent.getAdapter().getItemCount();
        if (childAdapterPosition == 0) {
            outRect.left = firstOffset;
        } else {
            outRect.left = middleOffset;
        }
        if (childAdapterPosition == m - 1) {
            outRect.right = lastOffset;
        }
    }
}
