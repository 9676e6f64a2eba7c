/*
 * Handles taps on push notifications. It reads the message extras, logs analytics, marks the
 * matching cached system message as read, and builds a target Intent chosen by the push type: app
 * detail, rank list, in-app web page, reader plugin, or the system message list. Some branches
 * start their own activity and return early. Any other built Intent is started directly when the
 * process is alive and MainActivity is on the stack; otherwise MainActivity is started first so
 * the target opens on top of it.
 */
package com.telnovel.palmplay.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.setting.SystemMessagesActivity;
import com.telnovel.palmplay.thirdlauncher.ThirdLauncherActivity;
import com.telnovel.util.ActivityLifecycleUtil;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.log.LogUtils;
import com.dalralia.plug.api.PluginManager;

/**
 * The receiver keeps no fields, so every value it routes on must arrive as an Intent extra.
 */
public class NotificationEntryReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null || intent==null){
            return;
        }
        // All routing data comes from string extras, and any of them may be missing (null); later
        // branches check only some of them.
        String itemId = intent.getStringExtra("ItemID");//消息里面的跳转的itemID
        String title = intent.getStringExtra("title");
        String messId = intent.getStringExtra("message_id");
        String url = intent.getStringExtra("url");
        String browserType = intent.getStringExtra("browserType");
        // The detail type and push type are keyed by simple class names, so the sender must put
        // them under those same keys.
        String detailType = intent.getStringExtra(DetailType.class.getSimpleName());
        String pushType = intent.getStringExtra(MsgNodeData.MsgPushType.class.getSimpleName());
        final FirebaseAnalyticsTools firebaseAnalyticsTools = new FirebaseAnalyticsTools(context);
        // The click event is logged for every push before any routing, including pushes that later
        // return without opening anything.
        firebaseAnalyticsTools.clickPushContentEvent(messId);
        // The "Push" start event fires when AtyManager does not track MainActivity, or when it
        // does but no activity is visible.
        if (AtyManager.getAtyManager().getActivity(MainActivity.class) == null) {
            new FirebaseAnalyticsTools(context.getApplicationContext()).startEvent("Push");
        } else {
            // 没有可见的Activity, 代表app在后台
            if (ActivityLifecycleUtil.visibleActivityCount <= 0) {
               new FirebaseAnalyticsTools(context.getApplicationContext()).startEvent("Push");
            }
        }

        Intent mIntent = null;
        // A non-empty push type other than the notify command takes the routed path; a null or
        // empty type, or the notify command, falls to the else branch that opens the system
        // message list.
        if (pushType != null && !TextUtils.isEmpty(pushType) && !pushType.equals(MsgNodeData.MsgPushType.getCmdNotify())) {
            // Both branches write the same two flags, so new system messages count as seen before
            // anything opens.
            SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);
            SPManager.getInstance().putBoolean("sp.key.is_new_sys_msg", false);
            if (null != messId && !TextUtils.isEmpty(messId)){
                SystemMsgInfo info = SystemMessageCache.getInstance().getSystemMsg();
                if(info != null && info.msgList != null){
                    // Each unread cached entry whose msgID equals the pushed message id is marked
                    // read, both on the object and through SystemMessageCache.setRead; entries
                    // already read are skipped.
                    for (MsgNodeData msgNodeData : info.msgList){
                        if(!msgNodeData.isRead()&&messId.equals(msgNodeData.msgID)){
                            msgNodeData.setRead(true);
                            SystemMessageCache.getInstance().setRead(true, msgNodeData);
                        }
                    }
                }
            }

            if (pushType.equals(MsgNodeData.MsgPushType.getCmdItem())) {
                // Item pushes need a detail type; without one, nothing is opened.
                if (TextUtils.isEmpty(detailType)) {
                    return;
                }

                boolean isIntentExist = false;
                // Only the values 0, 6 and 7 from DetailType.getType lead to the detail screen;
                // any other value leaves isIntentExist false and the receiver returns.
                switch (DetailType.getType(detailType)) {
                    case 0:
                    case 6:
                    case 7:
                        mIntent = AppDetailActivity.getDetailIntent(context);
                        isIntentExist = true;
                        break;
                }

                if (!isIntentExist) {
                    return;
                }

                // The detail screen gets the item id, the Notify source page and a current-page
                // label built from the message id.
                AppDetailActivity.putAppDetailFragmentParam(mIntent, "", itemId, FromPageType.Notify.getTypeName(), "Push_" + messId);
            } else if (pushType.equals(MsgNodeData.MsgPushType.getCmdRank())) {
                mIntent = new Intent(context, HomeTypeMoreActivity.class);
                // A missing rank name is passed on as an empty string rather than null.
                String rankTitle = intent.getStringExtra("rankName");

                HomeTypeMoreActivity.putRankFragmentParamByType(mIntent, detailType, rankTitle == null ? "" : rankTitle, itemId, FromPageType.Notify.getTypeName(), "Push_" + messId);
            } else if (pushType.equals(MsgNodeData.MsgPushType.getCmdLink())) {
                // Links marked for the outer browser go to a browser app, and the receiver returns
                // without running the MainActivity launch logic below.
                if (MsgNodeData.isPushMsgBrowserOuter(browserType)) {
                    ActivityUtility.goTobrowserApp(context, url);
                    return;
                }
                // Other links open in the in-app WebViewActivity, with the title and the page
                // labels passed as extras.
                mIntent = new Intent(context, WebViewActivity.class);
                mIntent.putExtra("WebSite", url);
                mIntent.putExtra("titleStr", title);
                mIntent.putExtra("lastPage", "None");
                mIntent.putExtra("curPage", "Push_" + messId);
            }else if (pushType.equals(MsgNodeData.MsgPushType.getCmdIreader())) {//iReader类型
                // Reader pushes split on whether the plugin is installed; the target action extra
                // is either saved for later or turned into a plugin URI.
                boolean isInstalled = PluginManager.isPluginInstalled();
                try {
                    final String targetAction = intent.getStringExtra("targetAction");
                    if (!isInstalled) {
                        // Without the plugin, the time and the target action are saved to
                        // SPManager. A third-launcher deep link is then started at once with
                        // NEW_TASK, and the receiver returns before the common launch code.
                        SPManager.getInstance().putLong("no_plugin_entry_ireader_time", System.currentTimeMillis());
                        SPManager.getInstance().putString("no_plugin_entry_ireader_action", targetAction);

                        LogUtils.e("iread", "插件没有安装");
                        mIntent = new Intent(context, ThirdLauncherActivity.class);
                        String launcherUrl = "palmplay://thirdlauncher.com/?entryType=Fun&extraPara=NoPlugin&type="+TabType.IREADER.getTypeName();
                        mIntent.setData(Uri.parse(launcherUrl));
                        mIntent.setAction(Intent.ACTION_VIEW);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                        return;
                    } else {
                        //跳转到目标
                        LogUtils.e("iread", "插件已经安装");

                        // With the plugin, an implicit VIEW Intent is built from the package name
                        // and the target action, and it goes through the common launch code like
                        // the other branches.
                        mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse("ireaderplugin://" + context.getPackageName() + "/" + targetAction));
                    }
                }catch (Exception e){
                    // An exception here is only logged; mIntent may stay null, and the check below
                    // then ends the receiver silently.
                    LogUtils.e(String.valueOf(e));
                }
            }
        } else {
            SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);
            SPManager.getInstance().putBoolean("sp.key.is_new_sys_msg", false);
            mIntent = new Intent(context, SystemMessagesActivity.class);
        }
        // mIntent is null when no branch built one, for example for a push type none of the
        // branches matches.
        if (mIntent == null) {
            return;
        }
        //如果app进程死了或activity栈中没有mainActivity, 则先启动app
        boolean isAppAlive = AtyManager.isAppAlive(context, context.getPackageName());
        boolean isExist = AtyManager.getAtyManager().isExistsActivity(MainActivity.class);
        // NEW_TASK is needed because activities are started from a non-activity context. setFlags
        // replaces any flags set earlier on mIntent.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both launched Intents carry the Notify marker as a boolean extra, so the opened screens
        // can tell they came from a notification.
        mIntent.putExtra(FromPageType.Notify.getTypeName(), true);
        try {
            if (isAppAlive && isExist) {
                LogUtils.i("NotificationReceiver", "the app process is alive");
                context.startActivity(mIntent);
            } else {
                // When the process is gone or MainActivity is not on the stack, MainActivity is
                // started first so the target opens on top of it.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra(FromPageType.Notify.getTypeName(), true);
                context.startActivity(mainIntent);
                context.startActivity(mIntent);
            }
        }catch (Exception e){
            // A failed start is logged and swallowed, so onReceive still returns normally.
            LogUtils.e(String.valueOf(e));
        }

    }

}
