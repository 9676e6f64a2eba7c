/*
 * Runs the package-comment check once per client version. The stored version code is compared with
 * the current one, and only when they differ is the stored code updated and a
 * LauncherCheckAsyncTask started. EnterType names entry points and offers a case-insensitive
 * lookup.
 */
package com.telnovel.palmplay.thirdlauncher;

import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;

public class ThirdEnterUtil {

    public static void checkDownloadedPackage(String filePath){
        int preTimes = SPManager.getInstance().getInt("checkExtraDownloadclientversioncode", 0);
        int curTimes = PalmPlayVersionManager.getInstance().getCurClientVersionCode();
        // On first run the stored default of 0 differs from any nonzero version code, so the check
        // runs; repeated calls on the same version do nothing. The code is saved before the task
        // runs, so a failed parse is not retried until the version changes.
        if (preTimes != curTimes) {
            SPManager.getInstance().putInt("checkExtraDownloadclientversioncode",
                    PalmPlayVersionManager.getInstance().getCurClientVersionCode());
            LauncherCheckAsyncTask task = new LauncherCheckAsyncTask(filePath);
            // AsyncTask execute must be called from the UI thread; onPostExecute later starts
            // activities there.
            task.execute(new Void[0]);
        }

    }

    public enum EnterType {
        HomeFeatured,//home featured 下载量看详情
        AppFeatured, //APP tab 精品推荐下载量看详情
        GameFeatured, //Games tab 精品推荐下载量看详情
        Fun, //fun tab 下载量看详情
        Video, //video tab 下载量看详情
        SubjectRank, //专题里面
        AppDetail, //APP详情页（分享）
        VideoDetail, //视频详情页（分享）
        EbookDetail, //EBOOK
        CategoryList,  //分类页
        PalmCoin_Transaction,  //palmcoin tab 详情
        PalmCoin_Recharge, //palmcoin tab 充值页
        My_Download, //我的下载
        My_Message, //消息中心
        Settings,  //设置页面
        ClientWeb;//第三方打开的web页面

        /**
         * Matches the enum name ignoring case, so "appdetail" gives AppDetail. Null or an unknown
         * name returns null, so callers must check the result.
         */
        public static EnterType lookup(String type) {
            if(null != type){
                for (EnterType enter : EnterType.values()) {
                    if (enter.toString().equalsIgnoreCase(type)) {
                        return enter;
                    }
                }
            }
            return null;
        }
    }
}
