/*
 * Holds the page-name strings that record where a user is and where they came from, plus static
 * helpers that build, pass and read PageParamInfo pairs of lastPage and curPage. A pair is made
 * with getPageParamInfo or deliverPageParamInfo, where the old curPage becomes the new lastPage.
 * It is carried in an Intent or Bundle with putPageParamInfo and read back with getPageParamInfo.
 * putPageParam then writes it into RequestParams under the keys lastPage and curPage. The other
 * builders pick a curPage from a search tag, a tab index or a content subtype number, and
 * getComLastPage packs three parts into lastPage that putShareChannelPlatform later splits apart.
 */
package com.telnovel.palmplay.model.v6_3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.palmplay.search.v6_4.SearchTagType;
import com.telnovel.util.log.LogUtils;

public final class PageConstants {
    /**
     * The value of each constant, not its Java name, is what ends up as a page string in requests.
     * Most values repeat their names, but not all: see Tips_Page, Auto_Install_Bt and the
     * "Settings_Network_Switch" value of Setting_Network_Switch.
     */
    public static final String O_Bind_Visual = "O_Bind_Visual";
    public static final String O_Bind_Invisible = "O_Bind_Invisible";
    public static final String Alent_Redirect_Share = "Alent_Redirect_Share";

    /**
     * Promotion_New and Promotion_Link both begin with "Promotion", the prefix
     * putShareChannelPlatform checks. A lastPage built from either by getComLastPage can therefore
     * add shareChannel and platform fields to a request.
     */
    public static final String Promotion_New = "Promotion_New";

    public static final String Promotion_Link = "Promotion_Link";

    //xender分享渠道
    public static final String Xender = "Xender";

    /**
     * Fallback page string. getCurPageStr and getLastPageStr return it for a null pair, and each
     * PageParamInfo field starts as it and keeps it until a non-empty value is set.
     */
    public static final String None = "None";
    public static final String HotLauncher = "HotLauncher";
    public static final String Setting_FeedBack = "Setting_FeedBack";

    public static final String NonetTips = "NonetTips";
    public static final String MarketUrl = "MarketUrl";

    public static final String Settings = "Settings";

    public static final String Startup_Ads_Show = "Startup_Ads_Show";
    public static final String Start_ads = "Start_ads";


    /**
     * The value is "InMsgID_", not the constant's name. Like Tag, Category_xxxx, Singer_xxxx and
     * the Push_ values, it ends in an underscore.
     */
    public static final String Tips_Page = "InMsgID_";

    public static final String Tips_Home = "HOME";
    public static final String Tips_App = "APP";
    public static final String Tips_Game = "GAME";
    public static final String Tips_Fun = "FUN";

    public static final String App_New = "App_New";
    public static final String App_New_1 = "App_New_1";
    public static final String App_New_2 = "App_New_2";
    public static final String App_New_3 = "App_New_3";

    public static final String Game_New = "Game_New";
    public static final String Game_New_1 = "Game_New_1";
    public static final String Game_New_2 = "Game_New_2";
    public static final String Game_New_3 = "Game_New_3";

    public static final String My_Download = "My_Download";
    public static final String My_Message = "My_Message";

    public static final String Message_Update = "Message_Update";
    public static final String Message_Uninstall = "Message_Uninstall";
    public static final String Message_Clean = "Message_Clean";
    public static final String Message_Update_Button = "Message_Update_Button";
    public static final String Message_Uninstall_Button = "Message_Uninstall_Button";
    public static final String Message_Downloading = "Message_Downloading";


    public static final String App_Hot = "App_Hot";
    public static final String Game_Hot = "Game_Hot";

    /**
     * The App_ and Game_ Featured, Hot, New and Category values are the curPage strings
     * getPageParamInfoSoftTabSearch picks for ViewPager tabs 0 to 3.
     */
    public static final String App_Featured = "App_Featured";
    public static final String Game_Featured = "Game_Featured";

    public static final String App_Category = "App_Category";
    public static final String Game_Category = "Game_Category";

    public static final String App_Image_ads = "App_Image_ads";
    public static final String Game_Image_ads = "Game_Image_ads";

    public static final String App_Image_slider = "App_Image_slider";
    public static final String Game_Image_slider = "Game_Image_slider";

    //父Page的key
    public static final String PAGE_KEY_LASTPAGE = "lastPage";
    //当前内容页面的key
    public static final String PAGE_KEY_CURPAGE = "curPage";
    //Tag
    public static final String Tag = "Tag_";

    public static final String Setting_Autoinstall_Switch = "Setting_Autoinstall_Switch";
    public static final String Setting_Delapk_Switch = "Setting_Delapk_Switch";
    public static final String Setting_Update_Tips = "Setting_Update_Tips";
    public static final String Setting_Update_Tips_FinishDownload = "Setting_Update_Tips_FinishDownload";
    public static final String Featured_Update = "Featured_Update";

    public static final String Nospace_Show = "Nospace_Show";
    public static final String Fun = "Fun";
    public static final String Category_xxxx = "Category_";

    //详情页
    public static final String Detail_Soft_xxxx = "Detail_Soft_";
    public static final String Banner = "Banner";

    public static final String Detail_Soft_Recommend = "Detail_Soft_Recommend";

    //侧边栏
    public static final String Sidebar_Menu = "Sidebar_Menu";

    public static final String Search_Soft = "Search_Soft";
    /**
     * The Search_*_Hot_Word values and Search_Soft_Relation_Word are what
     * getPageParamInfoBySearchTagType sets as curPage.
     */
    public static final String Search_Soft_Hot_Word = "Search_Soft_Hot_Word";
    public static final String Search_Soft_Relation_Word = "Search_Soft_Relation_Word";


    public static final String Search_Soft_Result = "Search_Soft_Result";

    public static final String Search_Soft_Recommend_Result = "Search_Soft_Recommend_Result";

    //常规下载
    public static final String Download_Soft_Pause   = "Download_Soft_Pause";
    public static final String Download_Soft_Continue= "Download_Soft_Continue";
    public static final String Download_Soft_Delete  = "Download_Soft_Delete";
    /**
     * The Download_Soft_ values are the default (soft) results of the download-action builders
     * below. There is no Download_Soft_Open, so getOpenPageParamInfo uses this Install value for
     * soft.
     */
    public static final String Download_Soft_Install = "Download_Soft_Install";
    public static final String Download_Soft_Activate = "Download_Soft_Activate";

    public static final String Download_Soft_Allinstall = "Download_Soft_Allinstall";
    public static final String Download_Soft_Allpause = "Download_Soft_Allpause";
    public static final String Download_Soft_Allcontinue = "Download_Soft_Allcontinue";

    public static final String Local_Soft_Send = "Local_Soft_Send";
    public static final String Local_Soft_Open = "Local_Soft_Open";
    public static final String Local_Soft_Delete = "Local_Soft_Delete";
    public static final String Local_Soft_Uninstall = "Local_Soft_Uninstall";

    public static final String Download_Ireader = "Download_Ireader";
    public static final String Desk_Ireader = "Desk_Ireader";
    public static final String Ireader_Click = "Ireader_Click";
    public static final String Ireader_Home = "Ireader_Home";
    public static final String RecommendInstall = "RecommendInstall";
    public static final String Exit_Install = "Exit_Install";
    //自动安装
    public static final String Auto_Install_User = "Confirm";
    /**
     * Auto_Install_Bt and Auto_Install_Tips send the bare words "Button" and "Tips", so the sent
     * string alone does not name auto-install.
     */
    public static final String Auto_Install_Bt = "Button";
    public static final String Auto_Install_Tips = "Tips";
    public static final String Uninstall_Tips = "Uninstall_Tips";
    public static final String Uninstall_Button = "Uninstall_Button";
    public static final String Update = "Update";
    public static final String Update_Tips_FinishDownload = "Update_Tips_FinishDownload";
    public static final String Update_Button = "Update_Button";
    //首页运营位
    public static final String Home_Image_slider = "Home_Image_slider";
    public static final String Home_Image_ads = "Home_Image_ads";
    public static final String Home_Featured = "Home_Featured";
    //one push
    public static final String Push_Headup_Show = "Push_Headup_Show_";
    public static final String Push_Headup_Detail_Show = "Push_Headup_Detail_Show_";
    public static final String Push_Headup_Comment_Show = "Push_Headup_Comment_Show_";
    public static final String Push_Headup_Feedback_Show = "Push_Headup_Feedback_Show_";

    public static final String Push_xxxx = "Push_";
    public static final String Push_Detail_Show = "Push_Detail_Show_";
    public static final String Push_Comment_Show = "Push_Comment_Show_";
    public static final String Push_Feedback_Show = "Push_Feedback_Show_";


    public static final String Accelerate_Tips = "Accelerate_Tips";
    public static final String Function_Page = "Function_Page";
    public static final String Function_Page_Wifi = "Function_Page_Wifi";
    public static final String Function_Page_Traffic = "Function_Page_Traffic";
    public static final String Function_Page_Alarm = "Function_Page_Alarm";
    public static final String Function_Page_Accelerate = "Function_Page_Accelerate";
    public static final String Function_Page_Settings = "Function_Page_Settings";
    public static final String Function_Page_Flashlight = "Function_Page_Flashlight";

    public static final String DownloadTips = "DownloadTips";
    public static final String UpdateTip = "UpdateTip";
    public static final String UnknownTips = "UnknownTips";


    public static final String Video = "Video";
    public static final String Detail_Video_xxxx = "Detail_Video_";

    public static final String Detail_Video_Recommend = "Detail_Video_Recommend";

    public static final String Search_Video = "Search_Video";
    public static final String Search_Video_Hot_Word = "Search_Video_Hot_Word";
    public static final String Search_Video_Result = "Search_Video_Result";

    public static final String Download_Video_Pause   = "Download_Video_Pause";
    public static final String Download_Video_Continue= "Download_Video_Continue";
    public static final String Download_Video_Delete  = "Download_Video_Delete";
    public static final String Download_Video_Open = "Download_Video_Open";
    public static final String Download_Video_Activate = "Download_Video_Activate";

    /**
     * Fun_Video, Fun_Music and Fun_Ebook are the curPage values getPageParamInfoFunTabSearch
     * chooses.
     */
    public static final String Fun_Video = "Fun_Video";
    public static final String Fun_Video_xxxx = "Fun_Video_";
    public static final String Local_Video_Send= "Local_Video_Send";
    public static final String Local_Video_Activate= "Local_Video_Activate";
    public static final String Local_Video_Open= "Local_Video_Open";
    public static final String Local_Video_Delete= "Local_Video_Delete";

    public static final String My_Download_Video= "My_Download_Video";




    public static final String Fun_Music = "Fun_Music";
    public static final String Detail_Ebook_xxxx = "Detail_Ebook_";

    public static final String Detail_Ebook_Recommend = "Detail_Ebook_Recommend";

    public static final String Search_Ebook = "Search_Ebook";
    public static final String Search_Ebook_Hot_Word = "Search_Ebook_Hot_Word";
    public static final String Search_Ebook_Result = "Search_Ebook_Result";

    public static final String Download_Ebook_Pause = "Download_Ebook_Pause";
    public static final String Download_Ebook_Continue = "Download_Ebook_Continue";
    public static final String Download_Ebook_Delete = "Download_Ebook_Delete";
    public static final String Download_Ebook_Open = "Download_Ebook_Open";
    public static final String Download_Ebook_Activate = "Download_Ebook_Activate";

    public static final String Fun_Ebook = "Fun_Ebook";
    public static final String Local_Ebook_Send= "Local_Ebook_Send";
    public static final String Local_Ebook_Activate= "Local_Ebook_Activate";
    public static final String Local_Ebook_Open= "Local_Ebook_Open";
    public static final String Local_Ebook_Delete= "Local_Ebook_Delete";
    public static final String Fun_H5 = "Fun_H5";

    public static final String My_Download_Ebook= "My_Download_Ebook";

    public static final String Digital_Share = "Digital_Share";

    public static final String Search_Music = "Search_Music";
    public static final String Search_Music_Hot_Word = "Search_Music_Hot_Word";
    public static final String Search_Music_Result = "Search_Music_Result";



    public static final String My_Download_Soft_Not_Install= "My_Download_Soft_Not_Install";
    public static final String My_Download_Soft_Uninstall= "My_Download_Soft_Uninstall";
    public static final String My_Download_Music_Local= "My_Download_Music_Local";
    public static final String My_Download_Music_Playlist= "My_Download_Music_Playlist";

    public static final String Download_Music_Pause = "Download_Music_Pause";
    public static final String Download_Music_Continue = "Download_Music_Continue";
    public static final String Download_Music_Delete = "Download_Music_Delete";
    public static final String Download_Music_Open = "Download_Music_Open";
    public static final String Download_Music_Activate = "Download_Music_Activate";
    public static final String Download_Music_Setring = "Download_Music_Setring";

    public static final String Fun_Music_Singer = "Fun_Music_Singer";
    public static final String Singer_xxxx = "Singer_";
    public static final String Subject_xxxx = "Subject_";
    public static final String Local_Music_Send= "Local_Music_Send";
    public static final String Local_Music_Activate= "Local_Music_Activate";
    public static final String Local_Music_Open= "Local_Music_Open";
    public static final String Local_Music_Delete= "Local_Music_Delete";
    public static final String Local_Music_Setring= "Local_Music_Setring";

    public static final String Local_File = "Local_File";


    //积分
    public static final String PalmCoin_Transaction_Recharge = "PalmCoin_Transaction_Recharge";//充值界面
    public static final String PalmCoin_Transaction_Consumption = "PalmCoin_Transaction_Consumption";//消费记录

    public static final String PalmCoin_Recharge = "PalmCoin_Recharge";//支付的界面


    public static final String Deep_Clean = "Deep_Clean";//深度清理
    public static final String Deep_Clean_Finish = "Deep_Clean_Finish";//深度清理


    //评论
    public static final String Comment_Soft = "Comment_Soft";//为商品进行评论

    /**
     * 邀请好友页
     */
    public static final String Invite_Friends = "Invite_Friends";

    public static final String Like_Us = "Like_Us";

    /**
     * 使用share到指定渠道的Page
     */
    public static final String Share_By_Messager = "Share_By_Messager";
    public static final String Share_By_Whatsapp = "Share_By_Whatsapp";
    public static final String Share_By_Facebook = "Share_By_Facebook";
    public static final String Share_By_Twitter = "Share_By_Twitter";
    public static final String Share_By_Googleplus = "Share_By_Googleplus";
    public static final String Share_By_PalmPlayShare = "Share_By_PalmPlayShare";


    public static final String Desktop_Share_Icon_Create = "Desktop_Share_Icon_Create";
    public static final String Desktop_Share_Icon_Link = "Desktop_Share_Icon_Link";
    public static final String Mask_Share = "Mask_Share";

    /**
     * 开关悬浮窗界面点击打点记录
     */
    public static final String Settings_Floating_Switch = "Settings_Floating_Switch";

    /**
     * 流量管理网络开关点击打点记录
     */
    public static final String Setting_Network_Switch = "Settings_Network_Switch";

    public static final String Bookshelf_Button = "Bookshelf_Button";

    public static final String Update_Tips_PreDownload = "Update_Tips_PreDownload";

    public static final String Settings_Updae_Tips_PreDownload = "Settings_Updae_Tips_PreDownload";
    /**
     * 解析PageParamInfo用getCurPageStr, getLastPageStr
     * 设置PageParamInfo用getPageParamInfo, deliverPageParamInfo, putPageParamInfo
     * 使用PageParamInfo用putPageParam
     */
    public static PageParamInfo getPageParamInfo(String lastPage, String curPage) {
        // Both arguments go through the PageParamInfo constructor, which ignores null or empty
        // strings. So getPageParamInfo(null, "Banner") gives lastPage None and curPage Banner.
        return new PageParamInfo(lastPage, curPage);
    }

    /**
     * Null-safe read of curPage. A null pair reads as None instead of throwing, so it can wrap the
     * possibly null result of getPageParamInfo(Intent) or getPageParamInfo(Bundle).
     */
    public static String getCurPageStr(PageParamInfo pageParamInfo) {
        return pageParamInfo != null ? pageParamInfo.getCurPage() : PageConstants.None;
    }

    /**
     * Same null rule as getCurPageStr, applied to lastPage.
     */
    public static String getLastPageStr(PageParamInfo pageParamInfo) {
        return pageParamInfo != null ? pageParamInfo.getLastPage() : PageConstants.None;
    }

    /**
     * The old pair's curPage becomes the new lastPage and the given name becomes curPage. Example:
     * old (Home_Featured, App_Hot) with curPage Detail_Soft_Recommend gives (App_Hot,
     * Detail_Soft_Recommend). A null old pair leaves lastPage None, and an empty curPage leaves
     * curPage None.
     */
    public static PageParamInfo deliverPageParamInfo(PageParamInfo oldParam, String curPage) {
        PageParamInfo pageParamInfo = new PageParamInfo();
        if (oldParam != null)
            pageParamInfo.setLastPage(getCurPageStr(oldParam));
        pageParamInfo.setCurPage(curPage);
        return pageParamInfo;
    }

    /**
     * Stores the pair under the key "PageParamInfo", the class's simple name, which is the same
     * key getPageParamInfo(Intent) reads. A null Intent or pair leaves the Intent untouched.
     */
    public static void putPageParamInfo(Intent intent, PageParamInfo pageParamInfo) {
        if (intent != null && pageParamInfo != null)
            intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
    }

    /**
     * Bundle counterpart using the same key, so a pair written here is found by
     * getPageParamInfo(Bundle).
     */
    public static void putPageParamInfo(Bundle bundle, PageParamInfo pageParamInfo) {
        if (bundle != null && pageParamInfo != null)
            bundle.putParcelable(PageParamInfo.class.getSimpleName(), pageParamInfo);
    }

    /**
     * Returns null, not a None pair, when the Intent is null or has no extra under the key.
     * Callers pass the result to getCurPageStr or getLastPageStr to get strings safely.
     */
    public static PageParamInfo getPageParamInfo(Intent intent) {
        return intent != null ? (PageParamInfo) intent.getParcelableExtra(PageParamInfo.class.getSimpleName()) : null;
    }

    /**
     * Bundle counterpart: a null Bundle or a missing entry gives null.
     */
    public static PageParamInfo getPageParamInfo(Bundle bundle) {
        return bundle != null ? (PageParamInfo) bundle.getParcelable(PageParamInfo.class.getSimpleName()) : null;
    }

    /**
     * Writes the pair into request parameters under PAGE_KEY_LASTPAGE ("lastPage") and
     * PAGE_KEY_CURPAGE ("curPage"). A null params makes the whole call do nothing.
     */
    public static void putPageParam(RequestParams params, PageParamInfo param) {
        if (params != null) {
            // A missing pair is replaced by a fresh one, so the request still carries None for
            // both keys instead of omitting them.
            if (param == null) {
                param = new PageParamInfo();
            } else {
                // Both values are logged through LogUtils.e before they are put.
                LogUtils.e("PageParamInfo->mLastPage: " + param.getLastPage() + "--------PageParamInfo->mCurPage: " + param.getCurPage());
            }

            params.put(PageConstants.PAGE_KEY_LASTPAGE, param.getLastPage());
            params.put(PageConstants.PAGE_KEY_CURPAGE, param.getCurPage());
            // Runs after the page keys, so shareChannel and platform are added alongside them when
            // lastPage was built by getComLastPage with a Promotion prefix.
            putShareChannelPlatform(params, param);
        }
    }

    /**
     * Adds request fields only when lastPage starts with "Promotion". Other pages, or a null
     * params or pair, add nothing.
     */
    public static void putShareChannelPlatform(RequestParams params, PageParamInfo param) {
        if (params != null && param != null) {
            String lastPageStr = getLastPageStr(param);

            // lastPage in the form "Promotion...@shareChannel@platform", see getComLastPage
            if (lastPageStr.startsWith("Promotion")) {
                // Example: lastPage "Promotion_Link@ch1@p2" splits into ["Promotion_Link", "ch1",
                // "p2"], giving shareChannel ch1 and platform p2.
                String[] split = lastPageStr.split("@");

                // Only exactly three parts are accepted. An extra @ inside a part gives more than
                // three. An empty last part gives fewer, because String.split drops trailing empty
                // strings, so "Promotion@ch1@" yields two. In either case the params are left
                // unchanged.
                if (split != null && split.length == 3) {
                    String shareChannel = split[1];
                    String platform = split[2];
                    params.put("shareChannel", shareChannel);
                    params.put("platform", platform);
                }
            }
        }
    }


    /**
     * Starts from a copy of the given pair (None/None if it is null) and only ever replaces
     * curPage; lastPage is carried over unchanged.
     */
    public static PageParamInfo getPageParamInfoBySearchTagType(PageParamInfo param, SearchTagType searchTagType,String suffix) {
        PageParamInfo pageParamInfo = new PageParamInfo();
        pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        pageParamInfo.setCurPage(PageConstants.getCurPageStr(param));

        // With a null tag type or a null suffix, the copy is returned as it is.
        if (searchTagType != null && suffix != null) {
            if (searchTagType.equals(SearchTagType.TopSearchTag)) {
                // The suffix becomes a subtype number through DetailType.getSubType. Any number
                // other than 0, 2, 3 or 11 leaves the copied curPage.
                int subType = DetailType.getSubType(suffix);
                switch (subType) {
                    //search_soft中热词
                    case 0:
                        pageParamInfo.setCurPage(PageConstants.Search_Soft_Hot_Word);
                        break;
                    //music
                    case 2:
                        pageParamInfo.setCurPage(PageConstants.Search_Music_Hot_Word);
                        break;
                    //video
                    case 3:
                        pageParamInfo.setCurPage(PageConstants.Search_Video_Hot_Word);
                        break;
                    //ebook
                    case 11:
                        pageParamInfo.setCurPage(PageConstants.Search_Ebook_Hot_Word);
                        break;
                }
            } else if (searchTagType.equals(SearchTagType.Tag)) {// type soft
                // The Tag type always gives the soft relation-word page whatever the suffix, but a
                // null suffix still skips this branch through the check above.
                pageParamInfo.setCurPage(PageConstants.Search_Soft_Relation_Word);
            }
        }

        return pageParamInfo;
    }


    /**
     * 功能页中TAB中搜索
     */
    public static PageParamInfo getPageParamInfoFunTabSearch(PageParamInfo param, String subType) {
        // Copies the pair, then replaces curPage with the Fun_ page for subtypes 3, 2 and 11. A
        // null subType or any other number returns the copy unchanged, and lastPage is never
        // altered.
        PageParamInfo pageParamInfo = new PageParamInfo();
        pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        pageParamInfo.setCurPage(PageConstants.getCurPageStr(param));
        if (subType != null) {
            switch (DetailType.getSubType(subType)) {
                //视频
                case 3:
                    pageParamInfo.setCurPage(PageConstants.Fun_Video);
                    break;

                //音乐
                case 2:
                    pageParamInfo.setCurPage(PageConstants.Fun_Music);
                    break;
                //电子书
                case 11:
                    pageParamInfo.setCurPage(PageConstants.Fun_Ebook);
                    break;
            }
        }

        return pageParamInfo;
    }

    /**
     * 根据软件/游戏ViewPager当前的tab取curPage
     */
    public static PageParamInfo getPageParamInfoSoftTabSearch(PageParamInfo param, String exp_subtype, ViewPager mViewPager) {
        // A null param leaves both fields None.
        PageParamInfo pageParamInfo = new PageParamInfo();
        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
            pageParamInfo.setCurPage(PageConstants.getCurPageStr(param));
        }

        // Without a ViewPager, tab index 0 is assumed, so the Featured page is chosen.
        int curTabIndex = 0;
        if (mViewPager != null)
            curTabIndex = mViewPager.getCurrentItem();

        // Only an exp_subtype equal to SoftType.getTypeGame() selects Game_ pages; null or any
        // other value falls to the App_ branch. Example: the game type on tab 2 gives Game_New,
        // while tab 5 hits default and keeps the copied curPage.
        if (exp_subtype != null && exp_subtype.equals(SoftType.getTypeGame())) {
            switch (curTabIndex) {
                case 0://Featured
                    pageParamInfo.setCurPage(PageConstants.Game_Featured);
                    break;
                case 1://Hot
                    pageParamInfo.setCurPage(PageConstants.Game_Hot);
                    break;
                case 2://New
                    pageParamInfo.setCurPage(PageConstants.Game_New);
                    break;
                case 3://Category
                    pageParamInfo.setCurPage(PageConstants.Game_Category);
                    break;
                default:
                    break;
            }
        } else {
            switch (curTabIndex) {
                case 0://Featured
                    pageParamInfo.setCurPage(PageConstants.App_Featured);
                    break;
                case 1://Hot
                    pageParamInfo.setCurPage(PageConstants.App_Hot);
                    break;
                case 2://New
                    pageParamInfo.setCurPage(PageConstants.App_New);
                    break;
                case 3://Category
                    pageParamInfo.setCurPage(PageConstants.App_Category);
                    break;
                default:
                    break;
            }
        }

        return pageParamInfo;
    }


    /**
     * 资源管理页对应下载动作打点
     */
    public static PageParamInfo getPausePageParamInfo(PageParamInfo param, int subType) {
        // Builds a fresh pair whose curPage is the Pause page for the subtype. Any number other
        // than 3, 2 and 11, including 0, falls to the soft default. Only lastPage is taken from
        // param, so its curPage is dropped. The Continue, Activate, Open and Delete builders below
        // follow the same shape.
        PageParamInfo pageParamInfo = new PageParamInfo();
        switch (subType) {
            //video
            case 3:
                pageParamInfo.setCurPage(PageConstants.Download_Video_Pause);
                break;

            //music
            case 2:
                pageParamInfo.setCurPage(PageConstants.Download_Music_Pause);
                break;
            //ebook
            case 11:
                pageParamInfo.setCurPage(PageConstants.Download_Ebook_Pause);
                break;
            //soft
            default:
                pageParamInfo.setCurPage(PageConstants.Download_Soft_Pause);
                break;
        }

        // A null param leaves lastPage None.
        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        }
        return pageParamInfo;
    }

    /**
     * 资源管理页对应下载动作打点
     */
    public static PageParamInfo getContinuePageParamInfo(PageParamInfo param, int subType) {
        // Continue counterpart of getPausePageParamInfo. For example, subType 2 gives
        // Download_Music_Continue.
        PageParamInfo pageParamInfo = new PageParamInfo();
        switch (subType) {
            //video
            case 3:
                pageParamInfo.setCurPage(PageConstants.Download_Video_Continue);
                break;

            //music
            case 2:
                pageParamInfo.setCurPage(PageConstants.Download_Music_Continue);
                break;
            //ebook
            case 11:
                pageParamInfo.setCurPage(PageConstants.Download_Ebook_Continue);
                break;
            //soft
            default:
                pageParamInfo.setCurPage(PageConstants.Download_Soft_Continue);
                break;
        }

        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        }
        return pageParamInfo;
    }

    /**
     * 资源管理页对应下载动作打点
     */
    public static PageParamInfo getActivatePageParamInfo(PageParamInfo param, int subType) {
        // Activate counterpart; subType 11 gives Download_Ebook_Activate.
        PageParamInfo pageParamInfo = new PageParamInfo();
        switch (subType) {
            //video
            case 3:
                pageParamInfo.setCurPage(PageConstants.Download_Video_Activate);
                break;

            //music
            case 2:
                pageParamInfo.setCurPage(PageConstants.Download_Music_Activate);
                break;
            //ebook
            case 11:
                pageParamInfo.setCurPage(PageConstants.Download_Ebook_Activate);
                break;
            //soft
            default:
                pageParamInfo.setCurPage(PageConstants.Download_Soft_Activate);
                break;
        }

        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        }
        return pageParamInfo;
    }

    /**
     * 资源管理页对应下载动作打点
     */
    public static PageParamInfo getOpenPageParamInfo(PageParamInfo param, int subType) {
        // Soft has no Open page, so the default uses Download_Soft_Install. For example, subType 7
        // gives Download_Soft_Install with lastPage from param.
        PageParamInfo pageParamInfo = new PageParamInfo();
        switch (subType) {
            //video
            case 3:
                pageParamInfo.setCurPage(PageConstants.Download_Video_Open);
                break;

            //music
            case 2:
                pageParamInfo.setCurPage(PageConstants.Download_Music_Open);
                break;
            //ebook
            case 11:
                pageParamInfo.setCurPage(PageConstants.Download_Ebook_Open);
                break;
            //soft
            default:
                pageParamInfo.setCurPage(PageConstants.Download_Soft_Install);
                break;
        }

        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        }
        return pageParamInfo;
    }

    /**
     * 资源管理页对应下载动作打点
     */
    public static PageParamInfo getDeletePageParamInfo(PageParamInfo param, int subType) {
        // Delete counterpart; subType 3 gives Download_Video_Delete.
        PageParamInfo pageParamInfo = new PageParamInfo();
        switch (subType) {
            //video
            case 3:
                pageParamInfo.setCurPage(PageConstants.Download_Video_Delete);
                break;

            //music
            case 2:
                pageParamInfo.setCurPage(PageConstants.Download_Music_Delete);
                break;
            //ebook
            case 11:
                pageParamInfo.setCurPage(PageConstants.Download_Ebook_Delete);
                break;
            //soft
            default:
                pageParamInfo.setCurPage(PageConstants.Download_Soft_Delete);
                break;
        }

        if (param != null) {
            pageParamInfo.setLastPage(PageConstants.getLastPageStr(param));
        }
        return pageParamInfo;
    }


    /**
     * Joins the three parts with "@" into lastPage and leaves curPage None. Example:
     * ("Promotion_Link", "ch1", "p2") gives "Promotion_Link@ch1@p2", which putShareChannelPlatform
     * reads back as shareChannel ch1 and platform p2. A null part is concatenated as the text
     * "null". The joined string always contains two @, so it is never empty and the setter always
     * accepts it.
     */
    public static PageParamInfo getComLastPage(String modulePfx, String moduleSfx, String planID) {
        PageParamInfo pageParamInfo = new PageParamInfo();
        pageParamInfo.setLastPage(modulePfx + "@" + moduleSfx + "@" + planID);
        return pageParamInfo;
    }
}
