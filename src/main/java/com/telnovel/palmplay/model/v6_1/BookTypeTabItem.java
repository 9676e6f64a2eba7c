/*
 * Holds one page of a book tab: banners, book entries and paging fields.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.List;

/**
 * 书籍Tab页
 */
public class BookTypeTabItem  {
	
	public List<BannerModel> bannerList;
	public List<BookItme> itemList;
	public int pageIndex;

	public int pageSum;	//总共的页数
	public boolean isPageLast; //当前是否是最后一页
	
	public boolean isNullItemList(){

		return null == itemList;
	}

	/**
	 * Null is tested first, so size() is never called on a null list; an empty list counts the
	 * same as null.
	 */
	public boolean isNullSizeItemList(){
		return isNullItemList() || itemList.size() == 0;
	}
}
