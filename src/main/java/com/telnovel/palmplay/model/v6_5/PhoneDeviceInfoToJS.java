package com.telnovel.palmplay.model.v6_5;

import com.google.gson.annotations.Expose;

/**
 * What the web page's getPhoneDeviceInfo() receives as JSON.
 */
public class PhoneDeviceInfoToJS {
    @Expose
    public String IMEI;
    @Expose
    public String IMSI;
    @Expose
    public String palmId;
    @Expose
    public int palmCoins;
}
