/*
 * Collects key=value pairs from the channel comment of a package file into a map for lookup by
 * key. parse must run before getConfigValue. Until then, or when the file is missing or its
 * comment is empty, every lookup returns null.
 */
package com.telnovel.palmplay.thirdlauncher;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageCommentParser {

    private Map<String, String> configValues = new HashMap<String, String>();
    /**
     * The key is one or more word characters up to the first equals sign, and the value is
     * everything after it. For example, "a=b=c" gives key a and value "b=c".
     */
    private static final Pattern CONFIG_PATTERN = Pattern.compile("^(\\w+)=(.*)$");

    public PackageCommentParser() {
        configValues.clear();
    }

    /**
     * 获取配置项的值
     * 
     * @param confName
     *            配置项的key
     * @return 该配置项的值
     */
    public String getConfigValue(String confName) {
        return configValues.get(confName);
    }

    /**
     * 解析指定文件中的channel配置
     * 
     */
    public void parse(File apkFile) {
        if (!apkFile.exists()) {
            LogUtils.d("file " + apkFile.getName() + " not exists");
            return;
        }
        try {
            String comment = V1SchemeUtil.readChannel(apkFile);
            LogUtils.i("V1SchemeUtil", "comment=" + comment);
            if (comment == null || comment.length() == 0) {
                return;
            }

            // Entries are split on any run of newline, carriage return or tab characters, so tabs
            // also separate entries.
            String[] lines = comment.split("[\n\r\t]+");
            // Clearing here means a second parse replaces earlier values, but only when the new
            // comment is non-empty.
            configValues.clear();
            for (String line : lines) {
                Matcher mc = CONFIG_PATTERN.matcher(line);
                if (mc.find(0)) {
                    // A duplicate key keeps its last value. The value is trimmed, so "channel= abc
                    // " stores abc.
                    configValues.put(mc.group(1).trim(), mc.group(2).trim());
                    LogUtils.d("add configuration " + mc.group(1) + "="
                            + mc.group(2));
                } else {
                    // Lines that don't match, such as ones with a space before the key, are logged
                    // and skipped.
                    LogUtils.e("unknown configuration item '" + line + "'");
                }
            }
        } catch (Exception e) {
            LogUtils.e("PackageCommentParser", e.toString());
        }
    }
}
