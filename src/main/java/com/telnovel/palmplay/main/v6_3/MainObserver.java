/*
 * Callbacks through which a registered view refreshes its message badge, update badge, download
 * count and search tag.
 */
package com.telnovel.palmplay.main.v6_3;

public interface MainObserver {
    public void callRefreshBadgeVisibility(boolean isVisible);

    public void callRefreshUpdateBadgeVisibility(boolean isVisible);

    public void callRefreshDownloadCount(int count);

    public void callRefreshSearchTag();
}
