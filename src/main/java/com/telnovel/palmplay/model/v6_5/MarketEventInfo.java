/*
 * Serializable description of a market event popup. Its last show time is kept private behind a
 * getter and setter, and nested enums name source pages, window styles and positions.
 */
package com.telnovel.palmplay.model.v6_5;

import java.io.Serializable;

public class MarketEventInfo implements Serializable {


    public String fromPage;
    public String position;// APP = 1;GAME= 2;HOME=0;VIDEO=3;FUN=4;
    public String manualClose;
    public int interval;// 两次展示的间隔 hour
    public String id;
    public int limit;//单次弹窗show的最大次数 int
    public String style;//BANNER=0; enum PROMPT=1;
    public String hours;    //活动时长 小时为单位 hour  str
    public String imgUrl;
    public String targetArgs;// 目标地址
    public String targetPosition;   //跳转目标页位置

    /**
     * This is the only private field; it stays zero until setLatestShowTime is called.
     */
    private long latestShowTime;

    public long getLatestShowTime() {
        return latestShowTime;
    }

    public void setLatestShowTime(long latestShowTime) {
        this.latestShowTime = latestShowTime;
    }


    public enum  FromPage{
        FloatingBallActivity,
    }
    /**
     * This is a non-static inner class, so each instance needs an enclosing MarketEventInfo.
     */
    public class DetailType{
        public String detailType;
        public String id;
        public String bannerUrl;
        public String name;
    }


    public enum WindowStyle { // 展示形式
        BANNER, //横幅
        PROMPT, //右下角弹窗
        FLOAT   //浮动
    }

    /**
     * Declaration order gives the ordinals HOME 0, APP 1, GAME 2, VIDEO 3 and FUN 4, which match
     * the codes noted on position.
     */
    public enum Position { // 展示位置
        HOME,
        APP,
        GAME,
        VIDEO,
        FUN
    }
}
