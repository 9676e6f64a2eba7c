/*
 * Base for AdsListener implementations that keep the proxy and the list position they were created
 * for, so subclasses can act on that slot.
 */
package com.telnovel.palmplay.ads_v6_8.adsrequest;

import com.telnovel.palmplay.ads_v6_8.AdsListener;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;

public abstract class AdsListenerExtraForList implements AdsListener {
    protected AdsLoadSingleProxy proxy;
    protected int position;

    public AdsListenerExtraForList(AdsLoadSingleProxy proxy, int position) {
        this.proxy = proxy;
        this.position = position;
    }
}
