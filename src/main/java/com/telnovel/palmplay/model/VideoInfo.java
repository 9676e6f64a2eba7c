/*
 * Video entry extending CommonInfo with detail type 3. It holds local file data (id, path, display
 * name, MIME type, size and duration) alongside catalog details such as cast, comments,
 * screenshots and recommendations.
 */
package com.telnovel.palmplay.model;

import android.graphics.Bitmap;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.VideoItem;

import java.util.List;

public class VideoInfo extends CommonInfo {

    public int id;
    public String path;
    public String displayName;
    public String mimeType;
    public long mSize;
    public long duration;

    public String source;
    public String area;
    public String album;
    public String director;
    public String createTime;
    public String actor;
    public String type;
    public String publicYear;
    public int playTime;
    public Bitmap image;
    public String descInfo;
    public List<String> screenshot;
    public List<CommentInfo> comment;
    public int star;
    public FileDownloadInfo downloadInfo;
    public List<VideoItem> recommendList;
    public boolean isLocal;
    public boolean isSelected;
    public boolean isActived;
    public long sSize;
	public boolean isHk;
    

	/**
	 * The no-argument constructor also sets version to 1, which the full constructor does not.
	 */
	public VideoInfo() {
        cus_detailType = 3;
        version = 1;
    }


    /**
     * Maps title to name and artist to actor, and stores size in the inherited size field rather
     * than mSize. It also puts the duration as text into packageName, so a duration of 93000 gives
     * "93000".
     */
    public VideoInfo(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration) {
        this.id = id;
        this.name = title;
        this.album = album;
        this.actor = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.packageName = String.valueOf(duration);
        this.cus_detailType = 3;
		isHk=false;
    }

}
