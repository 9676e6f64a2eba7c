package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with a pull-to-refresh header (GifRefreshHeader) at the top, optional header views
 * below it and a load-more footer at the end. The listener hears onRefresh when a pull that
 * reached the release state is let go, and onLoadMore when the list comes to rest at its end.
 * Positions of the caller's adapter are shifted past the headers; its notifications are passed on
 * with the same shift.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Callbacks of the list: a pull refresh and a load of more items.
     */
    public interface LoadingListener {
        default void onRefresh() {
        }

        default void onLoadMore() {
        }
    }

    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_HEADER_BASE = 100002;
    /** The header grows by a third of the finger's travel. */
    private static final float DRAG_RATE = 3;
    /** How long the "refreshed" image shows before the header folds up. */
    private static final int REFRESH_DONE_SHOW_MS = 200;

    private final List<View> headerViews = new ArrayList<>();
    private GifRefreshHeader refreshHeader;
    private FrameLayout footerView;
    private ProgressBar footerProgress;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private View emptyView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingMore = false;
    boolean noMore = false;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new GifRefreshHeader(context);
        footerView = new FrameLayout(context);
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerView.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The footer folds to zero height while its progress bar is gone.
        footerProgress.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footerProgress.setVisibility(GONE);
        }
    }

    /**
     * The footer has one progress look, which every style number gets.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * color is an ARGB value, not a resource id.
     */
    public void setHeaderRefreshLayoutBg(int color) {
        refreshHeader.setHeaderRefreshLayoutBg(color);
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends a pull refresh: the "refreshed" image shows briefly, then the header folds up. Does
     * nothing when no refresh is running.
     */
    public void refreshComplete() {
        if (refreshHeader.getState() == 2) {
            refreshHeader.setState(3);
            postDelayed(new GifRefreshHeaderCollapse(refreshHeader), REFRESH_DONE_SHOW_MS);
        }
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
    }

    /**
     * true ends a running load and stops further ones until it is set back to false.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadMoreComplete();
    }

    /**
     * Back to the start: nothing loading, more pages allowed, header folded.
     */
    public void reset() {
        setNoMore(false);
        refreshHeader.setState(0);
        refreshHeader.setVisibleHeight(0);
    }

    /**
     * While set, the list hides and the empty view shows whenever the adapter has no items. null
     * detaches it and shows the list again; the caller hides the old empty view itself.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView == null) {
            setVisibility(VISIBLE);
        } else {
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        if (emptyView != null && wrapAdapter != null) {
            boolean empty = wrapAdapter.adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
    }

    private boolean canPull() {
        return pullRefreshEnabled && wrapAdapter != null && !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (canPull()) {
                    refreshHeader.onMove(delta / DRAG_RATE);
                    // While the header is being pulled the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 2) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (canPull() && releaseHeader() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * A header in the release state starts refreshing and stays open at its full height; any
     * other header folds up. Returns true when a refresh started.
     */
    private boolean releaseHeader() {
        if (refreshHeader.getVisibleHeight() == 0) {
            return false;
        }
        boolean refresh = false;
        if (refreshHeader.getState() == 1) {
            refreshHeader.setState(2);
            refresh = true;
        }
        refreshHeader.animateToHeight(refreshHeader.getState() == 2 ? refreshHeader.headerHeight : 0);
        return refresh;
    }

    /**
     * Coming to rest with the last item shown starts one load; the next waits for
     * loadMoreComplete or setNoMore. Nothing loads during a refresh or on an empty list.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || noMore
                || !loadingMoreEnabled || wrapAdapter == null || wrapAdapter.adapter.getItemCount() == 0
                || refreshHeader.getState() == 2 || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // The footer is the last position, the last item the one before it.
        if (last >= wrapAdapter.getItemCount() - 2) {
            loadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headerCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headerCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headers = wrapAdapter.headerCount();
            wrapAdapter.notifyItemMoved(fromPosition + headers, toPosition + headers);
        }
    };

    private static final class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Refresh header, header views, the caller's items, footer.
     */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        int headerCount() {
            return 1 + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return headerCount() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            int inner = position - headerCount();
            if (inner < adapter.getItemCount()) {
                return adapter.getItemViewType(inner);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footerView);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headerViews.size()) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - headerCount();
            if (!(holder instanceof FixedViewHolder) && inner >= 0 && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int inner = position - headerCount();
            if (!(holder instanceof FixedViewHolder) && inner >= 0 && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner, payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
