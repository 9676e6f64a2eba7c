package com.telnovel.palmplay.base;

import de.greenrobot.event.EventBus;

/**
 * An activity registered on EventBus for sticky messages: it also gets, at once, the last sticky
 * message posted before it started.
 */
public abstract class BaseEventStickyFragmentActivity extends BaseFragmentActivity {

    @Override
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
