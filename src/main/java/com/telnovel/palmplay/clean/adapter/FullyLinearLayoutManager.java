/*
 * A LinearLayoutManager that sizes its RecyclerView to fit the content. Each measure pass measures
 * a single sample item view once per item and adds its size along the orientation axis. The
 * cross-axis size comes from the first iteration. An EXACTLY spec replaces the computed size on
 * that axis. The result is kept in measuredWidth and measuredHeight before it is applied.
 */
package com.telnovel.palmplay.clean.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    private final static String TAG = FullyLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch holder for the sample's size including margins. If measuring throws, the values from
     * the previous iteration, or from an earlier pass, stay and are summed again.
     */
    private int[] childSize = new int[2];
    private int lastItemCount = 0;
    int measuredWidth = 0;
    int measuredHeight = 0;

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);

        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);

        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;

        int height = 0;

        int itemCount = getItemCount();

        // Items are re-measured on every pass, so new measure specs and item contents are reflected.
        {
            for (int i = 0; i < itemCount; i++) {
                // The parent spec is UNSPECIFIED with size i. getChildMeasureSpec then gives a
                // fixed-dimension child its exact size, while match_parent and wrap_content
                // children are measured without a bound.
                int widthSpec2 = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

                int heightSpec2 = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

                int[] size = childSize;
                    try {
                        View view = null;
                        // Position 1 is the sample, or position 0 when there are fewer than two
                        // items, so every item is counted at the sample's size. For example, 4
                        // items in a horizontal list with an 80 px sample and 8 px of margins give
                        // a width of 352.
                        if (getItemCount() < 2) {
                            view = recycler.getViewForPosition(0);
                        } else {
                            view = recycler.getViewForPosition(1);
                        }
                        if (view != null) {
                            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec2, getPaddingLeft() + getPaddingRight(), p.width);
                            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec2, getPaddingTop() + getPaddingBottom(), p.height);
                            view.measure(childWidthSpec, childHeightSpec);
                            size[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                            size[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                            // Returns the measured view to the recycler pool so the real layout
                            // pass can reuse it.
                            recycler.recycleView(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Horizontal lists add widths and take the height from the first item. Vertical
                // lists add heights and take the width from the first item.
                if (getOrientation() == HORIZONTAL) {
                    width = width + childSize[0];
                    if (i == 0) {
                        height = childSize[1];
                    }
                } else {
                    height = height + childSize[1];
                    if (i == 0) {
                        width = childSize[0];
                    }
                }
            }
            // Only EXACTLY changes the size. AT_MOST and UNSPECIFIED keep the summed size even
            // when it exceeds the AT_MOST bound. With zero items, both sizes stay 0 unless the
            // mode is EXACTLY.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            measuredWidth = width;
            measuredHeight = height;
            lastItemCount = itemCount;
        }
        // Applied on every measure.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
