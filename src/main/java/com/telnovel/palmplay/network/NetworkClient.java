/*
 * Builds and sends the app's HTTP requests, one static method per server call, with no fields or
 * shared state in the class. Most methods start from PhoneDeviceInfo's common parameter set, add
 * their own fields, and usually add the page-tracking fields through PageConstants.putPageParam.
 * They then pass the parameters and a newly built response handler to AsyncHttpRequestUtils. Every
 * method returns void, so results reach callers only through those handlers, which are built with
 * the request tag plus context values such as item ID or page index. Most calls are GETs against
 * UrlConfig.BASE_URL plus an endpoint constant, a few use post or postBody, and the download
 * methods stream into a File through listener objects.
 */
package com.telnovel.palmplay.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.telnovel.palmplay.backgroundtimetask.MarketEventTaskInfo;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.FileDownloadHttpRequestListener;
import com.telnovel.palmplay.main.adapter.BannerThirdADReqQueueMgr;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.ExtPlatformJsonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.keeptojosn.RecordInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.palmplay.network.v6_0.CategoryListRespHandler;
import com.telnovel.palmplay.network.v6_0.CategoryTypeTabItemRespHandler;
import com.telnovel.palmplay.network.v6_0.RankRespHandler;
import com.telnovel.palmplay.network.v6_0.RecommentListRespHandler;
import com.telnovel.palmplay.network.v6_1.BookTypeTabItemRespHandler;
import com.telnovel.palmplay.network.v6_1.GetBookReaderListRespHandler;
import com.telnovel.palmplay.network.v6_1.MusicSingerListRespHandler;
import com.telnovel.palmplay.network.v6_1.MusicSongRespHandler;
import com.telnovel.palmplay.network.v6_1.MusicTypeTabItemRespHandler;
import com.telnovel.palmplay.network.v6_1.TryListenRespHandler;
import com.telnovel.palmplay.network.v6_1.VideoListRespHandler;
import com.telnovel.palmplay.network.v6_1.VideoTypeTabItemRespHandler;
import com.telnovel.palmplay.network.v6_3.ClientOperationRecordRespHandler;
import com.telnovel.palmplay.network.v6_3.HomeTabItemRespHandler_v6_3;
import com.telnovel.palmplay.network.v6_3.RecommendInstallResHandler;
import com.telnovel.palmplay.network.v6_3.SoftHotNewRankRespHandler;
import com.telnovel.palmplay.network.v6_4.DownloadRecommendListRespHandler;
import com.telnovel.palmplay.network.v6_5.MarketEventInfoRespHandler;
import com.telnovel.palmplay.network.v6_5.SubscribeAppRespHandler;
import com.telnovel.palmplay.network.v6_6.CleanCachePathsRespHandler;
import com.telnovel.palmplay.network.v6_6.CleanCacheRecommendHandler;
import com.telnovel.palmplay.network.v6_7.GetAdMobInfoHandler;
import com.telnovel.palmplay.network.v6_7.TagAppListRespHandler;
import com.telnovel.palmplay.network.v6_8.SoftNewMoreListRespHandler;
import com.telnovel.palmplay.network.v6_8.SoftNewRankRespHandler;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.hzay.market.R;

import java.io.File;

/**
 * 网络请求中心
 */
public class NetworkClient {


    /**
     * The target URL comes from the caller instead of UrlConfig.BASE_URL. The same URL is also
     * given to BannerThirdAdRespHandler, together with the loading-view flag and the queue
     * manager's listener, so the handler holds the exact address that was requested.
     */
    public static void bannerThirdADRequest(String requestTag, String curBaseUrl,
                                            boolean showLoadingView, BannerThirdADReqQueueMgr.IBannerRequestListener requestListener,
                                            PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        PageConstants.putPageParam(requestParams, pageParamInfo);
        BannerThirdAdRespHandler bannerThirdAdRespHandler = new BannerThirdAdRespHandler(requestTag,
                curBaseUrl,
                showLoadingView,
                requestListener);
        AsyncHttpRequestUtils.get(curBaseUrl, requestParams, bannerThirdAdRespHandler);
    }


    /**
     * @param requestTag
     * @param fileDownloadInfo
     * @param filePath
     */
    public static void bindingDownloadHttpRequest(String requestTag,
                                              FileDownloadInfo fileDownloadInfo,
                                              String filePath) {

        // fileDownloadInfo itself must be non-null, because its field is read directly. A null
        // download URL makes the method return without sending anything.
        String downURL = fileDownloadInfo.downloadUrl;
        if (downURL == null)
            return;
        // No new binding download starts while PhoneDeviceInfo reports one in progress. This
        // method only reads that flag and never sets it, so whatever sets it elsewhere decides
        // whether calls here are dropped.
        if (PhoneDeviceInfo.isIsBindingDownloading())
            return;
        File file = new File(filePath);
        // One handler object, holding the target File and the download info, fills both listener
        // positions of download, and null is passed as the last argument. No common parameters are
        // attached to a file download.
        BindingDownloadingFileRespHandler downingFileHandler = new BindingDownloadingFileRespHandler(requestTag, file, fileDownloadInfo);
        AsyncHttpRequestUtils.download(downURL, file, downingFileHandler, downingFileHandler, null);
    }

    /**
     * 预下载
     *
     * @param requestTag
     * @param fileDownloadInfo
     */
    public static void bindingGetPreHttpRequest(String requestTag,
                                                FileDownloadInfo fileDownloadInfo) {
        // pageParamInfo is optional here. Page fields are added only when the download info
        // carries one, while most other methods pass their PageParamInfo straight through.
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        if (fileDownloadInfo.pageParamInfo != null) {
            PageConstants.putPageParam(requestParams, fileDownloadInfo.pageParamInfo);
        }

        String fromPage = fileDownloadInfo.fromPage;

        // A null or empty source page is sent as "Unknown", so the server always receives a
        // fromPage value. For example, "" becomes "Unknown" and "Search" is sent unchanged.
        requestParams.put("fromPage", TextUtils.isEmpty(fromPage) ? "Unknown" : fromPage);
        requestParams.put("itemID", fileDownloadInfo.itemID);

        requestParams.put("packageName", fileDownloadInfo.packageName);

        BindingDownloadGetPreInfoRespHandler preInfoHandler = new BindingDownloadGetPreInfoRespHandler(requestTag,
                fileDownloadInfo);
        // Targets the pre-download path written inline. preDownloadExtraExtraHttpRequest calls the
        // same path with a PreDownloadExtraRespHandler instead of the binding handler.
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + "/6.4/pre_download/", requestParams, preInfoHandler);
    }


    /**
     * 书籍 TabItem 拉取数据请求
     *
     * @param requestTag
     * @param titleName
     * @param pageIndex
     */
    public static void bookTypeTabItemHttpRequest(String requestTag,
                                                  String titleName,
                                                  int pageIndex, String categoryID, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("pageIndex", pageIndex);
        // Book tab pages ask for 36 items. The music and video tab requests below ask for 24.
        requestParams.put("pageSize", 36);
        PageConstants.putPageParam(requestParams, pageParamInfo);
        // titleName and categoryID are not sent to the server. They go only to the handler,
        // together with the tag and page index.
        BookTypeTabItemRespHandler bookTypeTabItemRespHandler = new BookTypeTabItemRespHandler(requestTag, titleName, pageIndex, categoryID);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_BOOK_6_3, requestParams, bookTypeTabItemRespHandler);
    }

    /**
     * 分类列表页拉取数据请求
     *
     * @param requestTag
     * @param titleName
     * @param tabID
     * @param categoryID
     * @param pageIndex
     */
    public static void categoryListHttpRequest63(String requestTag,
                                                 String titleName,
                                                 String tabID,
                                                 String categoryID,
                                                 String subCategoryID,
                                                 int pageIndex,
                                                 PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("tabID", tabID);
        requestParams.put("categoryID", categoryID);
        // The sub-category is sent under the key "tagID". videoListHttpRequest sends the same kind
        // of argument as "subCategoryID" instead.
        requestParams.put("tagID", subCategoryID);
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);
        // The handler is given every identifying argument, including titleName, which is never
        // sent to the server, and the page index of this request.
        CategoryListRespHandler categoryListRespHandler = new CategoryListRespHandler(requestTag,
                titleName,
                tabID,
                categoryID,
                subCategoryID,
                pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_LIST, requestParams, categoryListRespHandler);
    }


    /**
     * 应用更新检测
     *
     * @param requestTag
     * @param itemListString
     * @param showLoadingDialog
     * @param invokeCode
     * @param showToast
     * @param timeInterval
     * @param extrack
     */
    public static void checkAppsUpdateHttpRequest(String requestTag,
                                                  String itemListString,
                                                  boolean showLoadingDialog,
                                                  int invokeCode,
                                                  int showToast,
                                                  long timeInterval,
                                                  long extrack) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // The item list string is sent exactly as given, with no encoding or checking here, so the
        // caller must build it in the form the update endpoint expects.
        requestParams.put("itemList", itemListString);

        requestParams.put("secretType", 2);

        // The loading-dialog flag, invokeCode, showToast, timeInterval and extrack are kept only
        // by the handler. None of them are added to the request parameters.
        CheckAppsUpdateRespHandler checkAppsUpdateRespHandler =
                new CheckAppsUpdateRespHandler(requestTag, showLoadingDialog, invokeCode, showToast, timeInterval, extrack);
        // Sent through postBody with null as the last argument, like the feedback and
        // operation-record uploads. Most other requests in this class use get.
        AsyncHttpRequestUtils.postBody(UrlConfig.BASE_URL + UrlConfig.CHECK_VERSION, requestParams, checkAppsUpdateRespHandler, null);
    }

    /**
     * 客户端版本检测
     * */
    public static void checkClientVersionHttpRequest(String requestTag, boolean showLoadingDialog) {
        // Only the common parameters are sent for the client version check.
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        CheckClientVersionRespHandler checkClientVersionRespHandler
                = new CheckClientVersionRespHandler(requestTag, showLoadingDialog);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CHECK_NEW_VERSION, requestParams, checkClientVersionRespHandler);
        // The tag is reported to HttpRequestTracerManager after the request has been handed to
        // AsyncHttpRequestUtils. The download-recommend, fun-tab, install-recommend, start-up and
        // video-tab requests follow the same order.
        HttpRequestTracerManager.requesting(requestTag);
    }


    /**
     * CLIENT_OPERATION_RECORD_COMMIT
     *
     * @param requestTag
     * @param uRL
     */
    public static void clientOperationRecordCommit(String requestTag,
                                                   String uRL) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // Despite its name, the uRL argument is not used as an address. It is sent as the "data"
        // field of a postBody upload to the client-record endpoint.
        requestParams.put("data", uRL);
        ClientOperationRecordRespHandler respHandler = new ClientOperationRecordRespHandler(requestTag);
        AsyncHttpRequestUtils.postBody(UrlConfig.BASE_URL + UrlConfig.UPLOAD_CLIENT_RECORD, requestParams,
                respHandler, null);
    }

    /**
     * 评论列表请求
     *
     * @param requestTag
     * @param pageIndex
     * @param pageSize
     * @param itemID
     */
    public static void commentListHttpRequest(String requestTag, int pageIndex, int pageSize,
                                              String itemID, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("itemID", itemID);
        requestParams.put("pageIndex", pageIndex);
        // The page size comes from the caller here. Most list requests in this class fix it at 24,
        // 36, 10 or 50.
        requestParams.put("pageSize", pageSize);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // Only the tag and itemID reach the handler, so the page index is not carried with it.
        CommentListRespHandler commentListHandler = new CommentListRespHandler(requestTag, itemID);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.COMMENT_LIST, requestParams, commentListHandler);
    }


    /**
     * 详情 请求
     *
     * @param requestTag
     * @param itemID
     */
    public static void detailHttpRequest(String requestTag, String itemID, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("itemID", itemID);
        DetailRespHandler detailRespHandler = new DetailRespHandler(requestTag, itemID);
        // Page fields are added after the handler is built. This order has no effect, because the
        // parameters are passed only to the get call that sends them.
        PageConstants.putPageParam(requestParams, pageParamInfo);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.DETAIL, requestParams, detailRespHandler);
    }

    /**
     * 详情 请求
     *
     * @param requestTag
     * @param itemID
     */
    public static void detailNewHttpRequest(String requestTag, String itemID,
                                            String packageName, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("itemID", itemID);
        // Adds packageName and targets DETAIL_NEW, but reuses DetailRespHandler keyed by itemID.
        // Both detail variants therefore produce the same handler type.
        requestParams.put("packageName", packageName);
        DetailRespHandler detailRespHandler = new DetailRespHandler(requestTag, itemID);
        PageConstants.putPageParam(requestParams, pageParamInfo);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.DETAIL_NEW, requestParams, detailRespHandler);
    }

    /**
     * 获取这个应用所拥有的Tag
     *
     * @param requestTag
     * @param itemID
     * @param pageParamInfo
     */
    public static void detailTagHttpRequest(final String requestTag, final String itemID, PageParamInfo pageParamInfo) {
        RequestParams params = PhoneDeviceInfo.getCommonRequestParams();
        params.put("itemID", itemID);
        // Same shape as the detail request, but sent to the app tag-list endpoint and answered by
        // DetailTagHttpRespHandler, which keeps the itemID.
        DetailTagHttpRespHandler detailTagHttpRespHandler = new DetailTagHttpRespHandler(requestTag, itemID);
        PageConstants.putPageParam(params, pageParamInfo);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.APP_DETAILE_TAG_LIST, params, detailTagHttpRespHandler);
    }


    //下载apk
    public static void downloadFile(String downLoadStringUrl, File file, Object requestTag, String itemId, String packageName, long fileSize) {
        // The listener is built around the Handler from the DownloadHandler singleton, plus the
        // item ID, package name and expected file size. It fills all three listener positions of
        // download, and the caller's tag, which may be any Object, is passed last.
        FileDownloadHttpRequestListener listener = new FileDownloadHttpRequestListener(file, DownloadHandler.getInstance().getHandler(), itemId, packageName, fileSize);
        AsyncHttpRequestUtils.download(downLoadStringUrl, file, listener, listener, listener, requestTag);
    }

    /**
     * 下载安装记录请求
     *
     * @param recordInfo
     * @param requestTag
     */
    public static void downloadInstallRecordHttpRequest(String requestTag, RecordInfo recordInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // Install records and download records share one method. The isInstall flag decides both
        // which fields are added and which endpoint receives them.
        requestParams.put("downloadID", recordInfo.downloadID);

        if (recordInfo.isInstall) {         //是否为安装记录

            requestParams.put("isSetup", "T");      //反馈类型  T:setup,F:Download

            // setupType is read from AutoInstallService's static alive flag at the moment of this
            // call. isManualInstall is taken from the record and sent on its own, so the two
            // fields are set independently.
            requestParams.put("setupType", AutoInstallService.AutoInstallServiceAlive ? "AUTO" : "MANUAL");    //安装类型 AUTO：自动安装 MANUAL： 手动安装

            requestParams.put("isManualInstall", recordInfo.isManualInstall ? "T" : "F");

        } else {
            requestParams.put("isSetup", "F");  //反馈类型

            // Download records carry the resume count and the status in place of the install
            // fields, and report isSetup as "F".
            requestParams.put("continueDownCount", recordInfo.continueDownCount);

            requestParams.put("status", recordInfo.status);
        }

        requestParams.put("productSource", recordInfo.productSource);

        // The sender's IMEI is added only when productSource names the Share source. A null
        // productSource compares unequal, so nothing is added in that case.
        if (RecordInfo.ProductSource.Share.name().equals(recordInfo.productSource)) {
            requestParams.put("sendIMEI", recordInfo.senderIMEI);
        }

        requestParams.put("operateTime", recordInfo.operateTime);

        // recordInfo.pageParamInfo is passed through without a null check, unlike
        // bindingGetPreHttpRequest.
        PageConstants.putPageParam(requestParams, recordInfo.pageParamInfo);

        DownloadInstallRecordHttpRespHandler downLoadRespHandler =
                new DownloadInstallRecordHttpRespHandler(requestTag, recordInfo);
        // Installs go to SETUP and finished downloads to FINISH_DOWNLOAD. Both are GET requests
        // answered by a DownloadInstallRecordHttpRespHandler that holds the record.
        if (recordInfo.isInstall) {
            AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SETUP,
                    requestParams, downLoadRespHandler);
        } else {
            AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.FINISH_DOWNLOAD,
                    requestParams, downLoadRespHandler);
        }

    }

    /**
     * 下载成功以后的推荐
     *
     * @param requestTag
     * @param itemID
     */
    public static void downloadRecommendHttpRequest(String requestTag, String itemID,
                                                    PageParamInfo pageParamInfo) {

        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // pageParamInfo must be non-null, because getCurPage is called on it directly. The current
        // page name is compared without regard to case: "my_download" maps to category DOWNLOAD,
        // "update" to UPDATE and "local_file" to LOCAL_FILE. Any other page, including a null
        // name, adds no category at all.
        requestParams.put("itemID", itemID);

        // 当前所在的页面
        if ("My_Download".equalsIgnoreCase(pageParamInfo.getCurPage())) {
            requestParams.put("category", "DOWNLOAD");
        } else if ("Update".equalsIgnoreCase(pageParamInfo.getCurPage())) {
            requestParams.put("category", "UPDATE");
        } else if ("Local_File".equalsIgnoreCase(pageParamInfo.getCurPage())) {
            requestParams.put("category", "LOCAL_FILE");
        }

        PageConstants.putPageParam(requestParams, pageParamInfo);

        DownloadRecommendListRespHandler respHandler = new DownloadRecommendListRespHandler(requestTag, itemID);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.DOWNLOAD_RECOMMEND, requestParams, respHandler);
        HttpRequestTracerManager.requesting(requestTag);
    }

    /**
     * FEEDBACK----(意见反馈)
     *
     * @param requestTag
     * @param content
     * @param contactType
     * @param contactWay
     */
    public static void feedbackHttpRequest(String requestTag, String content,
                                           String contactType, String contactWay) {

        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("content", content);

        requestParams.put("contactType", contactType);

        requestParams.put("contactWay", contactWay);

        // The generic CommonCommitRespHandler is built with the tag only. The content and contact
        // fields are sent as given, with no checks in this method.
        CommonCommitRespHandler submitSmsInfo = new CommonCommitRespHandler(requestTag);
        AsyncHttpRequestUtils.postBody(UrlConfig.BASE_URL + UrlConfig.FEEDBACK,
                requestParams, submitSmsInfo, null);

    }

    /**
     * 所有Tab
     *
     * @param requestTag
     */
    public static void funTypeTabItemHttpRequest(String requestTag) {
        // Only the common parameters are sent. The tab list is handled by FunTypeTabRespHandler,
        // and the tag is then registered with the tracer.
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        FunTypeTabRespHandler funTypeTabRespHandler = new FunTypeTabRespHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.FUN_TABS,
                requestParams, funTypeTabRespHandler);
        HttpRequestTracerManager.requesting(requestTag);
    }


    /**
     * 获取AdMob信息
     */
    public static void getAdMobInfo(String requestTag) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        GetAdMobInfoHandler dataHandler = new GetAdMobInfoHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.GET_ADMOB_INFO, requestParams, dataHandler);

    }


    /**
     * 书籍阅读器列表
     *
     * @param requestTag
     */
    public static void getBookReaderList(String requestTag) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        GetBookReaderListRespHandler handler = new GetBookReaderListRespHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.BOOK_READER, requestParams, handler);
    }

    /**
     * Asks for the first page (index 0) of up to 50 cache paths in one request. The handler is
     * built with a null tag and the caller's Context instead.
     */
    public static void getCleanCachePaths(Context context, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        PageConstants.putPageParam(requestParams, pageParamInfo);
        requestParams.put("pageIndex", 0);
        requestParams.put("pageSize", 50);
        CleanCachePathsRespHandler handler = new CleanCachePathsRespHandler(null, context);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.GET_CLEAN_CACHE_PATHS, requestParams, handler);
    }

    public static void getCleanCacheRecommend(final String requestTag, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        PageConstants.putPageParam(requestParams, pageParamInfo);
        CleanCacheRecommendHandler handler = new CleanCacheRecommendHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.GET_CLEAN_CACHE_RECOMMEND, requestParams, handler);
    }


    // 版式二首页（精选）
    public static void homeTypeTabItemHttpRequest_v6_3(String requestTag,
                                                       int pageIndex, String category, String subCategory, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("pageIndex", pageIndex);

        requestParams.put("category", category);

        // The subCategory argument is sent under the key "model". The handler receives only the
        // tag, page index and category.
        requestParams.put("model", subCategory);

        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        HomeTabItemRespHandler_v6_3 homeTabItemRespHandler = new HomeTabItemRespHandler_v6_3(requestTag, pageIndex, category);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.FEATURED, requestParams, homeTabItemRespHandler);
    }

    /**
     * 登录请求
     *
     * @param requestTag
     * @param uid
     * @param saveLoginUserDataFlag
     */
    public static void loginHttpRequest(String requestTag, long uid, boolean saveLoginUserDataFlag) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        LoginRespHandler loginRespHandler = new LoginRespHandler(requestTag, uid, saveLoginUserDataFlag);
        // uid and saveLoginUserDataFlag are not sent. They go only to LoginRespHandler, so the
        // login request carries just the common parameters and is sent with post.
        AsyncHttpRequestUtils.post(UrlConfig.BASE_URL + UrlConfig.LOGIN, requestParams, loginRespHandler, null);
    }


    /**
     * @param requestTag
     * @param marketEventTaskInfo
     */
    public static void marketEventInfoRequest(String requestTag, MarketEventTaskInfo marketEventTaskInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // The market event task info is not added to the parameters. Only the handler holds it,
        // while the server receives the common set alone.
        MarketEventInfoRespHandler marketEventInfoHandler = new MarketEventInfoRespHandler(requestTag, marketEventTaskInfo);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.MARKET_EVENT_INFO, requestParams, marketEventInfoHandler);
    }

    /**
     * 音乐歌手列表请求
     *
     * @param requestTag
     * @param hotKey
     * @param term
     * @param pageIndex
     */
    public static void musicSingerListHttpRequest(String requestTag,
                                                  String hotKey,
                                                  String term,
                                                  int pageIndex, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("hotKey", hotKey);

        requestParams.put("term", term);

        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // Both hotKey and term are sent, and the handler keeps both along with the page index, so
        // a response stays paired with the filter that produced it.
        MusicSingerListRespHandler musicSingerListRespHandler = new MusicSingerListRespHandler(requestTag, hotKey, term, pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_MUSIC_SINGER_6_3, requestParams, musicSingerListRespHandler);
    }

    /**
     * 音乐歌曲列表请求
     *
     * @param requestTag
     * @param singerID
     * @param pageIndex
     */
    public static void musicSongHttpRequest(String requestTag,
                                            String singerID,
                                            int pageIndex, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("singerID", singerID);

        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // The handler keeps the singer ID and page index that were sent in this request.
        MusicSongRespHandler musicSongRespHandler = new MusicSongRespHandler(requestTag, singerID, pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_MUSIC_SONG_6_3, requestParams, musicSongRespHandler);
    }


    /**
     * 音乐 TabItem 拉取数据请求
     *
     * @param requestTag
     * @param titleName
     * @param pageIndex
     */
    public static void musicTypeTabItemHttpRequest(String requestTag,
                                                   String titleName,
                                                   int pageIndex, String categoryID, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // titleName and categoryID are not sent. The server receives only paging and page fields
        // for the music endpoint, and the handler keeps the other values.
        MusicTypeTabItemRespHandler musicTypeTabItemRespHandler = new MusicTypeTabItemRespHandler(requestTag, titleName, pageIndex, categoryID);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_MUSIC_6_3, requestParams, musicTypeTabItemRespHandler);
    }

    /**
     * 预下载扩展参数
     *
     * @param requestTag
     * @param fileDownloadInfo
     * @param isFromShare
     */
    public static void preDownloadExtraExtraHttpRequest(String requestTag, FileDownloadInfo fileDownloadInfo, boolean isFromShare) {
        // A null fileDownloadInfo sends nothing. Otherwise, the info's item ID, package name,
        // source page, page info, offline flag and extra info are passed to the full overload,
        // with auto-download off and no external-platform info.
        if (fileDownloadInfo != null) {
            preDownloadExtraExtraHttpRequest(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO, fileDownloadInfo.itemID,
                    fileDownloadInfo.packageName, fileDownloadInfo.fromPage, fileDownloadInfo.pageParamInfo
                    , fileDownloadInfo.isOffline, false, null, fileDownloadInfo.extraInfo);
        }
    }

    /**
     * @param requestTag
     * @param itemID
     * @param isOffline
     * @param isAutoDownload
     * @param extPlatform
     */
    public static void preDownloadExtraExtraHttpRequest(String requestTag,
                                                        String itemID,
                                                        String packageName,
                                                        String fromPage,
                                                        PageParamInfo pageParamInfo,
                                                        boolean isOffline,
                                                        boolean isAutoDownload,
                                                        ExtPlatformJsonInfo extPlatform,
                                                        FileDownloadExtraInfo fileDownloadExtraInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // A null or empty source page becomes "Unknown" first, so fromPage is never empty in the
        // code below.
        if (TextUtils.isEmpty(fromPage)) {
            fromPage = "Unknown";
        }

        // itemID takes priority: packageName is sent only when itemID is null. An empty but
        // non-null itemID is still sent, and the package name is then left out.
        if (itemID != null) {
            requestParams.put("itemID", itemID);
        } else {
            requestParams.put("packageName", packageName);
        }

        if (!TextUtils.isEmpty(fromPage)) {
            // fromPage 可带 "__" 分隔的详情标记
            String[] strings = fromPage.split("__");
            // split drops trailing empty parts. So "Home__T" sends fromPage "Home" with isDetail
            // "T", and "Home__" yields one part and is sent whole as "Home__". "A__B__C" sends
            // fromPage "A" with isDetail "B", and "C" is dropped.
            if (strings.length >= 2) {
                requestParams.put("fromPage", strings[0]);
                requestParams.put("isDetail", strings[1]);
            } else {
                requestParams.put("fromPage", fromPage);
            }
        }

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // Share channel and platform are added only when external-platform info is given. The
        // short overload always passes null here.
        if (extPlatform != null) {
            requestParams.put("shareChannel", extPlatform.getShareChannel());

            requestParams.put("platform", extPlatform.getPlatform());
        }

        if (fileDownloadExtraInfo != null) {
            // isUpdate comes from the extra info when one is present. Without extra info the field
            // is left out of the request.
            requestParams.put("isUpdate", fileDownloadExtraInfo.isUpdate);
        }
        // The handler receives both itemID and packageName, even though only one of them was sent,
        // along with the auto-download flag.
        PreDownloadExtraRespHandler handler = new PreDownloadExtraRespHandler(requestTag, itemID, packageName, isAutoDownload);

        // Same pre-download path as bindingGetPreHttpRequest. This method does not check the
        // binding-download flag.
        AsyncHttpRequestUtils.get(
                UrlConfig.BASE_URL + "/6.4/pre_download/",
                requestParams, handler);

    }

    /**
     * 首页排行请求
     *
     * @param requestTag
     * @param titleName
     * @param rankID
     * @param pageIndex
     */
    public static void rankHttpRequest(String requestTag,
                                       String titleName,
                                       String rankID,
                                       int pageIndex, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("rankID", rankID);

        requestParams.put("pageIndex", pageIndex);

        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // The handler keeps titleName, rankID and pageIndex, while the server receives rankID, the
        // page index and a fixed page size of 24.
        RankRespHandler rankRespHandler = new RankRespHandler(requestTag, titleName, rankID, pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.RANK, requestParams, rankRespHandler);
    }

    /**
     * 更多应用推荐
     *
     * @param requestTag
     * @param itemID
     */
    public static void recommendHttpRequest(String requestTag, String itemID, int offset, PageParamInfo pageParamInfo, boolean isRefresh) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("itemID", itemID);

        // The refresh marker is sent under the key "isReflesh", and only when isRefresh is true. A
        // false value leaves the key out rather than sending "F".
        if (isRefresh) {
            requestParams.put("isReflesh", "T");
        }

        PageConstants.putPageParam(requestParams, pageParamInfo);

        // The offset is not sent. Only RecommentListRespHandler receives it, together with the
        // tag.
        RecommentListRespHandler respHandler = new RecommentListRespHandler(requestTag, offset);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.RECOMMEND, requestParams, respHandler);
    }

    /**
     * Install Tab
     *
     * @param requestTag
     */
    public static void recommendInstall(String requestTag) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // curPage is fixed to "RecommendInstall" here instead of coming from a PageParamInfo. No
        // other page fields are added for this request.
        requestParams.put("curPage", "RecommendInstall");

        RecommendInstallResHandler funTypeTabRespHandler = new RecommendInstallResHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.RECOMMEND_INSTALL,
                requestParams, funTypeTabRespHandler);
        HttpRequestTracerManager.requesting(requestTag);
    }

    /**
     * 请求Tag的AppList
     *
     * @param requestTag
     */
    public static void requestTagAppList(String requestTag,
                                         String tagId,
                                         int pageIndex, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        requestParams.put("pageIndex", pageIndex);

        // Tag app lists use 10 items per page, the smallest fixed page size in this class.
        requestParams.put("pageSize", 10);
        requestParams.put("tagID", tagId);

        PageConstants.putPageParam(requestParams, pageParamInfo); // 加入页面统一的参数

        TagAppListRespHandler homeTabItemRespHandler = new TagAppListRespHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.GET_TAG_APP_LIST,
                requestParams, homeTabItemRespHandler);
    }

    /**
     * 搜索请求
     *
     * @param requestTag
     * @param term
     * @param pageIndex
     * @param category
     */
    public static void searchHttpRequest(String requestTag, String term, int pageIndex, String category, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("term", term);
        requestParams.put("category", category);
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);
        PageConstants.putPageParam(requestParams, pageParamInfo);

        // The server receives the raw category string. The handler instead gets the search type
        // that DetailType.getSearchType derives from it, with the term and page index.
        KeySearchRespHandler keySearchRespHandler = new KeySearchRespHandler(requestTag, term, pageIndex, DetailType.getSearchType(category));
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SEARCH, requestParams, keySearchRespHandler);
    }


    /**
     * dataListType and isRefrash are kept only by the handler. The server gets the category, the
     * page index and a fixed page size of 24.
     */
    public static void searchPageRankHttpRequest(final String requestTag, String category, final int dataListType, int pageIndex, boolean isRefrash, PageParamInfo pageParamInfo) {

        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("category", category);
        requestParams.put("pageIndex", pageIndex);

        requestParams.put("pageSize", 24);
        PageConstants.putPageParam(requestParams, pageParamInfo);

        SearchPageRankRespHandler handler = new SearchPageRankRespHandler(requestTag, category, dataListType, pageIndex, isRefrash);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SEARCH_PAGE_RANK, requestParams, handler);
    }

    /**
     * real 请求
     *
     * @param requestTag
     * @param term
     */

    public static void searchRealHttpRequest(final String requestTag, String term, String category, final int dataListType, boolean isRefrash, PageParamInfo pageParamInfo) {

        // No paging fields are sent. The request carries only the term, the category and the page
        // fields, and the handler also keeps dataListType and the refresh flag.
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("term", term);
        requestParams.put("category", category);
        PageConstants.putPageParam(requestParams, pageParamInfo);
        SearchRealRespHandler handler = new SearchRealRespHandler(requestTag, term, category, dataListType, isRefrash);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SEARCH_REAL, requestParams, handler);
    }

    /**
     * 热门 TabItem 拉取数据请求
     *
     * @param requestTag
     * @param titleName
     * @param pageIndex
     */
    public static void softHotTypeTabItemHttpRequest(String requestTag,
                                                     String titleName,
                                                     String title, int pageIndex, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // The request tag doubles as the category value sent to the server, so callers pass a
        // category name as the tag. The handler receives title first, then the tag, titleName and
        // the page index.
        requestParams.put("category", requestTag);
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        SoftHotNewRankRespHandler homeTabItemRespHandler = new SoftHotNewRankRespHandler(title, requestTag, titleName, pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.HOT,
                requestParams, homeTabItemRespHandler);
    }

    /**
     * 新品 回调数据
     *
     * @param category
     * @param categoryName
     * @param tabName
     * @param pageIndex
     */
    public static void softNewTypeListHttpRequest(String category, String categoryName, String tabName, int pageIndex, PageParamInfo pageParamInfo) {

        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // category must be non-null, because it is upper-cased with the default locale before
        // sending: "game" goes out as "GAME". The handler still receives the original casing.
        // categoryName is sent as sortType, and tabName is kept only by the handler.
        requestParams.put("category", category.toUpperCase());
        requestParams.put("sortType", categoryName);
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        SoftNewMoreListRespHandler softNewMoreListRespHandler = new SoftNewMoreListRespHandler(tabName, category, categoryName, pageIndex);

        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.NEW,
                requestParams, softNewMoreListRespHandler);
    }


    /**
     * 新品 TabItem 拉取数据请求
     *
     * @param requestTag
     * @param title
     */
    public static void softNewTypeTabItemHttpRequestV6_8_2(String requestTag,
                                                           String title, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // As in the hot tab request, the tag is sent as the category. This endpoint receives no
        // paging fields.
        requestParams.put("category", requestTag);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        SoftNewRankRespHandler softNewRankRespHandler = new SoftNewRankRespHandler(title, requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SOFT_NEW,
                requestParams, softNewRankRespHandler);
    }


    //-----------------------------------------------------------常规Tab

    /**
     * 应用或游戏 TabItem 数据请求
     *
     * @param requestTag
     * @param categoryName
     */
    public static void softcategoryTypeTabItemHttpRequest(String requestTag,
                                                          String categoryName,
                                                          String title, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // The tag is sent as the category value. categoryName and title go only to
        // CategoryTypeTabItemRespHandler.
        requestParams.put("category", requestTag);

        PageConstants.putPageParam(requestParams, pageParamInfo);

        CategoryTypeTabItemRespHandler categoryTypeTabItemRespHandler = new CategoryTypeTabItemRespHandler(title, requestTag, categoryName);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY,
                requestParams, categoryTypeTabItemRespHandler);
    }


    /**
     * Passes null external-platform info, so no share channel or platform is sent.
     */
    public static void startUpHttpRequest(Context context, String requestTag, String updateLocation) {
        startUpHttpRequest(context, requestTag, updateLocation, null);
    }

    /**
     * @param context
     * @param requestTag
     * @param updateLocation
     * @param extPlatformJsonInfo 外链分享的渠道(shareChannel)和平台(platform)
     */
    public static void startUpHttpRequest(Context context, String requestTag, String updateLocation, ExtPlatformJsonInfo extPlatformJsonInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // The stored version code defaults to 0 when none was saved. The upgrade fields are added
        // only when a nonzero stored code differs from the current one. For example, stored 40
        // with current 41 sends oldClientVersionCode 40, while a stored value of 0 or 41 adds
        // nothing.
        int oldClientVersionCode = SPManager.getInstance().getInt("oldClientVersionCode", 0);
        int newClientVersionCode = PalmPlayVersionManager.getInstance().getCurClientVersionCode();
        if (oldClientVersionCode != newClientVersionCode && oldClientVersionCode != 0) {
            requestParams.put("oldClientVersionCode", oldClientVersionCode);
            // The stored update source is sent as updateLocation only when it is non-empty. It is
            // separate from the updateLocation argument, which goes only to StartUpRespHandler.
            String clientLocation = SPManager.getInstance().getString("oldclient_update_from", "");
            if (!TextUtils.isEmpty(clientLocation)) {
                requestParams.put("updateLocation", clientLocation);
            }
        }

        // Looks up an installed app by the package name in the old_package_name string resource.
        // Its versionCode is sent only when that resource differs, ignoring case, from the fixed
        // package-name literal in the condition and the app is installed.
        PackageInfo packageInfo = InstalledAppManager.getInstalledSpecialApp(context,
                context.getText(R.string.old_package_name).toString());
        if (!"com.hzay.market".equalsIgnoreCase(context.getString(R.string.old_package_name)) &&
                packageInfo != null) {
            requestParams.put("oldPackageVersionCode", packageInfo.versionCode);
        }

        // Share channel and platform are added only when the caller supplied external-platform
        // info.
        if(extPlatformJsonInfo != null){
            requestParams.put("shareChannel", extPlatformJsonInfo.getShareChannel());
            requestParams.put("platform", extPlatformJsonInfo.getPlatform());
        }

        StartUpRespHandler startUpRespHandler = new StartUpRespHandler(requestTag, updateLocation);
        // Start-up is sent with post rather than get, and the tag is registered with the tracer
        // straight after dispatch.
        AsyncHttpRequestUtils.post(UrlConfig.BASE_URL + UrlConfig.START_UP, requestParams, startUpRespHandler, null);
        HttpRequestTracerManager.requesting(requestTag);
    }

    /**
     * 提交评论信息
     *
     * @param requestTag
     * @param itemID
     * @param downloadID
     * @param content
     * @param star
     */
    public static void submitCommentRateRequest(String requestTag, String itemID,
                                                int downloadID, String content, int star) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // A null comment leaves the field out. An empty string is not null, so it is still sent.
        if (content != null) {
            requestParams.put("comment", content);
        }

        // A negative star such as -1 leaves the field out, while 0 and any positive value are
        // sent.
        if (star >= 0) {
            requestParams.put("star", star);
        }

        requestParams.put("itemID", itemID);

        // The session ID is read from PhoneDeviceInfo at call time and sent in addition to the
        // common parameters.
        requestParams.put("sessionID", PhoneDeviceInfo.getSessionID());

        // downloadID is not sent. The handler holds it together with the item ID, content and star
        // that were submitted.
        CommentRateSubmitRespHandler commentRateSubmitHandler =
                new CommentRateSubmitRespHandler(requestTag, itemID, downloadID, content, star);

        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SUBMIT_COMMENT, requestParams, commentRateSubmitHandler);
    }

    /**
     * 订阅App的请求
     *
     * @param requestTag
     * @param appID
     * @param unSubScribeFlag
     */
    public static void subscribeAppRequest(String requestTag, String appID,
                                           int unSubScribeFlag, String checkValue) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // The app ID is sent under the key "suscribeID". unSubScribeFlag and checkValue go only to
        // SubscribeAppRespHandler, so the request itself carries just the ID.
        requestParams.put("suscribeID", appID);
        SubscribeAppRespHandler subscribeAppRespHandler = new SubscribeAppRespHandler(requestTag, unSubScribeFlag, appID, checkValue);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SUBSCRIBE_APP, requestParams, subscribeAppRespHandler);
    }


    /**
     * 系统消息请求
     *
     * @param requestTag
     * @param curMsgID
     */

    public static void systemMessageHttpRequest(String requestTag, String curMsgID) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // The message ID is sent as given. The handler receives only the tag.
        requestParams.put("curMsgID", curMsgID);

        SystemMessageRespHandler systemMessageRespHandler
                = new SystemMessageRespHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SYSMSG,
                requestParams, systemMessageRespHandler);
    }

    /**
     * 搜索页-Tag查询
     *
     * @param requestTag
     * @param term
     * @param pageIndex
     */

    public static void tagPageHttpRequest(String requestTag,
                                          String term,
                                          int pageIndex, PageParamInfo pageParamInfo) {

        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // The term is sent as the category value, and pageIndex is not sent at all. Only the
        // handler receives it, together with the term.
        requestParams.put("category", term);
        PageConstants.putPageParam(requestParams, pageParamInfo);

        TagPageListRespHandler tagPageListRespHandler = new TagPageListRespHandler(requestTag, term, pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SEARCH_PAGE, requestParams, tagPageListRespHandler);


    }

    // try点击量
    public static void tryClickHttpRequest(String requestTag, String itemID, String toType, boolean isauto, int dataPosition, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("itemID", itemID);
        // toType is sent as fromPage. The pixel value comes from CommonUtils.getVideoPixelType for
        // the isauto flag, and dataPosition is kept only by the handler.
        requestParams.put("fromPage", toType);
        requestParams.put("pixel", CommonUtils.getVideoPixelType(isauto));
        PageConstants.putPageParam(requestParams, pageParamInfo);
        TryListenRespHandler tryListenRespHandler = new TryListenRespHandler(requestTag, itemID, isauto, dataPosition);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.TRY_CLICK, requestParams, tryListenRespHandler);

    }

    // 更新自身客户端的下载
    public static void updateSelfClientDownload(String downLoadStringUrl, File file, Object requestTag, UpdateService.DownloadNewVersionParam param) {
        // The listener holds the target file and the update-service parameters. It fills all three
        // listener positions of download, with the caller's tag passed last.
        UpdateSelfClientDownloadListener listener = new UpdateSelfClientDownloadListener(file, param);
        AsyncHttpRequestUtils.download(downLoadStringUrl, file, listener, listener, listener, requestTag);
    }

    /**
     * 视频列表页拉取数据请求
     *
     * @param requestTag
     * @param titleName
     * @param tabID
     * @param categoryID
     * @param pageIndex
     */
    public static void videoListHttpRequest(String requestTag,
                                            String titleName,
                                            String tabID,
                                            String categoryID,
                                            String subCategoryID,
                                            int pageIndex,
                                            PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();

        // tabID is not sent. Only the category and sub-category go out, while
        // categoryListHttpRequest63 sends tabID and names the sub-category "tagID".
        requestParams.put("categoryID", categoryID);
        requestParams.put("subCategoryID", subCategoryID);
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);

        PageConstants.putPageParam(requestParams, pageParamInfo);
        VideoListRespHandler videoListRespHandler = new VideoListRespHandler(requestTag,
                titleName,
                tabID,
                categoryID,
                subCategoryID,
                pageIndex);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_VIDEO_LIST_6_3, requestParams, videoListRespHandler);
    }

    /**
     * 视频Tab拉取数据请求
     *
     * @param requestTag
     */
    public static void videoTabItemHttpRequest(String requestTag) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        // Only the common parameters are sent. The tag is registered with the tracer after the
        // request is dispatched.
        VideoTabRespHandler videoTabRespHandler = new VideoTabRespHandler(requestTag);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.VIDEO_TABS,
                requestParams, videoTabRespHandler);
        HttpRequestTracerManager.requesting(requestTag);
    }


    /**
     * TypeTab回调数据
     *
     * @param requestTag
     * @param titleName
     * @param pageIndex
     */
    public static void videoTypeTabItemHttpRequest(String requestTag,
                                                   String titleName,
                                                   int pageIndex, String categoryID, PageParamInfo pageParamInfo) {
        RequestParams requestParams = PhoneDeviceInfo.getCommonRequestParams();
        requestParams.put("pageIndex", pageIndex);
        requestParams.put("pageSize", 24);
        PageConstants.putPageParam(requestParams, pageParamInfo);
        // titleName and categoryID are not sent. The server receives paging and page fields for
        // the video endpoint, and the handler keeps the rest.
        VideoTypeTabItemRespHandler videoTypeTabItemRespHandler = new VideoTypeTabItemRespHandler(requestTag, titleName, pageIndex, categoryID);
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.CATEGORY_VIDEO_6_3, requestParams, videoTypeTabItemRespHandler);
    }
}
