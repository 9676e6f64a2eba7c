/*
 * Builds the dialog shown when a needed permission is missing, using the message from
 * PermissionsUtils.getPermossionMessage. It has two buttons: one hands off to SysUtils to open
 * system settings, and the other closes the app's activities.
 */
package com.telnovel.palmplay.permissions;

import android.app.Activity;
import android.view.View;

import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.util.SysUtils;
import com.hzay.market.R;

/**
 * 需要权限提示对话框
 */
public class PermissonsHintDialog {



    //需要权限申请时，弹出dialog
    public static CustomDialog getPermissionHintDlg(final Activity activity, final int requestCode, final String permission){
        final CustomDialog dialog = new CustomDialog(activity);
        // The dialog does not dismiss itself, so each button listener dismisses it explicitly. It
        // is returned so the caller keeps a handle on it.
        dialog.showCheckBoxFunctionDialog(new DialogBuilder()
                .hideTitle()
                .setMessage(PermissionsUtils.getInstance().getPermossionMessage(activity, permission))
                .hideCheckBox()
                .setDismissSelf(false)
                .setNegativeBtnText(activity.getString(R.string.text_cancel))
                .setPositiveBtnText(activity.getString(R.string.go_setting))
                .setPositiveBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity and requestCode are both passed to SysUtils for the
                        // settings launch.
                        SysUtils.switchToSysSettingDetails(activity, requestCode);
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // Cancel has AtyManager pop the other tracked activities, keeping this
                        // activity's class, and then finishes this activity too.
                        AtyManager.getAtyManager().popAllActivityExceptOne(activity.getClass());
                        activity.finish();
                    }
                }));
        return dialog;
    }

}
