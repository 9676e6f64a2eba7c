/*
 * Asks the user whether a download may use mobile data while the Wi-Fi-only setting is on. Static
 * helpers launch the screen with an action string, an update-all flag, or a single package and
 * item id. Before the user answers, the sticky event bus may deliver an animation factory and its
 * parameters. On OK it clears the Wi-Fi-only setting if always-allow is ticked, then acts on the
 * action: it restarts downloads, resumes the listed downloads, or queues the parsed download info,
 * runs its animation and posts an update event built from the launch extras.
 */
package com.telnovel.palmplay.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventStickyFragmentActivity;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.Constant;
import com.telnovel.util.animations.AnimationFactory;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WifiOnlyTipsActivity extends BaseEventStickyFragmentActivity implements
		View.OnClickListener {
	public static final String KEY_is_app="is_app";
	public static final String KEY_update_all = "update_all";
	public static final String KEY_packgeName = "key_packageName";
	public static final String KEY_itemID = "itemID";
	public static final String KEY_ACTION = "action";
	public static final String KEY_data = "data";

	private boolean updateAll;

    private AnimationFactory animationFactory;
    private AnimationFactoryParams animationParams;

	private TextView titleView;
	private TextView msgView;
	private TextView checkView;

	private Button cancelButton;
	private Button okButton;
	private String action = null;

	private FileDownloadInfo downloadInfo;

	/**
	 * WIFI 网络下载，手机自己动态改变网络时提示
	 */
	public static void checkGPRSNetworkRestoreConnectedStartdownloadOnResume(Activity activity) {
		// Clears the resume-time check flag and closes any open instance first, so only one fresh
		// prompt shows for the restored mobile connection.
		PalmPlayNetworkDownloadStateManager.getInstance()
				.setNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume(
						false);
		AtyManager.getAtyManager().popActivity(WifiOnlyTipsActivity.class);
		broadCastActionToWifiDownloadOnly(
				activity,
				PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP,
				null, false);
	}
	
	public static void broadCastActionToWifiDownloadOnly(Context context,
			String action, ArrayList<String> dataArrayList, final boolean useArrayList) {

		Intent intent = new Intent(context, WifiOnlyTipsActivity.class);
		if (useArrayList) {
			// The list is stored under the action string itself as its key, and onClick reads it
			// back with getStringArrayListExtra(action).
			intent.putStringArrayListExtra(action, dataArrayList);
		}
		intent.putExtra(KEY_ACTION, action);
		context.startActivity(intent);

	}

	public static void wifiDownloadOnlyUpdateAll(Activity activity,
												 int requestcode) {

		Intent intent = new Intent(activity, WifiOnlyTipsActivity.class);
		intent.putExtra(KEY_update_all, true);
		activity.startActivityForResult(intent, requestcode);
	}

	public static void wifiDownloadOnlyUpdateSingle(Activity activity,
			int requestcode, String packageName, String itemID,boolean is_app) {

		Intent intent = new Intent(activity, WifiOnlyTipsActivity.class);
		intent.putExtra(KEY_update_all, false);
		intent.putExtra(KEY_packgeName, packageName);
		intent.putExtra(KEY_itemID, itemID);
		intent.putExtra(KEY_is_app, is_app);
		activity.startActivityForResult(intent, requestcode);
	}

    public static void postEventUpdateAll(boolean isUpdateAll, boolean is_app, String packageName, String itemID) {
        // Posts on the default EventBus, and receivers find the four values under the same keys
        // used for the intent extras.
        EventMainThreadEntity event = new EventMainThreadEntity();
        event.setAction(Constant.ACTION_APP_UPDATE_FOR_WIFI_ONLY);
        event.put(KEY_update_all, isUpdateAll);
        event.put(KEY_is_app, is_app);
        event.put(KEY_packgeName, packageName);
        event.put(KEY_itemID, itemID);
        EventBus.getDefault().post(event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_function);
		updateAll = getIntent().getBooleanExtra(WifiOnlyTipsActivity.KEY_update_all,
				false);
		// Optional JSON form of a FileDownloadInfo. Without it downloadInfo stays null, and that
		// null is what the OK path passes to addDownloadingInfo.
		String data = getIntent().getStringExtra(WifiOnlyTipsActivity.KEY_data);
		action = getIntent().getStringExtra(KEY_ACTION);
		if (null != data) {
			Gson mGson = new Gson();
			downloadInfo = mGson.fromJson(data, FileDownloadInfo.class);
		}

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.text_tips);
		msgView = (TextView) findViewById(R.id.tv_message);
		checkView = (TextView) findViewById(R.id.tv_check);
		checkView.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		cancelButton.setText(R.string.text_cancel);
		okButton.setText(R.string.text_ok);
		checkView.setText(R.string.allow_always);
		msgView.setText(R.string.phone_data_download_hint);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		// The factory and its parameters arrive in the event under their class simple names.
		// Either may be absent, and is then stored as null.
		if (event.getAction().equals(IAction.Action_Decorator_wifi_Download_tip)){
            Object object = event.get(AnimationFactory.class.getSimpleName());
            animationFactory = object == null ? null : (AnimationFactory) object;

            Object object2 = event.get(AnimationFactoryParams.class.getSimpleName());
            animationParams = object2 == null ? null : (AnimationFactoryParams) object2;

			// Removes the sticky event once it has carried either object, so a later subscriber
			// does not receive it again.
			if (object != null || object2 != null) {
				EventBus.getDefault().removeStickyEvent(EventMainThreadEntity.class);
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.tv_check:
			// The new state is passed to setHintDrawable, and the view's selected state after that
			// call is what gets saved as the no-hint preference.
			final boolean bCheck = !checkView.isSelected();
			CustomDialog.setHintDrawable(checkView, bCheck);
			PalmPlayNetworkDownloadStateManager
					.setWifiDownloadNoHint(checkView.isSelected());
			break;

		case R.id.btn_ok:
			// Ticking always-allow turns the Wi-Fi-only setting off, not just for this download.
			if (checkView.isSelected()) {
				PalmPlayNetworkDownloadStateManager.setWifiDownloadOnly(false);
			}

			if (!TextUtils.isEmpty(action)) {
				if (action
						.equals(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP)) {

					// This branch has no break, so after restarting downloads control falls
					// through to the queuing, animation and event steps below.
					DownloadManager.getInstance()
							.networkConnectedStartdownload();
				} else if (action
						.equals(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD)) {

					ArrayList<String> array = null;
					try {
						array = getIntent().getStringArrayListExtra(action);
					} catch (Exception e) {
						LogUtils.e(e);
					}

					// Null or blank entries are skipped. An absent or empty list resumes nothing,
					// but the screen still finishes.
					if (null != array && array.size() > 0) {
						for (String str : array) {
							if (!TextUtils.isEmpty(str)) {
								DownloadManager.getInstance().resumeDownload(str);
							}
						}
					}
					// Resume prompts finish here and skip the queuing and the update event below.
					finish();
					break;
				}
			}

            // The prepared callback runs before the info is queued, and the animation task is
            // added after. Each step catches Exception and OutOfMemoryError, so an animation
            // failure cannot stop the download being queued or the event being posted.
            try {
                if (animationFactory != null && animationParams != null) {
                    OnViewLocationInScreen screen
                            = animationParams.getOnViewLocationInScreen();

                    if (screen != null) {
                        screen.onPreparedCallback(null);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } catch (OutOfMemoryError e) {
                LogUtils.e(e);
            }
            DownloadManager.getInstance().addDownloadingInfo(downloadInfo);

            try {
                if (animationFactory != null && animationParams != null) {
                    animationFactory.getAnimationFactory().addAnimationTask(
                            animationParams);
                }
            }catch( Exception e) {
                LogUtils.e(e);
            }
            catch( OutOfMemoryError e) {
                LogUtils.e(e);
            }
			
			// The update event reuses the launch extras. is_app defaults to false, and the package
			// and item id are null when the screen was launched for update-all or by action.
			postEventUpdateAll(updateAll,getIntent().getBooleanExtra(WifiOnlyTipsActivity.KEY_is_app, false),getIntent().getStringExtra(KEY_packgeName),getIntent().getStringExtra(KEY_itemID));
			finish();
			break;
		}
	}

}
