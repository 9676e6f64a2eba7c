/*
 * Public-field record for one offline pack item: id, name, icon URL, type, coins, version number
 * and name, package name, size and mac.
 */
package com.telnovel.palmplay.model;

public class OfflinePackItemInfo {
    public String itemID;
    public String name;
    public String iconUrl;
    public String itemType;
    public int coin;
    public int version;
    public String versionName;
    public String packageName;
    public long size;
    public String mac;

}
