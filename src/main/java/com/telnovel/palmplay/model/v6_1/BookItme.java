/*
 * Book entry that adds a format and an author to CommonInfo.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.CommonInfo;

public class BookItme extends CommonInfo{
	public String	format;			//书籍格式
	public String	author;			//作者
}
