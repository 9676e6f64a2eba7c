package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of the *AdLoad classes: one ad request for one SDK, shown in a display group and reported
 * to an AdsListener. The subclasses read the constructor values under the names they were written
 * with, so each value is kept under all of them.
 */
public abstract class AdsLoadBase {

    public static final String TAG = "AdsLoad";

    protected AdsListener listener;
    protected AdsListener adsListener;

    protected ViewGroup group;
    protected ViewGroup adDisplayLayout;
    protected ViewGroup viewGroup;

    protected AdsResouceContainer container;

    /**
     * First flag: AdsUtils adds a divider below the ad.
     */
    protected boolean addBottomDivider;
    protected boolean isNeedLog;
    protected boolean logEnabled;
    protected boolean resourceContainer;

    /**
     * Second flag: AdsUtils adds a divider above the ad.
     */
    protected boolean addTopDivider;
    protected boolean isOnlineSrouce;
    protected boolean labelEnabled;
    protected boolean isGetAddedToView;

    public AdsLoadBase(AdsListener listener, ViewGroup group, AdsResouceContainer container,
                       boolean addBottomDivider, boolean addTopDivider) {
        this.listener = listener;
        this.adsListener = listener;
        this.group = group;
        this.adDisplayLayout = group;
        this.viewGroup = group;
        this.container = container;
        this.addBottomDivider = addBottomDivider;
        this.isNeedLog = addBottomDivider;
        this.logEnabled = addBottomDivider;
        this.resourceContainer = addBottomDivider;
        this.addTopDivider = addTopDivider;
        this.isOnlineSrouce = addTopDivider;
        this.labelEnabled = addTopDivider;
        this.isGetAddedToView = addTopDivider;
    }

    /**
     * Requests one ad of adId for the location; the result goes to the listener.
     */
    public abstract void loadAd(String location, Context context, String adId);
}
