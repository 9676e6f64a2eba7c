/*
 * Describes an item to be downloaded and converts it into the FileDownloadInfo used by the
 * download classes. Each getFileDownloadInfo call builds a new object. It copies the fields
 * across, maps the itemType string to a numeric sub type, and replaces characters not allowed in
 * file names. It also stamps the offline mac and attaches an md5 extra record whenever an md5 is
 * present.
 */
package com.telnovel.palmplay.model;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.PhoneDeviceInfo;

import java.util.regex.Pattern;

public class PreDownloadInfo {
    public String itemID;
    public String itemType;
    public String packageName;
    public String name;
    public String iconUrl;
    public String downloadUrl;
    public int version;
    public String versionName;
    public long sourceSize;
    public String downloadID;
    public String md5;
    public String offerUrl;

    public FileDownloadInfo getFileDownloadInfo() {
        FileDownloadInfo downloadInfo = new FileDownloadInfo();
        downloadInfo.itemID = itemID;
        downloadInfo.type = DetailType.getSubType(itemType);
        downloadInfo.packageName = packageName;
        downloadInfo.name = name;
        // Matches any of \ / : * ? " < > | and replaces each one with a single space, so "a/b:c"
        // becomes "a b c"; a null name is left null.
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
        if(downloadInfo.name != null){
            downloadInfo.name = pattern.matcher(downloadInfo.name).replaceAll(" ");
        }
        downloadInfo.downloadUrl = downloadUrl;
        downloadInfo.iconUrl = iconUrl;
        downloadInfo.version = version;
        downloadInfo.versionName = versionName;
        downloadInfo.sourceSize = sourceSize;
        downloadInfo.downloadID = downloadID;
        // The mac is read from PhoneDeviceInfo at conversion time, not taken from a field of this
        // object.
        downloadInfo.mac = PhoneDeviceInfo.getOfflineMac();
        downloadInfo.md5 = md5;

        if(!TextUtils.isEmpty(downloadInfo.md5)){
            // If there is no extra record yet, one is made from "F" and the md5. The next line
            // copies the md5 in either case, so an existing record ends up with this md5 too.
            if(null == downloadInfo.extraInfo){
                downloadInfo.extraInfo = new FileDownloadExtraInfo("F", downloadInfo.md5);
            }

            downloadInfo.extraInfo.md5 = downloadInfo.md5;
        }

        return downloadInfo;
    }
}
