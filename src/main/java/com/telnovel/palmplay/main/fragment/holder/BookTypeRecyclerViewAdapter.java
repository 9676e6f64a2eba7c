/*
 * Shows a flat list of books as rows of three, with one EBookViewHolder per row. Each bind hands
 * the holder the whole list and the row position, and the holder picks its own three entries. The
 * adapter keeps its own copy of the list, the page names, the ad flag and four background resource
 * ids. It pushes all of them into the holder on every bind before calling bind. Background ids
 * changed through setLayoutBottomBgResId reach rows already on screen only at their next bind,
 * since that method does not notify.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telnovel.palmplay.main.adapter.ItemUIStyleType;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class BookTypeRecyclerViewAdapter extends RecyclerView.Adapter{
	private List<BookItme> items=new ArrayList<>();
	private Activity activity;
	private String fromPage;
	private String lastPage;

	private boolean dispAd;
	private int normalBgResId=R.drawable.layer_list_home_list_bottom_up_down_divider_bg;
	private int upBgResId=R.drawable.layer_list_home_list_bottom_up_divider_bg;
	private int downBgResId=R.drawable.layer_list_home_list_bottom_down_divider_bg;
	private int noDividerBgResId=R.drawable.shape_rectangle_white_bg;

	public BookTypeRecyclerViewAdapter(Activity activity, List<BookItme> items, String fromPage, String lastPage) {
		this.activity=activity;
		this.fromPage=fromPage;
		this.lastPage=lastPage;
		if(items!=null&&items.size()>0){
			this.items.addAll(items);
		}
	}

	/**
	 * Returns the internal list itself, so edits by the caller change what the next bind reads,
	 * with no change notification.
	 */
	public List<BookItme> getData(){
		return this.items;
	}

	/**
	 * Replaces the contents, not the list reference; null or empty input leaves zero rows. dispAd
	 * is stored before notifying, so rebound rows see the new value.
	 */
	public void setData(List<BookItme> items,boolean dispAd){
		this.items.clear();
		this.dispAd=dispAd;
		if(items!=null&&items.size()>0){
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}

	public BookTypeRecyclerViewAdapter setLayoutBottomBgResId(int resId,ItemUIStyleType type){
		if(type==ItemUIStyleType.Normal){
			normalBgResId=resId;
		}else if(type==ItemUIStyleType.Up){
			upBgResId=resId;
		}else if(type==ItemUIStyleType.Down){
			downBgResId=resId;
		}else if(type==ItemUIStyleType.NoDivider){
			noDividerBgResId=resId;
		}
		return this;
	}

	@Override
	public int getItemCount() {
		// Ceiling division by the row width. For example, 7 items give (7+2)/3 = 3 rows, and the
		// last row holds one book; 0 items give 0 rows.
		return (items.size()+EBookViewHolder.LINE_ITEM_COUNT-1)/EBookViewHolder.LINE_ITEM_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All four background ids are written on every bind because a recycled holder keeps whatever
	 * was last set on it. The row total lets the holder tell first and last rows apart.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((EBookViewHolder)holder).setActivity(activity)
				.setFromPage(fromPage)
				.setLastPage(lastPage)
				.setDispAd(dispAd)
				.setLayoutBottomBgResId(normalBgResId,ItemUIStyleType.Normal)
				.setLayoutBottomBgResId(noDividerBgResId,ItemUIStyleType.NoDivider)
				.setLayoutBottomBgResId(downBgResId,ItemUIStyleType.Down)
				.setLayoutBottomBgResId(upBgResId,ItemUIStyleType.Up)
				.bind(items,position,getItemCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent with attachToRoot false gives the view
		// RecyclerView.LayoutParams, which the EBookViewHolder constructor casts to read the
		// bottom margin.
		return new EBookViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_book_type_combined_item,parent,false));
	}
}
