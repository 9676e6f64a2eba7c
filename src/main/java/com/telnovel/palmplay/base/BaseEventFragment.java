package com.telnovel.palmplay.base;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;

import de.greenrobot.event.EventBus;

/**
 * A fragment that receives EventBus messages in onEventMainThread while it exists (registered in
 * onCreate, unregistered in onDestroy), with the page information of its own page in b.
 */
public abstract class BaseEventFragment extends BaseFragment {

    /**
     * This page's last/current page names, sent with its requests; pageParamInfo is what the host
     * handed in.
     */
    protected PageParamInfo b = new PageParamInfo();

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
}
