/*
 * Does startup work on an IntentService worker thread. It first starts loading the
 * installed-package list, unless the list is already initialized or a tracked request for it is
 * still running. It then initializes the language manager, creates the download status manager and
 * the download manager with the application instance, and calls AsyncHttpRequestUtils.cancel for
 * the application.
 */
package com.telnovel.palmplay.service;

import android.app.IntentService;
import android.content.Intent;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manage.adapter.AsyncGetInstalledPackageListTask;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.util.eventbus.IAction;

public class InitService extends IntentService {


    public InitService(String name) {
       super(name);
    }

    /**
     * Android creates services through a no-argument constructor, so this one is needed to start
     * the service from an intent.
     */
    public InitService() {
        super("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //已安装应用列表尚未初始化且没有正在加载时，加载已安装应用列表
        InstalledAppManager installedAppManager = InstalledAppManager.getInstance();
        if (installedAppManager.isNotInitialized()) {
            HttpRequestTracer tracer = HttpRequestTracerManager.getInstance().get(IAction.Action_GetInstalledPackageList_task);
            // A tracer that exists and is still requesting means a load is already in progress, so
            // no second task is started.
            if (!(tracer != null && tracer.isRequesting())) {
                AsyncGetInstalledPackageListTask.excuteDef(null);
            }
        }
        LanguageManager.getInstance().init(this);
        DownloadStatusManager.newInstance(PalmplayApplication.getAppInstance());
        DownloadManager.newInstance(PalmplayApplication.getAppInstance());
        AsyncHttpRequestUtils.cancel(PalmplayApplication.getAppInstance());
    }
}
