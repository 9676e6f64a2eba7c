/*
 * One user comment on an item, held in public fields with matching accessors. commentAfid has only
 * a getter. The type field has no accessor and is left out of toString, so it is read and written
 * directly.
 */
package com.telnovel.palmplay.model;

public class CommentInfo {

    public String commentDate;// 评论时间

    public String commentUserName;// 评论用户名字

    public String content;// 评论内容

    public String commentAfid;// 评论的afid

    public int star;

    public String model;

    public int type;

    public String getCommentAfid() {
        return commentAfid;
    }

    public String getCommentDate() {

        return commentDate;
    }

    public String getCommentUserName() {

        return commentUserName;
    }

    public String getContent() {

        return content;
    }

    public String getModel() {

        return model;
    }

    public int getStar() {

        return star;
    }

    public void setCommentDate(String commentDate) {

        this.commentDate = commentDate;
    }

    public void setCommentUserName(String commentUserName) {

        this.commentUserName = commentUserName;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public void setModel(String model) {

        this.model = model;
    }

    public void setStar(int star) {

        this.star = star;
    }

    @Override
    public String toString() {

        return "CommentInfo{" +
                "commentDate='" + commentDate + '\'' +
                ", commentUserName='" + commentUserName + '\'' +
                ", content='" + content + '\'' +
                ", star=" + star +
                ", commentAfid='" + commentAfid + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
