package com.telnovel.palmplay.main.utils;

/**
 * Shows one of the main screen's pop-ups when its turn in the queue comes (start) and is told when
 * it has been dealt with (completed).
 */
public interface MainPopListener {

    void start(MainPopType popType);

    void completed(MainPopType popType);
}
