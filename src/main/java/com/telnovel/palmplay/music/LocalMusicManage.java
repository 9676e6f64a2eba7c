/*
 * Builds and holds a list of local music. scanLocalMusic merges the system media scan with
 * downloaded music, keyed by file path, and sorts the result newest first. getMusicLists and
 * setMusicLists share that same list object, getActiveMusicLists filters it, and
 * deleteMusicContentResolverInfo removes MediaStore audio rows on its own.
 */
package com.telnovel.palmplay.music;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalMusicManage {

    /** 容器： Mmap **/
    private Map<String, MusicInfo> musicMap = new HashMap<String, MusicInfo>();
    private static LocalMusicManage instance;
    /**
     * This is the live list that getMusicLists returns and that scanLocalMusic refills in place.
     */
    private List<MusicInfo> musicList = new ArrayList<MusicInfo>();

    public LocalMusicManage() {
        musicMap = new HashMap<String, MusicInfo>();

    }

    /**
     * Deletes MediaStore audio rows by file path. Paths containing a single quote use a bound
     * exact match. Other paths match as an exact, case-sensitive prefix, so any row whose path starts with this
     * one is removed too. Example: "/a/b" also matches "/a/b2.mp3".
     */
    public static void deleteMusicContentResolverInfo(String path) {
        String where = null;
        // Any exception is swallowed, so callers get no failure signal; a null path or null
        // resolver deletes nothing.
        try {
            ContentResolver contentResolver = PalmplayApplication.getAppInstance().getContentResolver();
            if (contentResolver != null && path != null) {
                if (path.contains("'")) {//有单引號去查一下
                    where = new String(MediaStore.Audio.Media.DATA + "=?");
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
                } else {
                    where = "substr(" + MediaStore.Audio.Media.DATA + ",1,length(?))=?";
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{path, path});
                }
            }
        }catch (Exception e){}
    }

    /**
     * Lazily creates the shared instance with a double-checked lock on the class.
     */
    public static LocalMusicManage getInstance() {
        if (instance == null) {
            synchronized (LocalMusicManage.class) {
                if (instance == null)
                    instance = new LocalMusicManage();
            }
        }
        return instance;
    }

    // 获取已识别的数据
    public List<MusicInfo> getActiveMusicLists(Context context) {
        // Returns a new list on each call; a null or empty musicList gives an empty list. An entry
        // is kept when it has no downloadInfo or isNeedActive is false, and only if
        // queryMusicExist returns false for it. A new MusicListDBHelper is built for each entry.
        List<MusicInfo> listInfo = new ArrayList<MusicInfo>();
        if (musicList == null||musicList.size()==0)
            return listInfo;
        for (int i = 0; i < musicList.size(); i++) {
            MusicInfo musicInfo = musicList.get(i);
            if (musicInfo.downloadInfo != null) {
                if (!musicInfo.downloadInfo.isNeedActive()){
                    if( !new MusicListDBHelper(context).queryMusicExist(musicInfo) ){
                        listInfo.add(musicInfo);
                    }
                }
            } else { // 非Palmplay下载的
                if( !new MusicListDBHelper(context).queryMusicExist(musicInfo) ){
                    listInfo.add(musicInfo);
                }
            }
        }
        return listInfo;
    }

    // 获取全部数据
    public List<MusicInfo> getMusicLists() {
        // Returns the live list, not a copy. Changes made through it alter this manager's state,
        // and the next scanLocalMusic wipes them.
        return musicList;
    }

    public void setMusicLists(List<MusicInfo> musicList) {
        // Stores the given reference as is, so a later scanLocalMusic clears and refills that same
        // caller-owned list. A null is replaced with a new list at the next scan.
        this.musicList = musicList;
    }

    public void removeMusicList(MusicInfo musicInfo) {
        if (musicList != null && musicInfo != null) {
            // List.remove uses equals and removes only the first match.
            musicList.remove(musicInfo);
        }
    }

    public List<MusicInfo> scanLocalMusic() {
        musicMap.clear();
        if (musicList == null) {
            musicList = new ArrayList<MusicInfo>();
        }
        musicList.clear();
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        // Media-scan entries go in first, keyed by their own path; if a path repeats, the last
        // entry wins.
        List<MusicInfo> localMusicLists = ImageUtil.getMusicInfos(PalmplayApplication.getAppInstance());
        for (int i = 0; i < localMusicLists.size(); i++) {
            MusicInfo musicInfo = localMusicLists.get(i);
            musicMap.put(musicInfo.path, musicInfo);
        }
        // 已下载的音乐
        List<FileDownloadInfo> shadowDownloadedInfoList = DownloadManager.getInstance().getShadowDownloadedInfoListWithType(
                2);
        // Downloaded entries are keyed by the path from FilePathManager and put after the media
        // scan, so they win on a shared path. Example: if both sources yield /m/a.mp3, the list
        // holds one entry, the download's MusicInfo. Downloads whose getMusicInfo is null are
        // skipped.
        for (int i = 0; i < shadowDownloadedInfoList.size(); i++) {
            FileDownloadInfo fileDownloadInfo = shadowDownloadedInfoList.get(i);
            String path = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
            MusicInfo musicInfo = shadowDownloadedInfoList.get(i).getMusicInfo(fileDownloadInfo);
            if (musicInfo != null) {
                musicMap.put(path, musicInfo);
            }
        }

        // iterator遍历方式
        Iterator<Map.Entry<String, MusicInfo>> it = musicMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MusicInfo> entry = it.next();
            list.add(entry.getValue());
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MusicInfo p1 = (MusicInfo) o1;
                MusicInfo p2 = (MusicInfo) o2;
                // Comparing p2 to p1 sorts by descending createTime, so the newest entry comes
                // first.
                return p2.createTime.compareTo(p1.createTime);
            }
        });

        // Filling the existing list means references already handed out by getMusicLists see the
        // new result.
        musicList.addAll(list);
        return musicList;
    }

}
