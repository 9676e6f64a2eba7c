/*
 * Shows a mandatory upgrade dialog for the app itself. refreshView, run on every resume, uses the
 * shared preference new_version_code and the presence of the new version file to decide whether
 * the button installs an already downloaded package or starts the download through UpdateService.
 * Pressing back cancels a running update, reports RESULT_OK and closes.
 */
package com.telnovel.palmplay.alonefuction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.main.utils.MainPopType;
import com.telnovel.palmplay.main.utils.MainPopUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.network.UpdateSelfClientDownloadListener;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;
import com.hzay.market.R;

import java.io.File;

public class ForceUpgradeActivity extends BaseFragmentActivity {

    private TextView forceButton;
    private TextView messageView;
    private TextView versionNameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_force_upgrade_dialog);

        messageView = (TextView) findViewById(R.id.tv_message);
        forceButton = (TextView) findViewById(R.id.tv_force);
        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        // Tells MainPopUtil that the force-update popup has been handled as soon as the screen is
        // created.
        MainPopUtil.notifyCompleted(MainPopType.ForceUpdate);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false without calling the
        // superclass.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PalmPlayVersionManager.getInstance().isUpdating()) {
                UpdateService.cancelNewVersionHttpRequestAndStopService(ForceUpgradeActivity.this);
            }
            setResult(RESULT_OK);
            finish();
            result = true;
        }else{
            result = false;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    private void refreshView() {
        messageView.setText(R.string.text_version_upgrade);

        final ClientVersion newClientVersionInfo = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
        final String newVersionFilePath = FilePathManager.myselfNewVersionFilePath();
        File file = new File(newVersionFilePath);

        SharedPreferences sp = getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);

        // A missing file clears new_version_code, so a saved code cannot lead to installing a
        // package that is no longer on disk.
        if (!file.exists()) {
            sp.edit().remove("new_version_code").commit();
        }

        if (null != newClientVersionInfo) {
            versionNameView.setText(newClientVersionInfo.versionName);
        } else {
            versionNameView.setText("");
        }

        int versionCode = sp.getInt("new_version_code", 0);

        // Install mode needs the saved code to equal the offered versionCode, e.g. both 120; an
        // older saved code, or one cleared above, falls to the upgrade branch.
        if (null != newClientVersionInfo && newClientVersionInfo.versionCode == versionCode) {
            if (PalmPlayVersionManager.getInstance().isInstalling()) {
                forceButton.setText(R.string.text_installing);
            } else {
                forceButton.setText(R.string.text_install);
            }
            forceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDecorator.installPalmstoreSelf(newVersionFilePath);
                    // Redraws so the label switches to the installing text once the version
                    // manager reports it.
                    refreshView();
                }
            });
        } else {
            forceButton.setText(R.string.text_upgrade);
            forceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PhoneDeviceInfo.netWorkIsConnected()) {
                        Toast.makeText(ForceUpgradeActivity.this, R.string.tips_network_disconnected_2, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The isUpdating flag stops a second tap from starting another download, while
                    // later taps still start the service and show the toast.
                    if (!PalmPlayVersionManager.getInstance().isUpdating()) {
                        PalmPlayVersionManager.getInstance().setIsUpdating(true);
                        UpdateService.downloadNewVersion(ForceUpgradeActivity.this, newClientVersionInfo, true, false,pageParamInfo);
                    }

                    // Once a download is requested, touching outside no longer closes the dialog.
                    setFinishOnTouchOutside(false);
                    UpdateSelfClientDownloadListener.setIsClick(true);

                    Intent intent = new Intent(ForceUpgradeActivity.this, UpdateService.class);
                    startService(intent);

                    ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), R.string.tips_downloading);
                }
            });

        }
    }
}
