/*
 * Reacts to any broadcast it receives by starting background work, but only below API 26. There it
 * asks PalmplaySysService to run, posts an auto-install event on the EventBus, and starts
 * JobHandlerService and the local/remote service pair when they are not running. On API 26 and
 * above it only logs.
 */
package com.telnovel.palmplay.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.SysUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;

import de.greenrobot.event.EventBus;

public class BootCompletedReceiver extends BroadcastReceiver {
    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("BootCompletedReceiver", "recevie boot completed ... ");
        // Background service starts are restricted from API 26, and the whole body is skipped
        // there.
        if (Build.VERSION.SDK_INT < 26) {
            // The tag records the receiver name and the action, e.g.
            // "BootCompletedReceiver--->>>null" when the intent is null.
            PalmplaySysService.runService(context, BootCompletedReceiver.class.getSimpleName()+"--->>>"+(intent == null ? null : intent.getAction()));

            EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
            eventMainThreadEntity.setAction(Intent.ACTION_USER_PRESENT + ".autoinstall");
            EventBus.getDefault().post(eventMainThreadEntity);
            if(Build.VERSION.SDK_INT >= 21){
                // JobScheduler needs API 21; starting JobHandlerService is what registers the
                // periodic job.
                if(!SysUtils.isServiceRunning(context,JobHandlerService.class)){
                    context.startService(new Intent(context, JobHandlerService.class));
                }
            }
            // Only the local service is checked; when it is not running, the remote service is
            // started first and then the local one.
            if(!SysUtils.isServiceRunning(context,PalmplayLocalService.class)){
                context.startService(new Intent(context, PalmplayRemoteService.class));
                context.startService(new Intent(context, PalmplayLocalService.class));
            }
        }
    }
}
