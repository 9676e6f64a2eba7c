/*
 * Scans the external MediaStore audio table in title order and builds a MusicInfo for each row
 * that has a display name, a path and a file still on disk. The results live in a single list that
 * every loaderMusic call clears and refills, and getMusicList returns that same list.
 * getMusicUriById turns an id read during a scan back into a content URI by appending it to the
 * same external audio table.
 */
package com.telnovel.palmplay.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicLoader {
    private List<MusicInfo> musicList = new ArrayList<MusicInfo>();

    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    /**
     * For id 42 the result is the external audio content URI with "/42" appended.
     */
    public Uri getMusicUriById(long musicId){
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId);
    }

    /**
     * Blocks until every row has been read. Any exception is logged and stops the scan, the
     * partial list is kept, and the cursor is closed in finally.
     */
    public void loaderMusic(ContentResolver contentResolver) {
        Cursor cursor = null;
        musicList.clear();
        try {
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.Audio.AudioColumns.IS_ALARM,
                    MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                    MediaStore.Audio.AudioColumns.IS_RINGTONE,
            };

            // TITLE_KEY is the platform's normalized title sort key, so entries come out ordered
            // by title rather than by file name or date.
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.TITLE_KEY);

            if (null != cursor) {
                while (cursor.moveToNext()) {

                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    // MediaStore gives the duration in milliseconds; it is read as an int and
                    // widened into the long field.
                    int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    int isAlarmMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
                    int isNotificationMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
                    int isRingtoneMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));

                    // A row is dropped if it lacks a display name or a path, but a null album or
                    // artist is still accepted.
                    if(TextUtils.isEmpty(displayName) || TextUtils.isEmpty(path))
                        continue;
                    MusicInfo mi = new MusicInfo();
                    mi.id = id;
                    mi.name = displayName;
                    mi.album = album;
                    mi.duration = duration;
                    mi.size = size;

                    mi.singer = singer;
                    mi.path = path;
                    mi.dateTime = dateTime;

                    // The flags are stored as integers and any non-zero value counts as true, e.g.
                    // 1 gives true and 0 gives false.
                    mi.isAlarm = isAlarmMusic==0? false:true;
                    mi.isNotification = isNotificationMusic==0? false:true;
                    mi.isRingtone = isRingtoneMusic==0? false:true;

                    // Only entries whose file still exists are kept, so index rows left behind by
                    // deleted files are dropped.
                    if(path != null) {
                        File file = new File(path);
                        if(file.exists()) {
                            musicList.add(mi);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}
