/*
 * Mirror of PalmplayLocalService for the other half of the pair. Each start binds to
 * PalmplayLocalService. Below API 26, a lost binding starts and rebinds it, after one second on
 * low-memory phones. Unlike the local side, onStartCommand does not run PalmplaySysService itself.
 * That happens only when the connection calls this service's own keepAlive with the tag "Local".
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

public class PalmplayRemoteService extends Service {

    /**
     * Created once in onCreate and returned from every onBind.
     */
    private RemoteServiceBinder binder;
    private int                 counter = 0;
    private ServiceConnection   connection;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new RemoteServiceBinder();
        }
        connection = new RemoteServiceConnection();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("PalmplayRemoteService", "onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("PalmplayRemoteService", "onStartCommand");
        // This binds again on every start command, so that each restart of this service
        // re-establishes the link to the local service.
        bindService(new Intent(this, PalmplayLocalService.class), connection, Context.BIND_ABOVE_CLIENT);
        return START_STICKY;
    }

    // Rebinds to the local service whenever its connection is lost.
    final class RemoteServiceConnection implements ServiceConnection {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("PalmplayRemoteService", "LocalService链接成功!");
            try {
                // This uses this service's own binder, not the one passed in, so the effect is
                // running PalmplaySysService locally.
                if (binder != null) {
                    binder.keepAlive("Local");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            LogUtils.e("PalmplayRemoteService", "LocalService被杀死了");
            // Nothing is restarted from API 26 on, where background service starts are restricted.
            if(Build.VERSION.SDK_INT <26){
                if(SysUtils.isLowMemoryPhone(PalmplayRemoteService.this)){
                    if (handler != null) {
                        // Clearing first means that repeated disconnects leave at most one pending
                        // restart.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PalmplayRemoteService.this, PalmplayLocalService.class);
                                startService(intent);
                                // Rebinding with the same connection lets a later loss trigger
                                // this path again.
                                bindService(new Intent(PalmplayRemoteService.this, PalmplayLocalService.class), connection, Context.BIND_IMPORTANT);
                            }
                        }, 1000);
                    }
                }else{
                    Intent intent = new Intent(PalmplayRemoteService.this, PalmplayLocalService.class);
                    startService(intent);
                    bindService(new Intent(PalmplayRemoteService.this, PalmplayLocalService.class), connection, Context.BIND_IMPORTANT);
                }
            }
        }
    }

    final class RemoteServiceBinder extends IKeepLiveAidl.KeepLiveStub {

        @Override
        public final void keepAlive(String who) throws RemoteException {
            LogUtils.e("PalmplayRemoteService", "绑定成功!");
            // Each call runs PalmplaySysService and passes the caller's tag along unchanged.
            PalmplaySysService.runService(PalmplayApplication.getAppInstance(), who);
        }
    }


}
