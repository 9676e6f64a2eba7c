/*
 * Reads key=value settings from the comment of a package file on a background thread, then acts on
 * them on the UI thread. doInBackground fills either the extPlatformInfo field (channel and
 * platform set, itemID empty) or a one-entry list of pre-download items (all three set).
 * onPostExecute reads both. When there is a current activity and an item, an optional jumpPage
 * JSON opens a web page or a view screen, and then a pre-download request and an analytics event
 * are sent for each item. A startup request is sent whenever extPlatformInfo was set, whether or
 * not an activity exists.
 */
package com.telnovel.palmplay.thirdlauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.model.keeptojosn.ExtPlatformJsonInfo;
import com.telnovel.palmplay.model.keeptojosn.JumpPage;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class LauncherCheckAsyncTask extends AsyncTask {
    /**
     * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work finishes.
     */
    ExtPlatformJsonInfo extPlatformInfo = null;
    private final String filePath;

    public LauncherCheckAsyncTask(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<PreDownloadItem> extraPreList = new ArrayList<PreDownloadItem>();
        PackageCommentParser packageCommentParser = new PackageCommentParser();
        // If the file is missing or its comment is empty, the parser holds no values, every lookup
        // below returns null, and an empty list is returned.
        packageCommentParser.parse(new File(filePath));
        String itemID = packageCommentParser.getConfigValue("itemID");
        String channel = packageCommentParser.getConfigValue("channel");
        String platform = packageCommentParser.getConfigValue("platform");
        String jumpPage = packageCommentParser.getConfigValue("jumpPage");
        // Channel and platform are both required. With itemID empty the startup path is chosen;
        // with itemID set, for example "123", one pre-download item is built instead.
        if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(platform)) {
            if (TextUtils.isEmpty(itemID)) {
                extPlatformInfo = new ExtPlatformJsonInfo(channel, platform);
            } else {
                PreDownloadItem preDownloadItem = new PreDownloadItem(itemID,channel, platform , jumpPage);
                extraPreList.add(preDownloadItem);
            }

        }
        // At most one item is added, so the list holds zero or one entry.
        return extraPreList;
    }

    @Override
    protected void onPostExecute(Object result) {
        List<PreDownloadItem> extraPreList = (List<PreDownloadItem>)result;
        // Without a current activity, neither the jump nor the pre-download requests happen, but
        // the startup request below can still be sent.
        if (AtyManager.getAtyManager().getCurrentActivity() != null) {
            if (extraPreList != null && extraPreList.size() > 0) {
                // jumpPage is the raw JSON string from the comment. If it is null or empty,
                // navigation is skipped, but the pre-download loop still runs.
                String attribution = extraPreList.get(0).jumpPage;
                if (!TextUtils.isEmpty(attribution)) {
                    JumpPage jumpPage = JsonUtil.parseJsonObject(attribution, JumpPage.class);
                    if (jumpPage != null) {
                        // Type is matched ignoring case, so "url" selects this branch; a type
                        // other than URL or PAGE opens nothing.
                        if(Type.URL.name().equalsIgnoreCase(jumpPage.type)) {
                            Intent intent = new Intent(AtyManager.getAtyManager().getCurrentActivity(), WebViewActivity.class);
                            try {
                                // typeValue is URL-decoded before use. If decoding throws the
                                // caught exception, the activity still starts without the WebSite
                                // extra.
                                intent.putExtra("WebSite", URLDecoder.decode(jumpPage.typeValue, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The title is hidden only when jumpPage.title equals F, ignoring
                            // case; T, null or any other value keeps it.
                            intent.putExtra("KEY_HIDE_TITLE", Title.F.name().equalsIgnoreCase(jumpPage.title));
                            intent.putExtra("lastPage", "");
                            intent.putExtra("curPage", FromPageType.Scan_Local.getTypeName());
                            AtyManager.getAtyManager().getCurrentActivity().startActivity(intent);
                        } else if (Type.PAGE.name().equalsIgnoreCase(jumpPage.type)) {
                            Intent intent = new Intent(AtyManager.getAtyManager().getCurrentActivity(), ThirdLauncherActivity.class);
                            try {
                                // The decoded value is parsed as a URI and delivered as intent
                                // data with ACTION_VIEW for ThirdLauncherActivity to handle.
                                intent.setData(Uri.parse(URLDecoder.decode(jumpPage.typeValue, "UTF-8")));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("lastPage", "");
                            intent.putExtra("curPage", FromPageType.Scan_Local.getTypeName());
                            AtyManager.getAtyManager().getCurrentActivity().startActivity(intent);
                        }

                    }
                }
                for (PreDownloadItem item: extraPreList) {
                    //send preDownload request
                    String curPage = FromPageType.Scan_Local.getTypeName();
                    PageParamInfo pageParamInfo = new PageParamInfo().setLastPage("Promotion_New");
                    ExtPlatformJsonInfo extInfo = new ExtPlatformJsonInfo(item.channel,item.platform);
                    // Each item gets its own ExtPlatformJsonInfo from its channel and platform.
                    // The request is tagged with the Scan_Local page and a Promotion_New last
                    // page.
                    NetworkClient.preDownloadExtraExtraHttpRequest(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO, item.itemId, null, curPage, pageParamInfo, false, true,extInfo,null);
                    new FirebaseAnalyticsTools(AtyManager.getAtyManager().getCurrentActivity()).predownloadEvent(item.itemId, null, 0L, null, 0, null, null, 0, 0.0F);
                }
            }
        }
        if (extPlatformInfo != null) {
            //send startup request
            NetworkClient.startUpHttpRequest(PalmplayApplication.getAppInstance(), NetworkActions.ACTION_STARTUP, "",extPlatformInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((Void[])values);
    }

    /**
     * Accepted names for JumpPage.type, compared by name ignoring case.
     */
    public enum Type {
        URL,
        PAGE,
    }

    /**
     * Names for JumpPage.title; only F hides the web page title.
     */
    public enum Title {
        T,
        F;
    }

    /**
     * Holds the raw strings read from the comment for one pre-download.
     */
    static final class PreDownloadItem {
        String itemId;
        String channel;
        String platform;
        String jumpPage;
        PreDownloadItem(String itemId, String channel, String platform, String jumpPage) {
            this.itemId = itemId;
            this.channel = channel;
            this.platform = platform;
            this.jumpPage = jumpPage;
        }
    }
}
