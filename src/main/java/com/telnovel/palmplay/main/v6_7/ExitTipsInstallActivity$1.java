package com.telnovel.palmplay.main.v6_7;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import java.util.Comparator;

/**
 * Raw comparator that casts both arguments to FileDownloadInfo, so any other element type throws
 * ClassCastException. Because Collections.sort is stable, ties keep their list order.
 */
final class ExitTipsInstallActivity$1 implements Comparator {

    private static int compareDownloadTime(FileDownloadInfo lhsItem, FileDownloadInfo rhsItem) {
        int value = 0;
        try {
            long lhs = Long.valueOf(lhsItem.downloadedTime);
            long rhs = Long.valueOf(rhsItem.downloadedTime);
            // newest download first
            value = rhs > lhs ? 1 : (rhs < lhs ? -1 : 0);
        } catch (NumberFormatException nfe) {
            // unparsable times compare as equal
        }
        return value;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDownloadTime((FileDownloadInfo) lhs, (FileDownloadInfo) rhs);
    }
}
