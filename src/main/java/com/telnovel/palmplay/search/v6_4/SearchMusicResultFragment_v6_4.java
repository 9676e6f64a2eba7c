/*
 * Shows the music results of a search and plays previews from them. notifyExcuteSearch starts a
 * new search: it stops playback, resets the list, clears the per-keyword page map and requests
 * page 0. Load-more then requests further pages, using the page index the cache reports after each
 * response. Clicking a song either plays a downloaded file at once or requests a preview link; the
 * matching event starts that preview. PlayerResultListener then feeds progress and stop states
 * into the adapter. playingSong is the state shared by the click handler, the event handler and
 * the player callbacks.
 */
package com.telnovel.palmplay.search.v6_4;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchResultFragment;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class SearchMusicResultFragment_v6_4 extends BaseEventFragment {

    /**
     * Equal to SearchResultFragment's simple name, so this fragment registers its messenger under
     * the same key as the apps results.
     */
    public static final String KEY_ISEARCHMESSENGER =  SearchResultFragment.class.getSimpleName();//APPs与Music的搜索结果共用同一个key

    private XRecyclerView recyclerView;
    private MusicTypeRecyclerViewAdapter adapter;
    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();
    private RelativeLayout emptyLayout;

    private MusicSong playingSong;
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Zero-length array used only as the monitor for creating the player lazily.
     */
    private byte[] playerLock = new byte[0];//形式锁
    private String curTab;
    private int searchType;

    private String searchKey;
    /**
     * Set when a request starts and cleared when its event arrives; onCreateView and the request
     * paths use it to decide whether the loading animation shows.
     */
    private boolean isSearching;
    private boolean isSearchFinished;
    private SearchTagType searchTagType;

    /**
     * Next page index per keyword, filled from SearchResultCache after each response and cleared
     * when a new search starts.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<>();
    private SearchActivity_v6_4.ISearchListener searchListener;
    private OnViewLocationInScreen onViewLocationInScreen;

    protected XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        // With no listener attached, the list is marked finished instead of requesting a page.
        @Override
        public void onLoadMore() {
            if (searchListener != null) {
                isSearching = true;
                int index = getPageIndex(searchKey);
                NetworkClient.searchHttpRequest(getNetworkAction(), searchKey, getPageIndex(searchKey),
                        curTab,PageConstants.getPageParamInfoBySearchTagType(pageParamInfo,searchTagType,curTab));

                // The loading animation is shown only for the first page; later pages rely on the
                // list's own load-more footer.
                if (index <= 0) {
                    loadingGifUtil.setVisibility(isSearching && !isSearchFinished ? View.VISIBLE : View.GONE);
                }
                emptyLayout.setVisibility(View.GONE);

            } else {
                recyclerView.loadMoreComplete();
                recyclerView.setNoMore(true);
            }
        }
    };

    /**
     * Clicking the song that is already playing stops it and goes no further, so a second click
     * acts as a toggle.
     */
    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicSong song, boolean isLongClick) {
            if (song == null) {
                return;
            }

            if (TextUtils.isEmpty(song.itemID)) {
                return;
            }
            boolean isSelectedItem;
            if (playingSong == null) {
                isSelectedItem = false;
            } else {
                isSelectedItem = song.itemID.equals(playingSong.itemID);
            }

            // Any current track is stopped and the adapter's play state reset before the new song
            // is chosen, so at most one song is marked as playing.
            getPlayerUtil().stopMusicTrack();

            playingSong = null;

            if (adapter != null) {
                adapter.setSelectedPlay(false, false);
                adapter.setCurrentProgress(0, false);
                adapter.setTryListenSourceSize(0, false);
                adapter.setCurrentItemID("", false);
            }

            if (isSelectedItem) {
                return;
            }
            song.isSelected = true;
            playingSong = song;
            // A downloaded song plays from its local file straight away. Otherwise a preview link
            // is requested, and playback starts in onEventMainThread once the try-listen event for
            // this itemID arrives.
            FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfo(song.itemID);
            if (info != null) {
                String downloadedPath = FilePathManager.getDownloadedFilePath(info);
                if (!TextUtils.isEmpty(downloadedPath)) {
                    getPlayerUtil().playMusicTrack(downloadedPath, true);
                    if (adapter != null) {
                        // Source size comes from the cached preview info when present, otherwise
                        // from the download record.
                        TryListenInfo tempInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(playingSong.itemID, false, 2, false));

                        if (tempInfo != null) {
                            adapter.setTryListenSourceSize(tempInfo.sourceSize, false);
                        } else {
                            adapter.setTryListenSourceSize(info.sourceSize, false);
                        }

                        adapter.setCurrentItemID(playingSong.itemID, false);
                    }
                }
            } else {
                NetworkClient.tryClickHttpRequest(getTryListenAction(song.itemID), song.itemID, FromPageType.Search.getTypeName(), false, 2, pageParamInfo);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Double-checked lazy creation: the null test is repeated inside the lock so only one
     * MusicPlayerUtil is built, with PlayerResultListener as its status callback.
     */
    private MusicPlayerUtil getPlayerUtil() {

        if (musicPlayerUtil == null) {

            synchronized (playerLock) {
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = new MusicPlayerUtil(getActivity(), new PlayerResultListener());
                }
            }
        }

        return musicPlayerUtil;
    }

    private SearchActivity_v6_4.ISearchMessenger searchMessenger = new SearchActivity_v6_4.ISearchMessenger() {
        @Override
        public void nitifyRankDataSetChange(EventMainThreadEntity event) {

        }

        @Override
        public void notifyTagDataSetChange(EventMainThreadEntity event) {

        }

        @Override
        public void notifySearchHistoryDataSetChange() {

        }

        @Override
        public void notifySearchKeyChange(String key, SearchTagType type) {

        }

        @Override
        public void notifyExcuteSearch(String key, SearchTagType type) {

            // Repeating a search for the same key while results are already shown does nothing,
            // which keeps the loaded pages and any playing song.
            if (!TextUtils.isEmpty(searchKey) && searchKey.equals(key) && adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {

                return;
            }


            if (playingSong != null) {
                getPlayerUtil().stopMusicTrack();

                playingSong = null;
            }

            if (adapter != null) {
                adapter.setSelectedPlay(false, false);
                adapter.setCurrentProgress(0, false);
                adapter.setTryListenSourceSize(0, false);
                adapter.setCurrentItemID("", false);
                adapter.setData(null);
            }

            // Clearing the map makes getPageIndex return 0, so the request below asks for the
            // first page.
            pageIndexMap.clear();
            searchKey = key;
            searchTagType = type;
            isSearching = true;
            int index = getPageIndex(searchKey);
            NetworkClient.searchHttpRequest(getNetworkAction(), searchKey, getPageIndex(searchKey),
                    curTab,PageConstants.getPageParamInfoBySearchTagType(pageParamInfo,searchTagType,curTab));

            if (index <= 0) {
                loadingGifUtil.setVisibility(isSearching && !isSearchFinished ? View.VISIBLE : View.GONE);
            }
            emptyLayout.setVisibility(View.GONE);

        }

    };

    /**
     * Example: tab "T" with searchType 1 gives ACTION_KEY_SERACH_ACTIVITY + "_T1", with no
     * separator between tab and type.
     */
    public String getNetworkAction() {
        return NetworkActions.ACTION_KEY_SERACH_ACTIVITY + "_" + curTab + searchType;
    }

    /**
     * Appends the itemID so each song's preview response has its own action; an empty ID gives the
     * bare action.
     */
    private static String getTryListenAction(String itemID) {
        return NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN + (TextUtils.isEmpty(itemID) ? "" : itemID);
    }

    /**
     * Returns 0 for an empty key, a key not yet in the map, or a negative stored value; otherwise
     * returns the stored index.
     */
    public int getPageIndex(String key) {
        int pageIndex = 0;
        if (!TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(key) && pageIndexMap.containsKey(key)) {
                pageIndex = pageIndexMap.get(key);
            }
            if (pageIndex < 0) {
                pageIndex = 0;
            }
        }
        return pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requires the inherited pageParamInfo to be non-null. The caller's current page becomes
        // this page's last page, and the current page is then fixed to "Search_Music_Result".
        if(getArguments() != null){
            curTab = getArguments().getString(TabType.class.getSimpleName());
            PageParamInfo param = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
            if(param != null){
                pageParamInfo.setLastPage(PageConstants.getCurPageStr(param));
            }
        }
        pageParamInfo.setCurPage("Search_Music_Result");
        searchType = DetailType.getSearchType(curTab);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_result, container, false);


        recyclerView = rootView.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // The adapter receives the shared player from getPlayerUtil, so the player is created here
        // if no click has created it yet.
        adapter = new MusicTypeRecyclerViewAdapter(getActivity(), recyclerView, "", "", null, "Search",pageParamInfo,false,false,getPlayerUtil());
        adapter.setOnViewLocationInScreen(onViewLocationInScreen);
        recyclerView.setAdapter(adapter);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.onCreateView();
        recyclerView.setPullRefreshEnabled(false);

        // Registers again here in case the listener was set before the view existed.
        if (searchListener != null) {
            searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }

        // Restores the loading animation from the flags when the view is rebuilt during a search.
        loadingGifUtil.inflate(getActivity(), rootView).setVisibility(isSearching && !isSearchFinished ? View.VISIBLE : View.GONE);

        emptyLayout = rootView.findViewById(R.id.layout_empty_result);
        emptyLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            //Music搜索界面不需要响应
        } else if (event.getAction().equals(getNetworkAction())) {

            // Uses the keyword carried by the event, so pages are stored under the key that was
            // actually searched.
            String keyword = event.getString("curSearchkey");

            List<MusicSong> data = SearchResultCache.getInstance().getMusicInfoList(keyword, searchType);

            adapter.setData(data);
            if (!TextUtils.isEmpty(keyword)) {
                // Saves the page index the cache reports, so the next load-more for this keyword
                // asks for that page.
                pageIndexMap.put(keyword, SearchResultCache.getInstance().getPageIndex(keyword, searchType));
            }

            recyclerView.loadMoreComplete();

            if (data != null && SearchResultCache.getInstance().isPageLast(keyword, searchType)) {
                recyclerView.setNoMore(true);
            }

            isSearching = false;
            loadingGifUtil.setVisibility(View.GONE);

            // The empty layout depends on the adapter's data after setData, and its message tells
            // a successful empty result apart from a failed request.
            emptyLayout.setVisibility((adapter.getData() == null || adapter.getData().size() <= 0) ? View.VISIBLE : View.GONE);

            TextView message = (TextView) emptyLayout.findViewById(R.id.tv_empty_result_title);
            if (event.isSuccess) {
                message.setText(R.string.no_related_resource);
            } else {
                message.setText(R.string.text_network_error);
            }

            // The disconnection toast appears only when the request failed and no network is
            // available.
            if (getActivity() != null && !event.isSuccess && !NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastManager.getInstance().showS(getActivity(), R.string.tips_network_disconnected_2);
            }

        } else if (event.getAction().equals(getTryListenAction(event.getString("itemID")))) {
            // A preview is ignored if nothing is playing or the user has since picked another
            // song, so a late response cannot start the wrong track.
            synchronized (LanguageChangeUIStateUtil.lock) {
                if (playingSong == null) {
                    return;
                }

                String itemID = event.getString("itemID");
                if (!TextUtils.equals(itemID, playingSong.itemID)) {
                    return;
                }

                TryListenInfo tempInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemID, false, 2, false));

                String tryListenFilePath = tempInfo == null ? null : tempInfo.shortUrl;

                // Previews play with the flag false, unlike local files, which play with true; a
                // missing link shows a retry toast instead.
                if (tempInfo != null && !TextUtils.isEmpty(tryListenFilePath)) {
                    getPlayerUtil().playMusicTrack(tryListenFilePath, false);
                    if (adapter != null) {
                        adapter.setCurrentProgress(0, false);
                        adapter.setTryListenSourceSize(tempInfo.sourceSize, false);
                        adapter.setCurrentItemID(playingSong.itemID, true);
                    }
                } else {
                    ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);
                }

            }
        }

    }

    /**
     * Registers the messenger at once when the listener is non-null; onCreateView registers it
     * again once the view exists.
     */
    public void setISearchListener(SearchActivity_v6_4.ISearchListener listener) {
        this.searchListener = listener;

        if (this.searchListener != null) {
            this.searchListener.setISearchMessenger(KEY_ISEARCHMESSENGER, searchMessenger);
        }
    }

    /**
     * Only stored here; the adapter receives it in onCreateView, so it must be set before the view
     * is created to take effect.
     */
    public void setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen){
        this.onViewLocationInScreen = onViewLocationInScreen;
    }

    /**
     * Code 0 clears the playing song and resets the adapter. Code 2 passes obj to the adapter as
     * an int progress value, falling back to 0 if the cast fails. Code 1 changes nothing.
     */
    private final class PlayerResultListener implements MusicPlayerUtil.MusicPlayerStatusListener {
        @Override
        public void onResult(int resultCode, Object obj) {
            if (resultCode == 1) {

            } else if (resultCode == 0) {
                playingSong = null;
                if (adapter != null) {
                    adapter.setSelectedPlay(false, false);
                    adapter.setCurrentProgress(0, false);
                    adapter.setTryListenSourceSize(0, false);
                    adapter.setCurrentItemID("", true);
                }
            } else if (resultCode == 2) {
                if (adapter != null) {
                    int progress = 0;
                    try {
                        progress = (int) obj;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }

                    adapter.setCurrentProgress(progress, true);
                }
            }
        }
    }
}
