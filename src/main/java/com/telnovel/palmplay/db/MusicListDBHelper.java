/*
 * Keeps a music playlist in its own SQLite database file as one table. Its methods add a track,
 * remove tracks by itemID or all at once, list every track, and test whether an itemID is present.
 * Each method gets a writable handle from the helper, runs its work inside a transaction, logs any
 * exception and closes the handle before returning, so no handle is held between calls. Several
 * MusicInfo fields are stored under other column names: title in name, duration in time, singer in
 * artist and type in local.
 */
package com.telnovel.palmplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_MUSIC_PLAYLIST = "music_playlist";
    private static final String DB_MUSIC_NAME = "music.db";
    private static final int DB_VERSION = 1;


    public static final String KEY_SID = "sid";
    public static final String KEY_LOCAL = "local";
    public static final String KEY_ITEMID = "itemID";
    public static final String KEY_ICONURL = "iconUrl";
    public static final String KEY_ALBUM = "album";

    public static final String KEY_DISPLAYNAME = "displayName";

    public MusicListDBHelper(Context context) {
        super(context, DB_MUSIC_NAME, null, DB_VERSION);
    }

    /**
     * Removes every row whose itemID equals the argument in one statement. Errors are logged, not
     * thrown.
     */
    public void delete(String itemID) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME_MUSIC_PLAYLIST, KEY_ITEMID + "=?", new String[] { itemID });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Empties the table but keeps it. Because id is AUTOINCREMENT, SQLite keeps its sequence, so
     * tracks inserted afterwards get ids above any used before.
     */
    public void deleteAllMusic() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME_MUSIC_PLAYLIST, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * A null track returns before any handle is opened. Otherwise one row is added, with the
     * field-to-column mapping given by the puts below.
     */
    public void insert(MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", musicInfo.title);
            values.put("size", musicInfo.size);
            values.put("path", musicInfo.path);
            values.put("time", musicInfo.duration);
            values.put("itemID", musicInfo.itemID);
            values.put("iconUrl", musicInfo.iconUrl);
            values.put("artist", musicInfo.singer);
            values.put("album", musicInfo.album);
            values.put("displayName", musicInfo.displayName);
            values.put("local", musicInfo.type);
            db.insert(TABLE_NAME_MUSIC_PLAYLIST, null, values);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Runs when music.db is first created. id increases with each insert, which is what lets
     * queryAllMusic list the newest tracks first. If the CREATE statement fails, the error is only
     * logged and the table does not exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
        	db.execSQL("CREATE TABLE "+ TABLE_NAME_MUSIC_PLAYLIST+ "(id integer PRIMARY KEY autoincrement,"+
                    "name varchar,"+
                    "size interger,"+
                    "artist varchar,"+
                    "path varchar,"+
                    "time varchar,"+
                    "itemID interger,"+
                    "iconUrl varchar,"+
                    "album varchar,"+
                    KEY_DISPLAYNAME+" varchar,"+
                    KEY_SID+" varchar,"+
                    KEY_LOCAL+" interger"+
                    ");");
        } catch (SQLException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null if the query throws before the list exists, and an empty list when there are no
     * rows. Otherwise tracks are listed newest first by id, with each column read back into the
     * MusicInfo field it came from.
     */
    public List<MusicInfo> queryAllMusic() {
        SQLiteDatabase db = getWritableDatabase();
        List<MusicInfo> musicInfos = null;
        db.beginTransaction();// 开始事务
        try {
            String orderBy = "id desc";
            Cursor cursor = db.query(TABLE_NAME_MUSIC_PLAYLIST, null, null, null, null, null, orderBy);
            if (cursor != null) {
                musicInfos = new ArrayList<MusicInfo>();
                while (cursor.moveToNext()) {
                    MusicInfo musicInfo = new MusicInfo();
                    musicInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
                    musicInfo.title = cursor.getString(cursor.getColumnIndex("name"));
                    musicInfo.size = cursor.getLong(cursor.getColumnIndex("size"));
                    musicInfo.path = cursor.getString(cursor.getColumnIndex("path"));
                    musicInfo.duration = cursor.getLong(cursor.getColumnIndex("time"));
                    musicInfo.album = cursor.getString(cursor.getColumnIndex("album"));
                    musicInfo.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    musicInfo.singer = cursor.getString(cursor.getColumnIndex("artist"));
                    musicInfo.displayName = cursor.getString(cursor.getColumnIndex(KEY_DISPLAYNAME));
                    musicInfo.itemID = cursor.getString(cursor.getColumnIndex(KEY_ITEMID));
                    musicInfo.type = cursor.getInt(cursor.getColumnIndex(KEY_LOCAL));
                    musicInfos.add(musicInfo);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.endTransaction();
            db.close();
        }
        return musicInfos;
    }

    /**
     * Counts the rows matching the track's itemID and reports whether there is at least one. After
     * a failure it returns false unless some rows were already counted. The transaction is ended
     * without being marked successful, so it rolls back, but only reads ran inside it.
     */
    public boolean queryMusicExist(MusicInfo musicInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        int result = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT* FROM " + TABLE_NAME_MUSIC_PLAYLIST + " WHERE itemID = ?", new String[]{musicInfo.itemID});
            while (cursor.moveToNext()) {
                 result++;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.endTransaction();
            db.close();
        }
        return (result != 0);
    }
}
