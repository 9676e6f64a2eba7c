/*
 * Holds one pushed message: the server fields, a JSON extension object, a transient icon bitmap,
 * and local UI flags for expanded, checked, read, notified and per-screen read state. The nested
 * enums supply the strings that cmd and the browser type are compared against. Each getter returns
 * the constant's name, such as "CMD_RANK".
 */
package com.telnovel.palmplay.setting;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class MsgNodeData {
    /**
     * Kept as a raw Gson JsonObject, so its fields are read by the caller rather than mapped here.
     */
    public JsonObject extJson;
    public String msgID;
    public String cmd;
    public String type;
    public String zone;
    public String category;
    public String title;
    public String subTitle;
    public String content;
    public String iconUrl;
    public String imgUrl;
    public long time;

    /**
     * transient keeps the bitmap out of Java serialization and, by Gson's default rules, out of
     * JSON.
     */
    public transient Bitmap icon;

    private boolean expanded = false;
    private boolean checked = false;
    private boolean read = false;

    /**
     * read, mainUIRead and individualCenterUIRead are set independently, so marking one of them
     * does not change the others.
     */
    private boolean notified = false;
    private boolean mainUIRead = false;
    private boolean individualCenterUIRead = false;

    public enum MsgPushStyle{
        COMMON, BANNER, TITLE, TITLE_BG, REPLY;//push style

        public static String getCommon(){
            return COMMON.toString();
        }
        public static String getBanner(){
            return BANNER.toString();
        }
        public static String getTitle(){
            return TITLE.toString();
        }
        public static String getTitleBG(){
            return TITLE_BG.toString();
        }
        public static String getReply(){return REPLY.toString();}
    }

    public enum MsgBrowserType{
        INNER,OUTER;

        public static String getBrowserInner(){
            return INNER.toString();
        }
        public static String getBrowserOuter(){
            return OUTER.toString();
        }
    }

    public enum MsgPushType{
        CMD_ITEM, CMD_NOTIFY, CMD_RANK, CMD_LINK, CMD_IREADER;     //push type

        public static String getCmdItem(){
            return CMD_ITEM.toString();
        }
        public static String getCmdNotify(){
            return CMD_NOTIFY.toString();
        }
        public static String getCmdRank(){
            return CMD_RANK.toString();
        }
        public static String getCmdLink(){
            return CMD_LINK.toString();
        }
        public static String getCmdIreader(){
            return CMD_IREADER.toString();
        }
    }

    public enum Category {
        COMMON, FEEDBACK_REPLY, PRODUCT_REPLY, COMMENT_REPLY;
    }

    /**
     * Null-safe; only the exact string "OUTER" matches, so a lower-case value returns false.
     */
    public static boolean isPushMsgBrowserOuter(String type) {
        return type != null && type.equals(MsgBrowserType.getBrowserOuter());
    }

    /**
     * Each isXxxType check returns false for a null or empty cmd, and otherwise needs cmd to equal
     * the constant name exactly, so at most one of them is true for any cmd.
     */
    public boolean isRankType() {
        return !TextUtils.isEmpty(cmd) && cmd.equals(MsgPushType.getCmdRank());
    }
    public boolean isLinkType() {
        return !TextUtils.isEmpty(cmd) && cmd.equals(MsgPushType.getCmdLink());
    }
    public boolean isItemType() {
        return !TextUtils.isEmpty(cmd) && cmd.equals(MsgPushType.getCmdItem());
    }
    public boolean isIreaderType() {
        return !TextUtils.isEmpty(cmd) && cmd.equals(MsgPushType.getCmdIreader());
    }
    public boolean isNotifyType(){
        return !TextUtils.isEmpty(cmd) && cmd.equals(MsgPushType.getCmdNotify());
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isMainUIRead() {
        return mainUIRead;
    }

    public void setMainUIRead(boolean mainUIRead) {
        this.mainUIRead = mainUIRead;
    }

    public boolean isIndividualCenterUIRead() {
        return individualCenterUIRead;
    }

    public void setIndividualCenterUIRead(boolean individualCenterUIRead) {
        this.individualCenterUIRead = individualCenterUIRead;
    }

    @Override
    public String toString() {
        // Prints only the title, the id and the state flags, not the content or the URLs.
        return "MsgNodeData [title=" + title + ", msgID=" + msgID
                + ", isRead=" + read + ", isNotified=" + notified + ", isMainUIRead=" + mainUIRead + ", isIndicidualCenterUIRead=" + individualCenterUIRead + "]" ;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
