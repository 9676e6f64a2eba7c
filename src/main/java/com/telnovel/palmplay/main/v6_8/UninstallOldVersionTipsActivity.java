package com.telnovel.palmplay.main.v6_8;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

/**
 * Startup pop-up when the old version of the app (R.string.old_package_name) is still installed:
 * "Uninstall" hands that package to the system uninstaller; the receiver of package removals
 * then confirms it.
 */
public class UninstallOldVersionTipsActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_confirm);
        ((TextView) findViewById(R.id.tv_tip_message)).setText(R.string.screens_uninstall_old_version_tips);
        Button okButton = (Button) findViewById(R.id.btn_tip_ok);
        okButton.setText(R.string.text_uninstall);
        okButton.setOnClickListener(this);
        findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_tip_ok) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getString(R.string.old_package_name)));
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        finish();
    }
}
