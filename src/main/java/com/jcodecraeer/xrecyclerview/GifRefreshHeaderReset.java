/*
 * A Runnable that returns its GifRefreshHeader to state 0, restoring the arrow and its rotation.
 */
package com.jcodecraeer.xrecyclerview;

final class GifRefreshHeaderReset implements Runnable {
    final GifRefreshHeader owner;

    GifRefreshHeaderReset(GifRefreshHeader view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.setState(0);
    }
}
