/*
 * Builds Uri values for a plugin's custom scheme. Each public method starts from the same base,
 * the scheme plus the readerAppPackage field, then appends a path and query parameters and parses
 * the string, so changing readerAppPackage changes every link built afterwards.
 */
package com.dalralia.plug.common;

import android.net.Uri;

public final class DeepLinks {

    public static String readerAppPackage = "com.zhangyue.ireader";

    public static Uri getHomeUri() {
        return Uri.parse(new StringBuffer()
                .append(getSchemeBase())
                .append("?nightmode=100")
                .append("&tabindex=0")
                .toString());
    }

    public static Uri getBookDetailUri(int bookId) {
        return Uri.parse(new StringBuffer()
                .append(getSchemeBase())
                .append("/showdetail")
                .append("?bookid=" + bookId)
                .append("&nightmode=100")
                .toString());
    }

    public static Uri getOpenUrlUri(String url) {
        return Uri.parse(new StringBuffer()
                .append(getSchemeBase())
                .append("/openurl")
                .append("?url=" + url)
                .append("&nightmode=100")
                .toString());
    }

    private static String getSchemeBase() {
        return "ireaderplugin://" + readerAppPackage;
    }
}
