package com.telnovel.palmplay.music;

import com.telnovel.palmplay.model.MusicInfo;

import java.util.List;

/**
 * A message between the music screens, the playlist (MusicManage) and the player, sent through
 * ObserverManage: a type code and what goes with it.
 */
public class MusicMessage {

    private int type;
    private MusicInfo musicInfo;
    private List<MusicInfo> musicList;
    private String errorMessage;
    private int progress;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<MusicInfo> musicList) {
        this.musicList = musicList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getProgress() {
        return progress;
    }
}
