/*
 * Plain field holder for a message's extra data: package lists, target IDs, link and version code.
 */
package com.telnovel.palmplay.setting;

import java.util.List;

public class MsgDataExtJson {
    public List<String> installed;
    public List<String> uninstalled;
    public String detailType;
    public String itemID;
    public String packageName;
    public String url;
    public String rankID;
    public int versionCode;
}
