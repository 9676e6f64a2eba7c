package com.telnovel.palmplay.configs.v6_3;

/**
 * Where a screen was opened from, sent as the fromPage / curPage page name.
 */
public enum FromPageType {
    Home,
    Banner,
    Rank,
    Detail,
    Search,
    Message,
    Notify,
    RecommendInstall,
    Scan_Local;

    public final String getTypeName() {
        return name();
    }
}
