/*
 * Shows the installing layout as a dialog and dismisses it when the system closes its dialogs with
 * the reason "homekey". Only the themed constructor creates the receiver, and it registers it
 * right away. After that, onStart registers the receiver again if it exists but is not registered,
 * and onStop unregisters it. The receiverRegistered flag keeps each register paired with one
 * unregister. The receiver also unregisters itself before dismissing.
 */
package com.telnovel.palmplay.manage.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.hzay.market.R;

public class InstallingDialog extends AlertDialog {
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * True while homeKeyReceiver is registered with the context. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so every unregister path
     * checks this flag first and then clears it.
     */
    private boolean receiverRegistered;

    public InstallingDialog(@NonNull Context context) {
        super(context);
    }

    public InstallingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new HomeKeyReceiver();
        // The receiver listens from construction onward. onStart only registers it again after
        // onStop or onReceive has cleared the flag.
        getContext().registerReceiver(homeKeyReceiver, intentFilter);
        receiverRegistered = true;
    }

    public InstallingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_installing);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check matters because the other two constructors never create a receiver, so
        // dialogs built with them never react to the home key.
        if (homeKeyReceiver != null && !receiverRegistered) {
            getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            getContext().unregisterReceiver(homeKeyReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Dismisses the dialog when the home key closes the system dialogs.
     */
    private final class HomeKeyReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // Any other reason extra, or none, leaves the dialog open.
                if (homeKeyValue.equals(reason)) {
                    // The receiver unregisters and clears the flag before dismiss, so the onStop
                    // that the dismissal triggers does not unregister a second time.
                    getContext().unregisterReceiver(homeKeyReceiver);
                    receiverRegistered = false;
                    dismiss();
                }
            }
        }
    }
}
