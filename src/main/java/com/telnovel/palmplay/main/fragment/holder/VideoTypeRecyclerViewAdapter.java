/*
 * Shows the categories of one video tab as rows. A category with items gets a full video row, and
 * a null or empty category gets a placeholder row. The rows come from a VideoTypeTabItem that
 * setData swaps in as a whole. A null tab yields zero rows. The tab and page fields are passed
 * unchanged to every VideoFunViewHolder at bind time.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.main.adapter.EmptyRecyclerViewHolder;
import com.telnovel.palmplay.main.adapter.VideoFunViewHolder;
import com.telnovel.palmplay.model.v6_1.VideoCategoryListInfo;
import com.telnovel.palmplay.model.v6_1.VideoTypeTabItem;
import com.hzay.market.R;

public class VideoTypeRecyclerViewAdapter extends RecyclerView.Adapter {
	private VideoTypeTabItem tabItem;
	private String tabType;
	private String fromPage;
	private String tabID;
	private boolean offline;
	private String lastPage;
	/**
	 * Index 0 is the placeholder row type and index 1 is the filled row type.
	 */
	private int[] viewTypes = { -1, 1 };
	/**
	 * Drawn once per adapter, so every row in this list gets the same value.
	 */
	private final int fromType = DefaultDrawables.nextColorIndex();

	public VideoTypeRecyclerViewAdapter(String tabType, String tabID, VideoTypeTabItem tabItem, String fromPage,
			String lastPage, boolean offline) {
		this.tabType = tabType;
		this.tabID = tabID;
		this.fromPage = fromPage;
		this.lastPage = lastPage;
		this.offline = offline;
		this.tabItem = tabItem;
	}

	public void setData(VideoTypeTabItem tabItem) {
		this.tabItem = tabItem;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		VideoCategoryListInfo itemWithPosition = getItemWithPosition(position);
		// A missing item or an item with no entries falls back to the placeholder type.
		return null != itemWithPosition && !itemWithPosition.isNullItemList()
				? viewTypes[1] : viewTypes[0];
	}

	@Override
	public int getItemCount() {
		return getSize();
	}

	public int getSize() {
		return null == tabItem ? 0 : tabItem.sizeList();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public VideoCategoryListInfo getItemWithPosition(int position) {
		return null == tabItem ? null : tabItem.getItem(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null;
		if (viewType == viewTypes[1]) {
			view = inflater.inflate(R.layout.layout_home_video_h_item, parent, false);
			return new VideoFunViewHolder(view);
		} else {
			view = inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false);
			return new EmptyRecyclerViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Placeholder rows need no binding and are left as they were inflated.
		if (getItemViewType(position) == viewTypes[1]) {
			VideoFunViewHolder itemHolder = (VideoFunViewHolder) holder;
			VideoCategoryListInfo item = getItemWithPosition(position);
			itemHolder.setTabType(tabType).setTabID(tabID).setFromPage(fromPage).setLastPage(lastPage)
					.isOffline(offline).bind(item, position, fromType);
		}
	}
}
