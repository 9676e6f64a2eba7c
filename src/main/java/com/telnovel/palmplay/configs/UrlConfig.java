/*
 * Holds server base URLs and API endpoint paths as static strings. The static block first sets the
 * base URLs from webServiceType (RELEASE by default), then builds each endpoint by joining a
 * version prefix with a path; most use V_PREFIX ("/6.3"), and some are fixed to 6.4 through 6.8,
 * "/palmpay" or "/api". setWebServiceType later recomputes only the base URLs, and the endpoint
 * paths, which carry no host, stay unchanged. A non-empty palmplay.server system property
 * overrides all three recomputed base URLs.
 */
package com.telnovel.palmplay.configs;

public final class UrlConfig {

    /**
     * Changed after class load only through setWebServiceType, which reruns updateBaseUrls so that
     * the base URLs follow it.
     */
    private static WebServiceType webServiceType = WebServiceType.RELEASE;

    /**
     * Request interface version.
     */
    public static enum VerType {
        /**
         * verType is set to V6_3 during class initialization and nothing here changes it
         * afterwards.
         */
        V6_0, V6_1, V6_2, V6_3
    }

    public final static String RECHARGE_V6_1_PREFIX = "/palmpay";
    public final static String V6_1_PREFIX = "/six";
    public final static String V6_0_PREFIX = "/new";
    /**
     * V6_1 and V6_2 share the same "/six" prefix.
     */
    public final static String V6_2_PREFIX = "/six";
    public final static String V6_3_PREFIX = "/6.3";
    public final static String V6_4_PREFIX = "/6.4";
    public final static String V6_5_PREFIX = "/6.5";
    public final static String V6_6_PREFIX = "/6.6";
    public final static String V6_7_PREFIX = "/6.7";
    public final static String V6_8_PREFIX = "/6.8";

    /**
     * Fixed at 6.4, whereas PRE_DOWNLOAD is built from V_PREFIX and becomes "/6.3/pre_download/".
     */
    public final static String PRE_DOWNLOAD_EXTRA = "/6.4/pre_download/";


    public final static String PRIVACY_POLICY_URL = "http://static.vendor.example/static_page/policy.html";
    public final static String SERVICE_TERMS_URL = "http://static.vendor.example/static_page/license.html";

    public final static String WEB_BASE_URL_RELEASE = "http://m.vendor.example";
    public final static String WEB_BASE_URL_TEST = "http://203.0.113.10:8800";

    /**
     * These initializers run before the static block, which overwrites BASE_URL, RECHARGE_BASE_URL
     * and BASE_WEB_URL; with RELEASE, BASE_URL ends up as the https release host rather than the
     * test host shown here.
     */
    public static String BASE_URL = "http://test-android.vendor.example:9090";
    public static String RECHARGE_BASE_URL = "http://billing.vendor.example";
    public static String BASE_WEB_URL = WEB_BASE_URL_RELEASE;
    /**
     * updateBaseUrls never touches this field, so it keeps the release web URL under TEST and when
     * the server property is set.
     */
    public static String SHARE_BASE_WEB_URL = WEB_BASE_URL_RELEASE;

    /**
     * API path prefix of the request interface version in use.
     */
    public static String V_PREFIX;

    /**
     * Each endpoint field is null until the static block below assigns it.
     */
    public static String START_UP;
    public static String HOME;
    public static String CATEGORY;
    public static String DETAIL;
    public static String LOGIN;
    public static String SEARCH;
    public static String SEARCH_PAGE;
    public static String RANK;
    public static String COMMENT_LIST;
    public static String RECOMMEND;
    public static String SUBMIT_COMMENT;
    public static String FEEDBACK;
    public static String SYSMSG;
    public static String CHECK_NEW_VERSION;
    public static String CHECK_VERSION;
    public static String PRE_DOWNLOAD;
    public static String FINISH_DOWNLOAD;
    public static String SETUP;
    public static String TRY_CLICK;
    public static String GET_COIN;
    public static String RECHARGE_LIST;
    public static String RECHARGE_WAY;
    public static String RECHARGE_DETAIL;
    public static String HOT;
    public static String NEW;
    public static String CATEGORY_LIST;
    public static String FEATURED;
    public static String FUN_TABS;
    public static String CATEGORY_BOOK_6_3;
    public static String CATEGORY_VIDEO_6_3;
    public static String CATEGORY_MUSIC_6_3;
    public static String CATEGORY_VIDEO_LIST_6_3;
    public static String CATEGORY_MUSIC_SINGER_6_3;
    public static String CATEGORY_MUSIC_SONG_6_3;
    public static String BOOK_READER;
    public static String UPLOAD_CLIENT_RECORD;
    public static String RECOMMEND_INSTALL;
    public static String DETAIL_NEW;
    public static String SHARE_URL;
    public static String SEARCH_PAGE_RANK;
    public static String SEARCH_REAL;
    public static String DOWNLOAD_RECOMMEND;
    public static String NGP_GET_OFFER_SWITCH;
    public static String SUBSCRIBE_APP;
    public static String MARKET_EVENT_INFO;
    public static String GET_CLEAN_CACHE_PATHS;
    public static String GET_CLEAN_CACHE_RECOMMEND;
    public static String VIDEO_TABS;
    public static String GET_ADMOB_INFO;
    public static String GET_TAG_APP_LIST;
    public static String APP_DETAILE_TAG_LIST;
    public static String SOFT_NEW;

    private static VerType verType;

    static {
        // Runs first so the base URLs reflect the current webServiceType and any server property
        // before anything else is set.
        updateBaseUrls();

        // Set before the endpoints because each concatenation reads its current value; for
        // example, HOME becomes "/6.3/home/".
        V_PREFIX = V6_3_PREFIX;
        START_UP = V_PREFIX + "/startup/";
        HOME = V_PREFIX + "/home/";
        CATEGORY = V_PREFIX + "/category/";
        DETAIL = V_PREFIX + "/detail/";
        LOGIN = V_PREFIX + "/login/";
        SEARCH = V_PREFIX + "/search/";
        SEARCH_PAGE = V_PREFIX + "/search_page/";
        RANK = V_PREFIX + "/rank/";
        COMMENT_LIST = V_PREFIX + "/comment_list/";
        RECOMMEND = V_PREFIX + "/recommend/";
        // User-scoped endpoints put "/user" in front of the version, giving
        // "/user/6.3/issue_comment/".
        SUBMIT_COMMENT = "/user" + V_PREFIX + "/issue_comment/";
        FEEDBACK = V_PREFIX + "/sys/feedback/";
        SYSMSG = V_PREFIX + "/sys/sysMsg/";
        CHECK_NEW_VERSION = V_PREFIX + "/sys/check_client_version/";
        CHECK_VERSION = V_PREFIX + "/sys/check_version/";
        PRE_DOWNLOAD = V_PREFIX + "/pre_download/";
        FINISH_DOWNLOAD = V_PREFIX + "/finish_download/";
        SETUP = V_PREFIX + "/setup/";
        TRY_CLICK = V_PREFIX + "/try_click/";
        GET_COIN = "/user" + V_PREFIX + "/get_coin/";
        // Recharge paths use "/palmpay" whatever the version, giving "/palmpay/recharge_list/".
        RECHARGE_LIST = RECHARGE_V6_1_PREFIX + "/recharge_list/";
        RECHARGE_WAY = "/user" + V_PREFIX + "/recharge_way/";
        RECHARGE_DETAIL = RECHARGE_V6_1_PREFIX + "/info/";
        HOT = V_PREFIX + "/hot/";
        NEW = V_PREFIX + "/new/";
        CATEGORY_LIST = V_PREFIX + "/category/list/";
        FEATURED = V_PREFIX + "/featured/";
        // Endpoints from here on name their version directly and ignore V_PREFIX.
        FUN_TABS = V6_4_PREFIX + "/fun/tab/";
        CATEGORY_BOOK_6_3 = V6_3_PREFIX + "/fun/ebook/";
        CATEGORY_VIDEO_6_3 = V6_3_PREFIX + "/fun/video/";
        CATEGORY_MUSIC_6_3 = V6_3_PREFIX + "/fun/music/";
        CATEGORY_VIDEO_LIST_6_3 = V6_3_PREFIX + "/fun/video/list/";
        CATEGORY_MUSIC_SINGER_6_3 = V6_3_PREFIX + "/fun/music/singer/";
        CATEGORY_MUSIC_SONG_6_3 = V6_3_PREFIX + "/fun/music/song/";
        BOOK_READER = V_PREFIX + "/fun/ebook/reader/";
        UPLOAD_CLIENT_RECORD = V6_3_PREFIX + "/upload_client_record/";
        RECOMMEND_INSTALL = V_PREFIX + "/recommend_install/";
        DETAIL_NEW = V6_4_PREFIX + "/detail/";
        // No version segment: "/api/share_url/".
        SHARE_URL = "/api" + "/share_url/";
        SEARCH_PAGE_RANK = V6_4_PREFIX + "/search_page_rank/";
        SEARCH_REAL = V6_4_PREFIX + "/real_search/";
        DOWNLOAD_RECOMMEND = V6_4_PREFIX + "/download_recommend/";
        NGP_GET_OFFER_SWITCH ="/api"+"/ngp"+"/get_offer_switch/";

        SUBSCRIBE_APP = V6_5_PREFIX + "/suscribe/";
        MARKET_EVENT_INFO = V6_5_PREFIX+"/tips/";
        GET_CLEAN_CACHE_PATHS = V6_6_PREFIX+"/clean_cache/";
        GET_CLEAN_CACHE_RECOMMEND = V6_6_PREFIX+"/clean_recommend/";
        VIDEO_TABS =V6_7_PREFIX+"/video/tab/";
        GET_ADMOB_INFO =V6_7_PREFIX+"/ad_list/";
        GET_TAG_APP_LIST = V6_7_PREFIX+"/tag/list/";
        APP_DETAILE_TAG_LIST = V6_7_PREFIX+"/tag/";

        SOFT_NEW = V6_8_PREFIX+"/new/sort_list/";

        // Chosen after the endpoints are built, so the branch below rewrites only V_PREFIX; the
        // strings above keep "/6.3" whatever it selects, and with V6_3 it selects the same "/6.3".
        verType = VerType.V6_3;


        if (verType == VerType.V6_0) {
            V_PREFIX = V6_0_PREFIX;
        } else if (verType == VerType.V6_1) {
            V_PREFIX = V6_1_PREFIX;
        } else if (verType == VerType.V6_2) {
            V_PREFIX = V6_2_PREFIX;
        } else {
            V_PREFIX = V6_3_PREFIX;
        }
    }

    public static enum WebServiceType{
        RELEASE,TEST
    }

    /**
     * For each of the three base URLs, the test or release address is picked according to
     * webServiceType, and then the server property can replace all three.
     */
    private static void updateBaseUrls(){
        if(webServiceType == WebServiceType.TEST){
            BASE_URL = "http://test-android.vendor.example:9090";
        } else {
            BASE_URL = "https://android.vendor.example";
        }

        if (webServiceType == WebServiceType.TEST) {
            RECHARGE_BASE_URL = "http://203.0.113.10:8200";
        } else {
            RECHARGE_BASE_URL = "http://billing.vendor.example";
        }

        if (webServiceType == WebServiceType.TEST) {
            BASE_WEB_URL = "http://203.0.113.10:8800";
        } else {
            BASE_WEB_URL = "http://m.vendor.example";
        }

        // -Dpalmplay.server=http://127.0.0.1:PORT points every server of either type at a local
        // stand-in (see README).
        String server = System.getProperty("palmplay.server");
        // A missing or empty property leaves the addresses chosen above in place.
        if (server != null && server.length() > 0) {
            BASE_URL = server;
            RECHARGE_BASE_URL = server;
            BASE_WEB_URL = server;
        }
    }

    public static VerType getVerType() {
        return verType;
    }

    public static String getVerTypeStr() {
        // Returns "V6_3", because verType is assigned before any caller can run.
        return verType.toString();
    }

    public final static boolean isTestWebServiceType(){
        // Reports only the stored type; the base URLs may still point at the override server.
        return webServiceType == WebServiceType.TEST;
    }

    /**
     * A null type returns false and changes nothing; otherwise the type is stored, the base URLs
     * are recomputed and true is returned, while the endpoint paths keep their values.
     */
    public final static boolean setWebServiceType(WebServiceType type){
        boolean isSuccess = false;
        if(type != null){
            webServiceType = type;
            updateBaseUrls();
            isSuccess = true;
        }
        return isSuccess;
    }

}
