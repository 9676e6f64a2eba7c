/*
 * Static helpers for refresh lists: a clamped duration for animating a scroll over a given
 * distance, detaching a view from its parent, and checking whether a RecyclerView backed by
 * HeaderFooterAdapter has scrolled past its first adapter position.
 */
package com.welvalix.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.welvalix.recycler.HeaderFooterAdapter;

public final class RecyclerViewUtils {

    /**
     * 计算lsv移动到指定位置的时间
     */
    public static int calcScrollDuration(final int distance, final int shownHeight) {
        // Distance as a fraction of the visible height; the sign is dropped so upward and downward
        // moves take the same time.
        final float week = Math.abs(distance) / (float) shownHeight;
        final int baseDuration = 200;
        final int baseDelta = 1;

        //控制每次回弹距离的时间，最长500毫秒
        int duration = (int) ((week + baseDelta) * baseDuration);
        // Zero distance forces 0, which also covers a zero shownHeight where 0/0 yields NaN; a
        // nonzero distance over zero height yields infinity, which the cast and min turn into 500.
        if (distance == 0) {
            duration = 0;
        } else {
            duration = Math.min(duration, 500);
        }
        return duration;
    }

    public static void removeSelf(final View view) {
        if (view != null) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * first item is hidden if list GV/LSV/SWV first completely visible position > 0
     *
     * @param adapterView the RecyclerView to check
     * @return true: hidden  false: displaying
     */
    public static boolean isFirstItemHidden(final RecyclerView adapterView) {
        boolean isHidden = false;
        // Any other adapter type returns false without consulting the layout manager.
        if (adapterView.getAdapter() instanceof HeaderFooterAdapter) {//处理使用HeaderFooterAdapter包装后的情况
            final RecyclerView.LayoutManager layoutManager = adapterView.getLayoutManager();
            int position = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                // A result of -1, meaning no item is fully visible, reads as not hidden because -1
                // is not greater than 0.
                position = ((LinearLayoutManager) layoutManager)
                        .findFirstCompletelyVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                position = ((LinearLayoutManager) layoutManager)
                        .findFirstCompletelyVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager
                        lm = (StaggeredGridLayoutManager) layoutManager;
                final int[] pos = new int[lm.getSpanCount()];
                lm.findFirstCompletelyVisibleItemPositions(pos);
                // Takes the smallest fully visible position across spans, ignoring -1; e.g. spans
                // reporting [-1, 4, 2] give 2, and if every span reports -1, MAX_VALUE remains and
                // the first item counts as hidden.
                position = Integer.MAX_VALUE;
                for (int i : pos) {
                    if (i != -1 && i < position) {
                        position = i;
                    }
                }
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. " +
                                "Valid ones are LinearLayoutManager, " +
                                "GridLayoutManager and StaggeredGridLayoutManager");
            }

            // Adapter positions include the header row, so position 0 is the header whenever one
            // is set.
            isHidden = (position > 0);
        }
        return isHidden;
    }
}
