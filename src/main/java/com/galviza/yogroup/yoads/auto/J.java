/*
 * Singleton that listens for one broadcast action and, when a matching intent arrives,
 * re-initialises the SDK through SdkManager.reset on the main thread. xw registers the receiver
 * and x unregisters it, with receiverBool tracking whether it is registered. The action name is
 * built by SegmentDecoder from fixed segment indices, and the filter and the check in onReceive
 * use the same value.
 */
package com.galviza.yogroup.yoads.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class J {
    private static J instance;
    private BroadcastReceiver receiver;
    private AtomicBoolean receiverBool = new AtomicBoolean(false);

    private J() {
    }

    @Keep
    private void w(final Context context) {
        // Posting to the main looper runs the reset after onReceive returns, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().reset(context);
            }
        });
    }

    /**
     * Created lazily under a lock on the class, so concurrent first calls get one instance.
     */
    @Keep
    public static J x() {
        synchronized (J.class) {
            if (instance == null) {
                instance = new J();
            }
        }
        return instance;
    }

    public void x(Context context) {
        // Exceptions are swallowed, e.g. when the receiver was never registered. receiverBool
        // is cleared only after a successful unregister, so a later xw can register again.
        try {
            if (!(this.receiver == null || context == null)) {
                context.unregisterReceiver(this.receiver);
                this.receiverBool.set(false);
            }
        } catch (Exception e) {
        }
    }

    public void xw(final Context context) {
        // Registers at most once until x(context) unregisters. Later calls do nothing, even with a
        // different context.
        if (this.receiverBool.compareAndSet(false, true)) {
            // The receiver object is kept across unregister and register cycles, so x always
            // unregisters the same instance that xw registered.
            if (this.receiver == null) {
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // The reset runs only if all three checks pass: the action matches, the
                        // intent has a boolean extra named after this app's package set to true,
                        // and the intent's target package is this app.
                        if (TextUtils.equals(action, SegmentDecoder.decode(new int[]{1, 2, 3, 4})) && intent.getBooleanExtra(context.getPackageName(), false) && TextUtils.equals(intent.getPackage(), context.getPackageName())) {
                            J.this.w(context);
                        }
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SegmentDecoder.decode(new int[]{1, 2, 3, 4}));
            context.registerReceiver(this.receiver, intentFilter);
        }
    }
}
