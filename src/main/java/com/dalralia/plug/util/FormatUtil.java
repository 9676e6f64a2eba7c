/*
 * Turns byte counts and ratios into display strings with fixed decimals.
 */
package com.dalralia.plug.util;

import java.text.DecimalFormat;

public final class FormatUtil {

    /**
     *  格式化文件大小
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSize = "0B";
        // Zero is special-cased because the "#.00" pattern has no required integer digit and would
        // print ".00". Example: 1536 falls in the KB branch, 1536/1024 = 1.5, giving "1.50KB";
        // negative sizes take the B branch.
        if (size == 0) {
            fileSize = "0B";
        } else if (size < 1024) {
            fileSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSize = df.format((double) size / 1048576) + "MB";
        } else {
            fileSize = df.format((double) size / 1073741824) + "GB";
        }
        return fileSize;
    }

    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    
    /**
     * 将两个long型相除
     * 保留一位小数的百分数
     */
    
    public static String formatPercent(long v1, long v2) {
    	// Example: v1=1, v2=3 gives 33.333…, formatted as "33.3%". A v2 of 0 makes the float
    	// division non-finite.
    	float val = (float)v1 * 1.0f / (float) v2 * 100;
    	return oneDecimalFormat.format(val) + "%";
    }
}
