/*
 * Builds and drives the app's side drawer menu: the constructor sizes the navigation panel, wires
 * every menu row to this object's onClick, and installs a drawer listener. Opening the drawer runs
 * onResume, which refreshes the pending-update row, the version row, and (off the main page) the
 * system-message badge, and may start a background login. Clicks either open an activity carrying
 * this menu's PageParamInfo or ask the ILeftMenuListener to swap in a fragment. The updateItems
 * list is shared state: refreshUpdateUI rebuilds it, and loadUpdateIcon and updateAll read it
 * afterwards.
 */
package com.telnovel.palmplay.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.badge.IndividualCenterBadgeUtil;
import com.telnovel.palmplay.badge.MainBadgeUtil;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.CleanMemoryActivity;
import com.telnovel.palmplay.clean.CleanNativeMemoryActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.PalmPlayBadgeTextView;
import com.telnovel.palmplay.customview.wheelview.CustomNavigationView;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manage.ManageApkFilesFragment;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.ManageEBookActivity;
import com.telnovel.palmplay.manage.ManageInstalledFragment;
import com.telnovel.palmplay.manage.ManageMusicActivity;
import com.telnovel.palmplay.manage.ManageVideoActivity;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.UpdateSelfClientDownloadListener;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.palmplay.setting.FeedbackActivity;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.SystemMessagesActivity;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MainLeftMenu implements View.OnClickListener {
	/**
	 * Callbacks to the hosting screen: drawer open/close notifications and a request to show a
	 * fragment class inside a host activity class.
	 */
	public interface ILeftMenuListener {

		public void onDrawerOpened(View drawerView);

		public void onDrawerClosed(View drawerView);

		public void replaceFrgWithClassName(Class<?> host, Class<?> fragment, PageParamInfo pageParamInfo);
	}

	/**
	 * Taken once per instance; each update icon slot passes this base plus its zero-based slot to
	 * ImageLoader, so the three icons use three consecutive values.
	 */
	private final int iconRequestBase = DefaultDrawables.nextColorIndex();

	private Activity activity;
	private DrawerLayout drawerLayout;
	private ImageView messageBadgeView, settingBadgeView;
	private TextView updateAllView, versionInfoView;
	private CustomNavigationView navigationView;

	private PalmPlayBadgeTextView updateCountView;
	private LinearLayout updateImageLayout;

	private ILeftMenuListener listener;

	private String tag = MainLeftMenu.class.getSimpleName();

	/**
	 * Set from isMainUI; it selects which update list is loaded and whether the system-message
	 * badge is refreshed and the setting badge is hidden.
	 */
	private boolean mainPage;

	/**
	 * Rebuilt in place by refreshUpdateUI and read by loadUpdateIcon and updateAll, so those must
	 * run after a refresh to see current data.
	 */
	private List<ClientVersion.UpdateItem> updateItems = new ArrayList<ClientVersion.UpdateItem>();
	private ImageView smallBubbleView;
	/**
	 * Tagged as the "Sidebar_Menu" page in the constructor and attached to every intent or
	 * fragment request this menu starts.
	 */
	private PageParamInfo pageParamInfo = new PageParamInfo();
	/**
	 * Shown while a version check runs from the version row and dismissed on the next
	 * refreshNewVersionUI.
	 */
	private Dialog checkUpdateDialog;

	public MainLeftMenu(Activity activity, DrawerLayout drawerLayout, boolean isMainUI, ILeftMenuListener listener) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.mainPage = isMainUI;
		this.listener = listener;

		pageParamInfo.setCurPage("Sidebar_Menu");

		navigationView = (CustomNavigationView) drawerLayout.findViewById(R.id.navigation_view);

		int navigationViewWidth = DisplayUtil.getScreenWidthPx(activity);
		// The panel takes 560/720 of the screen width; multiplying before dividing keeps integer
		// precision, e.g. 1080 px gives 1080 * 560 / 720 = 840 px.
		navigationViewWidth = navigationViewWidth * 560 / 720;

		navigationView.getLayoutParams().width = navigationViewWidth;

		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Do execution when drawer closed
				if (MainLeftMenu.this.listener != null) {
					MainLeftMenu.this.listener.onDrawerClosed(drawerView);
				}
				LogUtils.e("HJG", "+++++++++ setDrawerListener onDrawerClosed");
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Do execution when drawer opened

				if (!isMainUI) {
					SPManager.getInstance().putBoolean("sp.key.new_version.read_on_main", true);
					SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_main", true);

					MainBadgeUtil.setOnMainUIInstalledAppUpdateMessageRead();
				}

				// Refreshes every drawer row each time it opens, then passes the event on to the
				// host.
				onResume();
				if (MainLeftMenu.this.listener != null) {
					MainLeftMenu.this.listener.onDrawerOpened(drawerView);
				}
			}
		});

		updateCountView = (PalmPlayBadgeTextView) drawerLayout.findViewById(R.id.drawer_update_count);
		updateImageLayout = (LinearLayout) drawerLayout.findViewById(R.id.drawer_update_image_layout);
		// The icon strip and the two views below all route to the same update-management case in
		// onClick.
		updateImageLayout.setOnClickListener(this);

		updateAllView = (TextView) drawerLayout.findViewById(R.id.drawer_update_all);
		updateAllView.setOnClickListener(this);

		drawerLayout.findViewById(R.id.drawer_update_manager_layout).setOnClickListener(this);

		drawerLayout.findViewById(R.id.drawer_uninstall_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_file_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_music_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_video_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_ebook_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_message_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_feedback_item).setOnClickListener(this);

		drawerLayout.findViewById(R.id.drawer_accelerate).setOnClickListener(this);
		drawerLayout.findViewById(R.id.drawer_deep_clean).setOnClickListener(this);

		drawerLayout.findViewById(R.id.drawer_setting_item).setOnClickListener(this);
		drawerLayout.findViewById(R.id.layout_drawer_version).setOnClickListener(this);

		messageBadgeView = (ImageView) drawerLayout.findViewById(R.id.iv_message_badge);
		settingBadgeView = (ImageView) drawerLayout.findViewById(R.id.iv_setting_badge);
		versionInfoView = (TextView) drawerLayout.findViewById(R.id.tv_version_info);
		smallBubbleView = (ImageView) drawerLayout.findViewById(R.id.iv_small_bubble);
	}

	/**
	 * index is one-based (1 to 3): the slot is shown and loaded from updateItems[index - 1] only
	 * when the list has at least that many entries, otherwise hidden; e.g. with 2 updates, index 3
	 * fails 2 >= 3 and is set GONE.
	 */
	private void loadUpdateIcon(ImageView iconView, int index) {
		if (updateItems.size() >= index) {
			iconView.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(updateItems.get(index - 1).iconUrl, RankItemType.SOFT, iconRequestBase + (index - 1),
					iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Guarded so closeDrawers is only called while the navigation panel is actually open.
	 */
	public void closeDrawer() {
		if (isDrawerOpen()) {
			drawerLayout.closeDrawers();
		}
	}

	public void drawerToggle() {
		if (isDrawerOpen()) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(navigationView);
		}
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(navigationView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawer_update_all:
		case R.id.drawer_update_image_layout:
		case R.id.drawer_update_manager_layout: {
			ManageDownloadActivity.gotoUpdateFragment(activity, false, pageParamInfo);
			break;
		}
		case R.id.drawer_uninstall_item: {
			if (listener != null) {
				listener.replaceFrgWithClassName(IndividualCenterManagerActivity.class,
						ManageInstalledFragment.class, pageParamInfo);
			}
			break;
		}
		case R.id.drawer_file_item: {
			if (listener != null) {
				listener.replaceFrgWithClassName(IndividualCenterManagerActivity.class, ManageApkFilesFragment.class,
						pageParamInfo);
			}
			break;
		}

		case R.id.drawer_music_item: {
			Intent intent = new Intent(activity, ManageMusicActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);
			break;
		}
		case R.id.drawer_video_item: {
			Intent intent = new Intent(activity, ManageVideoActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);
			break;
		}
		case R.id.drawer_ebook_item: {
			Intent intent = new Intent(activity, ManageEBookActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);
			break;
		}
		case R.id.drawer_message_item: {
			// set system message read
			SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);

			Intent intent = new Intent(activity, SystemMessagesActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);

			break;
		}
		case R.id.drawer_feedback_item: {
			// The feedback intent carries no page info; instead a derived "Setting_FeedBack" page
			// record is stored in the operation statistics.
			Intent intent = new Intent(activity, FeedbackActivity.class);
			activity.startActivity(intent);

			PageParamInfo newPageParamInfo = PageConstants.deliverPageParamInfo(pageParamInfo, "Setting_FeedBack");
			ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(newPageParamInfo);
			break;
		}
		case R.id.drawer_accelerate: {
			// goto Accelerate
			Intent intent = new Intent(activity, CleanMemoryActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);
			break;
		}
		case R.id.drawer_deep_clean: {
			// goto deep clean
			Intent intent = new Intent(activity, CleanNativeMemoryActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			activity.startActivity(intent);
			break;
		}
		case R.id.drawer_setting_item: {

			// Clears the new-version flag for the individual center before the settings fragment
			// is requested.
			IndividualCenterBadgeUtil.setIndividualCenterUINewVersionMessageRead(true);
			if (listener != null) {
				listener.replaceFrgWithClassName(IndividualCenterManagerActivity.class,
						IndividualCenterSettingsFragment.class, pageParamInfo);
			}

			break;
		}
		case R.id.layout_drawer_version: {
			// Three outcomes: a running self-update restarts UpdateService and shows a downloading
			// toast; a known newer version opens the tip screen; otherwise a waiting dialog is
			// shown and an online version check is sent.
			if (PalmPlayVersionManager.getInstance().isUpdating()) {
				activity.setFinishOnTouchOutside(false);
				UpdateSelfClientDownloadListener.setIsClick(true);
				Intent service = new Intent(activity, UpdateService.class);
				activity.startService(service);

				ToastManager.getInstance().showS(PalmplayApplication.getAppInstance(), R.string.tips_downloading);
			} else if (PalmPlayVersionManager.getInstance().hasNewClientVersion()) {
				NewVersionTipActivity.into(activity, false, pageParamInfo);
			} else {
				checkUpdateDialog = new Dialog(activity, R.style.myDialogTheme);
				checkUpdateDialog.setContentView(R.layout.dialog_check_update_waitiing);
				checkUpdateDialog.show();

				NetworkClient.checkClientVersionHttpRequest(
						NetworkActions.ACTION_ONLINE_CHECK_VERSION + MainLeftMenu.class.getSimpleName(), false);

			}

			break;
		}
		}
	}

	/**
	 * Runs on each drawer open as well as when called by the host.
	 */
	public void onResume() {
		refreshUpdateUI();
		refreshNewVersionUI();
		if (!mainPage) {
			refreshSysMessageUI();
			if (settingBadgeView != null) {
				settingBadgeView.setVisibility(View.GONE);
			}
		}
		// Starts a background login only when no user is logged in and no login request with the
		// same action is already in flight, so repeated opens send at most one concurrent request.
		if (!HttpRequestTracerManager.isRequesting(NetworkActions.ACTION_BACKGROUND_LOGIN)
				&& !PhoneDeviceInfo.isLogin()) {
			NetworkClient.loginHttpRequest(NetworkActions.ACTION_BACKGROUND_LOGIN, System.currentTimeMillis(), false);
		}
	}

	public void openDrawer() {
		if (!isDrawerOpen()) {
			drawerLayout.openDrawer(navigationView);
		}
	}

	public void refreshNewVersionUI() {
		// Any waiting dialog from the version row is closed whenever this refresh runs.
		if(checkUpdateDialog!=null){
			checkUpdateDialog.dismiss();
		}
		if (versionInfoView != null) {
			versionInfoView.setText("V" + PalmPlayVersionManager.getInstance().getAppVersionName());
		}

		boolean hasUpdate = PalmPlayVersionManager.getInstance().hasNewClientVersion();
		// The small bubble marks the version row only while a newer client version is known.
		smallBubbleView.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
	}

	public void refreshSysMessageUI() {
		if (messageBadgeView != null) {
			// The badge shows only when a new system message exists and it has not been marked
			// read from the individual center.
			boolean isNewMsg = SPManager.getInstance().getBoolean("sp.key.is_new_sys_msg", false)
					&& !SPManager.getInstance().getBoolean("sp.key.new_sys_msg.read_on_individual_center", false);
			messageBadgeView.setVisibility(isNewMsg ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reloads the update list for the current page type, then drives the count badge,
	 * clickability, up to three icons and the empty-state views from its size.
	 */
	public void refreshUpdateUI() {
		updateItems.clear();
		updateItems.addAll(IndividualCenterUpdateManageUtils.getUpdateList(mainPage));
		int updateSize = updateItems.size();
		updateCountView.setCount(updateSize);
		updateImageLayout.setClickable(updateSize > 0);
		ImageView iconView1 = (ImageView) updateImageLayout.findViewById(R.id.iv_update_1);
		loadUpdateIcon(iconView1, 1);
		ImageView iconView2 = (ImageView) updateImageLayout.findViewById(R.id.iv_update_2);
		loadUpdateIcon(iconView2, 2);
		ImageView iconView3 = (ImageView) updateImageLayout.findViewById(R.id.iv_update_3);
		loadUpdateIcon(iconView3, 3);

		if (updateSize > 0) {
			// With pending updates, the system service is asked to run its app-update notification
			// check; with none, the matching notification is cancelled below.
			PalmplaySysService.startService(activity,
					PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_UPDATE);

			updateImageLayout.findViewById(R.id.tv_update_none).setVisibility(View.GONE);
			updateAllView.setVisibility(View.VISIBLE);

			drawerLayout.findViewById(R.id.drawer_update_manager_layout).setVisibility(View.VISIBLE);
		} else {
			updateImageLayout.findViewById(R.id.tv_update_none).setVisibility(View.VISIBLE);
			updateAllView.setVisibility(View.GONE);

			NotificationUtil.cancelNotification(activity, R.layout.layout_notification_main_update_app_list);
		}
	}

	/**
	 * Refreshes the list first so it acts on current data, opens the update fragment when anything
	 * is pending, then handles each item by its observerStatus.
	 */
	public void updateAll() {
		refreshUpdateUI();

		if (updateItems.size() > 0) {
			ManageDownloadActivity.gotoUpdateFragment(activity, false, pageParamInfo);
		}

		for (ClientVersion.UpdateItem updateItem : updateItems) {
			// Each item is registered with DownloadStatusManager before the null check.
			DownloadStatusManager.getInstance().registerInfoInstance(updateItem);

			if (updateItem == null) {
				continue;
			}

			// Status 5 starts a new-version download, 3 resumes the existing download by itemID, 4
			// offers installing the already downloaded package; any other status is left
			// untouched.
			if (updateItem.observerStatus == 5) {
				DownloadManager.updateNewVersion(updateItem, pageParamInfo);
			} else if (updateItem.observerStatus == 3) {
				DownloadManager.getInstance().resumeDownload(updateItem.itemID);
			} else if (updateItem.observerStatus == 4) {
				DownloadDecorator.installAppDownloadedWhenDeletedTips(activity,
						DownloadManager.getInstance().getDownloadedInfobyPackageName(updateItem.packageName),
						pageParamInfo, false);
				DownloadStatusManager.getInstance().registerInfoInstance(updateItems);
			}
		}
	}
}
