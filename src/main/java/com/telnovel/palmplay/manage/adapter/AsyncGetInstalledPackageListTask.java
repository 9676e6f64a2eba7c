/*
 * Builds the installed package map through InstalledAppManager off the main thread and hands it to
 * an optional listener at each AsyncTask stage. The static helper wraps the caller's listener so
 * the shared request tracer is marked requesting during the background load and marked successful
 * afterwards. It then posts an EventMainThreadEntity for the installed-list action on the default
 * EventBus. The map passed to onPostExecute is whatever the wrapping listener's doInBackground
 * returned.
 */
package com.telnovel.palmplay.manage.adapter;

import android.os.AsyncTask;

import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AsyncGetInstalledPackageListTask extends AsyncTask{

    public AsyncGetInstalledPackageListTaskListener listener;

    /**
     * The lock is held only while the task is created and started; the load itself runs later on
     * the AsyncTask executor.
     */
    public static synchronized void excuteDef(AsyncGetInstalledPackageListTaskListener listener) {
        new AsyncGetInstalledPackageListTask(new AsyncGetInstalledPackageListTaskListener() {
            @Override
            public HashMap<String, InstalledAppInfo> doInBackground(HashMap<String,InstalledAppInfo> appData) {
                // Marks the tracer as requesting from the worker thread. ManageUtils checks this
                // state before asking for another load.
                HttpRequestTracerManager.requesting(IAction.Action_GetInstalledPackageList_task);

                if (null != listener) {
                    listener.doInBackground(appData);
                }

                // The caller's return value is ignored; the map from InstalledAppManager passes on
                // unchanged.
                return appData;
            }

            @Override
            public void onPostExecute(HashMap<String, InstalledAppInfo> appDataMap) {
                // Success is recorded before the caller's listener runs, and the event is posted
                // after it, so subscribers see the caller's work already done.
                HttpRequestTracerManager.setHttpRequestState(IAction.Action_GetInstalledPackageList_task,HttpRequestState.requestSuccess);

                if (null != listener) {
                    listener.onPostExecute(appDataMap);
                }

                EventMainThreadEntity eventEntity = new EventMainThreadEntity();
                eventEntity.setAction(IAction.Action_GetInstalledPackageList_task);
                eventEntity.isSuccess = true;
                EventBus.getDefault().post(eventEntity);
            }

            @Override
            public void onPreExecute() {
                if (null != listener) {
                    listener.onPreExecute();
                }
            }
        }).execute();
    }

    public AsyncGetInstalledPackageListTask(AsyncGetInstalledPackageListTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HashMap<String, InstalledAppInfo> appData = InstalledAppManager.getInstance().initializePackageInfo();
        System.gc();
        if (null != listener) {
            // The listener's return value becomes the task result passed to onPostExecute, so a
            // listener returning null delivers null there.
            return listener.doInBackground(appData);
        }
        return appData;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Unchecked cast: the raw AsyncTask carries the map between stages as Object.
        HashMap<String, InstalledAppInfo> appDataMap = (HashMap<String, InstalledAppInfo>) result;
        super.onPostExecute(appDataMap);
        if (null != listener) {
            listener.onPostExecute(appDataMap);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != listener) {
            listener.onPreExecute();
        }
    }

    /**
     * doInBackground runs on the worker thread, and the other two callbacks run on the main
     * thread, as AsyncTask schedules them.
     */
    public interface AsyncGetInstalledPackageListTaskListener {

        public HashMap<String, InstalledAppInfo> doInBackground(HashMap<String,InstalledAppInfo> appData);
        public void onPostExecute(HashMap<String, InstalledAppInfo> result);
        public void onPreExecute();

    }
}
