/*
 * Base RecyclerView adapter that adds an optional header row at position 0 and an optional footer
 * row after the content rows that subclasses count through getContentCount. The footer can be held
 * back with footerPending, which leaves it out of getItemCount until addFooterView inserts it and,
 * when autoLoadMore is on, puts a Footer view into loading state.
 */
package com.welvalix.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvalix.footer.Footer;
import com.welvalix.util.Logger;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public final int getItemCount() {
        // Example: 10 content rows with a header and a non-pending footer give 12; with
        // footerPending true, 11.
        int size = getContentCount();
        if (headerView != null) {
            size += 1;
        }
        if (footerView != null && !footerPending) {
            size += 1;
        }
        return size;
    }

    //默认开启加载更多
    public boolean autoLoadMore = true;

    //是否需要更新footer view
    public boolean footerPending = false;

    public final void addFooterView() {
        Logger.debug("test addFooterView");
        if (footerPending) {
            // Runs before footerPending is cleared, so getItemCount still excludes the footer and
            // equals the footer's new position.
            notifyItemInserted(getItemCount());
            footerPending = false;

            //有开启自动加载更多，则修改Footer状态
            if (autoLoadMore && footerView != null && footerView instanceof Footer) {
                Footer footer = (Footer) footerView;
                if (!footer.isLoading()) {
                    footer.setLoading(true);
                }
            }
        }
    }

    public abstract int getContentCount();

    /* -------------------------------------------------------------
       这里是Header、Footer 处理
       ------------------------------------------------------------- */
    protected View footerView = null;
    protected View headerView = null;

    private final EmptyDataObserver dataObserver = new EmptyDataObserver();

    public final boolean isFooterPosition(final int position) {
        // Checks footerView only, not footerPending; e.g. with a header and 5 content rows,
        // positions 6 and above count as footer.
        return footerView != null && position >= getHeaderCount() + getContentCount();
    }

    public final boolean isHeaderPosition(final int position) {
        // Only position 0 qualifies, and only when a header view is set.
        return getHeaderCount() > 0 && position == 0;
    }

    private int getHeaderCount() {
        int headerCount = 0;
        if (headerView != null) {
            headerCount = 1;
        }
        return headerCount;
    }

    public final View getFooterView() {
        return footerView;
    }
}
