/*
 * Entry screen for links opened from outside the app. It runs the runtime-permission flow, then
 * reads the launch intent and routes it by action, host and scheme to an in-app screen, a
 * download, a share page or a web page, records link-share statistics, and closes itself. onCreate
 * and onNewIntent store the intent and call initPermissions. The link is handled only once
 * permissions are settled: directly, in onRequestPermissionsResult, or in onActivityResult after
 * the system settings screen. Most routes check through AtyManager whether MainActivity is alive.
 * If it is, the target opens alone. If not, startWithMainActivity stacks MainActivity under the
 * target so Back leads into the app.
 */
package com.telnovel.palmplay.thirdlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.badge.IndividualCenterBadgeUtil;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListFragment;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.ManageShareActivity;
import com.telnovel.palmplay.manage.ManageVideoActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.ExtPlatformJsonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.SystemMessagesActivity;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.telnovel.util.FileUtils;
import com.telnovel.util.SysUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ThirdLauncherActivity extends BaseFragmentActivity {

    /**
     * Intent currently being routed. onNewIntent replaces it and onDestroy clears it.
     * handleLaunchIntent reads it only after the permission flow has finished.
     */
    private Intent launchIntent;
    /**
     * Created lazily on the first permanent denial and kept, so later denials call show() on the
     * same dialog instead of building a new one.
     */
    CustomDialog permissionDialog = null;
    /**
     * Request code for the system app-details screen; onActivityResult reacts only to this code.
     */
    public static final int SYS_SETTING_DETAILS_REQUEST_CODE = 300 ;

    /**
     * Created in onCreate on the main thread and used only to queue finish() once routing is done.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageParamInfo comes from the base activity; this page name travels with it to several
        // target screens as statistics context.
        pageParamInfo.setCurPage("Promotion_Link");
        launchIntent = getIntent();
        handler = new Handler();
        // Routing does not start here directly; initPermissions either routes at once or leaves it
        // to a permission callback.
        initPermissions();

    }

    /**
     * Maps a main-tab view id to the position index sent to MainActivity: home 0, game 1, app 2,
     * video 3, fun 4. Any other id gives -1.
     */
    private static int mainTabIndex(int tabID) {
        int pos = -1;
        switch (tabID) {
            case R.id.main_tab_home:
                pos = 0;
                break;
            case R.id.main_tab_game:
                pos = 1;
                break;
            case R.id.main_tab_app:
                pos = 2;
                break;
            case R.id.main_tab_video:
                pos = 3;
                break;
            case R.id.main_tab_fun:
                pos = 4;
                break;
        }
        return pos;
    }

    /**
     * Delivers a tab choice to MainActivity in one of two ways. If it is alive, a sticky event
     * carries the index and the optional type and extra. If not, the same values go into the new
     * MainActivity's intent extras. Type and extra are sent only for the fun, app and game tabs
     * and only when non-empty; for example openMainTab(main_tab_home, "X", "Y") sends only index
     * 0.
     */
    private void openMainTab(int tabID, String funTabType, String extraPara) {
        // is MainActivity alive?
        Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
        Intent mainIntent = new Intent(ThirdLauncherActivity.this, MainActivity.class);

        // if MainActivity exists, change position
        if (mainActivity != null) {

            // CLEAR_TOP with SINGLE_TOP removes activities above the existing MainActivity and
            // hands the intent to that instance rather than creating a second one.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            EventMainThreadEntity event = new EventMainThreadEntity();
            event.setAction(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION);
            event.put(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, mainTabIndex(tabID));
            if ((R.id.main_tab_fun == tabID || R.id.main_tab_app == tabID || R.id.main_tab_game == tabID) && !TextUtils.isEmpty(funTabType)) {
                event.put(Constant.ACTION_LOCTION_FUNTAB_TYPE,funTabType);
            }
            if ((R.id.main_tab_fun == tabID || R.id.main_tab_app == tabID || R.id.main_tab_game == tabID) && !TextUtils.isEmpty(extraPara)) {
                event.put(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA,extraPara);
            }
            // Sticky posting keeps the event available to a subscriber that registers after the
            // post, not only to those already listening.
            EventBus.getDefault().postSticky(event);

        } else {
            // if MainActivity does not exist, start a new MainActivity
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.putExtra(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, mainTabIndex(tabID));
            if((R.id.main_tab_fun == tabID || R.id.main_tab_app == tabID || R.id.main_tab_game == tabID) && !TextUtils.isEmpty(funTabType)){
                mainIntent.putExtra(Constant.ACTION_LOCTION_FUNTAB_TYPE,funTabType);
            }
            if((R.id.main_tab_fun == tabID || R.id.main_tab_app == tabID || R.id.main_tab_game == tabID) && !TextUtils.isEmpty(extraPara)){
                mainIntent.putExtra(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA,extraPara);
            }
        }
        startActivity(mainIntent);
    }

    /**
     * Starts MainActivity and the target as one back stack with the target on top. A null intent
     * is ignored and nothing starts.
     */
    private void startWithMainActivity(Intent intent) {
        if (null != intent) {
            Intent mainIntent = new Intent(ThirdLauncherActivity.this, MainActivity.class);
            Intent[] intentArray = {mainIntent, intent};
            startActivities(intentArray);
        }
    }

    /**
     * Routes the stored intent to a single branch, queues finish() and always returns true. A VIEW
     * intent whose host matches no branch, or one with no data, starts nothing but still closes
     * this screen.
     */
    private boolean handleLaunchIntent() {
        Uri uri = null;
        String action = null;
        if (launchIntent != null) {
            action = launchIntent.getAction();
        }

        String host = null;
        String scheme = null;
        String shareChannel = null;
        String platform = null;

        // Host, scheme and the two statistics parameters are read only for VIEW intents. For any
        // other action, host stays null, so only the video-player branch below can match.
        if (action != null && "android.intent.action.VIEW".equals(action)) {
            uri = launchIntent.getData();
            if (uri != null) {
                host = uri.getHost();
                scheme = uri.getScheme();
                shareChannel = uri.getQueryParameter("shareChannel");
                platform = uri.getQueryParameter("platform");
            }
        }

        // For the video-player action, the data URI's path is used as the video location; a URI
        // without a path starts nothing.
        if ("android.intent.action.palmplay.videoplayer".equals(action)) { //Xender,go to videoplayer directly

            Uri videoUri = launchIntent.getData();
            String videoPath = null;
            if (videoUri != null) {
                videoPath = videoUri.getPath();
            }
            if (videoPath != null) {

                Intent i = new Intent(ThirdLauncherActivity.this, PalmPlayVideoPlayActivity.class);
                i.putExtra("VideoUrl", videoPath);

                // isLocal starts true and stays true when the path does not exist on disk. For an
                // existing file it becomes false when isEncryption reports the file as encrypted
                // from offset 0.
                boolean isLocal = true;
                if (!TextUtils.isEmpty(videoPath)) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        isLocal = !EncryptionProgramVer6_4_3.isEncryption(file, 0);
                    }
                }
                i.putExtra("isLocal", isLocal);
                i.putExtra("video.try.see.type.key", 1);

                i.putExtra(FromPageType.Notify.getTypeName(), true);

                // is MainActivity alive?
                Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
                Activity manageVideoActivity = AtyManager.getAtyManager().getActivity(ManageVideoActivity.class);

                // One derived page-param object, labelled with the source name, is attached to
                // every intent this branch starts.
                PageParamInfo param = PageConstants.deliverPageParamInfo(pageParamInfo, "Xender");
                PageConstants.putPageParamInfo(i, param);

                // Three stack shapes are possible. If the video manager screen is alive, only the
                // player starts. If only MainActivity is alive, the video manager opens with the
                // player on top. From a cold start, MainActivity, the video manager and the player
                // open together, three screens with the player on top.
                if (manageVideoActivity != null) {
                    startActivity(i);
                } else {
                    if (mainActivity != null) {
                        Intent manageIntent = new Intent(ThirdLauncherActivity.this, ManageVideoActivity.class);
                        manageIntent.putExtra(FromPageType.Notify.getTypeName(), true);
                        Intent[] intentArray = {manageIntent, i};
                        PageConstants.putPageParamInfo(manageIntent, param);
                        startActivities(intentArray);
                    } else {
                        Intent mainIntent = new Intent(ThirdLauncherActivity.this, MainActivity.class);
                        Intent manageIntent = new Intent(ThirdLauncherActivity.this, ManageVideoActivity.class);
                        manageIntent.putExtra(FromPageType.Notify.getTypeName(), true);
                        Intent[] intentArray = {mainIntent, manageIntent, i};
                        PageConstants.putPageParamInfo(mainIntent, param);
                        PageConstants.putPageParamInfo(manageIntent, param);
                        startActivities(intentArray);
                    }
                }
            }
        } else if (host != null && host.equals("thirdlauncher.com")) {
            String entryType = uri.getQueryParameter("entryType");
            String itemID = uri.getQueryParameter("itemID");
            String name = uri.getQueryParameter("name");
            String detailType = uri.getQueryParameter("detailType");
            ThirdEnterUtil.EnterType type = ThirdEnterUtil.EnterType.lookup(entryType);
            Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
            if (type != null) {
                // The statistic is recorded once for every recognised entry type, before the
                // switch. It is recorded even when the branch then starts nothing, for example an
                // AppDetail link with an empty itemID.
                ClientOperationStatisticCache.getInstance().putLinkShareOperationRecordNode(shareChannel, platform, type.toString());
                switch (type) {
                    case HomeFeatured:
                        openMainTab(R.id.main_tab_home,null,null);
                        break;
                    case AppFeatured:
                        // The AppFeatured, GameFeatured and Fun routes read the same "type" and
                        // "extraPara" parameters and differ only in which tab they select.
                        String aExtraPara = uri.getQueryParameter("extraPara");
                        String aFunTabType = uri.getQueryParameter("type");
                        openMainTab(R.id.main_tab_app,aFunTabType,aExtraPara);
                        break;
                    case GameFeatured:
                        String gExtraPara = uri.getQueryParameter("extraPara");
                        String gFunTabType = uri.getQueryParameter("type");
                        openMainTab(R.id.main_tab_game,gFunTabType,gExtraPara);
                        break;
                    case Fun:
                        String FunExtraPara = uri.getQueryParameter("extraPara");
                        String FunType = uri.getQueryParameter("type");
                        openMainTab(R.id.main_tab_fun,FunType,FunExtraPara);
                        break;
                    case Video:
                        // When a WebViewActivity is tracked, MainActivity and WebViewActivity are
                        // first popped from AtyManager. Then every tracked activity except
                        // MainActivity is popped before the video tab is opened.
                        Activity webActivity = AtyManager.getAtyManager().getActivity(WebViewActivity.class);
                        if (webActivity != null) {
                            AtyManager.getAtyManager().popActivity(MainActivity.class);
                            AtyManager.getAtyManager().popActivity(WebViewActivity.class);
                        }
                        AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                        openMainTab(R.id.main_tab_video,null,null);
                        break;
                    case SubjectRank:
                        // Both itemID and detailType must be present, otherwise this route does
                        // nothing. The name parameter may be missing.
                        if (!TextUtils.isEmpty(itemID) && !TextUtils.isEmpty(detailType)) {
                            if (null != mainActivity) {
                                HomeTypeMoreActivity.switcToRankFragmentByType(ThirdLauncherActivity.this, detailType,
                                        name, itemID, "None", "Promotion_Link");
                            } else {
                                Intent intent = new Intent(ThirdLauncherActivity.this, HomeTypeMoreActivity.class);
                                HomeTypeMoreActivity.putRankFragmentParamByType(intent, detailType, name, itemID, "None", "Promotion_Link");
                                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                                startWithMainActivity(intent);
                            }
                        }
                        break;
                    case AppDetail:
                        // The AppDetail, VideoDetail and EbookDetail routes share one pattern.
                        // They do nothing for an empty itemID. If MainActivity is alive they use
                        // the target screen's own switch helper; otherwise they build its intent
                        // and stack it over MainActivity.
                        if (!TextUtils.isEmpty(itemID)) {
                            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                                AppDetailActivity.switcToAppDetailFragment(ThirdLauncherActivity.this, name, itemID
                                        , "None", "Promotion_Link");
                            } else {
                                Intent intent = AppDetailActivity.getDetailIntent(ThirdLauncherActivity.this);
                                AppDetailActivity.putAppDetailFragmentParam(intent, name, itemID
                                        , "None", "Promotion_Link");
                                startWithMainActivity(intent);
                            }
                        }
                        break;
                    case VideoDetail:
                        if (!TextUtils.isEmpty(itemID)) {
                            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                                VideoDetailActivity.switcToVideoDetailFragment(ThirdLauncherActivity.this, itemID, "None", "Promotion_Link");
                            } else {
                                Intent intent = new Intent(ThirdLauncherActivity.this, VideoDetailActivity.class);
                                VideoDetailActivity.putVideoDetailFragmentParam(intent, itemID, "None", "Promotion_Link");
                                startWithMainActivity(intent);
                            }
                        }
                        break;
                    case EbookDetail:
                        if (!TextUtils.isEmpty(itemID)) {
                            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                                BookDetailActivity.switcToBookDetailFragment(ThirdLauncherActivity.this, name, itemID
                                        , "None", "Promotion_Link");
                            } else {
                                Intent intent = BookDetailActivity.getDetailIntent(ThirdLauncherActivity.this);
                                BookDetailActivity.putBookDetailFragmentParam(intent,name,itemID
                                        ,"None","Promotion_Link");
                                startWithMainActivity(intent);
                            }
                        }
                        break;
                    case CategoryList:
                        // funTabType and parentCategoryType are fixed non-empty strings, so the
                        // emptiness check below depends only on categoryType, which is the itemID
                        // parameter.
                        AppSubCategoryInfo subCategoryInfo = new AppSubCategoryInfo();
                        subCategoryInfo.categoryID = itemID;
                        subCategoryInfo.name = name;
                        String funTabType = "GAME";
                        String parentCategoryType = "Category";
                        String categoryType = subCategoryInfo.categoryID;
                        if (!TextUtils.isEmpty(funTabType) && !TextUtils.isEmpty(parentCategoryType) && !TextUtils.isEmpty(categoryType)) {
                            if (null != mainActivity) {
                                CategoryListActivity.switcToCategoryListFragment(ThirdLauncherActivity.this, funTabType,
                                        parentCategoryType, subCategoryInfo, null);
                            } else {
                                // On a cold start the arguments are packed into a Bundle stored
                                // under CategoryListFragment's simple name. A second extra keyed
                                // by CategoryListActivity's simple name carries the fragment name.
                                Intent intent = new Intent(ThirdLauncherActivity.this, CategoryListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tabType", funTabType);
                                bundle.putString("tabID", parentCategoryType);
                                bundle.putSerializable("SubCategoryInfo", subCategoryInfo);
                                bundle.putString("lastPage", "Promotion_Link");
                                intent.putExtra(CategoryListFragment.class.getSimpleName(), bundle);
                                intent.putExtra(CategoryListActivity.class.getSimpleName(), CategoryListFragment.class.getSimpleName());
                                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                                startWithMainActivity(intent);
                            }
                        }
                        break;
                    case My_Download:
                        // The boolean given to ManageDownloadActivity is false when MainActivity
                        // is alive and true on a cold start; its effect is decided inside
                        // ManageDownloadActivity.
                        if (null != mainActivity) {
                            ManageDownloadActivity.into(ThirdLauncherActivity.this, false, pageParamInfo);
                        } else {
                            Intent intent = ManageDownloadActivity.getIntoIntent(ThirdLauncherActivity.this, true, pageParamInfo);
                            startWithMainActivity(intent);
                        }
                        break;
                    case My_Message:
                        if (null != mainActivity) {
                            // Only when MainActivity is alive is this preference flag set before
                            // the messages screen opens. The cold-start path skips it and passes
                            // the page params instead.
                            SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);
                            startActivity(new Intent(ThirdLauncherActivity.this, SystemMessagesActivity.class));
                        } else {
                            Intent intent = new Intent(ThirdLauncherActivity.this, SystemMessagesActivity.class);
                            intent.putExtra(FromPageType.Notify.getTypeName(), true);
                            PageConstants.putPageParamInfo(intent, pageParamInfo);
                            startWithMainActivity(intent);
                        }
                        break;
                    case Settings:
                        if (null != mainActivity) {
                            // Only when MainActivity is alive is the individual-center new-version
                            // badge marked read. The cold-start path opens the settings fragment
                            // by naming it in an intent extra.
                            IndividualCenterBadgeUtil.setIndividualCenterUINewVersionMessageRead(true);
                            startActivityWithPage(IndividualCenterManagerActivity.class, IndividualCenterSettingsFragment.class, pageParamInfo);
                        } else {
                            Intent intent = new Intent(ThirdLauncherActivity.this, IndividualCenterManagerActivity.class);
                            intent.putExtra(IndividualCenterManagerActivity.class.getSimpleName(), IndividualCenterSettingsFragment.class.getSimpleName());
                            intent.putExtra(FromPageType.Notify.getTypeName(), true);
                            PageConstants.putPageParamInfo(intent, pageParamInfo);
                            startWithMainActivity(intent);
                        }
                        break;
                    case ClientWeb:
                        // The URL is opened only if WebViewActivity.isTrustedUrl accepts it;
                        // otherwise nothing starts. Neither path stacks MainActivity under the web
                        // page; the cold-start path only adds the notify flag.
                        String url = uri.getQueryParameter("url");
                        if (WebViewActivity.isTrustedUrl(url)) {
                            if (null != mainActivity) {
                                Intent intent = new Intent(ThirdLauncherActivity.this, WebViewActivity.class);
                                intent.putExtra("WebSite", url);
                                intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                      		    intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ThirdLauncherActivity.this, WebViewActivity.class);
                                intent.putExtra("WebSite", url);
                                intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                                intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                                startActivity(intent);
                            }
                        }
                        break;
                }
            }
        } else if (host != null && host.equals("download")) {

            // A CommonInfo is built from query parameters. version, size and price are parsed
            // inside try blocks, so a missing or non-numeric value, for example size=abc, leaves
            // that field at its default instead of aborting the route.
            String itemID = uri.getQueryParameter("itemID");
            String name = uri.getQueryParameter("name");
            String detailType = uri.getQueryParameter("detailType");
            String packageName = uri.getQueryParameter("packageName");
            String size = uri.getQueryParameter("size");
            String version = uri.getQueryParameter("version");
            String dlPrice = uri.getQueryParameter("price");
            String format = uri.getQueryParameter("format");

            CommonInfo info = new CommonInfo();
            info.detailType = detailType;
            info.itemID = itemID;
            info.name = name;
            // The detail type's sub-type decides which extra fields apply: app sub-types take
            // packageName and version, and other sub-types skip them apart from the case below.
            int subType = DetailType.getSubType(detailType);
            if (DetailType.isApp(subType)) {
                info.packageName = packageName;
                try {
                    info.version = Integer.parseInt(version);
                } catch (Exception e) {
                }
            } else if (11 == subType) { // this sub type keeps the file format in packageName
                info.packageName = format;
            }

            try {
                info.size = Long.parseLong(size);
            } catch (Exception e) {
            }
            try {
                info.setPrice(Integer.parseInt(dlPrice));
            } catch (Exception e) {
            }

            // A download counts as finished only if a completed record exists and its file is
            // still on disk. It counts as in progress if a downloading record exists. A new
            // download starts only when neither holds, so a completed record whose file was
            // deleted leads to a fresh download.
            boolean isFinished = false;
            boolean isDownloading = false;


            FileDownloadInfo completeInfo = DownloadManager.getInstance().getDownloadedInfo(itemID);

            FileDownloadInfo downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(itemID);

            if (completeInfo != null) {
                String filePath = FilePathManager.getDownloadedFilePath(completeInfo);
                File file = null;
                if (filePath != null) {
                    file = new File(filePath);
                }
                if (file != null && file.exists()) {
                    isFinished = true;
                }
            }

            if (downloadingInfo != null) {
                isDownloading = true;
            }

            if (!(isFinished || isDownloading)) {
                // Page params default to this page name for both last and current page. When both
                // shareChannel and platform are present, they are replaced by getComLastPage's
                // result, with the current page set back to this page.
                PageParamInfo selfTracerPageParams = new PageParamInfo("Promotion_Link", "Promotion_Link");
                PageParamInfo comPageParams = selfTracerPageParams;
                if(!TextUtils.isEmpty(shareChannel) && !TextUtils.isEmpty(platform)){
                    comPageParams = PageConstants.getComLastPage("Promotion_Link", shareChannel, platform);
                    comPageParams.setCurPage("Promotion_Link");
                }
                DownloadDecorator.startDownloading(getWindow().getDecorView(), info, "None",
                        comPageParams, null, null, null);
            }

            // The download manager screen opens whether or not a new download was started, so an
            // existing or finished download is still shown.
            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                ManageDownloadActivity.into(ThirdLauncherActivity.this, false, pageParamInfo);
            } else {

                Intent intent = ManageDownloadActivity.getIntoIntent(ThirdLauncherActivity.this, false, pageParamInfo);
                startWithMainActivity(intent);
            }

            ClientOperationStatisticCache.getInstance().putLinkShareOperationRecordNode(shareChannel, platform, "download");

        } else if (host != null && host.equals("CelebrityTalkShare")) {

            String imgUrl = uri.getQueryParameter("imgUrl");
            String itemID = uri.getQueryParameter("itemID");
            String size = uri.getQueryParameter("size");
            String url = uri.getQueryParameter("url");
            // fileSize stays 0 when size is missing or not a number; getSizeName then formats that
            // 0.
            long fileSize = 0;
            try {
                fileSize = Long.parseLong(size);
            } catch (Exception e) {
            }
            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                ManageShareActivity.switcToShareActivity(ThirdLauncherActivity.this, "", "",
                        imgUrl, url, itemID, FileUtils.getSizeName(fileSize), pageParamInfo);

            } else {
                Intent intent = ManageShareActivity.getIntoIntent(ThirdLauncherActivity.this, "", "",
                        imgUrl, url, itemID, FileUtils.getSizeName(fileSize), pageParamInfo);
                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                startWithMainActivity(intent);
            }

            ClientOperationStatisticCache.getInstance().putLinkShareOperationRecordNode(shareChannel, platform, "CelebrityTalkShare");

        } else if (host != null && host.equals("CelebrityTalkLike")) {//名人访谈likes

            // Tries the page link in an app URI scheme first. If starting it throws, for example
            // because no installed app handles the scheme, it falls back to the https address of
            // the same page.
            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(fbIntent);
                } catch (Exception e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExamplePage/"));
                    startActivity(webIntent);
                }
            } else {

                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    fbIntent.putExtra(FromPageType.Notify.getTypeName(), true);
                    startWithMainActivity(fbIntent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExamplePage/"));
                    intent.putExtra(FromPageType.Notify.getTypeName(), true);
                    startWithMainActivity(intent);
                }
            }
            ClientOperationStatisticCache.getInstance().putLinkShareOperationRecordNode(shareChannel, platform, "CelebrityTalkLike");

        } else if (host != null && host.equals("CelebrityTalkInvite")) {//名人访谈invite

            // Unlike the other share routes, this one records its statistic before navigating.
            // With MainActivity alive the share screen opens alone; otherwise it is stacked and
            // given the notify flag.
            Intent intent = new Intent(ThirdLauncherActivity.this, ManageShareActivity.class);
            PageConstants.putPageParamInfo(intent, pageParamInfo);
            ClientOperationStatisticCache.getInstance().putLinkShareOperationRecordNode(shareChannel, platform, "CelebrityTalkInvite");

            if (null != AtyManager.getAtyManager().getActivity(MainActivity.class)) {
                startActivity(intent);
            } else {
                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                startWithMainActivity(intent);
            }
        } else if (host != null && host.equals("details")) {

            // Only the market scheme is handled for this host; the package name is taken from the
            // "id" parameter.
            if (scheme != null && scheme.equals("market")) {

                String packageName = uri.getQueryParameter("id");

                String _shareChannel = uri.getQueryParameter("shareChannel");
                String _platform = uri.getQueryParameter("platform");
                ExtPlatformJsonInfo platformJsonInfo = null;

                // Extra platform info is built when either shareChannel or platform is present.
                // The download route above needs both.
                if(!TextUtils.isEmpty(_shareChannel) || !TextUtils.isEmpty(_platform)){
                    platformJsonInfo = new ExtPlatformJsonInfo(_shareChannel,_platform);
                }

                // Without a package name nothing is requested and no screen opens, but this screen
                // still closes below.
                if (!TextUtils.isEmpty(packageName)) {

                    // is MainActivity alive?
                    Activity ma = AtyManager.getAtyManager().getActivity(MainActivity.class);

                    // preDownload
                    NetworkClient.preDownloadExtraExtraHttpRequest(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO, null, packageName, null, null, false, true,
                            platformJsonInfo,null);

                    // The analytics event is sent with only the package name filled in; every
                    // other argument is null or 0.
                    new FirebaseAnalyticsTools(ThirdLauncherActivity.this).predownloadEvent(null, null, 0, null, 0, packageName, null, 0, 0);

                    if (null != ma) {
                        ManageDownloadActivity.into(ThirdLauncherActivity.this, false, pageParamInfo);
                    } else {
                        Intent intent = ManageDownloadActivity.getIntoIntent(ThirdLauncherActivity.this, true, pageParamInfo);
                        startWithMainActivity(intent);
                    }
                }
            }
        }
        // finish() is queued on the main-thread handler, so it runs after handleLaunchIntent and
        // its caller have returned. onDestroy removes it if the activity is destroyed first.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        // The result is always true, and none of the callers here read it.
        return true;
    }
    /**
     * Routes the link at once when no permission request is needed or when requestPermissions
     * reports that nothing was asked. Otherwise routing waits for onRequestPermissionsResult with
     * request code 90.
     */
    public void initPermissions(){
        boolean isNeedRequest = PermissionsUtils.getInstance().isNeedRequestPermissions();
        if (!isNeedRequest)   {
            PalmplayApplication.getPalmplayApplicationInstance().appInit();
            handleLaunchIntent();
            return;
        }
        // 90 is the request code that onRequestPermissionsResult and onActivityResult pass back
        // into requestPermissions.
        boolean isRequested = PermissionsUtils.getInstance().requestPermissions(this, 90);

        if (!isRequested)   {
            PalmplayApplication.getPalmplayApplicationInstance().appInit();
            handleLaunchIntent();
            return;
        }
    }
    /**
     * Runs when the user returns from the app-details settings screen. If isGranted reports true,
     * any still-missing permissions are requested again, and the link is routed only when no
     * further request is made. Otherwise this screen closes without routing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SYS_SETTING_DETAILS_REQUEST_CODE) {
            boolean isGrant =  PermissionsUtils.getInstance().isGranted();
            if (isGrant)   {
                boolean isRequested= PermissionsUtils.getInstance().requestPermissions(this, 90);
                if (!isRequested)   {
                    PalmplayApplication.getPalmplayApplicationInstance().appInit();
                    handleLaunchIntent();
                }
            }else{
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks, including the queued finish(), are removed so none runs after
        // destruction.
        launchIntent = null;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A reused instance takes the new intent and repeats the whole permission flow, so each
     * incoming link is routed once permissions allow.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.launchIntent = intent;
        initPermissions();
    }
    /**
     * Only the first grant result is checked. If it is granted, the link is routed when all
     * permissions are granted; otherwise the remaining ones are requested again, and routing
     * happens if none are asked. If it is denied, the rationale check decides between closing and
     * offering the settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 90) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean isAllGrant = PermissionsUtils.getInstance().isAllGranted();
                if(isAllGrant){
                    PalmplayApplication.getPalmplayApplicationInstance().appInit();
                    handleLaunchIntent();
                }else {
                    boolean isRequested= PermissionsUtils.getInstance().requestPermissions(this, 90);
                    if (!isRequested)   {
                        PalmplayApplication.getPalmplayApplicationInstance().appInit();
                        handleLaunchIntent();
                    }

                }
            } else {
                boolean isPass = true;
                String permission = "";

                if(permissions.length>0){
                    permission = permissions[0];
                }

                // After a denial this returns true while the system can still show the prompt
                // again. It returns false once the prompt will no longer appear, for example after
                // "Don't ask again".
                isPass = ActivityCompat.shouldShowRequestPermissionRationale(this,permission);

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if(isPass){
                        finish();
                    }else{

                        String message = "";
                        if(permissions.length>0){
                            permission = permissions[0];
                        }

                        // The dialog's message comes from the first denied permission at creation
                        // time. Later denials reuse this dialog with that first message.
                        if(permissionDialog == null){
                            permissionDialog = new CustomDialog(this);

                            message = PermissionsUtils.getInstance().getPermossionMessage(this,permission);
                            permissionDialog.showCheckBoxFunctionDialog(new DialogBuilder().hideTitle()
                                    .setMessage(message).hideCheckBox()
                                    .setDismissSelf(false)
                                    .setNegativeBtnText(getString(R.string.text_cancel))
                                    .setPositiveBtnText(getString(R.string.go_setting))
                                    .setPositiveBtnOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // Settings opens for a result with
                                            // SYS_SETTING_DETAILS_REQUEST_CODE, so returning from
                                            // it lands in onActivityResult, which re-checks the
                                            // permissions.
                                            SysUtils.switchToSysSettingDetails(ThirdLauncherActivity.this, SYS_SETTING_DETAILS_REQUEST_CODE);
                                            permissionDialog.dismiss();
                                        }
                                    }).setNegativeBtnOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Cancelling closes this screen without routing the
                                            // link.
                                            finish();
                                            permissionDialog.dismiss();
                                        }
                                    }));
                        }else {
                            permissionDialog.show();
                        }

                    }
                }
            }
        }
    }
}
