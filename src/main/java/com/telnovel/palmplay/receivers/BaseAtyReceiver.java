/*
 * Per-activity broadcast receiver that reacts to the Home key, locale changes, network route
 * changes and download-resume prompts. It then forwards every intent that has an action to an
 * optional callback. registerReceiver and unregisterReceiver tie it to its activity's lifetime,
 * and the registered flag makes repeated calls harmless. Only a MainActivity subscribes to the
 * locale, network and download actions; every activity gets the system-dialog close and the app's
 * own locale broadcast. Foreground or background state comes from PhoneDeviceInfo, which the Home
 * key branch updates.
 */
package com.telnovel.palmplay.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.PalmPlayResManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.setting.WifiOnlyTipsActivity;
import com.telnovel.util.NetStateReceiver;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class BaseAtyReceiver extends BroadcastReceiver {
	private boolean registered = false;
	private Activity activity;
	/**
	 * Optional; null when built with the one-argument constructor.
	 */
	private OnReceiverCallback callback;

	public BaseAtyReceiver(Activity activity) {
		this(activity, null);
	}

	public BaseAtyReceiver(Activity activity, OnReceiverCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public boolean isRegister() {
		return registered;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			// A Home press marks the app as in the background; the recent-apps reason is accepted
			// but changes nothing.
			if (TextUtils.equals(reason, "homekey")) {
				// 短按Home键
				PhoneDeviceInfo.setBackgrounder(true);
			} else if (TextUtils.equals(reason, "recentapps")) {
			}
		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {

			LanguageManager.getInstance().setLanguageFromPhoneLocal(activity);// set current language

			// In the background, the change is rebroadcast app-wide as
			// IAction.ACTION_PALMPLAY_LOCALE_CHANGE, which every registered BaseAtyReceiver
			// listens for. In the foreground, an EventBus event is posted instead.
			if (PhoneDeviceInfo.isBackgrounder()) {
				// 处于后台，广播语言变化通知
				Intent localeIntent = new Intent(IAction.ACTION_PALMPLAY_LOCALE_CHANGE);
				PalmplayApplication.getAppInstance().sendBroadcast(localeIntent);
			} else {
				// 处于前台
				restartAppWithLocalChangeFromForeground();
			}
		} else if (action.equals(NetStateReceiver.NETWORK_CHANGED_RESTART_ACTION)) {
			if ((activity != null) && (!activity.isFinishing())) {
				long defualtValue = System.currentTimeMillis();
				long current_network_change_time = intent != null
						? intent.getLongExtra(NetStateReceiver.NETWORK_CHANGED_RESTART_TIME, defualtValue)
						: defualtValue;

				// Only the broadcast whose time equals the stored route-change time is acted on.
				// The stored value is then replaced with the current time, so other receivers or
				// repeats carrying the same time no longer match, and the restart happens at most
				// once.
				boolean isTheRouteChange = (SPManager.getInstance().getRouteChangeCurrentTimeMillis(System.currentTimeMillis()) == current_network_change_time);

				//App当前是否处于后台
				boolean isBackgrounder = PhoneDeviceInfo.isBackgrounder();

				if(isTheRouteChange) {
					SPManager.getInstance().setRouteChangeCurrentTimeMillis(System.currentTimeMillis());

					boolean needCheckBackground = true;
					// Without this extra, the background check stays on.
					if(intent.hasExtra(NetStateReceiver.NETWORK_CHANGED_RESTART_CHECK_BACKGROUND)) {
						needCheckBackground = intent.getBooleanExtra(NetStateReceiver.NETWORK_CHANGED_RESTART_CHECK_BACKGROUND, true);
					}

					//当前处于后台且需要检查后台时，不重启
					if(!isBackgrounder || !needCheckBackground) {
						// when network route switch happens.
						SPManager.getInstance().setRouteChangeToastOnMain(true);
						PalmPlayResManager.releaseWhenRouteChange(false);
						PalmplayApplication.restartWithRouteChange(activity, action);
						// The old activity is finished after the restart has been started.
						activity.finish();
					}
				}
			}
		}else if (action.equals(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD)) {
			if ((activity != null)&&(!activity.isFinishing())&&(activity instanceof MainActivity)) {
				// Any open Wi-Fi-only tips screen is popped first.
				AtyManager.getAtyManager().popActivity(WifiOnlyTipsActivity.class);
				try {
					// The list of apps to resume is stored under the action string itself as the
					// extra key. If reading it throws, the prompt is still broadcast with a null
					// list.
					ArrayList<String> alResumeDownloadApps = intent.getStringArrayListExtra(action);
					WifiOnlyTipsActivity.broadCastActionToWifiDownloadOnly(activity, action, alResumeDownloadApps, true);
				} catch (Exception e) {
					WifiOnlyTipsActivity.broadCastActionToWifiDownloadOnly(activity, action, null, true);
					LogUtils.e(e);
				}
			}
		}else if (action.equals(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP)) {
			// 只允许MainActivity处理
			if ((activity != null)&&(!activity.isFinishing())&&(activity instanceof MainActivity)) {
				// In the background only a flag is set, so the prompt appears on resume; in the
				// foreground it appears now.
				if (PhoneDeviceInfo.isBackgrounder())
				{
					// 处于后台时记录，回到前台后再提醒恢复下载
					PalmPlayNetworkDownloadStateManager.getInstance().setNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume(true);
				}else{
					// 处于前台时提醒是否恢复下载
					WifiOnlyTipsActivity.checkGPRSNetworkRestoreConnectedStartdownloadOnResume(activity);
				}
			}
		}else if(action.equals(IAction.ACTION_PALMPLAY_LOCALE_CHANGE)){

		}

		// The callback runs after the built-in handling for every intent with an action. This
		// includes IAction.ACTION_PALMPLAY_LOCALE_CHANGE, which has no handling of its own here.
		if (callback != null) {
			callback.onReceiver(context, intent);
		}
	}

	// Post a locale change event when the app is in the foreground
	public void restartAppWithLocalChangeFromForeground() {
		// Posts only while an activity is held and the app is in the foreground; EventBus
		// subscribers decide what follows.
		if ((activity == null)||(PhoneDeviceInfo.isBackgrounder())) {
			return;
		}

		EventMainThreadEntity entity = new EventMainThreadEntity();
		entity.setAction(IAction.ACTION_PALMPLAY_LOCALE_CHANGE_APP_FOREGROUND);
		EventBus.getDefault().post(entity);
	}

	public void registerReceiver() {
		// Guards against registering twice and against a receiver built without an activity.
		if (registered || activity == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();

		// switch with network change
		if (activity instanceof MainActivity) {
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			filter.addAction(NetStateReceiver.NETWORK_CHANGED_RESTART_ACTION);
			// We only permit MainActivity to run as receiver to receive
			// broadcast of the following actions
			if (activity instanceof MainActivity) {
				filter.addAction(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_CHECK_FOR_RESUME_DOWNLOAD);
				filter.addAction(PalmPlayNetworkDownloadStateManager.ACTION_NETWORK_STATUS_CHANGE_GRPS_RESTORE_DOWNLOAD_TIP);
			}
		}

		// Home short key press
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// language change notification
		filter.addAction(IAction.ACTION_PALMPLAY_LOCALE_CHANGE);
		
		activity.registerReceiver(this, filter);
		registered = true;
		LogUtils.e(activity.getClass().getSimpleName(), "registerReceiver ==> " + getClass().getSimpleName());
	}

	public void unregisterReceiver() {
		if (!registered || activity == null) {
			return;
		}
		// Unregistering throws IllegalArgumentException if the receiver is not registered with the
		// system. The error is logged and the flag is still cleared, so registerReceiver can run
		// again.
		try {
			activity.unregisterReceiver(this);
		} catch (Exception e) {
			LogUtils.e("TELNOVEL", e.toString());
		}
		registered = false;
		LogUtils.e(activity.getClass().getSimpleName(), "unregisterReceiver ==> " + getClass().getSimpleName());
	}
}
