/*
 * A Runnable that animates its GifRefreshHeader down to zero height, then posts a
 * GifRefreshHeaderReset 500 ms later to restore state 0.
 */
package com.jcodecraeer.xrecyclerview;

import android.os.Handler;

final class GifRefreshHeaderCollapse implements Runnable {
    final GifRefreshHeader owner;

    GifRefreshHeaderCollapse(GifRefreshHeader view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        final GifRefreshHeader refreshHeader = this.owner;
        refreshHeader.animateToHeight(0);
        new Handler().postDelayed(new GifRefreshHeaderReset(refreshHeader), 500);
    }
}
