/*
 * Holds the string constants that name network actions. All but three are built from
 * ACTION_PREFIX, so they carry the version-type string from UrlConfig. The other three are plain
 * literals. Being interface fields, all are public static final and are computed once, when the
 * interface is first initialized.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.configs.UrlConfig;

public interface NetworkActions {
    /**
     * UrlConfig.getVerTypeStr() is read only at class initialization, so a later change in what it
     * returns alters no constant here. With a version-type string v this is "com.hzay.market.v.",
     * and the trailing dot separates it from each suffix below.
     */
    String ACTION_PREFIX = "com.hzay.market." + UrlConfig.getVerTypeStr() + ".";
	
	/**
	 * Not built from ACTION_PREFIX, so this value stays the same whatever the version type is.
	 */
	String ACTION_COMMIT_DATA_STATISTIC_REQUEST = "commit.Data.Statistic.Request";
	String ACTION_STARTUP = ACTION_PREFIX + "action.startup";
    String ACTION_GET_FUN_TAB = ACTION_PREFIX + "action.getFunTab";
	String ACTION_GET_VIDEO_TAB = ACTION_PREFIX+ "action.getVideoTab";
    String ACTION_APP_DETAIL = ACTION_PREFIX + "AppDetailActivity.app.detail";
	String ACTION_APP_COMMNET_RATE = ACTION_PREFIX + "AppDetailActivity.comment.rate";
	String ACTION_APP_TAG_LIST = ACTION_PREFIX + "AppDetailActivity.app.taglist";
	String ACTION_COMMENT_LIST = ACTION_PREFIX + "CommentListActivity.comment.list";
	String ACTION_SERACH_ACTIVITY_TAG = ACTION_PREFIX + "SearchActivity.tag";
    String ACTION_SEARCH_PAGE_TAG = ACTION_PREFIX + "search.page.tag";
    String ACTION_SEARCH_PAGE_RANK = ACTION_PREFIX + "search.page.rank";
    String ACTION_SEARCH_REAL = ACTION_PREFIX + "search.real";
    String ACTION_KEY_SERACH_ACTIVITY = ACTION_PREFIX + "KeySearchActivity";
	String ACTION_INDIVIDUAL_CHAGNGE_PASSWORD = ACTION_PREFIX + "IndividualCenterPersonalInfoMgrActivity.change.pwd";
	String ACTION_ONLINE_CHECK_VERSION = ACTION_PREFIX + "online.check.version";
	String ACTION_SYS_APP_UPDATE = ACTION_PREFIX + "PalmplaySysService.app.update";
    String ACTION_SYS_MESSAGE = ACTION_PREFIX + "PalmplaySysService.sys.msg";
	String ACTION_FEEDBACK = ACTION_PREFIX + "FeebackActivity";
    String ACTION_DOWNLOAD_INSTALL_RECORD_TASK =ACTION_PREFIX + "DownloadInstallRecordTask.install.record";
    String ACTION_VIDEO_DETAIL =ACTION_PREFIX + "VideoDetailActivity.video.detail";
    String ACTION_TRY_CLICK =ACTION_PREFIX + "VideoDetailActivity.try.click";
    String ACTION_RECOMMEND =ACTION_PREFIX + "AppDetailActivity.recommend";
    String ACTION_DOWNLOAD_RECOMMEND =ACTION_PREFIX + "ManageRecommendFragment.recommend";
	String OFFLINE_ACTION_ROUTER_TOKEN = ACTION_PREFIX + "offline.action.router.token";

	/**
	 * This and the next constant are also plain literals without the prefix, so they too do not
	 * vary with the version type.
	 */
	String ACTION_OPEN_ACCESSIBILITY = "ACTION_OPEN_ACCESSIBILITY";
	String ACTION_AUTO_INSTALL_OPEN = "action.auto.install.open";

    String ACTION_DOWNLOAD_SERVICE_PRE_INFO =ACTION_PREFIX + "DownloaderService.pre.info";


    /**
     * The version-type string is inserted a second time here: with v the value is
     * "com.hzay.market.v.action.v.home.tab_item_". This key and the list keys after it end in an
     * underscore, so anything appended to them follows that underscore directly.
     */
    String ACTION_HOME_TAB_ITEM = ACTION_PREFIX + "action."+UrlConfig.getVerTypeStr()+".home.tab_item_";
    String ACTION_CATEGORY_LIST = ACTION_PREFIX + "action."+UrlConfig.getVerTypeStr()+".category.list_";
    String ACTION_RANK = ACTION_PREFIX + "action.rank."+UrlConfig.getVerTypeStr()+".list_";

    String ACTION_VIDEO_LIST = ACTION_PREFIX + "action.video."+UrlConfig.getVerTypeStr()+".list_";

    String ACTION_MUSIC_SINGER_LIST = ACTION_PREFIX + "action.music.singer."+UrlConfig.getVerTypeStr()+".list_";
    String ACTION_MUSIC_SINGER_SEARCH_LIST = ACTION_PREFIX + "action.music.singer."+UrlConfig.getVerTypeStr()+".search.list_";
    String ACTION_MUSIC_SONGS_LIST = ACTION_PREFIX + "action.music.songs."+UrlConfig.getVerTypeStr()+".list_";
    /**
     * Unlike ACTION_MUSIC_SONGS_LIST, no dot follows "songs" here, so v gives
     * "com.hzay.market.v.action.music.songsv.try.listen_".
     */
    String ACTION_MUSIC_SONG_TRY_LISTEN = ACTION_PREFIX + "action.music.songs"+UrlConfig.getVerTypeStr()+".try.listen_";

    String ACTION_ACTIVE_GET_BOOK_READER_LIST = ACTION_PREFIX +"get.book.readerlist";
    String ACTION_BACKGROUND_LOGIN = ACTION_PREFIX +"Background.login";
    String ACTION_LOGIN_AFTER_COMMENT = ACTION_PREFIX +"login.after.comment";
    String ACTION_LOGIN_AFTER_RECHARGE_WAY = ACTION_PREFIX +"login.after.recharge.way";
    String ACTION_LOGIN_AFTER_GET_HISTORY = ACTION_PREFIX +"login.after.getHistory";

    /**
     * Embeds v twice like the list keys, but ends without an underscore, as does
     * ACTION_RECOMMEND_INSTALL below.
     */
    String ACTION_BANNER_THIRD_AD = ACTION_PREFIX + "action."+UrlConfig.getVerTypeStr()+".banner.third.ad";


    String ACTION_RECOMMEND_INSTALL=ACTION_PREFIX + "action."+UrlConfig.getVerTypeStr()+".must_have.recommend_install";
    String ACTION_UPDATE_COIN=ACTION_PREFIX + "recharge.update_coin";

    String ACTION_UPDATE_CENTER_MSG=ACTION_PREFIX + "action.upadte.center.msg";
    String ACTION_SUBSCRIBE_APP=ACTION_PREFIX + "action.subscribe.app";


    String ACTION_MARKET_EVENT_INFO=ACTION_PREFIX + "action.market.event.info";
    /**
     * Differs from ACTION_MARKET_EVENT_INFO only by the ".cache" suffix, so the two remain
     * distinct keys even though one is a prefix of the other.
     */
    String ACTION_MARKET_EVENT_INFO_CACHE=ACTION_PREFIX + "action.market.event.info.cache";
    String ACTION_BINDING_GET_PREINFO =ACTION_PREFIX + "binding.get.preinfo";
    String ACTION_BINDING_DOWNLOAD_FILE =ACTION_PREFIX + "binding.download.file";
    String ACTION_GET_CLEAN_CACHE_RECOMMEND =ACTION_PREFIX + "clean.cache.get.recommend";

    String ACTION_GET_ADMOB_INFO =ACTION_PREFIX + "get.admob.info";
}
