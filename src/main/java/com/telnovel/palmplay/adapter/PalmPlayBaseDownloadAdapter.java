/*
 * BaseAdapter counterpart that ties a download-status listener's registration in
 * DownloadStatusManager to host lifecycle calls: create, create-view, start and resume register
 * it, and stop and destroy remove it. The constructor stores the activity and reads the detail
 * type, key and listener from subclass hooks. Each registration loads key and listener again and
 * logs both at error level.
 */
package com.telnovel.palmplay.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.util.log.LogUtils;

public abstract class PalmPlayBaseDownloadAdapter extends BaseAdapter{

    private Object statusChangeKey;
    private InterfaceStatusChange statusChangeListener;

    protected int detailType = -1;
    protected Activity activity;


    /**
     * The abstract hooks run here, before subclass field initializers have run, so an
     * implementation that reads its own fields sees their default values.
     */
    public PalmPlayBaseDownloadAdapter(Activity activity) {
        this.activity = activity;
        detailType = loaderDetailType();
        statusChangeKey = loaderInterfaceStatusChangeObjectKey();
        statusChangeListener = loaderInterfaceStatusChange();
    }

    /**
     * Returns the listener from the most recent load, which is null if the hook returned null.
     */
    public InterfaceStatusChange getInterfaceStatusChange() {
        return statusChangeListener;
    }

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

    public void putInterfaceStatusChange() {
        statusChangeListener = loaderInterfaceStatusChange();
        statusChangeKey = loaderInterfaceStatusChangeObjectKey();
        LogUtils.e("Logger",getClass().getSimpleName() + " ==> putInterfaceStatusChange -> key= " +
                (statusChangeKey == null ? "null" : statusChangeKey) + " , value="+(statusChangeListener == null ? "null" : statusChangeListener));

        // Both must be non-null to register; otherwise the fields still keep the newly loaded
        // values and later removal uses that key.
        if (statusChangeListener != null && statusChangeKey != null) {
            DownloadStatusManager.getInstance().putStatusChangeListener(statusChangeKey, statusChangeListener);
        }
    }

    public void removeInterfaceStatusChange() {
        if (statusChangeKey != null) {
            LogUtils.e("Logger",getClass().getSimpleName() + " ==> removeInterfaceStatusChange");
            DownloadStatusManager.getInstance().removeStatusChangeListener(statusChangeKey);
        }
    }

    public abstract  int loaderDetailType();
    public abstract  InterfaceStatusChange loaderInterfaceStatusChange();

    public abstract Object loaderInterfaceStatusChangeObjectKey();
}
