/*
 * Turns a MarketEventInfo into navigation inside the app. targetPosition selects the destination,
 * and targetArgs, parsed as JSON in most branches, supplies ids and names. Each branch checks
 * through AtyManager whether a MainActivity instance is tracked. If one is, the target opens
 * directly or through a detail screen's switch helper. If not, MainActivity is started beneath the
 * target so that Back lands on it, and the intent is often tagged with the Notify page type. Main
 * tabs are selected either by a sticky EventBus event to the live MainActivity or by an intent
 * extra when it has to be created. Each handled jump records one page-transition statistic before
 * branching.
 */
package com.telnovel.palmplay.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.badge.IndividualCenterBadgeUtil;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListFragment;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_5.MarketEventInfo;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AdJumpToPageUtil {

    /**
     * Value of targetPosition for a single downloadable entry. It is also the case label in
     * jumpToPage's switch.
     */
    public static final String DOWNLOAD_ITEM = "DOWNLOAD_ITEM";//退下载专区的某条项目

    /**
     * When MainActivity exists, CLEAR_TOP with SINGLE_TOP brings that instance forward, and the
     * tab index travels in a sticky EventBus event, which stays available to a subscriber that
     * registers later. Otherwise the index goes in an intent extra for the new instance. The
     * fun-tab type is added only for the fun tab and only when it is non-empty.
     */
    private static void navigateToMainTab(Context context, int tabId, String type) {
        Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
        Intent intent = new Intent(context, MainActivity.class);
        if (null != mainActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
            eventMainThreadEntity.setAction(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION);
            eventMainThreadEntity.put(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, mainTabIndex(tabId));
            if (R.id.main_tab_fun == tabId && !TextUtils.isEmpty(type)) {
                eventMainThreadEntity.put(Constant.ACTION_LOCTION_FUNTAB_TYPE, type);
            }
            EventBus.getDefault().postSticky(eventMainThreadEntity);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, mainTabIndex(tabId));
            if (R.id.main_tab_fun == tabId && !TextUtils.isEmpty(type)) {
                intent.putExtra(Constant.ACTION_LOCTION_FUNTAB_TYPE, type);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Maps tab view ids to 0 through 4 in the order home, game, app, video, fun. Any other id
     * gives -1.
     */
    private static int mainTabIndex(int tabId) {
        int index = -1;
        switch (tabId) {
            case R.id.main_tab_home:
                index = 0;
                break;

            case R.id.main_tab_game:
                index = 1;
                break;

            case R.id.main_tab_app:
                index = 2;
                break;

            case R.id.main_tab_video:
                index = 3;
                break;

            case R.id.main_tab_fun:
                index = 4;
                break;
        }
        return index;
    }

    /**
     * startActivities pushes MainActivity first and the target on top, so the target is visible
     * and Back returns to the main screen. A null target does nothing.
     */
    private static void startActivitiesWithMain(Context context, Intent secondActivityIntent) {

        if (null != secondActivityIntent) {
            // Start MainActivity beneath the target page
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivities(new Intent[]{mainIntent, secondActivityIntent});

        }
    }

    /**
     *
     * @param marketEventInfo  打开页面信息的封装对象
     */
    public static void jumpToPage(final Activity activity, MarketEventInfo marketEventInfo, boolean isTransaparent, String lastPage) {


        // curPage is set in only two cases. An empty fromPage gives "InMsgID_" plus the id, so id
        // 42 becomes "InMsgID_42". The floating-ball source gives "Function_Page". Any other
        // fromPage leaves curPage null and pageParamInfo without pages. In every branch below,
        // curPage is passed as both the last page and the current page.
        PageParamInfo pageParamInfo = new PageParamInfo();
        String curPage = null;
        if (TextUtils.isEmpty(marketEventInfo.fromPage)) {
            curPage = "InMsgID_" + marketEventInfo.id;
            pageParamInfo.setCurPage("InMsgID_"
                    + marketEventInfo.id);
            pageParamInfo.setLastPage(lastPage);

        }else if (MarketEventInfo.FromPage.FloatingBallActivity
                .name().equals(marketEventInfo.fromPage)) {
            curPage = "Function_Page";
            pageParamInfo.setCurPage("Function_Page");
            pageParamInfo.setLastPage(lastPage);

        }

        // Inside this method the bare name MainActivity refers to this local variable, which is
        // null when no instance is tracked. MainActivity.class still names the activity class.
        Activity MainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);

        String targetPosition = marketEventInfo.targetPosition;
        // An empty targetPosition does nothing at all, and no statistic is recorded.
        if (!TextUtils.isEmpty(targetPosition)) {
            //统计
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new ClientOperationRecordNode(lastPage, curPage));

            // Unrecognised positions fall through without any action, and "RECHARGE" is matched
            // but also does nothing.
            switch (targetPosition) {
                case "HOME":
                    AdJumpToPageUtil.navigateToMainTab(activity, R.id.main_tab_home, null);
                    break;
                case "APP":
                    AdJumpToPageUtil.navigateToMainTab(activity, R.id.main_tab_app, null);
                    break;
                case "GAME":
                    AdJumpToPageUtil.navigateToMainTab(activity, R.id.main_tab_game, null);
                    break;
                case "FUN":
                    // FUN opens the fun tab and passes the video tab type as its sub-type.
                    AdJumpToPageUtil.navigateToMainTab(activity, R.id.main_tab_fun, TabType.VIDEO.getTypeName());
                    break;
                case "VIDEO":
                    // VIDEO first pops activities through AtyManager, including MainActivity and
                    // WebViewActivity when a web view is tracked. It then pops everything except
                    // MainActivity and finally selects the video tab.
                    if(AtyManager.getAtyManager().getActivity(WebViewActivity.class) != null){
                        AtyManager.getAtyManager().popActivity(MainActivity.class);
                        AtyManager.getAtyManager().popActivity(WebViewActivity.class);
                    }
                    AtyManager.getAtyManager().popAllActivityExceptOne(MainActivity.class);
                    AdJumpToPageUtil.navigateToMainTab(activity, R.id.main_tab_video, null);
                    break;

                case "RANK":
                    // RANK needs a non-empty id and detailType, while name may be empty. A failed
                    // parse or missing fields skip the jump silently.
                    MarketEventInfo.DetailType rankInfo = JsonUtil.parseJsonObject(marketEventInfo.targetArgs, MarketEventInfo.DetailType.class);
                    if (rankInfo != null && !TextUtils.isEmpty(rankInfo.id) && !TextUtils.isEmpty(rankInfo.detailType)) {

                        if (null != MainActivity) {
                            HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankInfo.detailType, rankInfo.name, rankInfo.id, curPage, curPage);
                        } else {
                            Intent intent = new Intent(activity, HomeTypeMoreActivity.class);
                            HomeTypeMoreActivity.putRankFragmentParamByType(intent, rankInfo.detailType, rankInfo.name, rankInfo.id, curPage, curPage);
                            // The Notify extra is added only on the path without MainActivity.
                            intent.putExtra(FromPageType.Notify.getTypeName(), true);
                            startActivitiesWithMain(activity, intent);
                        }
                    }
                    break;

                case "DETAIL":
                    MarketEventInfo.DetailType detailInfo = JsonUtil.parseJsonObject(marketEventInfo.targetArgs, MarketEventInfo.DetailType.class);
                    if (detailInfo != null && !TextUtils.isEmpty(detailInfo.id)) {
                        Activity currentMainActivity = null;
                        // DETAIL looks MainActivity up again. detailType is compared ignoring case
                        // against SOFT, VIDEO and EBOOK, and any other value opens nothing.
                        currentMainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);

                        if (RankItemType.SOFT.getTypeName().equalsIgnoreCase(detailInfo.detailType)) {
                            if (null != currentMainActivity) {
                                // With MainActivity alive, the switch helpers receive the main
                                // activity, not the calling activity.
                                AppDetailActivity.switcToAppDetailFragment(currentMainActivity, detailInfo.name, detailInfo.id, curPage, curPage);
                            } else {
                                Intent intent = AppDetailActivity.getDetailIntent(activity);
                                AppDetailActivity.putAppDetailFragmentParam(intent, detailInfo.name, detailInfo.id, curPage, curPage);
                                startActivitiesWithMain(activity, intent);
                            }

                        } else if (RankItemType.VIDEO.getTypeName().equalsIgnoreCase(detailInfo.detailType)) {
                            if (null != currentMainActivity) {
                                VideoDetailActivity.switcToVideoDetailFragment(currentMainActivity, detailInfo.id, curPage, curPage);
                            } else {
                                Intent intent = new Intent(activity, VideoDetailActivity.class);
                                VideoDetailActivity.putVideoDetailFragmentParam(intent, detailInfo.id, curPage, curPage);
                                startActivitiesWithMain(activity, intent);
                            }
                        } else if (RankItemType.EBOOK.getTypeName().equalsIgnoreCase(detailInfo.detailType)) {
                            if (null != currentMainActivity) {
                                BookDetailActivity.switcToBookDetailFragment(currentMainActivity, detailInfo.name, detailInfo.id, curPage, curPage);
                            } else {
                                Intent intent = BookDetailActivity.getDetailIntent(activity);
                                BookDetailActivity.putBookDetailFragmentParam(intent, detailInfo.name, detailInfo.id, curPage, curPage);
                                startActivitiesWithMain(activity, intent);
                            }
                        }
                    }

                    break;

                case "CATEGORY_LIST":
                    // 分类列表
                    MarketEventInfo.DetailType detailInfo2 = JsonUtil.parseJsonObject(marketEventInfo.targetArgs, MarketEventInfo.DetailType.class);
                    if (detailInfo2 != null) {
                        // A null name becomes "", and the tab id is always "Category". The jump
                        // needs a non-empty detailType and category id.
                        AppSubCategoryInfo info = new AppSubCategoryInfo();
                        info.categoryID = detailInfo2.id;
                        info.name = TextUtils.isEmpty(detailInfo2.name) ? "" : detailInfo2.name;
                        String appTabType = detailInfo2.detailType;
                        final String appTabID = "Category";
                        if (!TextUtils.isEmpty(appTabType) && !TextUtils.isEmpty(appTabID) && !TextUtils.isEmpty(info.categoryID)) {
                            if (null != MainActivity) {
                                CategoryListActivity.switcToCategoryListFragment(activity, appTabType, appTabID, info, curPage);
                            } else {
                                // Without MainActivity, the fragment arguments are packed into a
                                // bundle stored under CategoryListFragment's simple name. The
                                // activity is told which fragment to show through an extra keyed
                                // by its own simple name.
                                Intent intent = new Intent(activity, CategoryListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tabType", appTabType);
                                bundle.putString("tabID", appTabID);
                                bundle.putSerializable("SubCategoryInfo", info);
                                bundle.putString("lastPage", curPage);
                                intent.putExtra(CategoryListFragment.class.getSimpleName(), bundle);
                                intent.putExtra(CategoryListActivity.class.getSimpleName(), CategoryListFragment.class.getSimpleName());
                                intent.putExtra(FromPageType.Notify.getTypeName(), true);
                                startActivitiesWithMain(activity, intent);
                            }
                        }
                    }

                    break;

                case "SETTINGS":
                    if (null != MainActivity) {
                        // The new-version message is marked read only on the path where
                        // MainActivity exists.
                        IndividualCenterBadgeUtil.setIndividualCenterUINewVersionMessageRead(true);
                        Intent intent = new Intent(activity,
                                IndividualCenterManagerActivity.class);
                        intent.putExtra(IndividualCenterManagerActivity.class
                                        .getSimpleName(),
                                IndividualCenterSettingsFragment.class
                                        .getSimpleName());
                        // pageParamInfo goes with the intent in both SETTINGS paths, so the
                        // settings screen receives the page names set above.
                        PageConstants.putPageParamInfo(intent, pageParamInfo);
                        activity.startActivity(intent);

                    } else {
                        Intent intent = new Intent(activity,
                                IndividualCenterManagerActivity.class);
                        intent.putExtra(IndividualCenterManagerActivity.class
                                        .getSimpleName(),
                                IndividualCenterSettingsFragment.class
                                        .getSimpleName());
                        intent.putExtra(FromPageType.Notify.getTypeName(), true);
                        PageConstants.putPageParamInfo(intent, pageParamInfo);
                        startActivitiesWithMain(activity, intent);
                    }

                    break;
                case "H5":
                    // For H5, targetArgs is the URL itself, not JSON. Both paths use plain
                    // startActivity without MainActivity underneath, and they differ only by the
                    // Notify extra.
                    String url = marketEventInfo.targetArgs;
                    if (!TextUtils.isEmpty(url)) {
                        if (null != MainActivity) {
                            Intent intent = new Intent(activity,
                                    WebViewActivity.class);
                            intent.putExtra("WebSite", url);
                            intent.putExtra("lastPage", PageConstants
                                    .getLastPageStr(pageParamInfo));
                            intent.putExtra("curPage", PageConstants
                                    .getCurPageStr(pageParamInfo));
                            activity.startActivity(intent);

                        } else {
                            Intent intent = new Intent(activity,
                                    WebViewActivity.class);
                            intent.putExtra("WebSite", url);
                            intent.putExtra("lastPage", PageConstants
                                    .getLastPageStr(pageParamInfo));
                            intent.putExtra("curPage", PageConstants
                                    .getCurPageStr(pageParamInfo));
                            intent.putExtra(FromPageType.Notify.getTypeName(), true);
                            activity.startActivity(intent);
                        }
                    }

                    break;
                case "DOWNLOAD":
                    if (null != MainActivity) {
                        // The second argument is false when MainActivity exists and true when the
                        // back stack has to be built.
                        ManageDownloadActivity.into(activity, false, pageParamInfo);
                    } else {
                        startActivitiesWithMain(activity, ManageDownloadActivity.getIntoIntent(activity, true, pageParamInfo));
                    }
                    break;

                case DOWNLOAD_ITEM:
                    // DOWNLOAD_ITEM falls back to the current activity when MainActivity is
                    // absent. Nothing happens if the parse fails or no activity is found.
                    CommonInfo entity = JsonUtil.parseJsonObject(marketEventInfo.targetArgs, CommonInfo.class);
                    if (null == MainActivity) {
                        MainActivity = AtyManager.getAtyManager().getCurrentActivity();
                    }

                    if (entity != null && null != MainActivity) {
                        FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfo(entity.itemID);
                        FileDownloadInfo downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(entity.itemID);
                        File installUrl = null;
                        // If a finished download's file exists at its path, the entry is installed
                        // silently and a manual-install statistic is recorded. isUpdate defaults
                        // to "F" when there is no extraInfo. The method then returns without
                        // opening any detail page.
                        if (null != fileDownloadInfo) {
                            String path = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                            if (null != path) {
                                installUrl = new File(path);
                            }
                            if (installUrl != null && installUrl.exists()) {
                                ApkInstallUtils.installSilently(path, entity.packageName);
                                String isUpdate = fileDownloadInfo.extraInfo != null ? fileDownloadInfo.extraInfo.isUpdate : "F";
                                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(ClientOperationRecordNode.newClickManualInstallNode(pageParamInfo, fileDownloadInfo.itemID, fileDownloadInfo.packageName, String.valueOf(fileDownloadInfo.version), isUpdate));
                                return;
                            }
                        }
                        // An entry that is already downloading still opens its detail page, but no
                        // second download is started.
                        boolean isDownloading = false;
                        if (null != downloadingInfo) {
                            isDownloading = true;
                        }

                        if (RankItemType.SOFT.getTypeName().equals(entity.detailType)) {
                            AppDetailActivity.switcToAppDetailFragment(MainActivity, entity.name, entity.itemID, curPage, curPage);
                        } else if (RankItemType.VIDEO.getTypeName().equals(entity.detailType)) {
                            VideoDetailActivity.switcToVideoDetailFragment(MainActivity, entity.itemID, curPage, curPage);
                        } else if (RankItemType.EBOOK.getTypeName().equals(entity.detailType)) {
                            BookDetailActivity.switcToBookDetailFragment(MainActivity, entity.name, entity.itemID, curPage, curPage);
                        }
                        if (!isDownloading) {
                            // The download is started against the decor view of whichever activity
                            // was resolved above.
                            DownloadDecorator.startDownloading(MainActivity.getWindow().getDecorView(), entity, curPage, pageParamInfo, null, null, null);
                        }
                    }
                    break;
                case "RECHARGE":
                    break;
            }
        }
    }

}
