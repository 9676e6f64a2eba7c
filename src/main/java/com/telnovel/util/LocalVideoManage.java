/*
 * Gathers the device's video files for display. queryAllVideo reads every MediaStore video row
 * into VideoInfo objects and keeps only rows whose file still exists. scanLocalVideo merges those
 * results with downloaded video entries from DownloadManager in a map keyed by file path, sorts
 * them newest first, and stores them in videoLists. deleteVideoContentResolverInfo removes
 * MediaStore rows for a path.
 */
package com.telnovel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.VideoInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalVideoManage {

	/**
	 * The same list instance is returned by every scan and cleared at the start of the next one,
	 * so a list handed out earlier changes on rescan.
	 */
	private List<VideoInfo> videoLists = new ArrayList<VideoInfo>();
	/**
	 * Keyed by file path, so each path appears at most once in the merged result.
	 */
	private Map<String, VideoInfo> map = new HashMap<String, VideoInfo>();
	
	
	/**
	 * Uses the application's ContentResolver, so no Context is needed; a null path does nothing.
	 */
	public static void deleteVideoContentResolverInfo(String path){
    	try{
			ContentResolver resolver = PalmplayApplication.getAppInstance().getContentResolver();
			if(resolver != null && path != null){
				// Paths containing a quote are matched exactly through a bound argument. Other
				// paths are matched as an exact, case-sensitive prefix, so rows under that path are removed too. All
				// errors are ignored.
				if(path.contains("'"))
					resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String("_data=?"), new String[]{path});
				else
					resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "substr(" + MediaStore.Video.Media.DATA + ",1,length(?))=?", new String[]{path, path});


			}
		}catch(Exception e){}
    }
	
	/**
	 * Returns null only for a null context. Otherwise it returns a list, possibly empty; on an
	 * exception it logs and returns the rows read so far.
	 */
	public static ArrayList<VideoInfo> queryAllVideo(Context context) {

		Cursor cursor = null;
		if (context == null) 
			return null;

		ArrayList<VideoInfo> mList = new ArrayList<VideoInfo>();
		ContentResolver mContentResolver = context.getContentResolver();

		try {
			// Queries all columns with no selection and the provider's default order.
			cursor = mContentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					VideoInfo video = new VideoInfo();

					video.id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					video.path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					video.displayName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					video.name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.TITLE));
					video.size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					// createTime holds DATE_MODIFIED as a decimal string; scanLocalVideo sorts on
					// this string.
					video.createTime = String
							.valueOf(cursor.getLong(cursor
									.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
					// DURATION is in milliseconds and is truncated to whole seconds, e.g. 95800 ms
					// becomes 95.
					video.playTime =(int) (cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION))/1000);
					video.isLocal = true;
					// itemID falls back to TITLE, set before name is replaced by the file name
					// below.
					if(TextUtils.isEmpty(video.itemID)){
						video.itemID = video.name;
					}

					// Rows whose file is gone are skipped. For the rest, the file's own name,
					// including its extension, replaces TITLE as name when it is not empty.
					File file = new File(video.path);
					if(file.exists()){
						String name = file.getName();
						if (!TextUtils.isEmpty(name)) {
							video.name = name;
						}
						mList.add(video);
					}
				}
			}
			return mList;
		} catch (Exception e) {
			LogUtils.e(e);
			return mList;
		} finally {
			// Closing in finally releases the cursor on success, early return and exception alike.
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	public List<VideoInfo> scanLocalVideo() {

		// Both containers are reset so each scan starts from scratch.
		videoLists.clear();
		map.clear();

		List<VideoInfo> allVideos = new ArrayList<VideoInfo>();
		ArrayList<VideoInfo> list = queryAllVideo(PalmplayApplication.getAppInstance());

		for (int i = 0; i < list.size(); i++) {

			VideoInfo info = list.get(i);
			
			// If two rows share a path, the later one wins.
			map.put(info.path, info);
		}

		// Asks DownloadManager for its downloaded entries with type 3.
		List<FileDownloadInfo> downloadedVideoList = DownloadManager.getInstance().getShadowDownloadedInfoListWithType(3);
		for (int i = 0; i < downloadedVideoList.size(); i++) {
			FileDownloadInfo fileDownloadInfo = downloadedVideoList.get(i);
			String filePath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
			VideoInfo videoInfo = downloadedVideoList.get(i).getVideoInfo(fileDownloadInfo);
			if(videoInfo != null){
			    // A downloaded entry replaces any MediaStore entry with the same file path.
			    // Entries whose VideoInfo is null are skipped.
			    map.put(filePath, videoInfo);
			}
		}

		// HashMap iteration order is arbitrary, so the final order comes only from the sort below.
		Iterator iterator = map.values().iterator();
		while (iterator.hasNext()) {

			allVideos.add((VideoInfo) iterator.next());
		}

		Collections.sort(allVideos, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				String date1 = (((VideoInfo)lhs).createTime);
				String date2 = (((VideoInfo)rhs).createTime);

				// Compares createTime strings in reverse. String order matches numeric order only
				// when the timestamps have the same number of digits: "999" sorts before "1000"
				// here.
				return date2.compareTo(date1);
			}
		});// sort by date, latest to oldest

		videoLists.addAll(allVideos);
		return videoLists;
	}
}
