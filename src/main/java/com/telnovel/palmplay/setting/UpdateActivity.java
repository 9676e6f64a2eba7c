/*
 * Shows the self-update dialog. It starts UpdateService, then listens for its progress, success
 * and failure broadcasts to move a progress bar and close the screen. Launch extras set the
 * layout: a forced upgrade hides cancel and ignores touches outside the dialog, and the install
 * flag replaces the bar with a confirm button that installs the downloaded package. The receiver
 * registered in onCreate is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.telnovel.palmplay.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.network.UpdateSelfClientDownloadListener;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.hzay.market.R;

public class UpdateActivity extends BaseEventFragmentActivity {
	public static final String KEY_isForceUpgrade = "isForceUpgrade";

	private boolean forceUpgrade = false;
	ProgressBar progressBar;
	private Button confirmButton;
	private Button cancelButton;

	private BroadcastReceiver progressReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_download_new_version);

		// Defaults to the field's false value when the extra is absent.
		forceUpgrade = getIntent().getBooleanExtra(KEY_isForceUpgrade,forceUpgrade);
		if (forceUpgrade) {
			setFinishOnTouchOutside(false);
		}

		boolean showInstallButton = getIntent().getBooleanExtra("shwo_install",false);
		UpdateSelfClientDownloadListener.setIsClick(true);

		startService(new Intent(this, UpdateService.class));
		
		progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
		confirmButton = (Button) findViewById(R.id.popup_ok);
		cancelButton = (Button) findViewById(R.id.popup_cancel);

		if (forceUpgrade) {
			cancelButton.setVisibility(View.GONE);

		}

		if(showInstallButton){
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE); // 隐藏不影响视觉上的大小;显示与隐藏会影响
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Installs the file at the path FilePathManager gives for the new version.
				DownloadDecorator.installPalmstoreSelf(FilePathManager.myselfNewVersionFilePath());
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		progressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null) {
					String action = intent.getAction();
					if(action.equals(Constant.ACTION_UPDATE_PROGRESS)) {
						long downloadSize = intent.getLongExtra("downloadSize", 0);
						// A missing total defaults to 1, so the division below has a non-zero
						// divisor. Multiplying by 100 before dividing keeps integer precision: 512
						// of 2048 bytes gives 51200/2048 = 25 percent.
						long totalSize = intent.getLongExtra("totalSize", 1);
						progressBar.setProgress((int)((downloadSize * 100)/totalSize));
					} else if(action.equals(Constant.ACTION_UPDATE_SUCCESS)) {
						// Success and failure both just close the dialog.
						finish();
					} else if(action.equals(Constant.ACTION_UPDATE_FAILED)) {
						finish();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_UPDATE_PROGRESS);
		intentFilter.addAction(Constant.ACTION_UPDATE_SUCCESS);
		intentFilter.addAction(Constant.ACTION_UPDATE_FAILED);
		registerReceiver(progressReceiver, intentFilter);
		// Tags this page as Update and records one operation entry for statistics.
		pageParamInfo.deliverPageParamInfo(getIntent(), "Update");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

	}

	@Override
	protected void onDestroy() {
		// Must match the registration in onCreate, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(progressReceiver);
		progressReceiver = null;
		super.onDestroy();
	}

}
