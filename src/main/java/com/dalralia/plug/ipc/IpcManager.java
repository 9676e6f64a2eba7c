/*
 * Runs two-way Messenger messaging with a bound service. When the connection arrives,
 * serviceConnection wraps the binder in serviceMessenger, sets connected, sends a what=1 handshake
 * whose replyTo is clientMessenger, and reports true to connectionListener. A disconnect clears
 * both fields and reports false. Replies come back through clientMessenger into handler, which
 * sends them by what code to the account, update-check and result handlers. sendMessage works only
 * between a connect and a disconnect callback.
 */
package com.dalralia.plug.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.util.PluginLog;

/** 进程通信管理器(插件sdk进程相关) */
public final class IpcManager {
	public PluginManager.AccelerateListener connectionListener;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; sendMessage checks it
	 * together with connected.
	 */
	public Messenger serviceMessenger = null;
    public Messenger clientMessenger;
    public PluginManager.PluginMarker resultListener;
    public PluginManager.UpdateCheckListener accountListener;
    public IpcListener listener;
    public boolean connected;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds IpcManager, so
     * construction must happen on a Looper thread or it throws.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Codes handled: 1 handshake ack, 300 bind success, 301 bind failure, 302 update
            // check, 1000 result; any other code is ignored.
            switch (msg.what) {
                case 1:
                    PluginLog.log("plugin2", "connect and communicate success");
                    break;

                case 302:
                    // 更新检查成功
                    handleBookUpdateCheckSuccess(msg);
                    break;

                case 300:
                    // 绑定成功
                    handleBindPlugLocalAccountSuccess(msg);
                    break;

                case 301:
                    handleBindPlugLocalAccountFailure(msg);
                    break;

                case 1000:
                    done(msg);
                    break;

                default:
                    break;
            }
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            PluginLog.log("plugin2", "IPCManager onServiceConnect");
            serviceMessenger = new Messenger(service);
            connected = true;
            // Handshake message with what 1 and both args 0; replyTo lets the service answer into
            // handler, where a what 1 reply is logged as success.
            Message msg = Message.obtain(null, 1, 0, 0);
            msg.replyTo = clientMessenger;
            try {
                // A RemoteException here is only printed; connected stays true and
                // connectionListener is still told true.
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (connectionListener != null) {
                connectionListener.onFinished(true);
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            PluginLog.log("plugin2", "IPCManager onServiceDisConnect");
            // Clearing both fields makes sendMessage return false until the next connect callback.
            serviceMessenger = null;
            connected = false;
            if (connectionListener != null) {
                connectionListener.onFinished(false);
            }
        }
    };

    public IpcManager() {
        // Built from handler, so every reply the service sends to this Messenger runs on handler's
        // thread.
        clientMessenger = new Messenger(handler);
    }

    /**
     * 读取结果参数(arg1, arg2)
     */
    void done(Message msg) {
        if (listener != null) {
            int msgVal1 = msg.arg1;
            int msgVal2 = msg.arg2;
        }
    }

	/**
     * 本地账号，绑定结果收取失败
     *
     * @param msg "KEY_MSG"
     */
    void handleBindPlugLocalAccountFailure(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String key_msg = data.getString("KEY_MSG");
            // A failure reaches accountListener only when arg1 is 300; with any other arg1 value
            // the message is dropped.
            if (msg.arg1 == 300 && accountListener != null) {
                int resultCode = msg.arg2;
                accountListener.onFailure();
            }
        }
    }

    /**
     * 本地账号，绑定结果收取成功
     *
     * @param msg "KEY_UID" , "KEY_IREADER_ID"
     */
    private void handleBindPlugLocalAccountSuccess(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String uid = data.getString("KEY_UID");
            String ireaderId = data.getString("KEY_IREADER_ID");
            PluginLog.log("plugin2", "handleBindPlugLocalAccountSuccess uid: " + uid
                    + " ireaderId: " + ireaderId);
            // Success is reported whenever the bundle exists, even if uid or ireaderId is null.
            if (accountListener != null) {
                accountListener.onSuccess();
            }
        }
    }

    private void handleBookUpdateCheckSuccess(Message msg) {
        boolean hasUpdate = false;
        if (msg != null && msg.getData() != null) {
            hasUpdate = msg.getData().getBoolean("KEY_BOOK_HAS_UPDATE");
        }
    }

    /**
     * 发送消息，服务未绑定或发送失败时返回false
     */
    public final boolean sendMessage(Message msg) {
        boolean isSuccess = false;
        // Both checks are needed: serviceMessenger is set before connected in the connect
        // callback, and both are cleared on disconnect.
        if (serviceMessenger != null && connected) {
            // Any replyTo the caller set is replaced, so replies always come back to handler.
            msg.replyTo = clientMessenger;
            try {
                serviceMessenger.send(msg);
                // Set only after send returns without a RemoteException, so true means the message
                // was handed to the binder.
                isSuccess = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            PluginLog.log("plugin2", "bind2 ipcmanager sendMsg2Service, service not bind, so return");
        }

        return isSuccess;
    }
}
