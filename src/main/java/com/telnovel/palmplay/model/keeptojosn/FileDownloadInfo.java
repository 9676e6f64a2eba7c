/*
 * Holds the state of one download: identity, source, progress and status codes, pricing and
 * activation flags. The CommonInfo constructor fills it from a catalogue item and strips
 * characters that cannot appear in file names. Other methods turn a finished download into music
 * or video entries after checking that the file exists, pick a file suffix from the type code, and
 * work out whether a paid, inactive item still needs activation.
 */
package com.telnovel.palmplay.model.keeptojosn;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.MultiInfo;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.regex.Pattern;

public class FileDownloadInfo implements Cloneable {

    /**
     * Status codes kept in downloadStatus; isDownloading and isPauseOrError group some of them.
     */
    public static final int STATUS_NONE = 0;

    public static final int STATUS_WAIT = 1;

    public static final int STATUS_DOWNING = 2;

    public static final int STATUS_PAUSE = 3;

    public static final int STATUS_DOWNLOADED = 4;

    public static final int STATUS_APP_UPDATE = 5;

    public static final int STATUS_APP_INSTALLED = 6;

    public static final int STATUS_UNCOMPRESSING = 7;

    public static final int STATUS_CAN_UNCOMPRESS = 8;

    public static final int STATUS_IDLE = 9;

    public static final int STATUS_ACTIVE = 10;

    public static final int STATUS_INSTALLING = 11;

    public static final int STATUS_NETWORK_ERROR = 12;

    public static final int MAX_FAILURE_TIMES = 2;
    public String  itemID;
    public String  downloadID;
    public String  downloadUrl;
    public String  name;
    public String  iconUrl;
    public String  packageName;
    public String  fromPage;
    public int type;
    public long sourceSize;
    public int     continueDownCount;
    public int     version;
    public String downloadCount;
    public String  versionName;
    public int     coin;
    public boolean isActived;
    public int     isDeletedTag;
    public long    downloadedSize;
    public int     downloadStatus;
    public String  videoPixel;
    public boolean isOffline;
    public String  mac;         //offline record product belong mac


    //for group download
    public boolean isGrp;

    public int unZipProgress;
    public boolean isWifiLostPause;
    public boolean isFromCash;
    public int     retryTimes;
    public String  md5;

    /**
     * Set when the object is created, as epoch milliseconds in a string; later used as the
     * createTime of music and video entries.
     */
    public String downloadedTime = String.valueOf(System.currentTimeMillis());

    public PageParamInfo   pageParamInfo;
    public FileDownloadExtraInfo extraInfo;

    public FileDownloadInfo() {
    }

    /**
     * A null info leaves every field at its default, and mac is then not set either.
     */
    public FileDownloadInfo(CommonInfo info) {
        if (info != null) {
            itemID = info.itemID;
            sourceSize = info.size;

            name = info.name;

            //针对下载保存的名称的非法字符进行一次编码处理
            Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
            if (name != null) {
                name = pattern.matcher(name).replaceAll(" ");
            }

            iconUrl = info.iconUrl;
            type = info.getSubType();
            if (info.cus_detailType == 8 && info instanceof MultiInfo) {
                MultiInfo multiInfo = (MultiInfo) info;
                type = multiInfo.getSubType();
            }
            packageName = info.packageName;
            version = info.version;
            versionName = info.versionName;
            isGrp = info.isGrp;
            downloadCount = info.downloadCount;
            // coin is set only for a positive price; otherwise it stays at its current value, 0
            // for a new object.
            if (info.getPrice(false) > 0) {
                coin = info.getPrice(false);
            }
            mac =  PhoneDeviceInfo.getOfflineMac();
        }
    }
    
    public static boolean isDownloading(int downloadStatus) {
        // WAIT and DOWNING both count as downloading, so a queued item is treated like an active
        // one.
        return downloadStatus == FileDownloadInfo.STATUS_WAIT 
                || downloadStatus == FileDownloadInfo.STATUS_DOWNING;
    }
    
    public static boolean isPauseOrError(int downloadStatus) {
        return downloadStatus == FileDownloadInfo.STATUS_PAUSE 
                || downloadStatus == FileDownloadInfo.STATUS_NETWORK_ERROR;
    }

    /**
     * super.clone copies fields shallowly, so the clone shares the same pageParamInfo and
     * extraInfo objects. If the exception is thrown, it is logged and null is returned.
     */
    @Override
    public Object clone() {
        FileDownloadInfo stuObj = null;
        try {
            stuObj = (FileDownloadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return stuObj;
    }

    /**
     * With ignoreCash true a cash download costs 0; otherwise the result is the stored coin.
     */
    public int getCoin(boolean ignoreCash) {
        // 忽略Cash 没有Cash下载
        if (ignoreCash && isFromCash) {
            return 0;
        }
        return coin;
    }

    /**
     * App types give ".apk", type 1 ".jpg", 2 ".mp3", 3 ".mp4", and 11 asks DetailType for a book
     * suffix based on packageName. Any other type gives null.
     */
    public String getFileSuffixesByType() {
        String fileSuffixes = null;
        if (DetailType.isApp(type)) {
            fileSuffixes = ".apk";
        } else if (type == 1) {
            fileSuffixes = ".jpg";
        } else if (type == 2) {
            fileSuffixes = ".mp3";
        } else if (type == 3) {
            fileSuffixes = ".mp4";
        } else if (type == 11) {
            fileSuffixes = DetailType.getBookFileSuffixes(packageName);
        }
        return fileSuffixes;
    }

    /**
     * Reads the argument, not this object. If the file at the downloaded path is missing, the
     * download record for that item is removed and null is returned. versionName is used as the
     * singer.
     */
    public MusicInfo getMusicInfo(FileDownloadInfo info) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.itemID = info.itemID;
        musicInfo.title = info.name;
        musicInfo.iconUrl = info.iconUrl;
        musicInfo.path = FilePathManager.getDownloadedFilePath(info);
        musicInfo.size = info.downloadedSize;
        musicInfo.createTime = info.downloadedTime;
        musicInfo.isActived = info.isActived;
        musicInfo.downloadInfo = info;
        // Entries built here always have type 1 and progress 0.
        musicInfo.type = 1;
        musicInfo.progress = 0;
        musicInfo.singer = info.versionName;

        File file = new File(musicInfo.path);
        if (!file.exists()) {
            // 本地音乐对应文件不存在,移除本地音乐本地下载数据库信息
            DownloadManager.getInstance().removeDownloadedInfo(info.itemID);
            musicInfo = null;
        }
        return musicInfo;
    }

    /**
     * Reads the argument, not this object, and returns null when the file at the downloaded path
     * is missing. Unlike getMusicInfo, it does not remove the download record.
     */
    public VideoInfo getVideoInfo(FileDownloadInfo info) {
        VideoInfo videoInfo = new VideoInfo();

        videoInfo.itemID = info.itemID;
        videoInfo.name = info.name;
        videoInfo.size = info.sourceSize;
        videoInfo.path = FilePathManager.getDownloadedFilePath(info);
        videoInfo.iconUrl = info.iconUrl;
        videoInfo.isLocal = false;
        videoInfo.isActived = info.isActived;
        videoInfo.downloadInfo = info;
        videoInfo.createTime = info.downloadedTime;
        // Adds ".mp4" when the name is empty or does not contain it, so "clip" becomes "clip.mp4".
        videoInfo.displayName = TextUtils.isEmpty(info.name) || !info.name.contains(".mp4") ? info.name + ".mp4" : info.name;
        try {
            // versionName holds the play time here; if it is null or not numeric, the exception is
            // ignored and playTime keeps its default.
            videoInfo.playTime = Integer.valueOf(info.versionName);
        }catch (NumberFormatException e){
        }

        File file = new File(videoInfo.path);
        if (file.exists()) {
            String nameStr = file.getName();
            if (!TextUtils.isEmpty(nameStr)) {
                // When the file exists, its name on disk replaces the catalogue name.
                videoInfo.name = nameStr ;
            }
        } else {
            videoInfo = null;
        }

        return videoInfo;
    }

    /**
     * 返回true表示押金未退还，且游戏押金不为0
     *
     * @return
     */
    public boolean isNeedActive() {
        // For example, a download that is not activated and has coin 5 returns true.
        // getCoin(false) is used, so downloads from cash still count.
        if (isActived) {
            return false;
        }
        return getCoin(false) > 0;
    }

    /**
     * 6.5.0视频 针对6.5
     *
     * @return
     */
    public boolean isVideoFrom_Ver6_5() {
        // True only when type is 3 and version is exactly 1.
        return type == 3 && version == 1;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }


    @Override
    public String toString() {
        return "FileDownloadInfo{" +
                "itemID='" + itemID + '\'' +
                ", downloadID='" + downloadID + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", fromPage='" + fromPage + '\'' +
                ", type=" + type +
                ", sourceSize=" + sourceSize +
                ", continueDownCount=" + continueDownCount +
                ", version=" + version +
                ", versionName='" + versionName + '\'' +
                ", coin=" + coin +
                ", isActived=" + isActived +
                ", isDeletedTag=" + isDeletedTag +
                ", downloadedSize=" + downloadedSize +
                ", downloadStatus=" + downloadStatus +
                ", videoPixel='" + videoPixel + '\'' +
                ", isOffline=" + isOffline +
                ", mac='" + mac + '\'' +
                ", isGrp=" + isGrp +
                ", unZipProgress=" + unZipProgress +
                ", isWifiLostPause=" + isWifiLostPause +
                ", isFromCash=" + isFromCash +
                ", retryTimes=" + retryTimes +
                ", downloadedTime='" + downloadedTime + '\'' +
                ", pageParamInfo=" + (pageParamInfo==null?"null":pageParamInfo.toString()) +
                ", mExtraInfo=" + (extraInfo==null?"null":extraInfo.toString()) +
                '}';
    }
}
