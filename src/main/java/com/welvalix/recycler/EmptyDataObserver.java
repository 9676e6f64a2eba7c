/*
 * Adapter observer that tells XRefreshView when the adapter's content switches between empty and
 * non-empty. Every data-change callback funnels into onChanged, which compares getContentCount
 * with zero and calls setEmptyState only on a transition, using emptyNotified to remember which
 * state was last handled; nothing happens while adapter is null.
 */
package com.welvalix.recycler;

import android.support.v7.widget.RecyclerView;

import com.welvalix.XRefreshView;

/**
* Desc: 监听数据的改变来处理是否是空的Adapter
* <p>
*/

public final class EmptyDataObserver extends RecyclerView.AdapterDataObserver {

    private HeaderFooterAdapter adapter;
    private XRefreshView refreshView;

    /**
     * True means the non-empty state is current, including before any report, so the first zero
     * count triggers setEmptyState(true).
     */
    private boolean emptyNotified = true;

    private void updateEmptyState(final boolean isEmpty) {
        // Without a refresh view the flag in onChanged still flips, so that transition passes
        // without being reported.
        if (refreshView != null) {
            refreshView.setEmptyState(isEmpty);
        }
    }

    @Override
    public final void onChanged() {
        if (adapter != null) {
            final boolean emptyNow = adapter.getContentCount() == 0;

            // Example: counts 3, 0, 0, 2 give no call, setEmptyState(true), no call, then
            // setEmptyState(false).
            if (emptyNow) {
                if (emptyNotified) {
                    updateEmptyState(true);
                    emptyNotified = false;
                }
            } else {
                if (!emptyNotified) {
                    updateEmptyState(false);
                    emptyNotified = true;
                }
            }
        }
    }

    @Override
    public final void onItemRangeChanged(final int positionStart, final int itemCount) {
        // Range callbacks ignore position and count and recompute emptiness from the whole
        // adapter.
        onChanged();
    }

    @Override
    public final void onItemRangeChanged(final int positionStart, final int itemCount,
                                         final Object payload) {
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(final int positionStart, final int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeMoved(final int fromPosition, final int toPosition,
                                       final int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(final int positionStart, final int itemCount) {
        onChanged();
    }
}
