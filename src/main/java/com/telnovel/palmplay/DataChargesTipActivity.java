package com.telnovel.palmplay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.hzay.market.R;

/**
 * Warns that downloading over mobile data may cost money. OK answers RESULT_OK, cancel
 * RESULT_CANCELED. The network-restore check of BaseFragmentActivity skips this screen.
 */
public class DataChargesTipActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_confirm);
        ((TextView) findViewById(R.id.tv_tip_message)).setText(R.string.phone_data_download_hint);
        findViewById(R.id.btn_tip_ok).setOnClickListener(this);
        findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.btn_tip_ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
