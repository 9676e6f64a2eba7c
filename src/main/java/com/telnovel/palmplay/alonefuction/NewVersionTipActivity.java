/*
 * Shows an optional update prompt for a newer version of the app, listing its change notes and
 * counting how often it was shown per version code. When the server offers a patch and the
 * installed package verifies against the expected check value, a smart-update layout showing the
 * patch size replaces the regular buttons. refreshView, run on resume and on update success or
 * failure broadcasts, switches the buttons between install and update based on the saved
 * new_version_code and the new version file. onClick installs the downloaded package or starts
 * UpdateService, then closes; into and getIntoIntent build the launch intent.
 */
package com.telnovel.palmplay.alonefuction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.customview.v6_3.SmartUpdateTextView;
import com.telnovel.palmplay.main.utils.MainPopType;
import com.telnovel.palmplay.main.utils.MainPopUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.UpdateSelfClientDownloadListener;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.util.Constant;
import com.telnovel.util.DateHelper;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;
import com.cundong.apkpatch.example.PatchUpdateParamInfo;
import com.cundong.apkpatch.example.FileVerifier;
import com.hzay.market.R;

import java.io.File;

public class NewVersionTipActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView okButton;
	private TextView cancelButton;
	private BroadcastReceiver updateReceiver;
    private TextView noThanksView;
	
	/**
	 * Taken from the offered version in onCreate; refreshView uses its sizes for the smart button
	 * text.
	 */
	private PatchUpdateParamInfo patchInfo;
	/**
	 * Set only in onCreate, when the installed source path is non-empty and FileVerifier accepts
	 * it against sourceApkCheckValue; refreshView uses it to pick the visible layout.
	 */
	private boolean patchReady = false;
    private SmartUpdateTextView updateButton;
    private View smartUpdateLayout;
    private View bottomLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_update);


        final ClientVersion newClientVersionInfo = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
        // Reported before the null check, so the popup counts as handled even when there is no
        // version and the screen closes at once.
        MainPopUtil.notifyCompleted(MainPopType.NotForceUpdate);
        if (null == newClientVersionInfo) {
            finish();
            // Returning here skips the receiver registration, so onDestroy finds updateReceiver
            // null and unregisters nothing.
            return;
        }

        bottomLayout = findViewById(R.id.layout_bottom);
        smartUpdateLayout = findViewById(R.id.layout_smatupdate);
        updateButton = (SmartUpdateTextView)findViewById(R.id.update_confirm);
        noThanksView = (TextView)findViewById(R.id.no_thanks);
        updateButton.setOnClickListener(this);
        noThanksView.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
		// tips_version_count counts prompts for the version stored in tips_version_code: the same
		// code increments it, e.g. 2 becomes 3, while a new code is stored and restarts the count
		// at 1. The last-shown time is saved each time.
		int oldCode = sp.getInt("tips_version_code", 0);
		int oldCount = sp.getInt("tips_version_count", 0);
		SharedPreferences.Editor edit = sp.edit();
		int newCount = 1;
		if(newClientVersionInfo.versionCode == oldCode) {
			newCount = oldCount + 1;
		} else {
			edit.putInt("tips_version_code", newClientVersionInfo.versionCode);
		}
		edit.putString("tips_version_last_date", DateHelper.getNowTime());
		edit.putInt("tips_version_count", newCount);
		edit.commit();

		okButton = (TextView) findViewById(R.id.tv_ok);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		
        TextView messageView = (TextView) findViewById(R.id.tv_message);
        TextView checkView = (TextView) findViewById(R.id.tv_check);

        TextView versionNameView = (TextView) findViewById(R.id.tv_version_name);
        versionNameView.setText(newClientVersionInfo.versionName);
		if (PhoneDeviceInfo.checkWifiIsAvailable()) {
			checkView.setVisibility(View.GONE);
		}
		
		// Joins the update notes with a newline between entries, e.g. notes A and B give "A\nB"; a
		// null list leaves the message empty.
		String msg = "";
		if (newClientVersionInfo.updateInfos != null) {
			for (int i = 0; i < newClientVersionInfo.updateInfos.size(); i++) {
				String content = "";
				if (i != 0) {
					content = "\n";
				}
				msg += content + newClientVersionInfo.updateInfos.get(i);

			}
		}
		messageView.setText(msg);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Both broadcasts only redraw the buttons so they match the finished or failed update.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getAction() != null) {
					String action = intent.getAction();
					if (action.equals(Constant.ACTION_UPDATE_SUCCESS)) {
						refreshView();
					} else if (action.equals(Constant.ACTION_UPDATE_FAILED)) {
						refreshView();
					}
				}

			}
		};
		IntentFilter filter = new IntentFilter();    
        filter.addAction(Constant.ACTION_UPDATE_SUCCESS);
        filter.addAction(Constant.ACTION_UPDATE_FAILED);    
        // Registered only on this path and unregistered in onDestroy.
        registerReceiver(updateReceiver, filter);
        
        patchInfo = newClientVersionInfo.getPatchUpdateParamInfo();
        // The patch path is enabled only when the running package's source file matches the check
        // value the patch expects.
        if (null != patchInfo && patchInfo.isPatchUpdate()) {
        	String sourcePath = InstalledAppManager.getInstance().getMyselfSourceDir();
        	if (!TextUtils.isEmpty(sourcePath) && FileVerifier.verify(sourcePath, patchInfo.sourceApkCheckValue)) {
        		patchReady = true;
        	}
        }
		// Records the visit for statistics, renaming the current page when the prompt was opened
		// from the sidebar menu.
		pageParamInfo.deliverPageParamInfo(getIntent(), "UpdateTip");
		if ("Sidebar_Menu".equals(pageParamInfo.getLastPage())) {
			pageParamInfo.setCurPage("Setting_Update_Tips");
		}
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
	}
	
	@Override
	protected void onDestroy() {
		if (null != updateReceiver) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	/**
	 * Click listeners are set once in onCreate; this method only changes layout visibility and
	 * button texts.
	 */
	private void refreshView() {
		final ClientVersion newClientVersionInfo = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
		String newVersionFilePath = FilePathManager.myselfNewVersionFilePath();
		File file = new File(newVersionFilePath);

		SharedPreferences sp = getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);

		if (!file.exists()) {
			sp.edit().remove("new_version_code").commit(); // Remove new version code
		}

		int versionCode = sp.getInt("new_version_code", 0);
		
		if (patchReady) {
		    smartUpdateLayout.setVisibility(View.VISIBLE);
		    bottomLayout.setVisibility(View.GONE);
		} else {
			smartUpdateLayout.setVisibility(View.GONE);
		    bottomLayout.setVisibility(View.VISIBLE);
		}
		
		// Same install test as in onClick: the saved code must equal the offered versionCode,
		// otherwise the buttons offer an update, with patch sizes when a patch exists.
		if (null != newClientVersionInfo && newClientVersionInfo.versionCode == versionCode) {
			if (PalmPlayVersionManager.getInstance().isInstalling()) {
				okButton.setText(R.string.text_installing);
			} else {
				okButton.setText(R.string.text_install);
			}
			updateButton.setUseOwnerDraw(false);
			updateButton.setText(R.string.install_now);
		} else {
			okButton.setText(R.string.try_it_now);
			if (null != patchInfo && patchInfo.isPatchUpdate()) {
				updateButton.setUseOwnerDraw(true);
				
				// Starts from patchInfo.patchSize. An existing patch file no larger than that lowers
				// it to what is left, e.g. 1000 and a file of 400 give 600. A larger file, or a
				// failed path lookup, keeps patchInfo.patchSize.
				long patchSize = patchInfo.patchSize;
				ClientVersion clientVersion = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
				if (null != clientVersion) {
					File patchFile = null;
					try {
						patchFile = new File(FilePathManager.getPatchUpdateFilePath(clientVersion.versionName, clientVersion.versionCode));
					} catch (Exception e){
					}
					if (null != patchFile && patchFile.exists()) {
						long fileSize = patchFile.length();
						if (fileSize > patchInfo.patchSize) {
							patchSize = patchInfo.patchSize;
						} else {
							patchSize = patchInfo.patchSize - fileSize;
						}
					}
				}

				// Shows the full new package size beside the patch bytes still to fetch.
				updateButton.setSmartText(patchInfo.newApkSize, patchSize);
			} else {
				updateButton.setUseOwnerDraw(false);
				updateButton.setText(R.string.update_now);
			}
		}
	}

	@Override
    public void onClick(View v) {
	    // The regular OK button and the smart update button share this path.
	    Intent intent;
        switch (v.getId()) {
            case R.id.tv_ok:
            case R.id.update_confirm:

                final ClientVersion newClientVersionInfo = PalmPlayVersionManager.getInstance().getNewClientVersionInfo();
                String newVersionFilePath = FilePathManager.myselfNewVersionFilePath();
                File file = new File(newVersionFilePath);

                SharedPreferences sp = getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);

                // Clears a stale saved code when the file is gone, as refreshView does, so a
                // missing file leads to the download branch instead of an install.
                if (!file.exists()) {
                    sp.edit().remove("new_version_code").commit();
                }

                int versionCode = sp.getInt("new_version_code", 0);

                if (null != newClientVersionInfo && newClientVersionInfo.versionCode == versionCode) {
                    DownloadDecorator.installPalmstoreSelf(newVersionFilePath);
                } else {
                    // Without a network only a toast is shown. When an update is already running
                    // no new download starts, but the service is started again and the downloading
                    // toast appears.
                    if (!PhoneDeviceInfo.netWorkIsConnected()) {
                        Toast.makeText(this, R.string.tips_network_disconnected_2, Toast.LENGTH_SHORT).show();
                    } else if (!PalmPlayVersionManager.getInstance().isUpdating()) {
                        PalmPlayVersionManager.getInstance().setIsUpdating(true);
                        UpdateService.downloadNewVersion(this, newClientVersionInfo, true, false, pageParamInfo);
                        setFinishOnTouchOutside(false);
                        UpdateSelfClientDownloadListener.setIsClick(true);
                        intent = new Intent(this, UpdateService.class);
                        startService(intent);
                        ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), R.string.tips_downloading);
                    } else {

                        setFinishOnTouchOutside(false);
                        UpdateSelfClientDownloadListener.setIsClick(true);

                        intent = new Intent(this, UpdateService.class);
                        startService(intent);

                        ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), R.string.tips_downloading);

                    }
                }
                // Closes in every branch of this case, including after the network toast.
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.no_thanks:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Puts the notify flag under the Notify page type name and the page parameters through
     * PageConstants, for onCreate to pass on to deliverPageParamInfo.
     */
    public static Intent getIntoIntent(Context context, boolean isNotify, PageParamInfo pageParamInfo){
        Intent intent = new Intent(context, NewVersionTipActivity.class);
        intent.putExtra(FromPageType.Notify.getTypeName(), isNotify);
        PageConstants.putPageParamInfo(intent, pageParamInfo);
        return intent;
	}

    /**
     * Starts the prompt with the intent built by getIntoIntent.
     */
    public static void into(Context context, boolean isNotify, PageParamInfo pageParamInfo){
        Intent intent = getIntoIntent(context, isNotify, pageParamInfo);
        context.startActivity(intent);
    }
}
