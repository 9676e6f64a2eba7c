/*
 * Grid span lookup that gives header and footer rows the configured span size and every other
 * position one span.
 */
package com.welvalix.recycler;

import android.support.v7.widget.GridLayoutManager;

public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderFooterAdapter adapter;
    private int spanSize = 1;

    public HeaderSpanSizeLookup(final HeaderFooterAdapter adapter, final int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    @Override
    public final int getSpanSize(final int position) {
        boolean isHeaderOrFooter = false;
        if (adapter.isFooterPosition(position) || adapter.isHeaderPosition(position)) {
            isHeaderOrFooter = true;
        }
        // Example: spanSize 3 makes the header and footer occupy 3 spans while each content cell
        // takes 1.
        return isHeaderOrFooter ? spanSize : 1;
    }
}
