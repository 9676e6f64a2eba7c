package com.telnovel.palmplay.main.v6_3;

/**
 * Told to a main tab's page when the tab is closed (left), so it can stop what it runs.
 */
public interface OnMainTabFragmentCloseListener {

    void onMainTabFragmentCloseListener();
}
