/*
 * Service that hosts the handler timed tasks post to, and listens on EventBus for their results.
 * When ScanHandler gets message 5 from the deep-clean task, it marks a scan as pending and starts
 * CleanNativeMemoryService. The later "action_post_scan_result" event computes free storage as a
 * percentage if a scan is pending and the clean-tips switch is on, and opens CleanTipsActivity
 * when that rounds to 5 or less. Market event responses are saved to a file with a timestamp
 * prefix. The EventBus registration and handler set in onCreate are undone in onDestroy.
 */
package com.telnovel.palmplay.backgroundtimetask;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telnovel.palmplay.clean.CleanTipsActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.service.CleanNativeMemoryService;
import com.telnovel.util.FileUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 处理后台定时任务事件的服务：
 * 保存市场活动信息，并在定时扫描后可用存储不足时弹出深度清理提示
 */
public class BackgroudTaskEventService extends Service {

    /**
     * True only between a timer-triggered scan request and its result event; scan results arriving
     * at other times never open the tip.
     */
    private boolean scanPending;
    /**
     * Separates the millisecond timestamp from the response body in the saved market event text,
     * giving "<millis>@<response>".
     */
    public static final String Separator = "@";

    /**
     * Its hashCode, written as a decimal string, is the file name the market event info is saved
     * under.
     */
    public static final String MARKET_EVENT_INFO = "market_event_info";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Installs the handler DeepCleanTipsTaskInfo sends message 5 to; until this runs,
        // getHandler returns null and that task sends nothing.
        BackgroundTaskManager.getInstance().setHandler(new ScanHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler so tasks stop posting to a stopped service.
        BackgroundTaskManager.getInstance().setHandler(null);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equalsIgnoreCase(NetworkActions.ACTION_MARKET_EVENT_INFO)){
            String res = event.getString("result");
            // Empty or missing results are ignored, leaving any previously saved file as it was.
            if(!TextUtils.isEmpty(res)){
                String info =""+ System.currentTimeMillis()+Separator+res;
                FilePathManager.jsonToFile(info, "" + MARKET_EVENT_INFO.hashCode());
            }
        }else if ("action_post_scan_result".equals(event.getAction())) {
            long sdCardCacheSize = event.getLong("scan_result", 0L);
            LogUtils.e("BackgroudTaskEventService", "CleanNativeMemoryService.ACTION_POST_SCAN_RESULT sdCardCacheSize=" + sdCardCacheSize);
            boolean isFirstClean = SPManager.getInstance().getBoolean("clear_tips_switch", true);
            if (scanPending && isFirstClean) {
                LogUtils.e("BackgroudTaskEventService", "CleanNativeMemoryService.ACTION_POST_SCAN_RESULT isTimeTashScanMemory=" + scanPending);// 延时自动扫描内存
                // Free megabytes of external plus user-data storage, divided by the total of both
                // and multiplied by 100, are rounded and compared with 5.
                double usageRatio = (FileUtils.getExternalStorageFreeMBytes() + FileUtils.getUserDataStorageFreeMBytes()) / (FileUtils.getExternalStorageTotalMBytes() + FileUtils.getUserDataStorageTotalMBytes()) * 100.0;
                if (Math.round(usageRatio) <= 5.0) {// 可用存储不超过5%时弹出深度清理弹框
                    Intent cleanTips = new Intent(BackgroudTaskEventService.this, CleanTipsActivity.class);
                    // NEW_TASK is needed because the activity is started from a Service context
                    // rather than an activity.
                    cleanTips.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cleanTips);
                }
                // Cleared once the result is handled, so one timer tick leads to at most one tip.
                scanPending = false;
            }
        }
    }

    /**
     * capture info received from background task manager
     */
    final class ScanHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 5 is the scan timer notice sent by DeepCleanTipsTaskInfo.
                case 5://扫描定时器通知
                    scanPending = true;
                    Intent cleanMemory = new Intent(BackgroudTaskEventService.this, CleanNativeMemoryService.class);
                    cleanMemory.putExtra("single_scan", true);
                    startService(cleanMemory);
                    break;
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Stops the service under memory pressure; onDestroy then clears the handler and the
        // EventBus registration.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }
}
