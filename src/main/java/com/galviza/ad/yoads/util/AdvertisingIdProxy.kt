/*
 * Wraps a raw IBinder and makes one synchronous call that reads a string from the advertising ID
 * service.
 */
package com.galviza.ad.yoads.util

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

class AdvertisingIdProxy(private val binder: IBinder) : IInterface {

    override fun asBinder(): IBinder? {
        return this.binder
    }

    fun getAdvertisingId(): String? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            this.binder.transact(1, data, reply, 0)
            // Rethrows any exception the service wrote before the string is read.
            reply.readException()
            return reply.readString()
        } finally {
            // Both parcels go back to the pool even if transact throws.
            reply.recycle()
            data.recycle()
        }
    }
}
