/*
 * Passes the binder of a bound service from the connection callback to a waiting thread through a
 * one-slot blocking queue. onServiceConnected puts the binder in the queue, and takeBinder blocks
 * until it can take it. Each instance allows only one takeBinder call.
 */
package com.galviza.ad.yoads.util

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.LinkedBlockingDeque

class AdIdServiceConnection : ServiceConnection {

    /**
     * Set by the first takeBinder call, so a second call on the same instance throws.
     */
    private var bound = false
    private val binderQueue = LinkedBlockingDeque<IBinder>(1)

    /**
     * Blocks with no timeout. It must not run on the thread that delivers onServiceConnected, or
     * the binder never arrives.
     */
    fun takeBinder(): IBinder {
        if (this.bound) {
            throw IllegalStateException()
        } else {
            this.bound = true
            return this.binderQueue.take()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        try {
            // A null binder is dropped, which leaves takeBinder waiting.
            if (service != null) {
                this.binderQueue.put(service)
            }
        } catch (ex: InterruptedException) {
            // ignore
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Do nothing.
    }

}
