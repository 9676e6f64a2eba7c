/*
 * Implemented by the host activity: supplies the last badge and download state, handles the
 * profile click, and manages MainObserver registrations.
 */
package com.telnovel.palmplay.main.v6_3;

public interface OnMainFragmentInteractionListener {
    boolean getLastBadgeState();

    int getLastDownloadCount();

    void onTitleLeftlistener();

    void onCloseDrawer(boolean open);

    public void registerBadgeObserver(MainObserver observer);

    public boolean isAtyOnResume();

    public void unRegisterBadgeObserver(MainObserver observer);
}
