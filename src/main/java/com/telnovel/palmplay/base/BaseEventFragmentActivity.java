package com.telnovel.palmplay.base;

import android.support.v4.app.Fragment;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;

import de.greenrobot.event.EventBus;

/**
 * An activity that receives EventBus messages in onEventMainThread while it exists (registered in
 * onCreate, unregistered in onDestroy), with the page information of its own page in c.
 */
public abstract class BaseEventFragmentActivity extends BaseFragmentActivity {

    /**
     * This page's last/current page names, sent with its requests and handed to its fragments.
     */
    protected PageParamInfo c = new PageParamInfo();

    @Override
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    protected final void addFragment(int container, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(container, fragment).commitAllowingStateLoss();
    }
}
