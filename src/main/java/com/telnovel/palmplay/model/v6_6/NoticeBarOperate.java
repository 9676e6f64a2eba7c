/*
 * Notice bar entry whose browserType is a plain string; BrowserType names its two values.
 */
package com.telnovel.palmplay.model.v6_6;

public class NoticeBarOperate {
    public enum BrowserType{
        INNER,
        OUTER
    }

    public String iconUrl;
    public String name;
    public String url;
    public String browserType;
}
