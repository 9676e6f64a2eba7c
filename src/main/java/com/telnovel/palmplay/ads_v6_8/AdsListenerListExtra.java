/*
 * Abstract AdsListener that keeps a resource container for subclasses; all four callbacks stay
 * abstract.
 */
package com.telnovel.palmplay.ads_v6_8;

public abstract class AdsListenerListExtra implements AdsListener {
    protected AdsResouceContainer resourceContainer;
    public AdsListenerListExtra(AdsResouceContainer resourceContainer) {
        this.resourceContainer = resourceContainer;
    }
}
