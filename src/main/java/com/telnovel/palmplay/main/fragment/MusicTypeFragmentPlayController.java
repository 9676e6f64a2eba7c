/*
 * Controls preview playback for MusicTypeAdapter rows: a click flips the clicked song's isSelected
 * flag, then plays its downloaded file, stops, or asks the registered TryClickHttpListener to
 * fetch a preview URL. When that fetch finishes, the owner calls onResponse with the item ID to
 * stream the cached URL. Player status callbacks feed source size, current item ID and progress
 * back into the adapter. Setup chains setMusicTypeAdapter, then setOnMusicPlayClickListener, which
 * needs the adapter already set, and setTryClickHttpListener.
 */
package com.telnovel.palmplay.main.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeAdapter;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

/**
 * item音频播放控制器
 */

public class MusicTypeFragmentPlayController {
    /**
     * The song whose row is marked selected; written by the click listener and read by the status
     * listener.
     */
    private MusicSong currentSong;
    private MusicTypeAdapter adapter;
    /**
     * The player is built on the application context, not on an activity.
     */
    private Context context = PalmplayApplication.getAppInstance();
    private MusicPlayerUtil musicPlayer;
    private byte[] lock = new byte[0];
    private TryClickHttpListener tryClickListener;

    /**
     * Creates the player on first use with a double check around lock, so every call shares one
     * instance reporting to playerStatusListener.
     */
    private MusicPlayerUtil getMusicPlayer() {
        if (musicPlayer == null) {
            synchronized (lock) {
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayerUtil(context, playerStatusListener);
                }
            }
        }
        return musicPlayer;
    }

    private MusicPlayerUtil.MusicPlayerStatusListener playerStatusListener = new MusicPlayerUtil.MusicPlayerStatusListener() {
        // Status 1 tells the adapter the size and item ID of the current song: a downloaded item
        // prefers a cached preview size and falls back to the download's size, and any other item
        // uses the cached size or 0. Status 0 unselects and clears the song; status 2 forwards
        // progress.
        @Override
        public void onResult(int status, Object data) {
            if (status == 1) {
                // If no song is current but a player exists, the track that just reported is
                // stopped.
                if (currentSong == null && musicPlayer != null) {
                    getMusicPlayer().stopMusicTrack();
                } else {
                    FileDownloadInfo fidi = DownloadManager.getInstance().getDownloadedInfo(currentSong.itemID);
                    if (null != fidi) {
                        if (adapter != null) {
                            TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(currentSong.itemID, false, 2, false));
                            if (tryListenInfo != null) {
                                adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                            } else {
                                adapter.setTryListenSourceSize(fidi.sourceSize, false);
                            }
                            adapter.setCurrentItemID(currentSong.itemID, true);
                        }
                    } else {
                        TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(currentSong.itemID, false, 2, false));
                        if (adapter != null) {
                            adapter.setTryListenSourceSize(tryListenInfo != null ? tryListenInfo.sourceSize : 0L, false);
                            adapter.setCurrentItemID(currentSong.itemID, true);
                        }
                    }
                }
            } else if (status == 0) {
                if (currentSong != null) {
                    currentSong.isSelected = false;
                }
                currentSong = null;
                if (adapter != null) {
                    adapter.setTryListenSourceSize(0L, false);
                    adapter.setCurrentItemID("", true);
                }
            } else if (status == 2 && adapter != null) { // 当前音频播放的进度
                int progress;
                try {
                    // A null value or a non-Integer throws here and is caught, so progress falls
                    // back to 0.
                    progress = (Integer) data;
                } catch (Exception e) {
                    LogUtils.e(e);
                    progress = 0;
                }
                adapter.setCurrentProgress(progress, true);
            }
        }

    };

    public MusicPlayerUtil.MusicPlayerStatusListener getMusicPlayerStatusListener() {
        return playerStatusListener;
    }

    private MusicTypeAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeAdapter.OnMusicPlayClickListener() {

        @Override
        public void onMusicPlayClick(MusicSong ms, boolean bl) {
            if (ms != null) {
                if (currentSong != null && currentSong != ms) {
                    currentSong.isSelected = false;
                }
                currentSong = ms;
                currentSong.isSelected = !currentSong.isSelected;

                if (!currentSong.isSelected) {
                    getMusicPlayer().stopMusicTrack();
                } else {
                    FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(ms.itemID);
                    if (downloadInfo != null) {
                        String filePath = FilePathManager.getDownloadedFilePath(downloadInfo);
                        if (!TextUtils.isEmpty(filePath)) {
                            getMusicPlayer().playMusicTrack(filePath, true);
                        }
                    } else {
                        // With no listener registered, nothing is fetched and the song stays
                        // selected.
                        if (tryClickListener != null) {
                            tryClickListener.onRequest(ms);
                        }
                    }
                }
            }
        }
    };

    public MusicTypeAdapter.OnMusicPlayClickListener getOnMusicPlayClickListener() {
        return musicPlayClickListener;
    }

    /**
     * Plays the cached preview short URL for itemID as a stream, or shows a retry toast if there
     * is no entry or no URL. It does not compare itemID with currentSong.
     */
    public void onResponse(String itemID) {
        String url = null;
        TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemID, false, 2, false));
        if (tryListenInfo != null) {
            url = tryListenInfo.shortUrl;
        }
        if (tryListenInfo != null && !TextUtils.isEmpty(url)) {
            getMusicPlayer().playMusicTrack(url, false);
        } else {
            ToastManager.getInstance().showS(context, R.string.network_error_and_retry);
        }
    }

    public interface TryClickHttpListener {
        void onRequest(MusicSong mu);
    }

    public MusicTypeFragmentPlayController setMusicTypeAdapter(MusicTypeAdapter mta) {
        this.adapter = mta;
        return this;
    }
    /**
     * Does nothing unless setMusicTypeAdapter was called first.
     */
    public MusicTypeFragmentPlayController setOnMusicPlayClickListener() {
        if (adapter != null) {
            adapter.setOnMusicPlayClickListener(getOnMusicPlayClickListener());
        }
        return this;
    }
    public MusicTypeFragmentPlayController setTryClickHttpListener(TryClickHttpListener li) {
        this.tryClickListener = li;
        return this;
    }
}
