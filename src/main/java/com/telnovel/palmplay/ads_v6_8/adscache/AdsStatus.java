/*
 * Load states of a cached ad entry. New entries start at None.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

public enum AdsStatus {
    None, Loading, Loaded, Failed, Used;
}
