/*
 * Gives a linear RecyclerView a measured size that fits its contents, by measuring every item
 * during onMeasure. For each position, measureItem gets a view from the recycler, binds and
 * measures it, and writes its size plus margins into the shared measureResult array. It then
 * recycles the view. onMeasure sums those sizes along the orientation, takes the cross size from
 * the first item, and finally applies the parent's spec.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 逐个测量子项以包裹内容的线性布局管理器
 */

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch buffer refilled by measureItem for each item: index 0 holds the width plus left and
     * right margins, and index 1 holds the height plus top and bottom margins.
     */
    private int[] measureResult = new int[2];

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 测量某个view的宽高
     */
    private void measureItem(RecyclerView.Recycler recycler, int position,
                             int widthSpec, int heightSpec, int[] result) {
        //获取view
        View child = recycler.getViewForPosition(position);
        // Binding first makes the measured size reflect that position's data.
        recycler.bindViewToPosition(child, position);
        if (child != null) {
            // getChildMeasureSpec removes the manager's padding from the given spec and combines
            // the result with the item's own width or height setting.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //测量
            child.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                            layoutParams.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                            layoutParams.height));
            //获取宽
            result[0] = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            //获取高
            result[1] = child.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
            // Returned to the recycler so that layout can reuse the measured view.
            recycler.recycleView(child);
        }

    }

    /**
     * Every item is created, bound and measured on each pass, so the cost grows with getItemCount.
     * Horizontal example: items 100, 120 and 80 px wide, with the first 50 px tall, give 300 by
     * 50, and an AT_MOST width of 250 cuts that to 250.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // With no items both sums stay 0, and only an EXACTLY spec gives a size.
        for (int i = 0; i < getItemCount(); i++) {


            if (getOrientation() == HORIZONTAL) {
                // The scroll axis is measured UNSPECIFIED so each item takes its own length; the
                // cross axis uses the parent's spec.
                final int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureItem(recycler, i, makeMeasureSpec
                        , heightSpec, measureResult);
                width = width + measureResult[0];
                if (i == 0) {
                    height = measureResult[1];
                }
            } else {
                final int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureItem(recycler, i, widthSpec
                        , makeMeasureSpec, measureResult);
                height = height + measureResult[1];
                if (i == 0) {
                    width = measureResult[0];
                }
            }

        }

        // EXACTLY takes the parent size and falls through; AT_MOST caps the measured sum at the
        // parent size; UNSPECIFIED keeps the measured sum.
        switch (widthSpecMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSpecSize;
            case View.MeasureSpec.AT_MOST:
                width = Math.min(width, widthSpecSize);
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightSpecMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSpecSize;
            case View.MeasureSpec.AT_MOST:
                height = Math.min(height, heightSpecSize);
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
