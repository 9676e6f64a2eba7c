/*
 * Asks the user to allow installs from unknown sources before a pending download is queued. The
 * download record arrives as JSON in the "url" extra and is parsed with Gson. OK opens the system
 * security settings and, 100 ms later, a tips screen on top of them. Each onResume hands the
 * download to DownloadManager once the setting is allowed, and after a return from settings the
 * dialog closes.
 */
package com.telnovel.palmplay.alonefuction;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.util.SysUtils;
import com.google.gson.Gson;
import com.hzay.market.R;

public class UnknownSourceDialogActivity extends BaseFragmentActivity implements View.OnClickListener {

    private FileDownloadInfo downloadInfo;
    /**
     * Set when OK is tapped, so the next onResume, the one after leaving settings, finishes the
     * dialog; the first resume after creation leaves it open.
     */
    private boolean returnedFromSettings = false;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_unknown_source);

        String downloadInfoJson = getIntent().getStringExtra("url");
        // Records a statistics node for this page under the "UnknownTips" name, using page
        // parameters taken from the launching intent.
        pageParamInfo.deliverPageParamInfo(getIntent(), "UnknownTips");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

        // Without the extra, downloadInfo stays null and is still passed to
        // addDownloadingInfoExcludeExist in onResume.
        if (downloadInfoJson != null) {
            downloadInfo = new Gson().fromJson(downloadInfoJson, FileDownloadInfo.class);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                returnedFromSettings = true;
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                // Names the settings app's security screen component explicitly, on top of the
                // action.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity"));
                startActivity(intent);
                final Intent secondIntent = new Intent(this, OpenUnknownSourceTipsActivity.class);
                PageConstants.putPageParamInfo(secondIntent, this.pageParamInfo);
                // The short delay lets the settings screen start first, so the tips activity opens
                // after it; onDestroy clears this pending runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        (UnknownSourceDialogActivity.this).startActivity(secondIntent);
                    }
                }, 100);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tips launch so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so if unknown sources are already allowed the
        // download is handed over at once.
        if (SysUtils.isAllowedUnknownSource(this)) {
            DownloadManager.getInstance().addDownloadingInfoExcludeExist(downloadInfo);
        }
        if (returnedFromSettings) {
            finish();
        }
    }

}
