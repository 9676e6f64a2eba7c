/*
 * Holds shared constant values as interface fields: SharedPreferences store and key names, intent
 * and broadcast action strings, intent extra keys, notification and background message ids, and
 * layout figures. Most action strings are built by prefixing NetworkActions.ACTION_PREFIX, so they
 * all change together with that prefix. Key strings name stored data, so changing one means values
 * saved under the old string are no longer found.
 */
package com.telnovel.util;

import com.telnovel.palmplay.network.NetworkActions;

/**
 * Interface fields are implicitly public static final, and String or primitive values with
 * constant initializers are inlined into classes that use them, so a class compiled separately
 * keeps the old value until it is recompiled.
 */
public interface Constant {
    String Separator = "@";
    /**
     * Names a preferences store; the keys that follow are plain strings, and which store each is
     * read from is decided by the calling code.
     */
    String SHARED_PREFE_ACCESSIBILITY = "shared_preferences_accessibility";
    String preference_key_accessibility_switch = "preference_key_accessibility_switch";
    String preference_key_accessibility_tips_click_install = "preference_key_accessibility_tips_click_install";
    String preference_key_accessibility_tips_click_install_all = "preference_key_accessibility_tips_click_install_all";
    String preference_key_accessibility_tips_popup_home = "preference_key_accessibility_tips_popup_home";

    /**
     * Names a second preferences store; as with the store above, a key constant does not bind to a
     * store, the caller chooses one.
     */
    String SHARED_PREFE_SETTING_PAGE = "shared_prefe_setting_page";
    String preferences_key_smart_download = "smart_download";
    String preferences_key_delete_apkfile = "delete_apkfile";
    String preferences_key_apkfile_install_detele = "apkfile.install.detele";
    String preferences_key_privacy_policy = "preferences_key_privacy_policy";
    String preferences_key_no_wifi_hint = "no_wifi_hint";
    String preferences_key_free_update = "free_update";
    String preferences_key_desktop_ball_switch = "desktop_ball_switch";
    String preferences_key_notification_bar_switch = "notification_bar_switch";
    String preferences_key_clear_tips_switch = "clear_tips_switch";
    String preferences_key_url_para_encode_switch = "preferences_key_url_para_encode_switch";


    String preferences_ignoer_tips_is_select = "ignoer_tips_is_select";
    String preferences_delete_tips_downloading_record = "delete_tips_downloading_record";
    String preferences_key_user_turn_off_desktop_ball = "user_turn_off_desktop_ball";
    String preferences_key_downloaded_version_code = "new_version_code";
    String preferences_key_delete_share_shortcut_already = "delete_share_shortcut_already";
    String preferences_key_create_share_shortcut_version_code = "CreateShareShortcutVersionCode";
    String preferences_key_oldclient_update_from = "oldclient_update_from";
    String preferences_key_oldclientversioncode = "oldClientVersionCode";
    String preferences_key_checkExtraDownloadclientversioncode = "checkExtraDownloadclientversioncode";
    String preferences_key_tips_version_code = "tips_version_code";
    String preferences_key_tips_version_last_date = "tips_version_last_date";
    String preferences_key_tips_version_count = "tips_version_count";
    String preferences_key_finish_guilde_version_code = "finishGuildeVercode";
    String preferences_key_atuo_install = "atuo_install";

    String preferences_key_start_cmpads_expire_date = "key.start.cmpads.expire.date";

    String preferences_key_ads_config_expire_date = "key.ads.config.expire.date";

    double REQUIRED_MIN_SPACE = 3;

    boolean DISABLE_SSL_CHECK_FOR_TESTING = true;

    String SHARE_LINK = "share.Link";
    String SHARE_PREFERENCES = "telnovel.palmplay.share";

    String KEY_URL = "url";
    String KEY_NAME = "name";
    String KEY_ITEMID = "itemID";
    String KEY_BROWSERTYPE = "browserType";
    String KEY_COIN = "key_coin";
    String KEY_IS_READ_RIGHT_BADGE = "isReadRightBadge";
    String KEY_IS_NEED_LOAD = "isNeedLoad";


    int SYS_MSG_NOTIFY_ID = 1238801;

    String KEY_SCROLLTO = "key_scrollTo";

    String FROMPAGE = "fromPage";
    String NEW_FROMPAGE_SEARCH = "Search";
    /**
     * Java does no string interpolation, so the braces and dollar sign stay in the value as
     * literal text unless the caller replaces that placeholder itself.
     */
    String NEW_FROMPAGE_MUSIC_LIST = "{$targetName}/list";
    String NEW_FROMPAGE_UPDATE = "Update";
    String DETAIL = "detail";
    String FROM_DETAIL = "T";

    String KEY_VIEWPAGER_INIT_POSITION = "viewpager_init_position";
    String FROM_DETAIL_SEPARATOR = "__";

    String ShareEntry = "shareEntry";
    String INVITE = "invite";


    String CLIENT_SELF_UPDATE_DOWLOAD = "ClientSelfUpdateDowload";

    String PALMSTORE_FILEPROVIDER = "com.hzay.market.fileprovider";


    String UPDATE_FROM_CLIENTUPDATE = "ClientUpdate";
    String UPDATE_FROM_ITEMUPDATE = "ItemUpdate";
    /**
     * These three update actions share the common prefix and differ only in their suffix, so a
     * receiver must match the whole string to tell progress, success and failure apart.
     */
    String ACTION_UPDATE_PROGRESS = NetworkActions.ACTION_PREFIX + "Palmplay.Update.Progress";
    String ACTION_UPDATE_SUCCESS = NetworkActions.ACTION_PREFIX + "Palmplay.Update.Successs";
    String ACTION_UPDATE_FAILED = NetworkActions.ACTION_PREFIX + "Palmplay.Update.Failed";

    /**
     * The three reply ids below all hold 0, so they compare equal to one another and code keying
     * on them alone cannot tell them apart.
     */
    int SYS_MSG_NOTIFY_PRODUCT_REPLY_ID = 0;

    int SYS_MSG_NOTIFY_FEEDBACK_REPLY_ID = 0;

    int SYS_MSG_NOTIFY_COMMENT_REPLY_ID = 0;

    /**
     * The background ids 1, 3, 4, 5 and 1000 are distinct, so code switching on them can branch on
     * each; a new id needs a value not already among these.
     */
    int BG_CHECK_INSTALLED_UPDATE_MESSAGEID = 3;
    int BG_CHECK_SYS_MSG_RECEIVE_MESSAGEID = 4;
    int BG_CHECK_DEEP_CLEAN_INFO = 5;

    int BG_FIRST_SYS_MSG_MESSAGEID = 1;
    int BG_CHECK_HOTFIX_PATCH = 1000;

    String ACTION_APP_UPDATE_FOR_WIFI_ONLY = NetworkActions.ACTION_PREFIX + "ManageUpdateFragment.wifionly";
    String ACTION_REDOWNLOAD_FORCE_REFRESH = NetworkActions.ACTION_PREFIX + "redownload.orce.refresh";

    String ACTION_DOWNLOADSERVICE_GET_PREINFO = NetworkActions.ACTION_PREFIX + "action.downloadservice.get.preinfo";
    String ACTION_DOWNLOADSERVICE_RESET_DOWNLOAD_INFO = NetworkActions.ACTION_PREFIX + "action.downloadservice.reset.download.info";
    String ACTION_DOWNLOAD_SERVICE_LOAD_DB_FINISH = NetworkActions.ACTION_PREFIX + "DownloaderService.action.load.db.finish";

    String KEY_VIDEO_TRY_SEE_TYPE = "video.try.see.type.key";
    String KEY_VIDEO_ISLOCAL = "isLocal";
    String KEY_VIDEO_FILEPATH = "VideoUrl";
    /**
     * 1 flashshare
     * 2 palmplay
     */
    int VIDEO_TRY_SEE_FLASHSHARE_TYPE = 1;
    int VIDEO_TRY_SEE_PALMPLAY_TYPE = 2;

    int ACTIVITY_RESULT_CODE_TRY_SEE = 1;

    int CODE_ACTIVE_BALANCE_NOT_ENOUGH = 2001;
    String ACTION_ACTIVE_CHARGE = NetworkActions.ACTION_PREFIX + "action.activate.charge";

    String ACTION_START_PALMPLAY_SERVICE = NetworkActions.ACTION_PREFIX + "action.start.palmplay.service";
    /**
     * Unlike the other action strings, this one is a full literal without
     * NetworkActions.ACTION_PREFIX, so changing that prefix does not change it.
     */
    String ACTION_IREADER_JAVASCRIPT_ANSY_ENTRY = "com.hzay.marketaction.ireader.javascript.ansy.entry";
    String IREADER_JAVASCRIPT_PARAM1 = "JavascriptParam1";
    String IREADER_JAVASCRIPT_INTERFACENAME = "JavascriptInterfaceName";

    String preferences_entry_ireader_no_plugin_time = "no_plugin_entry_ireader_time";
    String preferences_entry_ireader_no_plugin_action = "no_plugin_entry_ireader_action";

    /**
     * 从哪个tab点进application进入详情
     */
    int HomeMainBtnPosition = 0;
    int ShareMainBtnPosition = 4;
    String preferences_key_show_ad_last_date = "show.ad.last.date";

    String preferences_key_launcher_facebook_ad_request_times = "launcher_facebook_ad_request_times";
    String preferences_key_launcher_facebook_ad_request_date = "launcher_facebook_ad_request_date";


    /**
     * 启动推广页面
     */
    String ACTION_LOCTION_MIANACTIVITY_POSTION = NetworkActions.ACTION_PREFIX + "loction.mianactivity.postion";
    /**
     * 启动picksfor you 启动游戏、应用等tab页面
     */
    String ACTION_LOCTION_FUNTAB_TYPE = NetworkActions.ACTION_PREFIX + "loction.funtab.type";

    /**
     * 打开对应的列表，传递列表对应的参数
     * extra{key: str_fragment_name_key,value:CustomisedActivity中对应的fragment.getClass().getSimpleName()}
     */
    String ACTION_LOCTION_FUNTAB_EXTAR_PARA = NetworkActions.ACTION_PREFIX + "loction.funtab.extra.para";
    /**
     * 控制主页面从哪个TAB 进入到下载管理页面
     */
    String ACTION_LOCTION_MANAGE_DOWNLOAD_POSTION = NetworkActions.ACTION_PREFIX + "loction.managedownload.postion";

    // settings新开的页面蓝色badge的SharedPreferences
    String SP_SUBSCRIBE = "shared_preferences_subscribe";
    String SP_KEY_SUBSCRIBE = "app_subscribe";

    //====================下面的是相对比例=====================
    int launcher_ads_big_image_height_250dp = 250;
    /**
     * Each value repeats its dp figure in its name, so changing a value without renaming the field
     * leaves name and value disagreeing.
     */
    int launcher_ads_icon_height_72dp = 72;
    int launcher_ads_icon_marginTop_28dp = 28;
    int launcher_ads_title_marginTop_20dp = 20;
    int launcher_ads_content_marginTop_12dp = 12;
    int launcher_ads_action_marginTop_24dp = 24;
    int launcher_ads_action_height_44dp = 44;
    int launcher_ads_action_width_310d = 310;
}
