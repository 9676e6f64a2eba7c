/*
 * Keeps one shared playlist of MusicInfo entries, the current track and a play status, and drives
 * playback by reacting to MusicMessage events posted through ObserverManage. The update method
 * dispatches on each message's type code to play, pause, seek, skip forward or back, or prune the
 * list. playNext and playPrevious walk the list with wrap-around, skip entries whose downloadInfo
 * needs activation, and hand the chosen track to startPlay, which fills currentMusic, posts
 * messages for the interface and starts MusicPlayerService. The playing track is identified by
 * itemID through the global Constants.PLAY_SID, which is also persisted in SPManager under
 * PLAY_SID_KEY so recoverMusic can locate it again.
 */
package com.telnovel.palmplay.music;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.util.Constants;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself with ObserverManage in the constructor and posts its own MusicMessage objects
 * through the same ObserverManage object, so it is both a listener and a sender.
 */
public class MusicManage implements Observer {


    public static final int PLAYING = 1;
    public static final int STOP = 0;

    //播放列表类型
    public static final int TYPE_LOCAL = 1;//本地音乐列表
    public static final int TYPE_PLAYLIST = 2;//歌单列表
    /**
     * Set to STOP before every startPlay and on each pause request; inside this class only type 22
     * handling (or setPlayStatus) sets PLAYING.
     */
    public int status = STOP;//播放状态
    private List<MusicInfo> playlist;
    /**
     * playNext, playPrevious and restartMusic set this to null before calling startPlay, because
     * startPlay only adopts, resets and announces a new item when this is null.
     */
    private MusicInfo currentMusic;//存储当前正在播放的音乐记录
    private int playlistType;
    private Context context;
    private MusicListDBHelper dbHelper;
    /**
     * Position of the current track in playlist, -1 when nothing is selected; it is recomputed
     * from Constants.PLAY_SID by getPlayIndex rather than kept in step with list edits.
     */
    private int playIndex = -1;
    /**
     * Fallback start for playNext when the current sid is no longer in the list; it is set to the
     * index of the removed current track, so playback continues with the entry that shifted into
     * that slot (removing index 2 of 5 makes the former index 3 the next one played).
     */
    private int resumeIndex = 0;
    private String currentSid = "";
    private MusicMessage message;
    /**
     * Created lazily by getMediaManage; once it exists, later calls return it whatever Context
     * they pass.
     */
    private static MusicManage instance;

    public MusicManage(Context context) {
        // Keeps only the application context, so this long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        playlist = new ArrayList<MusicInfo>();
        dbHelper = new MusicListDBHelper(this.context);
        ObserverManage.getObserver().addObserver(this);
    }

    public static MusicManage getMediaManage(Context context) {
        if (instance == null) {
            instance = new MusicManage(context);
        }
        return instance;
    }

    public int getCount() {
        return playlist.size();
    }


    /**
     * 根据itemid查询生成记录的id
     *
     * @param item
     * @return
     */
    public int getMusicIndex(MusicInfo item) {
        // Matches by itemID rather than object identity and returns the first match; entries with
        // a null itemID never match, and an empty list gives -1.
        if (playlist != null && playlist.size() != 0) {
            MusicInfo temp;
            for (int i = 0; i < playlist.size(); i++) {
                temp = playlist.get(i);
                if (temp != null && temp.itemID != null && temp.itemID.equals(item.itemID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取当前播放音乐在播放列表对应的res_index
     *
     * @return
     */
    public int getPlayIndex() {
        //获取当前正在播放
        currentSid = Constants.PLAY_SID;
        MusicInfo temp;
        for (int i = 0; i < playlist.size(); i++) {
            temp = playlist.get(i);
            if (temp != null && temp.itemID != null && temp.itemID.equals(currentSid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 首页音乐列表中当前播放的音乐item
     *
     * @return
     */
    public MusicInfo getPlayMusicInfo() {
        return currentMusic;
    }

    /**
     * 获取播放列表的播放状态
     *
     * @return
     */
    public int getPlayStatus() {
        return status;
    }

    /**
     * 获取当前播放音乐列表
     *
     * @return
     */
    public List<MusicInfo> getPlaylist() {
        return playlist;
    }

    /**
     * 获取当前播放音乐列表类型
     *
     * @return
     */
    public int getType() {
        return playlistType;
    }

    /**
     * 没有歌曲可播放
     *
     * @return
     */
    public boolean isNullPlayMusicList() {
        if (playlist.size() == 0)
            return true;
        else
            return false;

    }

    /**
     * 恢复正在播放的歌曲
     */
    public void recoverMusic() {
        // Restores playIndex and currentMusic from the saved sid and posts type 11 with that
        // track; if the sid is not in the list, nothing changes and no message is sent.
        currentSid = Constants.PLAY_SID;
        MusicInfo music;
        for (int i = 0; i < playlist.size(); i++) {
            music = playlist.get(i);
            if (music.itemID.equals(currentSid)) {
                playIndex = i;
                currentMusic = music;

                MusicMessage recoverMessage = new MusicMessage();
                recoverMessage.setType(11);
                recoverMessage.setMusicInfo(music);
                ObserverManage.getObserver().setMessage(recoverMessage);
                return;
            }
        }
    }


    /**
     * 更新本地音乐列表，结束播放状态
     */
    public void setDefaultState() {
        // Assigns a new list instead of clearing, so a list obtained earlier from getPlaylist
        // keeps its old entries.
        playlist = new ArrayList<MusicInfo>();
        currentMusic = null;
        playIndex = -1;
        //告诉前台这是个空数据，需要更新界面
        message = new MusicMessage();
        message.setType(16);
        // Placeholder track with an empty id, zero progress and duration, and the unknown string
        // as singer and title, so the interface can show an empty player.
        MusicInfo mi = new MusicInfo();
        mi.itemID = "";
        mi.progress = 0;
        mi.duration = 0;
        mi.iconUrl = "";
        mi.type = 1;
        mi.singer = this.context.getResources().getString(R.string.unkonwn);
        mi.title = this.context.getResources().getString(R.string.unkonwn);
        message.setMusicInfo(mi);
        //发消息更新界面
        ObserverManage.getObserver().setMessage(message);
    }

    /**
     * 更新播放列表
     *
     * @param mediaInfos
     */
    public void setPlayListData(List<MusicInfo> mediaInfos) {
        // Refills the existing list object, so references previously returned by getPlaylist see
        // the new entries.
        playlist.clear();
        playlist.addAll(mediaInfos);
    }

    /**
     * 设置播放状态
     *
     * @param flg
     */
    public void setPlayStatus(int flg) {
        status = flg;
    }

    /**
     * 设置播放列表类型
     *
     * @param type
     */
    public void setType(int type) {
        playlistType = type;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only MusicMessage payloads are handled; every branch below compares getType against a
        // fixed code.
        if (data instanceof MusicMessage) {
            MusicMessage event = (MusicMessage) data;
            // Finds the first entry whose itemID equals the message's track. If it is the current
            // track, playback stops and the sid is saved; in playlist mode the entry is removed
            // and play moves on from its old index, or the default state is shown once the list is
            // empty, while in local mode the whole list is reset. Any other matching entry is
            // simply removed. A type -1 message carrying currentMusic is posted afterwards.
            if (event.getType() == 3) {
                MusicInfo mi = event.getMusicInfo();
                if (playlist != null && playlist.size() != 0 && mi != null) {
                    MusicInfo item;
                    for (int i = 0; i < playlist.size(); i++) {
                        item = playlist.get(i);
                        if (item != null && !TextUtils.isEmpty(item.itemID)) {
                            if (item.itemID.equals(mi.itemID)) {
                                if (currentMusic != null) {
                                    //判断是否删除的是在播放列表中的歌
                                    if (item.itemID.equals(currentMusic.itemID)) {
                                        stopAndSaveSid();
                                        if (playlistType == TYPE_PLAYLIST && mi.itemID.equals(currentMusic.itemID)) {
                                            playlist.remove(mi);
                                            if (isNullPlayMusicList()) setDefaultState();
                                            if (!isNullPlayMusicList()) {
                                                resumeIndex = i;
                                                playNext();
                                            }
                                        } else if (playlistType == TYPE_LOCAL) {//本地音乐列表
                                            setDefaultState();
                                        }
                                    } else {
                                        //不是删除当前歌曲，只用从列表中把该歌曲删除即可
                                        playlist.remove(mi);
                                    }

                                } else {
                                    playlist.remove(item);
                                }
                                break;
                            }
                        }
                    }
                    MusicMessage musicMessage = new MusicMessage();
                    musicMessage.setMusicInfo(currentMusic);
                    musicMessage.setType(-1);
                    ObserverManage.getObserver().setMessage(musicMessage);
                } else {
                    // Reached when the list is empty or the message carries no track: playback
                    // stops and the empty default state is shown.
                    stopAndSaveSid();
                    setDefaultState();
                }
            } else if (event.getType() == 25) {
                // Only for playlist mode (2): if the current track is in the list, playback stops
                // and resets, and then the whole list is dropped.
                if (playlistType == 2) {
                    if (playlist == null || playlist.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < playlist.size(); i++) {
                        if (currentMusic != null && playlist.get(i) != null && playlist.get(i).itemID != null &&
                                playlist.get(i).itemID.equals(currentMusic.itemID)) {//当前播放的歌曲在列表中
                            stopAndSaveSid();
                            setDefaultState();
                        }
                    }
                    playlist = new ArrayList<MusicInfo>();

                }
            } else if (event.getType() == 1) {
                event.getMusicInfo();
            } else if (event.getType() == 0) {
                // Refreshes playIndex only when a track was already selected, so an unselected
                // state stays at -1.
                if (playIndex != -1)
                    playIndex = getPlayIndex();
            } else if (event.getType() == 12) {
                // Types 12 and 20 replay the track named by PLAY_SID from the start, since
                // restartMusic clears currentMusic and startPlay then resets progress to 0.
                playIndex = getPlayIndex();
                if (playIndex != -1) {
                    restartMusic(playlist.get(playIndex));
                }
            } else if (event.getType() == 20) {
                playIndex = getPlayIndex();
                if (playIndex != -1) {
                    restartMusic(playlist.get(playIndex));
                }
            } else if (event.getType() == 7) {
                // Type 7 toggles playback: with no selection it posts type 13 with the
                // no_selected_song text; while the service reports playing it sets STOP and posts
                // type 23; otherwise it plays the selected entry if the index is still inside the
                // list.
                if (playIndex == -1) {//没有选定播放的音乐，但是点击播放
                    message = new MusicMessage();
                    message.setType(13);
                    String emptyMsg = this.context.getResources().getString(R.string.no_selected_song);
                    message.setErrorMessage(emptyMsg);
                    ObserverManage.getObserver().setMessage(message);
                } else if (MusicPlayerService.isPlaying) {
                    //当前正在播放，要求暂停
                    status = STOP;
                    message = new MusicMessage();
                    message.setType(23);
                    ObserverManage.getObserver().setMessage(message);
                } else if (playIndex != -1 && playlist.size() != 0 && playlist.size() > playIndex) { //暂停播放
                    startPlay(playlist.get(playIndex));
                }
            } else if (event.getType() == 6) {
                playNext();
            } else if (event.getType() == 21) {
                playNext();
            } else if (event.getType() == 5) {
                playPrevious();
            } else if (event.getType() == 8) {
                // Seek: the progress is stored on currentMusic, and because currentMusic stays
                // non-null, startPlay keeps that progress instead of resetting it to 0.
                int progress = event.getProgress();
                if (currentMusic != null) {
                    currentMusic.progress = progress;
                    startPlay(currentMusic);
                }
            } else if (event.getType() == 22) {
                status = PLAYING;
            } else if (event.getType() == 9) {
                if (currentMusic != null) {
                    MusicInfo temp = event.getMusicInfo();
                    // Progress reports are applied only when their itemID equals the current
                    // track's.
                    if (currentMusic.itemID == null || !currentMusic.itemID.equals(temp.itemID))
                        return;
                    currentMusic.progress = temp.progress;
                }
            } else if (event.getType() == 29) {
                // Same pause as in type 7, but nothing happens when no track is selected.
                if (playIndex != -1 && MusicPlayerService.isPlaying) {
                    status = STOP;
                    message = new MusicMessage();
                    message.setType(23);
                    ObserverManage.getObserver().setMessage(message);
                }
            } else if (event.getType() == 10) {
                if (status != STOP) {
                    status = STOP;
                }
            } else if (event.getType() == 26) {
                removeFromPlaylist(event.getMusicList());
            } else if (event.getType() == 30) {
                if (status != STOP) {
                    status = STOP;
                }
            }
        }
    }

    /**
     * Steps back from the current sid, wrapping from the first entry to the last (index 0 of 4
     * becomes 3). Entries needing activation are counted as skipped; once every entry has been
     * skipped the loop breaks and the no_song_list error is posted. A missing file is removed from
     * the list and the skip count restarts, because the list is now shorter.
     */
    private void playPrevious() {
        int skipped = 0;
        while (playlist.size() != 0) {

            //获取当前播放音乐item下标
            playIndex = getPlayIndex();
            playIndex -= 1;
            if (playIndex < 0 && playlist.size() > 0) {
                playIndex = playlist.size() - 1;
            }
            MusicInfo info = playlist.get(playIndex);
            // Written before the checks so that the next pass of the loop steps back from this
            // entry rather than from the previous track.
            Constants.PLAY_SID = info.itemID;
            if (info.downloadInfo != null && info.downloadInfo.isNeedActive()) {
                if (++skipped < playlist.size()) continue;
                break;
            } else if (!new File(info.path).exists()) {
                if (MusicPlayerService.isPlaying) {
                    message = new MusicMessage();
                    message.setType(23);
                    ObserverManage.getObserver().setMessage(message);
                }
                playlist.remove(playIndex);
                skipped = 0;
                continue;
            } else {

                message = new MusicMessage();
                message.setType(15);
                message.setMusicInfo(info);
                // The sid is persisted only for a track whose file exists and that is actually
                // started.
                SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
                ObserverManage.getObserver().setMessage(message);
                if (currentMusic != null)
                    currentMusic = null;
                startPlay(info);
            }
            return;
        }

        // 播放列表为空
        message = new MusicMessage();
        message.setType(13);
        String emptyMsg = this.context.getResources().getString(R.string.no_song_list);
        message.setErrorMessage(emptyMsg);
        ObserverManage.getObserver().setMessage(message);
    }

    /**
     * Stops and resets playback if any given entry matches the current track; the entries are
     * removed from the list only in local mode.
     */
    private void removeFromPlaylist(List<MusicInfo> musicList) {
        if (musicList == null || musicList.size() == 0)
            return;

        for (int i = 0; i < musicList.size(); i++) {
            if (currentMusic != null && musicList.get(i) != null
                    && musicList.get(i).itemID != null
                    && musicList.get(i).itemID.equals(currentMusic.itemID)) {
                stopAndSaveSid();
                setDefaultState();
            }
        }

        if (playlistType == TYPE_LOCAL)
            playlist.removeAll(musicList);
    }

    /**
     * If the current sid is not found, starting at resumeIndex; otherwise moves one forward. Any
     * index at or past the end wraps to 0, so with 4 entries and current index 3 the next is 0.
     * Activation-needed entries are skipped as in playPrevious; a missing file only triggers a
     * pause message when playing, and the method returns without trying another entry.
     */
    private void playNext() {
        int skipped = 0;
        while (playlist.size() != 0) {
            //获取当前播放音乐item下标
            playIndex = getPlayIndex();
            if (playIndex == -1) playIndex = resumeIndex;
            else playIndex += 1;
            if (playIndex >= playlist.size() && playlist.size() > 0) {
                playIndex = 0;
            }
            MusicInfo info = playlist.get(playIndex);
            Constants.PLAY_SID = info.itemID;
            if (info.downloadInfo != null && info.downloadInfo.isNeedActive()) {
                if (++skipped < playlist.size()) continue;
                break;
            } else if (!new File(info.path).exists()) {
                if (MusicPlayerService.isPlaying) {
                    message = new MusicMessage();
                    message.setType(23);
                    ObserverManage.getObserver().setMessage(message);
                }
            } else {

                message = new MusicMessage();
                message.setType(14);
                message.setMusicInfo(info);
                ObserverManage.getObserver().setMessage(message);
                SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
                if (currentMusic != null)
                    currentMusic = null;
                startPlay(info);
            }

            return;
        }
        // 播放列表为空
        message = new MusicMessage();
        message.setType(13);
        String emptyMsg = this.context.getResources().getString(R.string.no_song_list);
        message.setErrorMessage(emptyMsg);
        ObserverManage.getObserver().setMessage(message);
    }

    /**
     * 开始播放
     */
    private void startPlay(MusicInfo item) {
        // STOP while starting; PLAYING is set later when a type 22 message arrives.
        status = STOP;
        // Only a null currentMusic is replaced, reset to progress 0 and announced with type 11;
        // the seek path leaves it set so its progress is kept.
        if (currentMusic == null) {
            currentMusic = item;
            currentMusic.progress = 0;
            //将当前播放音乐更新到播放队列和界面
            message = new MusicMessage();
            message.setType(11);
            message.setMusicInfo(item);
            //发消息更新界面，播放音乐
            ObserverManage.getObserver().setMessage(message);
        }

        //判断文件是否存在
        File f = new File(currentMusic.path);
        // A missing file is removed from the list, a pause is posted if the service is playing,
        // and the calling thread then sleeps for one second.
        if (!f.exists()) {//文件不存在
            playlist.remove(item);
            if (MusicPlayerService.isPlaying) {
                message = new MusicMessage();
                message.setType(23);
                ObserverManage.getObserver().setMessage(message);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }
        } else {
            // An item needing activation is not started: after a one-second sleep playNext picks
            // another entry.
            if (item.downloadInfo != null && item.downloadInfo.isNeedActive()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
                playNext();
            } else {
                // The file exists and needs no activation, so MusicPlayerService is started and
                // type 24 is posted.
                Intent serviceIntent = new Intent(this.context, MusicPlayerService.class);
                context.startService(serviceIntent);
                message = new MusicMessage();
                message.setType(24);
                ObserverManage.getObserver().setMessage(message);
            }
        }
    }

    /**
     * Clearing currentMusic forces startPlay to take fileInfo as the new track with progress 0.
     */
    private void restartMusic(MusicInfo fileInfo) {
        if (currentMusic != null)
            currentMusic = null;
        startPlay(fileInfo);
    }

    /**
     * Posts a pause only when the service reports playing, then persists PLAY_SID on a new thread,
     * so the value stored is whatever PLAY_SID holds when that thread runs.
     */
    private void stopAndSaveSid() {
        if (MusicPlayerService.isPlaying) {
            status = STOP;
            message = new MusicMessage();
            message.setType(23);
            ObserverManage.getObserver().setMessage(message);
        }

        //保存当前播放id
        new Thread() {
            @Override
            public final void run() {
                SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
            }
        }.start();
    }

}
