/*
 * Gates app start on runtime permissions: onCreate either initialises the application and closes
 * at once, or asks for permissions with request code 90. The answer arrives in
 * onRequestPermissionsResult. A denial where the permanent-refusal check applies opens
 * PermissonsHintDialog, and the return from that settings trip is handled in onActivityResult
 * under SYS_SETTING_DETAILS_REQUEST_CODE. Every success path calls appInit() before finish();
 * other refusals close this screen and the tracked activities.
 */
package com.telnovel.palmplay.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.palmplay.permissions.PermissonsHintDialog;
import com.hzay.market.R;

/**
 * app  启动授权页面
 * * */
public class PermissionsReqActivity extends FragmentActivity {

    public static final int REQUEST_PERMISSION_TO_SYS_SETTING_PERMISSION_FAIL = 81;
    /**
     * Passed to PermissonsHintDialog so that the settings screen it opens reports back here under
     * this code.
     */
    public static final int SYS_SETTING_DETAILS_REQUEST_CODE = 31;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SYS_SETTING_DETAILS_REQUEST_CODE:
                // Back from system settings: if the grant now holds, any remaining permissions are
                // asked for under code 90; a false return from requestPermissions is treated as
                // nothing left to ask.
                if (PermissionsUtils.getInstance().isGranted()) {
                    if (!PermissionsUtils.getInstance().requestPermissions(this, 90)) {
                        PalmplayApplication.getPalmplayApplicationInstance().appInit();
                        finish();
                    }
                } else {//如果设置界面权限没有获取，则退出
                    AtyManager.getAtyManager().popAllActivityExceptOne(PermissionsReqActivity.class);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_req);
        // Empty listener on the root layout, so taps on it are swallowed and do nothing.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
       //申请的权限
        if (!PermissionsUtils.getInstance().isNeedRequestPermissions()||// 不需要申请权限
                !PermissionsUtils.getInstance().requestPermissions(this, 90)) {
            PalmplayApplication.getPalmplayApplicationInstance().appInit();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Back is only taken over while permissions are still needed; it then closes the whole
        // task instead of letting the user past this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && PermissionsUtils.getInstance().isNeedRequestPermissions()) {
            AtyManager.getAtyManager().popAllActivityExceptOne(PermissionsReqActivity.class);
            finish();
            isConsume = true;
        }else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==90) {
            // Only the first permission's result is checked; when more remain ungranted,
            // requestPermissions asks again and this method runs once more.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionsUtils.getInstance().isAllGranted() || !PermissionsUtils.getInstance().requestPermissions(this, 90)) {
                    PalmplayApplication.getPalmplayApplicationInstance().appInit();
                    finish();
                }
            } else {
                // The rationale flag is read only for the first permission and decides between
                // quitting and sending the user to settings.
                boolean isShowHint = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions.length > 0 ? permissions[0] : "");
                //授权失败
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (isShowHint) {//没有勾选不再提示
                        finish();
                        // Closes this screen and empties the activity stack kept by AtyManager.
                        AtyManager.getAtyManager().clear();
                    } else {//勾选不再提示 ，一般来说就是永久拒绝权限了，这时候需要想办法前往手机的应用授权界面进行授权
                        //设计给一个弹框，引导用户前往授权
                        PermissonsHintDialog.getPermissionHintDlg(this,SYS_SETTING_DETAILS_REQUEST_CODE, permissions.length > 0 ? permissions[0] : "");
                    }
                }
            }
        }
    }

}
