/*
 * Holds the event names that FirebaseAnalyticsTools logs and the fixed texts that some of their
 * parameters take. All event names are lower case, while parameter values mix cases such as Push
 * and home_featured.
 */
package com.telnovel.palmplay.firebase;

public interface FirebaseConstants {

    String START = "start";
    String CATEGORY = "category";

    String START_PARAM_PUSH = "Push";
    String START_PARAM_ICON = "Icon";
    String START_PARAM_MESSAGE_CLEAN = "Message_Clean";
    String START_PARAM_MESSAGE_UNINSTALL = "Message_Uninstall";
    String START_PARAM_MESSAGE_DOWNLOADING = "Message_Downloading";
    String START_PARAM_FUNCTION_PAGE = "Function_Page";
    String START_PARAM_MESSAGE_UPDATE = "Message_Update";

    String PREDOWNLOAD = "predownload";

    String FINISH_DOWNLOAD = "finishdownload";


    String SETUP = "setup";

    String PUSH = "push";

    String CLICK_PUSH_CONTENT = "click_push_content";

    /**
     * The constant name says select, but the logged event name is download_push_content, so
     * reports must be searched by this text.
     */
    String SELECT_PUSH_CONTENT = "download_push_content";

    String SEARCH = "search";
    /**
     * Shares its text with the SEARCH event name. The SEARCH_TYPE_ entries are parameter values,
     * not event names.
     */
    String SEARCH_TYPE_SEARCH = "search";
    String SEARCH_TYPE_HISTORY = "history";
    String SEARCH_TYPE_RECOMMEND = "recommend";

    String SELECT_SEARCH_CONTENT = "download_search_content";

    String PV_DETAIL = "pv_detail";

    String PV_DOWNLOAD_MANAGER = "pv_download_manager";

    String PV_HOME = "pv_home";
    String PV_HOME_PARAM_HOME_FEATURED = "home_featured";
    String PV_HOME_PARAM_APP_FEATURED = "app_featured";
    String PV_HOME_PARAM_GAME_FEATURED = "game_featured";
    String PV_HOME_PARAM_APP_CATEGORY = "app_category";
    String PV_HOME_PARAM_GAME_CATEGORY = "game_category";
    String PV_HOME_PARAM_APP_NEW = "app_new";
    String PV_HOME_PARAM_GAME_NEW = "game_new";
    String PV_HOME_PARAM_APP_HOT = "app_hot";
    String PV_HOME_PARAM_GAME_HOT = "game_hot";

    String PV_LIST = "pv_list";
    String SUBJECT = "subject";
    String TAG = "tag";

    String PV_UPDATE = "pv_update";

    String UPDATEAPP = "update_app";

}
