package com.telnovel.palmplay.model.v6_3;

import com.telnovel.palmplay.model.CommentInfo;

import java.util.List;

/**
 * One page of an item's comments (comment_list).
 */
public class CommentPageInfo {
    public int pageIndex;
    public List<CommentInfo> comment;
}
