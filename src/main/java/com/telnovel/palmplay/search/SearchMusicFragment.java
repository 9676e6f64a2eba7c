/*
 * Shows the song results of a search in a paged list and plays short previews of them. The search
 * screen drives it through the messenger registered under KEY_ISEARCHMESSENGER. finishSearch and
 * notifySearchDataChange copy the current key's songs and page index from SearchResultCache into
 * the adapter and pageIndexMap, and scrolling to the end asks the listener to search again.
 * Tapping a song stops any playback, then either plays the song's downloaded file at once or
 * requests a preview URL, whose reply arrives in onEventMainThread. selectedSong is the state
 * shared by the tap handler, that reply handler and PlaybackStatusListener, and all three reset
 * the adapter's playback display when it changes.
 */
package com.telnovel.palmplay.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchMusicFragment extends BaseEventFragment {

    /**
     * Key under which this fragment's messenger is registered with the search listener; it is the
     * class's simple name, so it differs from the key of SearchResultFragment's messenger.
     */
    public static final String KEY_ISEARCHMESSENGER = SearchMusicFragment.class.getSimpleName();
    private XRecyclerView recyclerView;
    private MusicPlayerUtil musicPlayerUtil;

    /**
     * Last page index read from SearchResultCache for each search key; getPageIndex answers from
     * this map.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();
    private MusicTypeRecyclerViewAdapter adapter;
    /**
     * Monitor for the lazy creation of musicPlayerUtil in getMusicPlayer.
     */
    private byte[] lock = new byte[0];

    private SearchActivity.ISearchListener searchListener;
    /**
     * Song whose preview is playing or being fetched, or null when there is none. A second tap on
     * it clears it, and PlaybackStatusListener clears it on status code 0.
     */
    private MusicSong selectedSong;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);

        // Passing getMusicPlayer() here creates the player, so the adapter and this fragment drive
        // the same instance.
        adapter = new MusicTypeRecyclerViewAdapter(getActivity(), recyclerView, "", "", null, "Search", pageParamInfo, false, false, getMusicPlayer());
        recyclerView.setAdapter(adapter);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.onCreateView();
        // Only load-more paging is used; pull-to-refresh stays off, matching the empty onRefresh.
        recyclerView.setPullRefreshEnabled(false);


        // Registration is repeated here as well as in setISearchListener, so a listener set before
        // the views exist gets the messenger again once the recycler view and adapter it touches
        // are built.
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any preview still playing when the fragment goes away.
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stopMusicTrack();
        }

        if (adapter != null) {
            adapter.onDestroy();
        }

        pageIndexMap.clear();
        pageIndexMap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page names recorded in pageParamInfo, which is handed to the adapter and to the preview
        // requests.
        pageParamInfo.setLastPage("Search_Music");
        pageParamInfo.setCurPage("Search_Music_Result");
    }

    protected XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Paging is delegated to the listener, which runs the search again with true. Without
            // a listener the footer is stopped and marked as the end, so it does not keep
            // spinning.
            if (searchListener != null) {
                searchListener.callExcuteSearch(true);
            } else {
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
            }
        }
    };

    /**
     * May be called before or after onCreateView; the messenger is registered at once whenever the
     * listener is non-null.
     */
    public void setISearchListener(SearchActivity.ISearchListener listener) {
        this.searchListener = listener;
        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

    private SearchActivity.ISearchMessenger searchMessenger = new SearchActivity.ISearchMessenger() {

        @Override
        public void startSearch() {

        }

        @Override
        public void finishSearch(EventMainThreadEntity event) {
            // The loading footer is stopped first on every reply, success or not. A failed reply
            // leaves the list as it was.
            recyclerView.refreshComplete();
            if (event.isSuccess) {
                String key = event.getString("curSearchkey");
                List<MusicSong> list=null;
                if (!TextUtils.isEmpty(key)) {
                    SearchResultCache searchResultCache = SearchResultCache.getInstance();
                    // Every cache lookup in this fragment passes 2 as the second argument, for the
                    // page index, the list and the last-page check alike.
                    int pageIndex = searchResultCache.getPageIndex(key, 2);
                    pageIndexMap.put(key, pageIndex);
                    list = searchResultCache.getMusicInfoList(key, 2);
                    adapter.setData(list);
                }
                // Once a list is loaded, the footer either shows the end or loading more is
                // enabled again for the next scroll.
                if (list != null){
                    if (SearchResultCache.getInstance().isPageLast(key, 2)) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setLoadingMoreEnabled(true);
                    }
                }

            }
        }

        @Override
        public void notifySearchDataChange() {
            if (searchListener != null) {
                if (adapter != null) {
                    // Reloads the listener's current key from the cache. The page index is stored
                    // only for a non-empty key.
                    String key = searchListener.getCurSearchKey();
                    SearchResultCache searchResultCache = SearchResultCache.getInstance();
                    adapter.setData(searchResultCache.getMusicInfoList(key, 2));
                    if (!TextUtils.isEmpty(key)) {
                        int index = searchResultCache.getPageIndex(key, 2);
                        pageIndexMap.put(key, index);
                    }
                }
            }
        }

        @Override
        public int getPageIndex(String key) {
            // Returns 0 for an empty key or for one with no stored index, and clamps a negative
            // stored index to 0. For example, a stored -1 gives 0 and a stored 3 gives 3.
            int index = 0;
            if (!TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(key) && pageIndexMap.containsKey(key)) {
                    index = pageIndexMap.get(key);
                }
                if (index < 0) {
                    index = 0;
                }
            }
            return index;
        }

        @Override
        public void setNoResourcesVisibility(int visibility) {

        }
    };

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // A language change empties the adapter's list in place.
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {

            if (adapter != null)
                adapter.getData().clear();

        } else if (event.getAction().equals(getTryListenAction(event.getString("itemID")))) {
            // The action test passes for any preview reply, because the expected action is built
            // from the event's own itemID. The selectedSong check below is what picks out the
            // reply for the current song.
            synchronized (LanguageChangeUIStateUtil.lock) {
                // The reply is dropped if the selection was cleared or moved to another song in the
                // meantime, either by another tap or when playback ended.
                if (selectedSong != null && selectedSong.itemID.equals(event.getString("itemID"))) {
                    String itemID = event.getString("itemID");
                    // Looks up the preview info by itemID. A missing entry or an empty shortUrl
                    // shows the network error toast instead of playing.
                    TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemID, false, 2, false));
                    String url = tryListenInfo != null ? tryListenInfo.shortUrl : null;
                    if (tryListenInfo != null && !TextUtils.isEmpty(url)) {
                        // Streams the URL with false, whereas the tap handler passes true for a
                        // downloaded file. The adapter is then reset to progress 0 and given the
                        // selected song's size and item ID.
                        getMusicPlayer().playMusicTrack(url, false);
                        if (adapter != null) {
                            adapter.setCurrentProgress(0, false);
                            adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                            adapter.setCurrentItemID(selectedSong.itemID, true);
                        }
                    } else {
                        ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);
                    }
                }
            }
        }
    }

    /**
     * Creates the player on the first call and returns the same instance afterwards; its status
     * reports go to PlaybackStatusListener.
     */
    private MusicPlayerUtil getMusicPlayer() {
        if (musicPlayerUtil == null) {
            synchronized (lock) {
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = new MusicPlayerUtil(getActivity(), new PlaybackStatusListener());
                }
            }
        }
        return musicPlayerUtil;
    }

    /**
     * Builds the event action for one song's preview request: the try-listen action constant
     * followed by the itemID, or by nothing when the ID is null or empty. For example, itemID "42"
     * gives the constant with "42" appended.
     */
    private static String getTryListenAction(String itemID) {
        StringBuilder sb = new StringBuilder();
        sb.append(NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN);
        itemID = TextUtils.isEmpty(itemID) ? "" : itemID;
        sb.append(itemID);
        return sb.toString();
    }

    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicSong musicSong, boolean isDirectTo) {
            // Songs without an itemID are ignored.
            if (musicSong == null || TextUtils.isEmpty(musicSong.itemID))
                return;

            // Computed before selectedSong is cleared below. Tapping the playing song only stops
            // it; tapping another song stops the old one and starts the new one.
            boolean sameSong = selectedSong != null && musicSong.itemID.equals(selectedSong.itemID);

            //停止播放
            getMusicPlayer().stopMusicTrack();
            // Every tap first resets the selection and the adapter's progress, size and current
            // item.
            selectedSong = null;
            if (adapter != null) {
                adapter.setSelectedPlay(false, false);
                adapter.setCurrentProgress(0, false);
                adapter.setTryListenSourceSize(0, false);
                adapter.setCurrentItemID("", false);
            }

            if (!sameSong) {
                musicSong.isSelected = true;
                selectedSong = musicSong;
                // A finished download plays from its local file at once. Otherwise a preview URL
                // is requested, and the reply is played in onEventMainThread.
                FileDownloadInfo downloadedInfo = DownloadManager.getInstance().getDownloadedInfo(musicSong.itemID);
                if (downloadedInfo != null) {
                    //有缓存数据直接和播放
                    String path = FilePathManager.getDownloadedFilePath(downloadedInfo);
                    if (!TextUtils.isEmpty(path)) {
                        getMusicPlayer().playMusicTrack(path, true);
                        if (adapter != null) {
                            // The size shown prefers the cached preview info and falls back to the
                            // size in the download record.
                            TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(selectedSong.itemID, false, 2, false));
                            if (tryListenInfo != null) {
                                adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                            } else {
                                adapter.setTryListenSourceSize(downloadedInfo.sourceSize, false);
                            }
                            adapter.setCurrentItemID(selectedSong.itemID, false);
                        }
                    }
                } else {
                    //没缓存数据，先请求网络
                    NetworkClient.tryClickHttpRequest(getTryListenAction(musicSong.itemID),
                            musicSong.itemID,
                            "Search",
                            false,
                            2,
                            pageParamInfo);
                }
                // Redraws the list so that the newly set isSelected flag is shown.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Receives the shared player's status reports as a numeric code plus an object.
     */
    private final class PlaybackStatusListener implements MusicPlayerUtil.MusicPlayerStatusListener {

        private PlaybackStatusListener() {
        }

        @Override
        public void onResult(int waht, Object obj) {
            // Code 0 clears the selection and resets the adapter's playback state.
            if (waht == 0) {
                selectedSong = null;
                if (adapter != null) {
                    adapter.setSelectedPlay(false, false);
                    adapter.setCurrentProgress(0, false);
                    adapter.setTryListenSourceSize(0, false);
                    adapter.setCurrentItemID("", true);
                }
            } else if (waht == 2) {
                //正在播放音乐
                if (adapter != null) {
                    // Code 2 carries the progress as an Integer. Anything else in obj is logged,
                    // and progress 0 is shown.
                    int currentProgress = 0;
                    try {
                        currentProgress = (Integer) obj;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    adapter.setCurrentProgress(currentProgress, true);
                }
            }
        }
    }

}
