/*
 * Concrete pop controller whose listener decides, per pop type, whether to show a screen now, wait
 * for a network result, or skip. A waiting pop stays active in MainPopUtil; the matching network
 * event later re-invokes this listener through BaseMainPopController. A pop that is
 * shown-and-finished or skipped calls completed and then start to advance the queue.
 * NetworkLostShareGuide, once allowed, queues the version and recommend-install pops.
 */
package com.telnovel.palmplay.main.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.ForceUpgradeActivity;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.cache.v6_3.RecommendInstallCache;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.MustHaveActivity;
import com.telnovel.palmplay.main.v6_8.UninstallOldVersionTipsActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.SysUtils;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.List;

public class MainPopController extends BaseMainPopController {
	/**
	 * Pops that are skipped or finished are released with completed followed by start; leaving
	 * completed false keeps the pop active until an event or notifyCompleted releases it.
	 */
	private MainPopListener defListener = new MainPopListener() {

		@Override
		public final void completed(MainPopType popType) {
			if (popUtil != null) {
				popUtil.completed(popType);
				popUtil.start();
			}
		}

		@Override
		public final void start(MainPopType popType) {
			// A null type only tries the next queued entry.
			if (popType == null) {
				if (popUtil != null) {
					popUtil.start();
				}
			} else if (popType == MainPopType.ForceUpdate || popType == MainPopType.NotForceUpdate) {
				boolean completed = false;

				// Outside STATE_ONRESUME completed stays false, so the pop remains active without
				// any check.
				if (state == STATE_ONRESUME) {
					HttpRequestTracer startupTracer = HttpRequestTracerManager.getInstance().get(NetworkActions.ACTION_STARTUP);
					boolean requestCoplete = false;
					// 请求已结束（成功或失败）
					boolean requestFinished = false;
					// Version info comes from the startup request or, when that tracer is null or
					// failed, from a check-version request; a null tracer is treated as not yet
					// sent, so the request is made and the pop waits for its event.
					if (startupTracer == null) {
						HttpRequestTracer checkVersionTracer = HttpRequestTracerManager.getInstance().get(NetworkActions.ACTION_ONLINE_CHECK_VERSION);
						if (checkVersionTracer == null) {
							requestCoplete = false;
							NetworkClient.checkClientVersionHttpRequest(NetworkActions.ACTION_ONLINE_CHECK_VERSION, needCheckVersion);
						} else {
							if (checkVersionTracer.isRequesting()) {
								requestCoplete = false;
							} else {
								// Counts as complete only when finished, not failed and marked
								// successful.
								requestCoplete = !checkVersionTracer.isRequestFailure() && checkVersionTracer.isRequstSuccess();
								requestFinished = true;
							}
						}
					} else {
						if (startupTracer.isRequesting()) {
							requestCoplete = false;
						} else if (startupTracer.isRequestFailure()) {
							HttpRequestTracer checkVersionTracer = HttpRequestTracerManager.getInstance().get(NetworkActions.ACTION_ONLINE_CHECK_VERSION);
							if (checkVersionTracer == null) {
								requestCoplete = false;
								NetworkClient.checkClientVersionHttpRequest(NetworkActions.ACTION_ONLINE_CHECK_VERSION, needCheckVersion);
							} else {
								if (checkVersionTracer.isRequesting()) {
									requestCoplete = false;
								} else {
									requestCoplete = !checkVersionTracer.isRequestFailure() && checkVersionTracer.isRequstSuccess();
									requestFinished = true;
								}
							}
						} else if (startupTracer.isRequstSuccess()) {
							requestCoplete = true;
							requestFinished = true;
						} else {
							// Startup finished but neither failed nor successful: requestFinished
							// alone is set, so the pop is skipped.
							requestFinished = true;
						}
					}
					if (requestCoplete) { // 已经收到版本信息的响应
						if (popType == MainPopType.ForceUpdate) {
							if (PalmPlayVersionManager.getInstance().isForceUpdate()) {
								AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
								// All activities except MainActivity are closed and the upgrade
								// screen opens for result 41; the pop stays active.
								activity.startActivityForResult(new Intent(activity, ForceUpgradeActivity.class), 41);
							} else {
								completed = requestFinished; // 已处理，直接下一步
							}
						} else {
							// When checkNewVersionCallback returns false the pop completes; when
							// it returns true the pop stays active.
							if (!PalmPlayVersionManager.getInstance().checkNewVersionCallback(activity)) {
								completed = requestFinished; // 已处理，直接下一步
							}
						}
					} else {
						// A request still running keeps the pop active; a finished but
						// unsuccessful one skips it.
						completed = requestFinished;
					}
				}
				if (completed && popUtil != null) {
					popUtil.completed(popType);
					popUtil.start();
				}
			} else if (popType == MainPopType.RecommendInstall) {
				// Defaults to true, so any unmet precondition (version code 50 or below, the
				// must-have flag already set, unknown sources not allowed, or a failed recommend
				// request) skips the pop.
				boolean completed = true;

				if (state == STATE_ONRESUME) {
					if (PalmPlayVersionManager.getInstance().getCurClientVersionCode() > 50) {
						boolean isShowedMustHave = SPManager.getInstance().getBoolean("sp.key.must_have.recommend_install", false);
						if (!isShowedMustHave) {
							if (SysUtils.isAllowedUnknownSource(PalmplayApplication.getAppInstance())) {
								HttpRequestTracer recommendInstallTracer = HttpRequestTracerManager.getInstance().get(NetworkActions.ACTION_RECOMMEND_INSTALL);
								if (recommendInstallTracer == null) {
									NetworkClient.recommendInstall(NetworkActions.ACTION_RECOMMEND_INSTALL);
									completed = false; // 请求还未返回结果
								} else if (recommendInstallTracer.isRequesting()) {
									completed = false; // 请求正在获取中
								} else if (!recommendInstallTracer.isRequestFailure() && recommendInstallTracer.isRequstSuccess()) {
									HttpRequestTracer getInstalledPackageListTracer = HttpRequestTracerManager.getInstance().get(IAction.Action_GetInstalledPackageList_task);
									if (getInstalledPackageListTracer != null && !getInstalledPackageListTracer.isRequestFailure()) {
										if (!getInstalledPackageListTracer.isRequesting() && getInstalledPackageListTracer.isRequstSuccess()
												&& !InstalledAppManager.getInstance().isNotInitialized()) {
											if (AtyManager.getAtyManager().isExistsActivity(NewVersionTipActivity.class)) {
												completed = true; // 存在新版本提示,直接下一步
											} else {
												RecommendInstallCache.getInstance().filter();
												List<AppInfo> recommendInstallList = RecommendInstallCache.getInstance().getData();
												// At least four apps are needed after filtering;
												// with three the pop is skipped.
												if (recommendInstallList == null || recommendInstallList.size() < 4) {
													completed = true; // 没有推荐安装的内容，直接下一步
												} else {
													completed = false; // 有推荐安装的内容，等待返回结果
													// Falls back to the controller's activity when no
													// current activity is tracked.
													Activity topActivity = AtyManager.getAtyManager().getCurrentActivity();
													if (topActivity == null) {
														topActivity = activity;
													}
													// If MustHaveActivity is already open, the pop
													// completes rather than opening a second one.
													if (!AtyManager.getAtyManager().isExistsActivity(MustHaveActivity.class)) {
														topActivity.startActivity(new Intent(topActivity, MustHaveActivity.class));
													} else {
														completed = true; // 已处理，直接下一步
													}
												}
											}
										} else {
											completed = false; // the list is loading; its result re-enters this pop
										}
									} else {
										// A missing or failed package-list request is started
										// again; its result re-enters this pop.
										DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
										completed = false;
									}
								}
							}
						}
					}
					if (completed && popUtil != null) {
						popUtil.completed(popType);
						popUtil.start();
					}
				}
			} else if (popType == MainPopType.NetworkLostShareGuide) {
				boolean completed = true;
				if (state == STATE_ONRESUME) {
					// Allowed on first entry into main or while the network is connected;
					// otherwise the pop stays active.
					completed = PalmplayApplication.getPalmplayApplicationInstance().isFirstIntoMain() || PalmPlayWifiManager.netWorkIsConnected(); 
					if(completed){
						if(popUtil != null){
							// Queued and later run in typeValue order: ForceUpdate,
							// RecommendInstall, NotForceUpdate. offer drops any type that is
							// already pending, active or completed.
							popUtil.offer(new MainPopEntity(MainPopType.ForceUpdate, getDefListener()));
							popUtil.offer(new MainPopEntity(MainPopType.RecommendInstall, getDefListener()));
							popUtil.offer(new MainPopEntity(MainPopType.NotForceUpdate, getDefListener()));
							popUtil.completed(popType);
							popUtil.start();
						}
					}
				}
			} else if(popType == MainPopType.OldVersionUninstallTips){
				boolean completed = true;
				if (state == STATE_ONRESUME) {
					PackageInfo packInfo = InstalledAppManager.getInstalledSpecialApp(activity,activity.getString(R.string.old_package_name));
					// When the configured old package name equals this app's own package string,
					// the tips screen is not shown.
					boolean isSelf = "com.hzay.market".equalsIgnoreCase(activity.getString(R.string.old_package_name));
					if(!isSelf && packInfo != null && !InstalledAppManager.isSystemApp(packInfo)){//旧版本应用存在且不是系统应用
						activity.startActivity(new Intent(activity,UninstallOldVersionTipsActivity.class));
						// The pop stays active while the tips screen is open.
						completed = false;
					}
					if(completed && popUtil != null){
						popUtil.completed(popType);
						popUtil.start();
					}
				}
			}
		}
	};


	public MainPopController(Activity activity, boolean needCheckVersion) {
		this.activity = activity;
		this.needCheckVersion = needCheckVersion;
		// Starts empty; pops are queued through add.
		popUtil = new MainPopUtil();
	}

	@Override
	public MainPopListener getDefListener() {
		return defListener;
	}

}
