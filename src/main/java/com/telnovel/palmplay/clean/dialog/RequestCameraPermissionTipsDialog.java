/*
 * Shows a tips dialog whose single next-step button closes it and opens the app's settings detail
 * screen for the hosting activity. Only the Activity constructor fills the activity field; the
 * other two constructors leave it null.
 */
package com.telnovel.palmplay.clean.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;

import com.telnovel.palmplay.clean.FloatingBallActivity;
import com.telnovel.util.LaunchSystemAppUtils;
import com.hzay.market.R;

public class RequestCameraPermissionTipsDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by a cast, so the Activity passed in must be a FloatingBallActivity or the constructor
     * throws ClassCastException.
     */
    private FloatingBallActivity activity;

    public RequestCameraPermissionTipsDialog(@NonNull Activity context) {
        super(context);
        activity = (FloatingBallActivity)context;
    }

    public RequestCameraPermissionTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public RequestCameraPermissionTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_next_step){
            // The dialog is dismissed before the settings screen is launched.
            dismiss();
            LaunchSystemAppUtils.startAppSettingDetailActivity(activity);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_camera_permission_tips);
        findViewById(R.id.btn_next_step).setOnClickListener(this);

    }

}
