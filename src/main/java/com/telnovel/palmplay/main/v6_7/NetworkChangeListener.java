package com.telnovel.palmplay.main.v6_7;

/**
 * Told by the application when the network connection comes or goes.
 */
public interface NetworkChangeListener {

    void onNetworkChange(boolean isNetLink);
}
