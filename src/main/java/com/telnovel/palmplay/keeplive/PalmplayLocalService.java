/*
 * One half of a pair with PalmplayRemoteService. Each start binds to the remote service and asks
 * PalmplaySysService to run. Each side exposes an IKeepLiveAidl binder whose keepAlive also runs
 * PalmplaySysService. When the binding drops below API 26, the remote service is started and bound
 * again, after one second on low-memory phones and at once otherwise. The handler holds those
 * delayed restarts and is cleared in onDestroy.
 */
package com.telnovel.palmplay.keeplive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.SysUtils;
import com.telnovel.util.log.LogUtils;
import com.galviza.ipc.IKeepLiveAidl;

public class PalmplayLocalService extends Service {

    /**
     * Created once in onCreate and returned from every onBind.
     */
    private LocalServiceBinder     binder;
    private LocalServiceConnection connection;
    /**
     * Created in onCreate, which runs on the main thread, so delayed restarts run there too.
     */
    private Handler handler;
    private int counter = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new LocalServiceBinder();
        }
        connection = new LocalServiceConnection();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("PalmplayLocalService", "onDestroy");
        if (handler != null) {
            // Drops any pending delayed restart so that it cannot fire after this service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("PalmplayLocalService", "onStartCommand");
        // This binds again on every start command. BIND_ABOVE_CLIENT tells the system to rank the
        // remote service above this one.
        bindService(new Intent(this, PalmplayRemoteService.class), connection, Context.BIND_ABOVE_CLIENT);
        // The tag carries the start id, e.g. "PalmplayLocalService3" for startId 3.
        PalmplaySysService.runService(PalmplayApplication.getAppInstance(), "PalmplayLocalService" + startId);
        return START_STICKY;
    }

    // Rebinds to the remote service whenever its connection is lost.
    final class LocalServiceConnection implements ServiceConnection {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("PalmplayLocalService", "RemoteService链接成功!");
            try {
                // This calls this service's own binder in-process and ignores the service
                // argument, so it only runs PalmplaySysService with the tag "Remote".
                if (binder != null) {
                    binder.keepAlive("Remote");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            LogUtils.e("PalmplayLocalService", "远程连接被干掉了!");
            // Nothing is restarted from API 26 on, where background service starts are restricted.
            if(Build.VERSION.SDK_INT <26){
                if(SysUtils.isLowMemoryPhone(PalmplayLocalService.this)){
                    if (handler != null) {
                        // Clearing first means that repeated disconnects leave at most one pending
                        // restart.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Intent intent = new Intent(PalmplayLocalService.this, PalmplayRemoteService.class);
                                PalmplayLocalService.this.startService(intent);
                                // Rebinding with the same connection lets the next loss be caught
                                // again. It uses BIND_IMPORTANT rather than the BIND_ABOVE_CLIENT
                                // flag used at start.
                                PalmplayLocalService.this.bindService(new Intent(PalmplayLocalService.this, PalmplayRemoteService.class), connection, Context.BIND_IMPORTANT);
                            }
                        }, 1000);
                    }
                }else{
                    Intent intent = new Intent(PalmplayLocalService.this, PalmplayRemoteService.class);
                    // On phones that are not low on memory, the restart happens immediately with
                    // no delay.
                    PalmplayLocalService.this.startService(intent);
                    PalmplayLocalService.this.bindService(new Intent(PalmplayLocalService.this, PalmplayRemoteService.class), connection, Context.BIND_IMPORTANT);
                }
            }
        }
    }

    private final class LocalServiceBinder extends IKeepLiveAidl.KeepLiveStub {

        @Override
        public final void keepAlive(String who) throws RemoteException {
            // Each call runs PalmplaySysService and passes the caller's tag along unchanged.
            LogUtils.e("PalmplayLocalService", "绑定成功!");
            PalmplaySysService.runService(PalmplayApplication.getAppInstance(), who);
        }
    }

}
