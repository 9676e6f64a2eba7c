/*
 * Two network kinds; each helper returns a constant's name, and the default is WIFI.
 */
package com.telnovel.palmplay.configs;

/**
 * 这是Enum一封类分别是WIFI和GNET
 */
public enum NetType {
    WIFI, GNET;

    public static String getGNET() {
        return GNET.toString();
    }

    public static String getWIFI() {
        return WIFI.toString();
    }

    public static String getDefault() {
        return WIFI.toString();
    }

}
