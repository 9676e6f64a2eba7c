package com.telnovel.palmplay.ads_v6_8;

/**
 * One ad slot config for a page location. sdkType, category and adId are parallel arrays and are
 * only used when they have the same non-zero length.
 */
public class AdsInfoBean implements Cloneable{
    public enum SdkType {
        FB,
        ADMO,
        YOADS,
    }

    public enum AdsCategory {
        INTERSTITIAL, //插屏
        BANNER,//bannner
        ORIGINAL_ALL,//原生ALL
        ORIGINAL_APPLICATION,//原生APPS
        ORIGINAL_CONTENT,//原生CONTENT
        ORIGINAL_BANNER,//原生BANNER
    }

    public enum AdsLocation{
        STARTUP,//启动页
        HOME,//首页
        APP,//apps炫丽页
        GAME,//游戏炫丽页
        DETAIL_1,//详情页第一等位
        DETAIL_2,//详情页第二等位
        DOWNLOAD_2,//debug对话框第二等位
        CLEAN_FINISH_RECOMMEND,//清理完成
        SEARCH_RECOMMEND,//搜索未完成（推荐App）
        SEARCH_FINISH,//搜索完成（搜索结果）
        MESSAGE,//消息
        RANK,//排行
        TAG,//按标签
        HOT_NEW,//最热最新
        COMMENT,//评论列表
        CATEGORY,//分类
        UPDATE,//更新列表
        DETAIL_SCREENSHOT_DOWN,//detail截图-下载中
        CLEAN_HOME, //cleanHomePage
        CLEAN_SCAN_FINISH,//cleanScanFinish
        LOCAL_FILE,// Local File Adapter
        HOT_START_UP,//热启动页

    }

    public String location;
    /**
     * List index where the ad is inserted; the list proxies sort and insert by it.
     */
    public int locationDetail;

    public String[] sdkType; //参照SdkType 名称  （顺序跟adId，category顺序一致）
    public String[] category; //参照AdsCategory 名称（顺序跟adId，sdkType顺序一致）
    public String[] adId; //sdk广告id（顺序跟category，sdkType顺序一致）
    public int showTimes;


    @Override
    public AdsInfoBean clone() {
        AdsInfoBean adsInfoBean = null;
        try{
            adsInfoBean = (AdsInfoBean)super.clone();
        }catch(CloneNotSupportedException e) {

        }
        return adsInfoBean;
    }


}
