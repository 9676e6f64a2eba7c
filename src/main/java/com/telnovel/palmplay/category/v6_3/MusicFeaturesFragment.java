/*
 * Shows a ranked list of songs from RankCache and lets the user preview one song at a time. A tap
 * goes through musicPlayClickListener. It stops any current track, then either plays a downloaded
 * file at once or sends a try-listen request. The reply to that request arrives as an event in
 * onEventMainThread, which streams the cached preview URL. playingSong is the state all these
 * paths share. MusicPlayerStatusHandler turns player notices into adapter updates. The player is
 * built lazily, shared with the adapter, and stopped in onDestroy.
 */
package com.telnovel.palmplay.category.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.List;

public class MusicFeaturesFragment extends BaseFeaturesFragment<MusicSong> {
    private MusicTypeRecyclerViewAdapter musicAdapter;
    /**
     * Zero-length array used only as the monitor for creating musicPlayer; it holds no data.
     */
    private byte[] playerLock = new byte[0];
    private MusicPlayerUtil musicPlayer;
    /**
     * Song whose preview was last started, or null when nothing plays. The click listener sets it,
     * a stop notice clears it, and onEventMainThread checks it to drop replies for a song the user
     * has left.
     */
    private MusicSong playingSong;

    /**
     * The same string names the request sent by the click listener and the event matched in
     * onEventMainThread. A null or empty ID yields the bare action.
     */
    private static String buildTryListenAction(String itemID) {
        return NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN + (TextUtils.isEmpty(itemID) ? "" : itemID);
    }

    /**
     * Check, lock, check again, so two callers cannot build two players. onCreateView calls this,
     * so the adapter and the fragment share one instance.
     */
    private MusicPlayerUtil getMusicPlayer() {
        if (musicPlayer == null) {
            synchronized (playerLock) {
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayerUtil(getActivity(), new MusicPlayerStatusHandler());
                }
            }
        }
        return musicPlayer;
    }

    @Override
    protected final List<MusicSong> getDataList() {
        return RankCache.getInstance().getMusicInfoList(this.getCategoryId(), this.getRankId(), false);
    }

    @Override
    protected final void updateAdapterData() {
        // musicAdapter stays null until onCreateView, so a refresh before then is skipped.
        if (musicAdapter != null) {
            musicAdapter.setData(getDataList());
        }
    }

    @Override
    protected final String getTabType() {
        return String.valueOf(TabType.MUSIC);
    }

    private final class MusicPlayerStatusHandler implements MusicPlayerUtil.MusicPlayerStatusListener {

        @Override
        public void onResult(int NotifyActionID, Object obj) {
            // Code 2 carries progress and 0 means playback stopped; 1 and any other code change
            // nothing.
            switch (NotifyActionID) {
                case 2: // playback progress
                    if (musicAdapter != null) {
                        int progress = 0;
                        try {
                            // A null or non-Integer obj throws here; it is logged and progress
                            // stays 0.
                            progress = (Integer) obj;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        musicAdapter.setCurrentProgress(progress, true);
                    }
                    break;
                case 0: // playback stopped
                    // With playingSong cleared, a late try-listen reply for this song is ignored
                    // and the next tap starts it afresh.
                    playingSong = null;
                    if (musicAdapter != null) {
                        musicAdapter.setSelectedPlay(false, false);
                        musicAdapter.setCurrentProgress(0, false);
                        musicAdapter.setTryListenSourceSize(0, false);
                        musicAdapter.setCurrentItemID("", true);
                    }
                    break;
                case 1:
                    break;
            }

        }
    }

    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicSong musicSong, boolean isCanTryListen) {

            if (musicSong == null || TextUtils.isEmpty(musicSong.itemID)) {
                return;
            }

            // Taken before the stop below, which clears playingSong. Tapping the song already
            // playing therefore only stops it, like a toggle.
            boolean isSameItem = playingSong == null ? false : musicSong.itemID.equals(playingSong.itemID);
            // Every valid tap stops the current track and resets the adapter's play state first,
            // so at most one song plays.
            getMusicPlayer().stopMusicTrack();
            playingSong = null;

            if (musicAdapter != null) {
                musicAdapter.setSelectedPlay(false, false);
                musicAdapter.setCurrentProgress(0, false);
                musicAdapter.setTryListenSourceSize(0, false);
                musicAdapter.setCurrentItemID("", false);
            }

            if (!isSameItem) {
                musicSong.isSelected = true;
                playingSong = musicSong;

                // A downloaded copy plays from local storage right away. Otherwise a try-listen
                // request goes out and playback waits for its event.
                FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfo(musicSong.itemID);
                if (info != null) {
                    String filePath = FilePathManager.getDownloadedFilePath(info);
                    if (!TextUtils.isEmpty(filePath)) {
                        getMusicPlayer().playMusicTrack(filePath, true);
                        if (musicAdapter != null) {
                            // The size comes from a cached try-listen entry under the same key
                            // onEventMainThread uses, or else from the download record.
                            TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(playingSong.itemID, false, 2, false));
                            if (tryListenInfo != null) {
                                musicAdapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                            } else {
                                musicAdapter.setTryListenSourceSize(info.sourceSize, false);
                            }
                            musicAdapter.setCurrentItemID(playingSong.itemID, false);
                        }
                    }
                } else {
                    NetworkClient.tryClickHttpRequest(buildTryListenAction(musicSong.itemID), musicSong.itemID, getFromPage(), false, 2, pageParamInfo);
                }
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        musicAdapter = new MusicTypeRecyclerViewAdapter(getActivity(), recyclerView, "", "", null, getFromPage(), pageParamInfo, false, false, getMusicPlayer());
        musicAdapter.setItemBgResId(android.R.color.transparent, false);
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnViewLocationInScreen(this);
        musicAdapter.setOnMusicPlayClickListener(musicPlayClickListener);

        musicAdapter.onCreateView();
        bindData();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the field rather than calling getMusicPlayer, so destroying the fragment never
        // builds a player just to stop it.
        if (musicPlayer != null) {
            musicPlayer.stopMusicTrack();
        }
        if (musicAdapter != null) {
            musicAdapter.onDestroy();
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);

        // Rebuilding the action from the event's own item ID matches only try-listen replies.
        if (event.getAction().equals(buildTryListenAction(event.getString("itemID")))) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // Drops the reply if the user stopped playback or picked another song after the
                // request went out.
                if (playingSong != null && playingSong.itemID.equals(event.getString("itemID"))) {
                    String itemID = event.getString("itemID");
                    String url = null;
                    TryListenInfo info = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemID, false, 2, false));
                    if (info != null) {
                        url = info.shortUrl;
                    }

                    // A missing cache entry or an empty short URL is shown as a network error with
                    // a retry hint, and nothing plays.
                    if (info == null || TextUtils.isEmpty(url)) {
                        ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);
                    } else {
                        // Streams the remote preview and restarts the progress display at 0.
                        getMusicPlayer().playMusicTrack(url, false);
                        if (musicAdapter != null) {
                            musicAdapter.setCurrentProgress(0, false);
                            musicAdapter.setTryListenSourceSize(info.sourceSize, false);
                            musicAdapter.setCurrentItemID(playingSong.itemID, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!loading) {
            loadingView.setVisibility(View.GONE);
        }
        // The downloading counter may have changed while the fragment was paused.
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }
}
