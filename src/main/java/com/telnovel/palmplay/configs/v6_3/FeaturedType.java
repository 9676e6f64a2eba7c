package com.telnovel.palmplay.configs.v6_3;

/**
 * The featured page asked for (the featured request's category): the home tab, the app tab or the
 * game tab.
 */
public enum FeaturedType {
    HOME,
    APP,
    GAME;

    public final String getTypeName() {
        return name();
    }
}
