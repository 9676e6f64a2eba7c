/*
 * Creates and versions the SQLite database that holds download records: five tables with nearly
 * the same row shape, keyed by item ID, where four share one schema and the downloaded table has
 * its own. Android calls onCreate on a fresh database and onUpgrade or onDowngrade when the stored
 * version differs from DATABASE_VERSION. Upgrades either alter tables in place, or migrate the
 * downloaded table by copying its rows into a rebuilt copy. Otherwise they drop all five tables
 * and rebuild them through onCreate.
 */
package com.telnovel.palmplay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.util.log.LogUtils;

public class FileDownloaderDBHelper extends SQLiteOpenHelper {

    /**
     * Table names. The first, third, fourth and fifth are built by buildCreateTableSql; the
     * downloaded table uses CREATE_DOWNLOADED_TABLE.
     */
    public static final String TABLE_NAME_DOWNLOADING = "downloading_record";
    public static final String TABLE_NAME_DOWNLOADED = "downloaded_record";
    public static final String TABLE_NAME_OFFLINE_DOWNLOADING = "offline_downloading_record";
    public static final String TABLE_NAME_CASH_DOWNLOADING = "cash_downloading_record";
    public static final String TABLE_NAME_BUS_DOWNLOADING = "bus_downloading_record";

    /**
     * Spare integer and text columns present in both schemas.
     */
    public static final String EXT_FIELD_INT1 = "extField_i1";
    public static final String EXT_FIELD_INT2 = "extField_i2";
    public static final String EXT_FIELD_STR1 = "extField_s1";
    public static final String EXT_FIELD_STR2 = "extField_s2";
    public static final String EXT_FIELD_STR3 = "extField_s3";
    public static final String EXT_FIELD_STR4 = "extField_s4";
    public static final String EXT_FIELD_STR5 = "extField_s5";

    /**
     * Column names shared by the table definitions and by code that reads or writes rows.
     */
    public static final String TYPE = "type";
    public static final String ITEMID = "itemID";
    public static final String DOWNLOADID = "downloadID";
    public static final String DOWNLOADURL = "downloadUrl";
    public static final String NAME = "name";
    public static final String ICONURL = "iconUrl";
    public static final String SOURCESIZE = "sourceSize";
    public static final String DOWNLOADEDSIZE = "downloadedSize";
    public static final String PACKAGE_VERSION = "version";
    public static final String CONTINUE_DOWNLOAD_COUNT = "continueDownCount";
    public static final String COIN = "coin";
    public static final String ISGROUP = "isGroup";
    public static final String FROMPAGE = "fromPage";

    public static final String PACKAGENAME = "packageName";

    public static final String VIDEOPIXELTYPE = "videoPixelType";
    public static final String MAC = "mac";
    public static final String DOWNLOADSTATUS = "downloadStatus";
    public static final String ACTIVED = "isActived";
    public static final String SOURCEFROM = "sourcefrom";
    public static final String VERSION_NAME = "versionName";

    /**
     * Appended to the downloaded table's name while it is migrated, giving
     * downloaded_record_temp_suffix as the temporary table.
     */
    public static final String TEMP_SUFFIX = "_temp_suffix";

    /**
     * Differs from the shared schema: it has isActived and sourcefrom, and lacks fromPage and
     * videoPixelType.
     */
    public static final String CREATE_DOWNLOADED_TABLE = "CREATE TABLE "
            + TABLE_NAME_DOWNLOADED + "(" + ITEMID + " varchar PRIMARY KEY,"
            + DOWNLOADID + " varchar,"
            + DOWNLOADURL + " varchar,"
            + NAME + " varchar,"
            + ICONURL + " varchar,"
            + TYPE + " INTEGER,"
            + SOURCESIZE + " INTEGER,"
            + ACTIVED + " BOOLEAN,"
            + PACKAGE_VERSION + " INTEGER,"
            + CONTINUE_DOWNLOAD_COUNT + " INTEGER,"
            + COIN + " INTEGER,"
            + ISGROUP + " BOOLEAN,"
            + PACKAGENAME + " varchar,"
            + DOWNLOADEDSIZE + " INTEGER,"
            + MAC + " varchar,"
            + DOWNLOADSTATUS + " INTEGER,"
            + SOURCEFROM + " INTEGER,"
            + VERSION_NAME + " varchar,"

            + EXT_FIELD_INT1 + " INTEGER,"
            + EXT_FIELD_INT2 + " INTEGER,"
            + EXT_FIELD_STR1 + " varchar,"
            + EXT_FIELD_STR2 + " varchar,"
            + EXT_FIELD_STR3 + " varchar,"
            + EXT_FIELD_STR4 + " varchar,"
            + EXT_FIELD_STR5 + " varchar"
            + ");";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file on open, so raising it
     * runs onUpgrade and lowering it runs onDowngrade.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "Palmplay.db";

    public FileDownloaderDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Returns the table's column names joined by commas, or null if the table info has no name column.
    private static String getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        String tableInfoSql = "PRAGMA table_info(" + tableName + ")";
        StringBuffer sb = null;
        try {
            cursor = db.rawQuery(tableInfoSql, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return null;
                }

                int count = cursor.getCount();
                // Only a starting capacity; the buffer grows as names are appended.
                sb = new StringBuffer(cursor.getCount() + 2);
                int index = 0;
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String name = cursor.getString(columnIndex);
                    sb.append(name);

                    index++;
                    // Puts a comma between names but not after the last, so columns a, b and c
                    // give "a,b,c", which is the form the INSERT ... SELECT in
                    // migrateDownloadedTable needs.
                    if (index < count) {
                        sb.append(",");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("FileDownloaderDBHelper", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return sb.toString();
    }

    /**
     * Shared schema for the downloading, offline, cash and bus tables.
     */
    private static String buildCreateTableSql(String tableName) {
        return "CREATE TABLE "
                + tableName + "(" + ITEMID + " varchar PRIMARY KEY,"
                + DOWNLOADID + " varchar,"
                + DOWNLOADURL + " varchar,"
                + NAME + " varchar,"
                + ICONURL + " varchar,"
                + TYPE + " INTEGER,"
                + SOURCESIZE + " INTEGER,"
                + DOWNLOADEDSIZE + " INTEGER,"
                + PACKAGE_VERSION + " INTEGER,"
                + CONTINUE_DOWNLOAD_COUNT + " INTEGER,"
                + COIN + " INTEGER,"
                + ISGROUP + " BOOLEAN,"
                + PACKAGENAME + " varchar,"
                + FROMPAGE + " varchar,"
                + VIDEOPIXELTYPE + " varchar,"
                + MAC + " varchar,"
                + DOWNLOADSTATUS + " INTEGER,"
                + VERSION_NAME + " varchar,"

                + EXT_FIELD_INT1 + " INTEGER,"
                + EXT_FIELD_INT2 + " INTEGER,"
                + EXT_FIELD_STR1 + " varchar,"
                + EXT_FIELD_STR2 + " varchar,"
                + EXT_FIELD_STR3 + " varchar,"
                + EXT_FIELD_STR4 + " varchar,"
                + EXT_FIELD_STR5 + " varchar"
                + ");";
    }

    /**
     * Renames the downloaded table aside, creates it again from CREATE_DOWNLOADED_TABLE, copies
     * rows over, then drops the renamed copy. All steps run in one transaction, so any exception
     * rolls them all back and the original table stays under its own name. Returns true only when
     * the transaction was marked successful.
     */
    private static boolean migrateDownloadedTable(SQLiteDatabase db) {

        boolean isOk = false;

        try {
            db.beginTransaction();

            LogUtils.d("FileDownloaderDBHelper onUpgrade DB table start");
            String alterTable = "alter table "
                    + TABLE_NAME_DOWNLOADED + " rename to "
                    + TABLE_NAME_DOWNLOADED
                    + TEMP_SUFFIX + ";";
            db.execSQL(alterTable);

            LogUtils.d("FileDownloaderDBHelper onUpgrade DB alter table");
            db.execSQL(CREATE_DOWNLOADED_TABLE);

            LogUtils.d("FileDownloaderDBHelper onUpgrade DB create new table");
            LogUtils.d("FileDownloaderDBHelper onUpgrade DB load data");
            // Columns come from the old table, so only columns it has are copied, and new columns
            // it lacks stay NULL. If the old table has a column the new schema lacks, the insert
            // throws and the migration fails.
            String columns = getColumnNames(db, TABLE_NAME_DOWNLOADED + TEMP_SUFFIX);
            String updateMessagesSql = "insert into "
                    + TABLE_NAME_DOWNLOADED
                            + " ("
                            + columns
                            + ") select "
                            + columns
                            + "  from "
                            + TABLE_NAME_DOWNLOADED
                            + TEMP_SUFFIX + ";";
            LogUtils.d("FileDownloaderDBHelper onUpgrade DB updateMessagesSql : " + updateMessagesSql);
            db.execSQL(updateMessagesSql);

            LogUtils.d("FileDownloaderDBHelper onUpgrade DB drop old table");
            String dropSql = "drop table if exists "
                    + TABLE_NAME_DOWNLOADED
                    + TEMP_SUFFIX + ";";
            db.execSQL(dropSql);

            LogUtils.d("FileDownloaderDBHelper onUpgrade DB table end");

            db.setTransactionSuccessful();
            isOk = true;
        } catch (Exception e) {
            LogUtils.e("FileDownloaderDBHelper onUpgrade DB error with reason: " + e.toString());
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the rename and
            // create are undone.
            db.endTransaction();
        }

        return isOk;
    }

    /**
     * Wipes all download data: drops the five tables, then rebuilds them empty through onCreate.
     * An SQLException is logged and not rethrown.
     */
    private void dropAndRecreateTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOADING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOADED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_OFFLINE_DOWNLOADING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CASH_DOWNLOADING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BUS_DOWNLOADING);
            onCreate(db);
        } catch (SQLException e) {
            LogUtils.e("FileDownloaderDBHelper", e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs in this order, and an SQLException stops at the failing statement, so later
            // tables in the list are not created.
            db.execSQL(buildCreateTableSql(TABLE_NAME_DOWNLOADING));
            db.execSQL(buildCreateTableSql(TABLE_NAME_OFFLINE_DOWNLOADING));
            db.execSQL(buildCreateTableSql(TABLE_NAME_CASH_DOWNLOADING));
            db.execSQL(buildCreateTableSql(TABLE_NAME_BUS_DOWNLOADING));
            db.execSQL(CREATE_DOWNLOADED_TABLE);
        } catch (SQLException e) {
            LogUtils.e("FileDownloaderDBHelper", e.getMessage());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all rows, whatever the two versions are.
        dropAndRecreateTables(db);
    }

    /**
     * Single-step upgrades from 2 to 3 and from 3 to 4 alter tables in place. A target of 6 or
     * later keeps downloaded records where it can. Any other pair of versions, such as 2 to 4,
     * loses all download data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the mac column to three tables. The cash and bus tables are not touched on this
        // path.
        if (2 == oldVersion && 3 == newVersion) {
            try {
                String alterDownTasking = "ALTER TABLE "
                        + TABLE_NAME_DOWNLOADING + " ADD COLUMN "
                        + MAC + " STRING";
                String alterDownTasked = "ALTER TABLE "
                        + TABLE_NAME_DOWNLOADED + " ADD COLUMN "
                        + MAC + " STRING";
                String alterDownOffTasking = "ALTER TABLE "
                        + TABLE_NAME_OFFLINE_DOWNLOADING + " ADD COLUMN "
                        + MAC + " STRING";

                db.execSQL(alterDownTasking);
                db.execSQL(alterDownTasked);
                db.execSQL(alterDownOffTasking);
            } catch (SQLException e) {
                // A failure is logged only, leaving whichever ALTER statements already ran in
                // place.
                LogUtils.e(e);
            }
        } else if (3 == oldVersion && 4 == newVersion) {
            try {
                String alterDownTasked = "ALTER TABLE "
                        + TABLE_NAME_DOWNLOADED + " ADD COLUMN "
                        + SOURCEFROM + " INTEGER default 0";

                // Creates the cash table in a shape without versionName or the spare extension
                // columns.
                String createCashDownTableTask = "CREATE TABLE "
                        + TABLE_NAME_CASH_DOWNLOADING + "(" + ITEMID + " varchar PRIMARY KEY,"
                        + DOWNLOADID + " varchar,"
                        + DOWNLOADURL + " varchar,"
                        + NAME + " varchar,"
                        + ICONURL + " varchar,"
                        + TYPE + " INTEGER,"
                        + SOURCESIZE + " INTEGER,"
                        + DOWNLOADEDSIZE + " INTEGER,"
                        + PACKAGE_VERSION + " INTEGER,"
                        + CONTINUE_DOWNLOAD_COUNT + " INTEGER,"
                        + COIN + " INTEGER,"
                        + ISGROUP + " BOOLEAN,"
                        + PACKAGENAME + " varchar,"
                        + FROMPAGE + " varchar,"
                        + VIDEOPIXELTYPE + " varchar,"
                        + MAC + " varchar,"
                        + DOWNLOADSTATUS + " INTEGER"
                        + ");";

                db.execSQL(alterDownTasked);
                db.execSQL(createCashDownTableTask);
            } catch (SQLException e) {
                LogUtils.e(e);
            }
        } else {
            // A target of 6 or later with an old version of 4 or 5 reaches the migration below.
            // For example, 5 to 7 rebuilds the in-progress tables empty and keeps downloaded rows,
            // while 3 to 7 wipes everything.
            if (6 <= newVersion) {
                /**
                 * Schemas from version 3 or older are dropped and recreated;
                 * newer ones keep the downloaded records and recreate the rest.
                 **/
                if (3 >= oldVersion) {
                    dropAndRecreateTables(db);
                } else {
                    try {
                        // The bus table is neither dropped nor recreated on this path.
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_OFFLINE_DOWNLOADING);
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CASH_DOWNLOADING);
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOADING);
                        db.execSQL(buildCreateTableSql(TABLE_NAME_DOWNLOADING));
                        db.execSQL(buildCreateTableSql(TABLE_NAME_OFFLINE_DOWNLOADING));
                        db.execSQL(buildCreateTableSql(TABLE_NAME_CASH_DOWNLOADING));
                        // migrateDownloadedTable catches its own exceptions and reports them
                        // through its return value, so a failed copy reaches this fallback and
                        // every table is rebuilt empty.
                        if (!migrateDownloadedTable(db)) {
                            dropAndRecreateTables(db);
                        }
                    } catch (SQLException e) {
                        LogUtils.e("FileDownloaderDBHelper", e.getMessage());
                        // A failure while dropping or recreating the in-progress tables also falls
                        // back to a full rebuild.
                        dropAndRecreateTables(db);
                    }
                }
            } else {
                dropAndRecreateTables(db);
            }
        }

    }

}
