/*
 * Base RecyclerView adapter that ties a download-status listener to the host's lifecycle: create,
 * create-view, start and resume register it with DownloadStatusManager, while stop and destroy
 * remove it. Subclasses supply the listener and its map key through two hooks. Both are fetched
 * again on every registration, so a subclass can hand back a new pair each time. Nothing is
 * registered unless both are non-null.
 */
package com.telnovel.palmplay.adapter;

import android.support.v7.widget.RecyclerView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.util.log.LogUtils;

/**
 * Adapter基类
 * 处理生命周期相关，监听下载回调
 */
public abstract class PalmBaseDownloadRecyclerViewAdapter extends RecyclerView.Adapter{
    protected final int instanceId = DefaultDrawables.nextColorIndex();

    /**
     * These subclass hooks run during superclass field initialization, before the subclass's own
     * fields are set, so the first values may be null or defaults; putInterfaceStatusChange loads
     * them again.
     */
    private Object statusChangeKey = loaderInterfaceStatusChangeObjectKey();
    private InterfaceStatusChange statusChangeListener = loaderInterfaceStatusChange();

    public void onCreate() {
        putInterfaceStatusChange();
    }

    public void onCreateView() {
        putInterfaceStatusChange();
    }

    public void onDestroy() {
        removeInterfaceStatusChange();
    }

    public void onResume() {
        putInterfaceStatusChange();
    }

    public void onStart() {
        putInterfaceStatusChange();
    }

    public void onStop() {
        removeInterfaceStatusChange();
    }

    /**
     * Called at construction and again on each registration; returning null from either hook skips
     * registration.
     */
    public abstract InterfaceStatusChange loaderInterfaceStatusChange();
    public abstract Object loaderInterfaceStatusChangeObjectKey();

    //放入监听
    public void putInterfaceStatusChange() {
        statusChangeListener = loaderInterfaceStatusChange();
        statusChangeKey = loaderInterfaceStatusChangeObjectKey();
        LogUtils.i("Logger",getClass().getSimpleName() + " ==> putInterfaceStatusChange -> key= " +
                (statusChangeKey == null ? "null" : statusChangeKey) + " , value="+(statusChangeListener == null ? "null" : statusChangeListener));

        if (statusChangeListener != null && statusChangeKey != null) {
            DownloadStatusManager.getInstance().putStatusChangeListener(statusChangeKey, statusChangeListener);
        }
    }

    //移除监听
    public void removeInterfaceStatusChange() {
        // Removal uses the key from the latest load, so the listener object itself is not needed
        // to unregister.
        if (statusChangeKey != null) {
            LogUtils.i("Logger",getClass().getSimpleName() + " ==> removeInterfaceStatusChange");
            DownloadStatusManager.getInstance().removeStatusChangeListener(statusChangeKey);
        }
    }
}
