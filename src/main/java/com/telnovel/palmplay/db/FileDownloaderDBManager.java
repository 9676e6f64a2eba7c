/*
 * Stores download records in two SQLite tables, one for finished downloads and one for downloads
 * in progress, and converts FileDownloadInfo objects to rows and back. Every public read or write
 * except saveDowloadingForExit follows the same cycle: get a handle through openDB, wrap one
 * statement in a transaction, log any exception, end the transaction and release the handle
 * through closeDB. The two private build methods map an object to column values, and the two read
 * methods map a cursor row back. The generic extField columns carry the time, page and extra-info
 * strings in both tables. The handle lives in one field that all these methods read and overwrite.
 */
package com.telnovel.palmplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FileDownloaderDBManager {
    /**
     * Shared handle. The constructor opens it, the first openDB call reuses it, and each closeDB
     * sets it to null so that later calls get a new handle from the helper.
     */
    private SQLiteDatabase database;
    private FileDownloaderDBHelper dbHelper;

    /**
     * The first getWritableDatabase call on an SQLiteOpenHelper creates or upgrades the database
     * file, so that work happens on the thread that builds this manager.
     */
    public FileDownloaderDBManager(Context context) {
        dbHelper = new FileDownloaderDBHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Inserts one finished-download row built by buildDownloadedValues. Nothing here checks for an
     * existing row with the same itemID, so whether a repeat call adds a duplicate depends on the
     * table's own constraints.
     */
    public void addDowloaded(FileDownloadInfo downloadInfo) {
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues values = buildDownloadedValues(downloadInfo);
                database.insert("downloaded_record", null, values);
                // This line is reached only when the insert did not throw. endTransaction then
                // commits, and on any exception it rolls back instead.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                // closeDB runs after endTransaction, so the handle is never closed while a
                // transaction is still open.
                database.endTransaction();
                closeDB();
            }
        }
    }

    /**
     * Same steps as addDowloaded, but against the in-progress table and using
     * buildDownloadingValues.
     */
    public void addDowloading(FileDownloadInfo downloadInfo) {
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues values = buildDownloadingValues(downloadInfo);
                database.insert("downloading_record", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
    }

    /**
     * Shares this manager's lock with openDB. Clearing the field is what makes the next openDB
     * fetch a fresh handle instead of returning the closed one.
     */
    public synchronized void closeDB() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Returns the number of rows removed for itemID. deleteNum keeps its starting 0 when no row
     * matches, when no handle is available, or when the delete throws.
     */
    public int deleteDowloadedByItemId(String itemID) {
        int deleteNum = 0;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                deleteNum = database.delete("downloaded_record", "itemID=?", new String[]{itemID});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return deleteNum;
    }

    /**
     * Mirrors deleteDowloadedByItemId for the in-progress table, removing all rows with the given
     * itemID in one statement.
     */
    public int deleteDowloadingByItemId(String itemID) {
        int deleteNum = 0;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                deleteNum = database.delete("downloading_record", "itemID=?", new String[]{itemID});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return deleteNum;
    }

    /**
     * Returns the held handle if there is one, otherwise a writable one from the helper. The
     * result is not stored here, so each caller assigns it to the field itself.
     */
    public synchronized SQLiteDatabase openDB() {
        return database == null ? dbHelper.getWritableDatabase() : database;
    }

    /**
     * Returns null when no handle is available or the query throws before the list exists. It
     * returns an empty list when the table has no rows and otherwise one object per row. If
     * decoding a row throws, the rows already added are still returned.
     */
    public List<FileDownloadInfo> queryAllDowloaded() {
        List<FileDownloadInfo> downloadInfos = null;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                // extField_s1 holds downloadedTime as written by buildDownloadedValues, so rows
                // come back with the highest stored time value first.
                String sql = "SELECT * FROM downloaded_record ORDER BY extField_s1 DESC ";
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    downloadInfos = new ArrayList<>();
                    // On a fresh cursor moveToNext steps onto the first row, so the loop visits
                    // each row once and stops after the last.
                    while (cursor.moveToNext()) {
                        FileDownloadInfo downloadInfo = readDownloadedInfo(cursor);
                        downloadInfos.add(downloadInfo);
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return downloadInfos;
    }

    public List<FileDownloadInfo> queryAllDowloading() {
        List<FileDownloadInfo> downloadInfos = null;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                // There is no ORDER BY here, unlike queryAllDowloaded, so rows come back in
                // whatever order SQLite returns them.
                String sql = "SELECT * FROM " + "downloading_record";
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    downloadInfos = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        FileDownloadInfo downloadInfo = readDownloadingInfo(cursor);
                        downloadInfos.add(downloadInfo);
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return downloadInfos;
    }

    /**
     * Decodes only the first row matching itemID. The result is null when nothing matches, no
     * handle is available, or the read throws.
     */
    public FileDownloadInfo queryDowloadedByItemId(String itemID) {
        FileDownloadInfo downloadInfo = null;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                String sql = "SELECT * FROM downloaded_record WHERE itemID=?";
                Cursor cursor = database.rawQuery(sql, new String[]{itemID});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        downloadInfo = readDownloadedInfo(cursor);
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return downloadInfo;
    }

    /**
     * Same lookup as queryDowloadedByItemId, but against the in-progress table and decoded with
     * readDownloadingInfo.
     */
    public FileDownloadInfo queryDowloadingByItemId(String itemID) {
        FileDownloadInfo downloadInfo = null;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                String sql = "SELECT * FROM " + "downloading_record" + " WHERE itemID=?";
                Cursor cursor = database.rawQuery(sql, new String[]{itemID});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        downloadInfo = readDownloadingInfo(cursor);
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return downloadInfo;
    }

    /**
     * Null or empty input returns at once. No transaction wraps the loop, so each insert commits
     * by itself. A row that throws is logged and skipped, and the remaining rows are still
     * written. This method opens the database through openDB but does not call closeDB.
     */
    public void saveDowloadingForExit(List<FileDownloadInfo> downloadInfos) {

        if (downloadInfos == null || downloadInfos.size() == 0) {
            return;
        } else {
            database = openDB();

            int size = downloadInfos.size();
            for (int i=0;i<size;i++) {
                FileDownloadInfo downloadInfo = downloadInfos.get(i);
                try {
                    ContentValues values = buildDownloadingValues(downloadInfo);
                    database.insert("downloading_record", null, values);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

        }

    }

    /**
     * Overwrites the columns built by buildDownloadedValues on every row whose itemID equals
     * downloadInfo.itemID. It returns how many rows changed, or 0 on no match or failure.
     */
    public int updateDowloaded(FileDownloadInfo downloadInfo) {
        int updateNum = 0;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues values = buildDownloadedValues(downloadInfo);
                updateNum = database.update("downloaded_record", values, "itemID=?", new String[]{downloadInfo.itemID});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return updateNum;
    }

    /**
     * Works like updateDowloaded against the in-progress table. It writes fromPage and
     * videoPixelType in place of isActived and sourcefrom.
     */
    public int updateDowloading(FileDownloadInfo downloadInfo) {
        int updateNum = 0;
        database = openDB();
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues values = buildDownloadingValues(downloadInfo);
                updateNum = database.update("downloading_record", values, "itemID=?", new String[]{downloadInfo.itemID});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                database.endTransaction();
                closeDB();
            }
        }
        return updateNum;
    }

    /**
     * Maps the object to finished-table columns. The extField columns carry downloadedTime (s1),
     * the last-page and current-page strings derived from pageParamInfo (s2, s3), isDeletedTag
     * (i1) and the serialized extra info (s4).
     */
    private static ContentValues buildDownloadedValues(FileDownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("itemID", downloadInfo.itemID);
        values.put("downloadID", downloadInfo.downloadID);
        values.put("downloadUrl", downloadInfo.downloadUrl);
        values.put("name", downloadInfo.name);
        values.put("iconUrl", downloadInfo.iconUrl);
        values.put("type", downloadInfo.type);
        values.put("sourceSize", downloadInfo.sourceSize);
        values.put("version", downloadInfo.version);
        values.put("versionName", downloadInfo.versionName);
        values.put("continueDownCount", downloadInfo.continueDownCount);
        values.put("downloadedSize", downloadInfo.downloadedSize);
        values.put("downloadStatus", downloadInfo.downloadStatus);
        values.put("packageName", downloadInfo.packageName);
        values.put("coin", downloadInfo.coin);
        values.put("isActived", downloadInfo.isActived);
        values.put("isGroup", downloadInfo.isGrp);
        values.put("mac", downloadInfo.mac);
        // This assignment also changes the caller's object. After any add or update of a finished
        // record, the passed FileDownloadInfo has isFromCash false and the row stores false in
        // sourcefrom.
        downloadInfo.isFromCash = false;
        values.put("sourcefrom", downloadInfo.isFromCash);
        values.put("extField_s1", downloadInfo.downloadedTime);
        values.put("extField_s2", PageConstants.getLastPageStr(downloadInfo.pageParamInfo));
        values.put("extField_s3", PageConstants.getCurPageStr(downloadInfo.pageParamInfo));
        values.put("extField_i1", downloadInfo.isDeletedTag);
        String extraInfoStr = FileDownloadExtraInfo.getExtraInfoStr(downloadInfo.extraInfo);
        // The key is skipped rather than put as null. An insert therefore leaves extField_s4
        // unset, and an update keeps the value already stored.
        if (!TextUtils.isEmpty(extraInfoStr)) {
            values.put("extField_s4", extraInfoStr);
        }
        return values;
    }

    /**
     * Compared with buildDownloadedValues, this adds fromPage and videoPixelType, leaves out
     * isActived and sourcefrom, and does not touch isFromCash on the object.
     */
    private static ContentValues buildDownloadingValues(FileDownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("itemID", downloadInfo.itemID);
        values.put("downloadID", downloadInfo.downloadID);
        values.put("downloadUrl", downloadInfo.downloadUrl);
        values.put("name", downloadInfo.name);
        values.put("iconUrl", downloadInfo.iconUrl);
        values.put("type", downloadInfo.type);
        values.put("sourceSize", downloadInfo.sourceSize);
        values.put("downloadedSize", downloadInfo.downloadedSize);
        values.put("downloadStatus", downloadInfo.downloadStatus);
        values.put("packageName", downloadInfo.packageName);
        values.put("version", downloadInfo.version);
        values.put("versionName", downloadInfo.versionName);
        values.put("continueDownCount", downloadInfo.continueDownCount);
        values.put("fromPage", downloadInfo.fromPage);
        values.put("videoPixelType", downloadInfo.videoPixel);
        values.put("coin", downloadInfo.coin);
        values.put("isGroup", downloadInfo.isGrp);
        values.put("mac", downloadInfo.mac);
        values.put("extField_s1", downloadInfo.downloadedTime);
        values.put("extField_s2", PageConstants.getLastPageStr(downloadInfo.pageParamInfo));
        values.put("extField_s3", PageConstants.getCurPageStr(downloadInfo.pageParamInfo));
        values.put("extField_i1", downloadInfo.isDeletedTag);
        String extraInfoStr = FileDownloadExtraInfo.getExtraInfoStr(downloadInfo.extraInfo);
        if (!TextUtils.isEmpty(extraInfoStr)) {
            values.put("extField_s4", extraInfoStr);
        }
        return values;
    }

    /**
     * Decodes an in-progress row. Every column named here must exist in the table, because
     * getColumnIndex returns -1 for an unknown name and the getter then fails; the calling query
     * catches and logs that failure.
     */
    private static FileDownloadInfo readDownloadingInfo(
            Cursor cursor) {
        FileDownloadInfo downloadInfo = new FileDownloadInfo();
        downloadInfo.itemID = cursor.getString(cursor.getColumnIndex("itemID"));
        downloadInfo.downloadID = cursor.getString(cursor.getColumnIndex("downloadID"));
        downloadInfo.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        downloadInfo.name = cursor.getString(cursor.getColumnIndex("name"));
        downloadInfo.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        downloadInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
        downloadInfo.sourceSize = cursor.getInt(cursor.getColumnIndex("sourceSize"));
        downloadInfo.version = cursor.getInt(cursor.getColumnIndex("version"));
        downloadInfo.versionName = cursor.getString(cursor.getColumnIndex("versionName"));
        downloadInfo.continueDownCount = cursor.getInt(cursor.getColumnIndex("continueDownCount"));
        downloadInfo.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloadedSize"));
        downloadInfo.downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
        downloadInfo.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        downloadInfo.fromPage = cursor.getString(cursor.getColumnIndex("fromPage"));
        downloadInfo.videoPixel = cursor.getString(cursor.getColumnIndex("videoPixelType"));
        downloadInfo.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
        // Only a stored 1 reads as true; 0, null or any other number gives false.
        downloadInfo.isGrp = cursor.getInt(cursor.getColumnIndex("isGroup")) == 1;
        downloadInfo.mac = cursor.getString(cursor.getColumnIndex("mac"));

        downloadInfo.downloadedTime = cursor.getString(cursor.getColumnIndex("extField_s1"));
        // Rebuilds pageParamInfo from the last-page and current-page strings that
        // buildDownloadingValues wrote through PageConstants.
        downloadInfo.pageParamInfo = new PageParamInfo(cursor.getString(cursor.getColumnIndex("extField_s2")),cursor.getString(cursor.getColumnIndex("extField_s3")));
        downloadInfo.isDeletedTag = cursor.getInt(cursor.getColumnIndex("extField_i1"));

        downloadInfo.extraInfo = FileDownloadExtraInfo.toExtraObject(cursor.getString(cursor.getColumnIndex("extField_s4")));
        // md5 is copied from the decoded extra info only when decoding gives an object. Otherwise
        // md5 keeps the value a new FileDownloadInfo starts with.
        if (downloadInfo.extraInfo!=null)
            downloadInfo.md5 = downloadInfo.extraInfo.md5;
        return downloadInfo;
    }

    /**
     * Decodes a finished-table row. Unlike readDownloadingInfo it reads isActived and sourcefrom,
     * and it leaves fromPage and videoPixel unset.
     */
    private static FileDownloadInfo readDownloadedInfo(
            Cursor cursor) {
        FileDownloadInfo downloadInfo = new FileDownloadInfo();
        downloadInfo.itemID = cursor.getString(cursor.getColumnIndex("itemID"));
        downloadInfo.downloadID = cursor.getString(cursor.getColumnIndex("downloadID"));
        downloadInfo.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        downloadInfo.name = cursor.getString(cursor.getColumnIndex("name"));
        downloadInfo.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        downloadInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
        downloadInfo.sourceSize = cursor.getInt(cursor.getColumnIndex("sourceSize"));
        downloadInfo.version = cursor.getInt(cursor.getColumnIndex("version"));
        downloadInfo.versionName = cursor.getString(cursor.getColumnIndex("versionName"));
        downloadInfo.continueDownCount = cursor.getInt(cursor.getColumnIndex("continueDownCount"));
        downloadInfo.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloadedSize"));
        downloadInfo.downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
        downloadInfo.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        downloadInfo.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
        downloadInfo.isActived = cursor.getInt(cursor.getColumnIndex("isActived")) == 1;
        downloadInfo.isGrp = cursor.getInt(cursor.getColumnIndex("isGroup")) == 1;
        downloadInfo.mac = cursor.getString(cursor.getColumnIndex("mac"));
        // Rows written through buildDownloadedValues store false in sourcefrom, so they read back
        // here with isFromCash false.
        downloadInfo.isFromCash = cursor.getInt(cursor.getColumnIndex("sourcefrom")) == 1;
        downloadInfo.downloadedTime = cursor.getString(cursor.getColumnIndex("extField_s1"));
        downloadInfo.pageParamInfo = new PageParamInfo(cursor.getString(cursor.getColumnIndex("extField_s2")),cursor.getString(cursor.getColumnIndex("extField_s3")));
        downloadInfo.isDeletedTag = cursor.getInt(cursor.getColumnIndex("extField_i1"));
        downloadInfo.extraInfo = FileDownloadExtraInfo.toExtraObject(cursor.getString(cursor.getColumnIndex("extField_s4")));
        if (downloadInfo.extraInfo!=null)
            downloadInfo.md5 = downloadInfo.extraInfo.md5;
        return downloadInfo;
    }


}
