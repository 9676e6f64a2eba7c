package com.telnovel.palmplay.main.utils;

/**
 * A pop-up waiting in the main screen's queue: which one, and the listener that shows it.
 */
public class MainPopEntity {

    public MainPopType popType;
    public MainPopListener listener;

    public MainPopEntity(MainPopType popType, MainPopListener listener) {
        this.popType = popType;
        this.listener = listener;
    }
}
