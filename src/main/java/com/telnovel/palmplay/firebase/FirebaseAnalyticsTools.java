/*
 * Sends app analytics events to Firebase Analytics, one method per event. Each method builds a
 * Bundle of string parameters and logs it under an event name from FirebaseConstants. The Firebase
 * instance is fetched on every call from the application context stored at construction. The
 * product events share seven keys (itemID, name, size, versionName, version, packageName and
 * downloadCount), with numeric values turned to strings. The download manager and update page-view
 * events carry no parameters.
 */
package com.telnovel.palmplay.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTools {
    /**
     * Holds the application context rather than the one passed in, so an Activity given to the
     * constructor is not kept alive by this object.
     */
    private Context appContext;

    public FirebaseAnalyticsTools(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void startEvent(String Category) {
        Bundle params = new Bundle();
        params.putString("Category" ,Category);
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.START, params);

    }

    /**
     * The other product-event methods copy this block key for key, so a key renamed here must be
     * renamed in each of them to keep the events alike.
     */
    public void predownloadEvent(String itemID, String name, long size, String versionName,
                                 int version, String packageName, String downloadCount, int isInstall, float packageFeature) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        // size and version go in as decimal strings, so a size of 1048576 is logged as the text
        // "1048576" rather than as a number.
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PREDOWNLOAD, params);
    }

    public void finishDownloadEvent(String itemID, String name, long size, String versionName,
                                    int version, String packageName, String downloadCount) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.FINISH_DOWNLOAD, params);

    }


    public void setUpEvent(String itemID, String name, long size, String versionName,
                           int version, String packageName, String downloadCount) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.SETUP, params);

    }


    /**
     * Carries only push_id, the same single key that clickPushContentEvent sends.
     */
    public void pushEvent(String push_id) {
        Bundle params = new Bundle();
        params.putString("push_id", push_id);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PUSH, params);

    }


    public void clickPushContentEvent(String push_id) {
        Bundle params = new Bundle();
        params.putString("push_id", push_id);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.CLICK_PUSH_CONTENT, params);

    }


    /**
     * Logged as download_push_content, the value of SELECT_PUSH_CONTENT, not under a select_ name.
     */
    public void selectPushContentEvent(String itemID, String name, long size, String versionName,
                                       int version, String packageName, String downloadCount, int isInstall, float packageFeature) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.SELECT_PUSH_CONTENT, params);
    }

    /**
     * The value goes under the key search_type. FirebaseConstants defines the texts search,
     * history and recommend under its SEARCH_TYPE_ names.
     */
    public void searchEvent(String type) {

        Bundle params = new Bundle();
        params.putString("search_type", type);
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.SEARCH, params);

    }


    /**
     * Logged as download_search_content, the value of SELECT_SEARCH_CONTENT.
     */
    public void selectSearchContentEvent(String itemID, String name, long size, String versionName,
                                         int version, String packageName, String downloadCount, int isInstall, float packageFeature) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.SELECT_SEARCH_CONTENT, params);
    }

    public void pvDetailEvent(String itemID, String name, long size, String versionName,
                              int version, String packageName, String downloadCount, int isInstall, float packageFeature) {
        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PV_DETAIL, params);

    }

    public void pvDownloadManagerEvent() {
        // Passes null instead of a Bundle, which Firebase logs as an event with no parameters.
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PV_DOWNLOAD_MANAGER, null);
    }


    public void pvHomeEvent(String pv_home) {
        Bundle params = new Bundle();
        // Uses pv_home as both the event name and the parameter key, so the value lands under a
        // key named after the event itself.
        params.putString(FirebaseConstants.PV_HOME ,pv_home);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PV_HOME, params);
    }

    public void pvListEvent(String list_type, String type_ID) {
        Bundle params = new Bundle();
        params.putString("list_type", list_type);
        params.putString("type_ID", type_ID);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PV_LIST, params);

    }

    public void pvUpdateEvent() {
        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.PV_UPDATE, null);
    }


    /**
     * Logged as update_app, the value behind UPDATEAPP, with the same seven product keys as the
     * other product events.
     */
    public void updateAppEvent(String itemID, String name, long size, String versionName,
                               int version, String packageName, String downloadCount, int isInstall, float packageFeature) {

        Bundle params = new Bundle();
        params.putString("itemID" ,itemID);
        params.putString("name" ,name);
        params.putString("size" ,String.valueOf(size));
        params.putString("versionName" ,versionName);
        params.putString("version" ,String.valueOf(version));
        params.putString("packageName" ,packageName);
        params.putString("downloadCount" ,downloadCount);

        FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseConstants.UPDATEAPP, params);
    }

}
