/*
 * Binder interface with a single call, keepAlive(String), written in the AIDL pattern.
 * KeepLiveStub registers itself under a descriptor string, and its onTransact answers interface
 * queries, unpacks keepAlive requests from the incoming Parcel and dispatches them to the
 * subclass's keepAlive.
 */
package com.galviza.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 双进程保活控制协议
 */
public interface IKeepLiveAidl extends IInterface{

    void keepAlive(String key) throws RemoteException;

    /**
     * 双进程保活存根类
     */
    public static abstract class KeepLiveStub extends Binder implements IKeepLiveAidl {
        // 接口描述
        private static final String DESCRIPTOR = "com.galviza.ipcinterface.IKeepLiveAidlInterface";
        // 方法ID
        static final int TRANSACTION_KEEP_LIVE = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * 构造
         */
        public KeepLiveStub() {
            // attachInterface lets queryLocalInterface return this object for the same descriptor,
            // so callers in the same process can use it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION asks for the descriptor; answering it lets the remote
                    // side confirm which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_KEEP_LIVE:
                    // enforceInterface rejects a parcel written for a different descriptor before
                    // the key string is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.keepAlive(data.readString());
                    reply.writeNoException();
                    return true;
            }


            // Codes other than the two above go to Binder's default handling, which returns false
            // for codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
