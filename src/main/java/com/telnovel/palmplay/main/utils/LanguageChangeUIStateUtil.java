/*
 * Restores a selected position in a GridView or ListView, ignoring positions outside the adapter's
 * range, and holds one remembered list position.
 */
package com.telnovel.palmplay.main.utils;

import android.widget.GridView;
import android.widget.ListView;

public class LanguageChangeUIStateUtil{
	
	 public static byte[] lock=new byte[0];
	
	private int listViewSelectedPosition = -1;
	
	public int getListViewSelectedPosition() {
		return listViewSelectedPosition;
	}
	
	public void setListViewSelectedPosition(int lastVisibleItemPosition) {
		this.listViewSelectedPosition = lastVisibleItemPosition;
	}

	public static void setGridViewSelection(GridView gHot, int selectPosition) {
		if (gHot == null || gHot.getAdapter() == null || selectPosition < 0) {
			return;
		}
		
		if (selectPosition < 0 || selectPosition >= gHot.getCount() - 1) {
			return;
		}
				
		gHot.setSelection(selectPosition);
	}
	
	public static void setListViewSelection(ListView lv, int position) {
		
		if(lv == null || lv.getAdapter() == null){
			return;
		}

		int headerViewsCount = lv.getHeaderViewsCount();
		// Positions that fall on header views are skipped, so with two headers only position 2 and
		// above are applied.
		if(position < 0 || position < headerViewsCount || position >= lv.getCount() - 1){
			return;
		}
		
		lv.setSelection(position);
	}
}
