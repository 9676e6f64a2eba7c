/*
 * E-book entry that adds author, source, format and reading progress to the base fields. The
 * constructor sets cus_detailType to 11, the same value getSubType returns for the EBOOK type
 * name.
 */
package com.telnovel.palmplay.model;

import com.telnovel.palmplay.model.v6_1.BookItme;

import java.util.List;

public class EBookInfo extends CommonInfo {

    public String descInfo;//简介
    public String author;
    public long startTime = 0;
    public int progress;
    public int star;
    public String source;
    public String format;
    public List<BookItme> recommendList;


    public EBookInfo()
    {
        this.cus_detailType = 11;
    }

    public void updateDownloadCount() {
    }

}
