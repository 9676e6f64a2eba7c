/*
 * Lets the user share either an app detail page or an invite link through a three-column grid of
 * share targets. An intent carrying a "shareInfo" extra opens detail mode; otherwise the screen
 * opens in invite mode, and getPageUrl picks the URL to match the mode. Tapping a target routes to
 * ShareSDK through showShare, to a Twitter tweet URL, or to a Messenger deep link, and most
 * branches log a statistic record. When a target client is missing, message 101 goes to the
 * handler. The handler installs a previously downloaded APK of that client or shows a toast naming
 * it.
 */
package com.telnovel.palmplay.manage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.whatsapp.WhatsApp;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.ShareType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.customview.GridSpacingItemDecoration;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manage.adapter.ManageShareAdapter;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ShareInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageShareActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The order here fixes grid positions; the click listener maps a position back through this
     * list and compares the name with string resources.
     */
    List<String> shareNames = new ArrayList<>();
    private TextView titleView;
    private RecyclerView recyclerView;
    private ManageShareAdapter adapter;
    /**
     * Either "detail" or "invite", set in onCreate; getPageUrl dereferences it, so sharing can
     * only happen after onCreate.
     */
    private String shareType;
    private ShareInfo shareInfo;
    /**
     * Set from the target name in the handler and in the Google branch; if no name matches, the
     * value from an earlier lookup, or null, is used.
     */
    String targetPackage;

    /**
     * The ShareInfo is stored as an extra and onCreate reads it back with getSerializableExtra;
     * the page parameters travel in the same intent.
     */
    public static Intent getIntoIntent(Context context, String title, String content, String imageUrl, String url, String itemID, String size, PageParamInfo info) {
        ShareInfo mShareInfo = new ShareInfo();
        mShareInfo.title = title;
        mShareInfo.content = content;
        mShareInfo.imageUrl = imageUrl;
        mShareInfo.url = url;
        mShareInfo.itemID = itemID;
        mShareInfo.size = size;
        Intent intent = new Intent(context, ManageShareActivity.class);
        intent.putExtra("shareInfo", mShareInfo);
        PageConstants.putPageParamInfo(intent, info);
        return intent;
    }

    public static void switcToShareActivity(Context context, String title, String content, String imageUrl, String url, String itemId, String size, PageParamInfo paramInfo) {
        context.startActivity(getIntoIntent(context, title, content, imageUrl, url, itemId, size, paramInfo));
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, here the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101: {
                    // client missing: install a downloaded copy or tell the user
                    String targetName = (String) msg.obj;
                    // Only the WhatsApp, Messenger and Google names map to a package.
                    if (targetName.equals(WhatsApp.NAME)) {
                        targetPackage = "com.whatsapp";
                    } else if (targetName.equals(FacebookMessenger.NAME)) {
                        targetPackage = "com.facebook.orca";
                    } else if (targetName.equals(getResources().getString(R.string.text_google))) {
                        targetPackage = "com.google.android.apps.plus";
                    }
                    // Installs only when a download record exists for the package and its file is
                    // still on disk; otherwise the toast text has {$targetName} replaced by the
                    // target name.
                    FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfobyPackageName(targetPackage);
                    String apkPath = null;
                    if (fileDownloadInfo != null) {
                        apkPath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                    }
                    if (fileDownloadInfo != null && (new File(apkPath).exists())) {
                        ApkInstallUtils.installSilently(apkPath, fileDownloadInfo.packageName);
                    } else {
                        String toastTxt = CommonUtils.replace(getString(R.string.text_client_exist2), "{$targetName}", targetName);
                        ToastManager.getInstance().show(ManageShareActivity.this, toastTxt);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_layout);
        // The share SDK must be initialised before showShare calls ShareSDK.getPlatform.
        if (!PalmplayApplication.hasMobSDKInit()) {
            PalmplayApplication.mobSDKInitInMainThread(this);
        }

        titleView = (TextView) findViewById(R.id.share_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Three columns with a spacing of 30 between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(30));
        findViewById(R.id.share_cancel).setOnClickListener(this);

        // The extra decides the mode, the title and the page name used for statistics,
        // "Digital_Share" or "Invite_Friends".
        if (getIntent().hasExtra("shareInfo")) {
            shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
            titleView.setText(R.string.details_share);
            shareType = "detail";
            pageParamInfo.deliverPageParamInfo(getIntent(),"Digital_Share");
        } else {
            shareInfo = new ShareInfo();
            titleView.setText(R.string.palmplay_share);
            shareType = "invite";
            pageParamInfo.deliverPageParamInfo(getIntent(),"Invite_Friends");
        }

        shareType.equals("invite");
        // Only these three targets appear in the grid.
        shareNames.add(getResources().getString(R.string.text_whatsapp));
        shareNames.add(getResources().getString(R.string.text_twitter));
        shareNames.add(getResources().getString(R.string.text_google));
        adapter = new ManageShareAdapter(this, shareNames);
        recyclerView.setAdapter(adapter);
        // Matching is by displayed text, so each name in shareNames must equal the resource string
        // checked here.
        adapter.setOnRecyclerViewItemListener(new ManageShareAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                String itemName = shareNames.get(position);
                if (itemName.equals(getResources().getString(R.string.text_facebook))) {
                    showShare(Facebook.NAME);
                    //statistic
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Share_By_Facebook"));
                } else if (itemName.equals(getResources().getString(R.string.text_whatsapp))) {
                    // WhatsApp counts as present when the package manager has a launch intent for
                    // it; otherwise the handler's install-or-toast path runs.
                    if (PalmplayApplication.getAppInstance().getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
                        showShare(WhatsApp.NAME);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = WhatsApp.NAME;
                        msg.what = 101;
                        handler.sendMessage(msg);
                    }
                    //statistic
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Share_By_Whatsapp"));
                } else if (itemName.equals(getResources().getString(R.string.text_twitter))) {
                    shareToTwitter();
                    //statistic
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Share_By_Twitter"));
                } else if (itemName.equals(getResources().getString(R.string.text_messenger))) {
                    shareToMessenager();
                    //statistic
                   ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Share_By_Messager"));
                } else if (itemName.equals(getResources().getString(R.string.text_google))) {
                    // This branch repeats the handler's lookup inline; targetName is the Google
                    // label, so targetPackage resolves to the Google+ package.
                    if (InstalledAppManager.getInstance().isInstalled("com.google.android.apps.plus")) {
                        showShare(GooglePlus.NAME);
                    } else {

                        String targetName = itemName;
                        if (targetName.equals(WhatsApp.NAME)) {
                            targetPackage = "com.whatsapp";
                        } else if (targetName.equals(FacebookMessenger.NAME)) {
                            targetPackage = "com.facebook.orca";
                        } else if (targetName.equals(getResources().getString(R.string.text_google))) {
                            targetPackage = "com.google.android.apps.plus";
                        }
                        FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfobyPackageName(targetPackage);
                        String apkPath = null;
                        if (fileDownloadInfo != null) {
                            apkPath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                        }
                        if (fileDownloadInfo != null && (new File(apkPath).exists())) {
                            ApkInstallUtils.installSilently(apkPath, fileDownloadInfo.packageName);
                        } else {
                            String toastTxt = CommonUtils.replace(getString(R.string.text_client_exist2), "{$targetName}", targetName);
                            ToastManager.getInstance().show(ManageShareActivity.this, toastTxt);
                        }
                    }
                    //statistic
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Share_By_Googleplus"));
                }
            }

        });

        // record page visit
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
    }


    public void shareToTwitter() {
        try {
            // The current time in milliseconds is appended so each share URL differs.
            long time = System.currentTimeMillis();
            String pageUrl = getPageUrl(Twitter.NAME);
            pageUrl = pageUrl + "&time=" + time;
            // With the Twitter app installed, the tweet URL is opened with ACTION_VIEW; otherwise
            // it opens inside ShareWebViewActivity under the "WebSite" parameter.
            boolean flag = InstalledAppManager.getInstance().isInstalled("com.twitter.android");
            if (flag) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?url=" + PalmTextUtils.stringToDecode(pageUrl))));
            } else {
                ActivityUtility.switchTo(ManageShareActivity.this, ShareWebViewActivity.class, new ActivityUtility.Params()
                        .put("WebSite", "https://twitter.com/intent/tweet?url=" + PalmTextUtils.stringToDecode(pageUrl)));
            }
        } catch (Exception e) {
            // Any exception above sends message 101 with the Messenger name, so the handler looks
            // up Messenger's package.
            Message msg = handler.obtainMessage();
            msg.obj = FacebookMessenger.NAME;
            msg.what = 101;
            handler.sendMessage(msg);
        }
    }

    public void shareToMessenager() {
        try {
            String pageUrl = getPageUrl(FacebookMessenger.NAME);
            // The Facebook app id from resources is added to the shared link.
            pageUrl = pageUrl + "&app_id=" + getResources().getString(R.string.facebook_app_id);
            // If no installed app handles the fb-messenger scheme, startActivity throws
            // ActivityNotFoundException, and the catch below sends the install-or-toast message
            // for Messenger.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb-messenger://share/?link=" + PalmTextUtils.stringToDecode(pageUrl))));
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.obj = FacebookMessenger.NAME;
            msg.what = 101;
            handler.sendMessage(msg);
        }
    }


    public String getPageUrl(String shareName) {
        String shareUrl = null;
        // Invite mode uses the home URL; detail mode builds the URL from the item id and size
        // carried in the intent's ShareInfo.
        if (shareType.equals("invite")) {
            shareUrl = ShareType.getShareHomeUrl(shareName);
        } else {
            shareUrl = ShareType.getShareDetailUrl(shareName, shareInfo.itemID, shareInfo.size);
        }
        return shareUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_cancel:
                finish();
                break;
        }
    }

    public void showShare(final String shareName) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        // Text and URL are both set to the same page URL, built twice by getPageUrl.
        sp.setText(getPageUrl(shareName));
        sp.setUrl(getPageUrl(shareName));
        Platform platform = ShareSDK.getPlatform(shareName);
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                handler.sendEmptyMessage(102);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                LogUtils.e("ShareLog", "onError:" + throwable.toString());
                // Throwable.toString() is the bare class name only when the message is null, so
                // these checks match only exceptions without a message; other errors are just
                // logged.
                if (throwable.toString().equals("cn.sharesdk.whatsapp.WhatsAppClientNotExistException")
                        || throwable.toString().equals("cn.sharesdk.whatsapp.FacebookMessengerClientNotExistException")
                        || throwable.toString().equals("cn.sharesdk.google.GooglePlusClientNotExistException")) {
                    Message msg = handler.obtainMessage();
                    msg.obj = shareName;
                    msg.what = 101;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        // The listener is attached before share is called, so the result callbacks can reach it.
        platform.share(sp);
    }


}
