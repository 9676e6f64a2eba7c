/*
 * Shows a dialog with close, cancel and authorise buttons; close and cancel only dismiss it, while
 * authorise tries to open the system usage-access settings screen and then dismisses.
 * showOnActivity is the intended entry point because it stores the host activity before show(),
 * and openSettingActivity does nothing when that reference was never set, has been cleared, or
 * points at a finishing or destroyed activity.
 */
package com.telnovel.palmplay.clean.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telnovel.palmplay.clean.FloatingBallManager;
import com.hzay.market.R;

import java.lang.ref.WeakReference;

public class HomeOnlyOpenDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Weak so the dialog does not keep the activity alive; it stays null if the dialog is shown
     * through plain show() instead of showOnActivity.
     */
    WeakReference<Activity> activityRef;

    public HomeOnlyOpenDialog(@NonNull Context context) {
        super(context);
    }

    public HomeOnlyOpenDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public HomeOnlyOpenDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_authiorise:
                openSettingActivity();
                // The dialog closes after the attempt whether or not the settings screen was
                // launched.
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_floatball_home_only);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_authiorise).setOnClickListener(this);
    }

    public void openSettingActivity() {
        try {
            if (activityRef != null && activityRef.get() != null) {
                Activity context = activityRef.get();
                if (context.isFinishing() || context.isDestroyed()) {
                    return;
                }
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The result comes back to the activity's onActivityResult with request code 11,
                // not to this dialog.
                context.startActivityForResult(intent, 11);
                // Reached only when the launch call did not throw; the guide uses the dialog's own
                // context rather than the activity.
                FloatingBallManager.createFloatingPermissionGuide(getContext(), R.string.access_usage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showOnActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        show();
    }
}
