/*
 * Audio entry extending CommonInfo with detail type 2. MusicLoader fills it from MediaStore rows:
 * id, display name, album, artist, duration, size, path, modified time and the alarm, notification
 * and ringtone flags.
 */
package com.telnovel.palmplay.model;

import android.graphics.Bitmap;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

public class MusicInfo extends CommonInfo{

    public final static int LOCAL = 0;
    public final static int NET = 1;
    public String path;
    public String singer;
    public String album;
    public String createTime;
    public long id;
    public long duration;
    public boolean isSelected;
    public boolean isActived;
    public int type;
    /**
     * Holds MediaStore DATE_MODIFIED as read, which the platform stores in seconds since the
     * epoch.
     */
    public long dateTime;
    public long albumId;
    public FileDownloadInfo downloadInfo;
    public boolean isAlarm;
    public boolean isNotification;
    public boolean isRingtone;
    public String title;
    public String displayName;
    public Bitmap bitmap;
    public int progress;


    public MusicInfo() {
        cus_detailType = 2;
    }

}
