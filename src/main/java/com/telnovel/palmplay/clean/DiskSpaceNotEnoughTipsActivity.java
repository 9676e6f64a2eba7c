package com.telnovel.palmplay.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.hzay.market.R;

/**
 * Shown instead of a download when the storage has no room for it. "Clean" opens the deep clean
 * screen; cancel closes this tip.
 */
public class DiskSpaceNotEnoughTipsActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_confirm);
        pageParamInfo.deliverPageParamInfo(getIntent(), "Disk_Space_Tips");

        ((TextView) findViewById(R.id.tv_tip_message)).setText(R.string.tips_not_enough_disk_space);
        Button okButton = (Button) findViewById(R.id.btn_tip_ok);
        okButton.setText(R.string.clean);
        okButton.setOnClickListener(this);
        findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_tip_ok) {
            Intent intent = new Intent(this, CleanNativeMemoryActivity.class);
            PageConstants.putPageParamInfo(intent, pageParamInfo);
            startActivity(intent);
        }
        finish();
    }
}
