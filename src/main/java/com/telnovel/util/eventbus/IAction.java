/*
 * Defines the event-bus action strings that senders and listeners match on. Each one is
 * NetworkActions.ACTION_PREFIX plus a dotted suffix, so every action shares that prefix and
 * differs only in its suffix. Interface fields are implicitly public static final, so these are
 * compile-time constants shared by every class that implements or references IAction.
 */
package com.telnovel.util.eventbus;

import com.telnovel.palmplay.network.NetworkActions;

public interface IAction {
	/******************************
	 *            Tag             *
	 ****************************/
	// 语言改变
	 public String ACTION_PALMPLAY_LOCALE_CHANGE = NetworkActions.ACTION_PREFIX + "action.palmplay.locale.change";
	// 语言改变appForeground
	 public String ACTION_PALMPLAY_LOCALE_CHANGE_APP_FOREGROUND = NetworkActions.ACTION_PREFIX + "action.palmplay.locale.change.APP.Foreground";

	/**
	 * 搜索输入框内容改变
	 */
	public String Action_Search_TextWatcher_Tag =   NetworkActions.ACTION_PREFIX + "action.Search.TextWatcher.Tag";
	/**
	 * The suffix "action.wifi.Download.Decorator.Tag" is the only thing that tells this action
	 * apart, so it must not collide with any other suffix here.
	 */
	public String Action_Decorator_wifi_Download_tip =   NetworkActions.ACTION_PREFIX + "action.wifi.Download.Decorator.Tag";
	
	/**
	 * 设置页面语言改变
	 */
	public String Action_Settings_Language_change =   NetworkActions.ACTION_PREFIX + "action.settings.language.change";

	/**
	 * 已安装应用列表SysService的过滤值
	 */
	public String Action_SYS_APP_UPDATE_FILTER =   NetworkActions.ACTION_PREFIX + "PalmplaySysService.app.update.filter_UpdateList";
	
	/**
	 * 获取已安装应用列表的Taks
	 */
	public String Action_GetInstalledPackageList_task =   NetworkActions.ACTION_PREFIX + "action.getInstalledPpackageList.task";
	
	
	/**
	 * Carries no doc comment; its meaning rests only on the suffix "action.main.ui.focus.home" and
	 * on whatever code posts or observes it.
	 */
	public String Action_main_ui_focus_home =   NetworkActions.ACTION_PREFIX + "action.main.ui.focus.home";

	/**
	 * 激活成功
	 */
	public String ACTION_ACTIVATE_SUCCEED = NetworkActions.ACTION_PREFIX + "action.activate.succeed";
	/**
	 * 应用在前台推荐积累状态监听
	 */
	public String ACTION_RECOMMEND_INSTALL_CHECK_FOREGROUND = NetworkActions.ACTION_PREFIX + "action.recommend_install.check.FOREGROUND";
	/**
	 * Download completed
	 */
	public String ACTION_DOWNLOAD_COMPLETED = NetworkActions.ACTION_PREFIX + "action.n.download.completed";
	
	/**
	 * The delete and add history tags differ only in "delete" versus "add", so a listener that
	 * matches by prefix would receive both.
	 */
	public String ACTION_SEARCH_UI_DELETE_HISTORY_TAG = NetworkActions.ACTION_PREFIX + "action.search.ui.delete.history.tag";
	public String ACTION_SEARCH_UI_ADD_HISTORY_TAG = NetworkActions.ACTION_PREFIX + "action.search.ui.add.history.tag";
	/**
	 * Its suffix ends in "paths", unlike the other suffixes, which end in "tag" or a verb.
	 */
	public String ACTION_APKFILE_UI_DELETE = NetworkActions.ACTION_PREFIX + "action.apkfile.ui.delete.paths";
}
