/*
 * Upgrade data for the client, parsed from a JSON element with Gson by matching field names.
 * getPatchUpdateParamInfo turns the server fields into incremental-patch parameters or null, and
 * isForceUpdateWithTransverter reads the force flag.
 */
package com.telnovel.palmplay.model;

import android.text.TextUtils;

import com.cundong.apkpatch.example.PatchUpdateParamInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * 版本更新对应的数据实体类
 */
public class ClientVersion {

    public String versionName;// 版本名称
    public int versionCode;// 版本号
    public String downloadUrl;// 下载地址
    public String md5;// 服务器包 MD5 值
    public int size;// 完整包大小
    public List<String> updateInfos;// 升级说明
    public String isForceUpdate;// 是否强制更新
    public int partSize;//拆分包大小
    public String partUrl;//下载路径
    public String oldMd5;//老版本MD5 值

    /**
     * A new Gson is built on each call. JSON keys must match the field names exactly, because no
     * naming annotations are present.
     */
    public static ClientVersion fromJson(JsonElement jsonElement) {

        return new Gson().fromJson(jsonElement, ClientVersion.class);
    }

    /**
     * 由服务器返回的字段生成增量更新参数，不可用时返回null
     *
     * @return
     */
    public PatchUpdateParamInfo getPatchUpdateParamInfo() {
        // Returns null when isForceUpdate, oldMd5 or md5 is empty, even though isForceUpdate is
        // not passed on. partUrl and partSize are not checked here; PatchUpdateParamInfo.isValid
        // decides whether they are usable, and null is returned when it rejects them.
        PatchUpdateParamInfo paramInfo = null;
        //三个必要字段不能为空
        if (TextUtils.isEmpty(isForceUpdate) || TextUtils.isEmpty(oldMd5) || TextUtils.isEmpty(md5)) {
            return paramInfo;
        }
        paramInfo = new PatchUpdateParamInfo(partUrl, oldMd5, md5, partSize, size);
        if (paramInfo == null || !paramInfo.isValid()) {
            return null;
        }
        return paramInfo;
    }

    //是否是强制更新
    public boolean isForceUpdateWithTransverter() {
        // Only the exact "T" means forced; null, empty or any other value means optional.
        return TextUtils.isEmpty(isForceUpdate) ? false : "T".equals(isForceUpdate);
    }

    /**
     * Entry in the update list that adds download URL, checksum and display flags to the base
     * fields. isExpandInAdapter starts false.
     */
    public static class UpdateItem extends CommonInfo {
        public String md5;
        public boolean isExpandInAdapter = false;
        public String downloadVisible;// 忽略下载按钮是否显示 T 显示、F 不显示

        // 升级的下载网络类型
        // 1,不限网络
        // 2,wifi下更新
        public String downloadNetType;

        public String descInfo;

        public String downloadUrl;
        public UpdateItem() {

        }

        @Override
        public String toString() {
            return "UpdateItem [itemID=" + itemID + ", observerStatus="
                    + observerStatus + ", cus_detailType=" + cus_detailType + ", name=" + name
                    + ", size=" + size + ", packageName=" + packageName
                    + ", version=" + version + ", versionName=" + versionName + ", downloadNetType="
                    + downloadNetType + ", downloadVisible=" + downloadVisible + "]";
        }

    }

}
