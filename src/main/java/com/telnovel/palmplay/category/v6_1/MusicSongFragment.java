/*
 * Shows one singer's song list in a collapsing-header screen, pages through it from the server and
 * plays short previews of songs. Song pages and preview links are requested through NetworkClient,
 * and the replies come back as events to onEventMainThread. Those events are matched by action
 * strings that getSongListAction and buildTryListenAction rebuild the same way. The click
 * listener, the event handler and MusicPlayerStatusHandler share playingSong, the lazily created
 * player and the adapter's play state. onCreate must read the arguments before onCreateView builds
 * the views and sends the first request.
 */
package com.telnovel.palmplay.category.v6_1;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_1.MusicSongCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.MusicTypeTabItem;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class MusicSongFragment extends BaseEventFragment implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener {
    /**
     * Argument keys for the singer. Only the name and id keys are read here; a missing or empty id
     * makes onCreate finish the host activity.
     */
    public static final String                         KEY_SINGER_NAME  = "singerName";
    public static final String                         KEY_SINGER_ID    = "singerID";
    public static final String                         KEY_SINGER_BANNER= "singerBanner";
    /**
     * Container built in onCreateView; initViews does nothing until it is set, and the event
     * handler looks up header views through it.
     */
    protected FrameLayout                              rootLayout;

    private View                                       blurMaskView, emptyView;
    private TextView                                   titleView, songsCountView;
    private ImageView                                  backButton, searchButton;
    private AppBarLayout                               appBarLayout;
    private Toolbar                                    toolbar, collapsedToolbar;
    private View                                       downloadButton;
    private XRecyclerView                              recyclerView;
    private MusicTypeRecyclerViewAdapter               adapter;
    /**
     * refreshing picks refreshComplete over loadMoreComplete when a list reply arrives; loading is
     * true from each request until its reply, and decides whether the loading overlay shows.
     */
    private boolean                                    refreshing, loading;
    private String                                     tabId, tabType, singerName, singerId;
    /**
     * lastScrollOffset holds the previous absolute app-bar offset, so header colours are only
     * restyled when the offset changes.
     */
    private int                                        screenWidth, bannerHeight, lastScrollOffset;

    private UINetworkErrorUtil                         networkErrorView    = UINetworkErrorUtil.create();
    private UILoadingGifUtil                           loadingView         = UILoadingGifUtil.create();
    protected LanguageChangeUIStateUtil                languageChangeState = new LanguageChangeUIStateUtil();
    /**
     * Next page index for each song-list key, filled from MusicSongCache after each successful
     * page and read by loadSongs.
     */
    private HashMap<String, Integer>                   pageIndexMap        = new HashMap<String, Integer>();
    /**
     * Monitor for the lazy creation of musicPlayer in getMusicPlayer.
     */
    private byte[]                                     playerLock          = new byte[0];
    /**
     * Cleared after the first non-empty page, so the back icon, status bar and collapsed toolbar
     * are switched only once.
     */
    private boolean                                    firstLoad           = true;

    /**
     * Song whose preview is starting or playing; it is null when nothing plays. A late
     * preview-link reply for any other song is ignored.
     */
    private MusicSong                                  playingSong;
    private MusicPlayerUtil                            musicPlayer;

    /**
     * Tapping a song always stops the current track and clears the adapter's play state. Tapping
     * the song already playing stops it and goes no further. Any other song becomes playingSong: a
     * downloaded copy plays at once from its local file, and otherwise a preview link is requested
     * and played later in onEventMainThread.
     */
    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicSong song, boolean isSelected) {
            // Songs without an item id are ignored, because the id is the key for the download
            // lookup, the preview cache and the reply action.
            if (song != null && !TextUtils.isEmpty(song.itemID)) {
                // Worked out before playingSong is cleared below; tapping the playing song twice
                // therefore acts as a stop toggle.
                boolean isSamePlaying = playingSong == null ? false : song.itemID.equals(playingSong.itemID);

                getMusicPlayer().stopMusicTrack();
                playingSong = null;
                if (adapter != null) {
                    adapter.setSelectedPlay(false, false);
                    adapter.setCurrentProgress(0, false);
                    adapter.setTryListenSourceSize(0, false);
                    adapter.setCurrentItemID("", false);
                }

                if (!isSamePlaying) {
                    song.isSelected = true;
                    playingSong = song;
                    FileDownloadInfo downloadedInfo = DownloadManager.getInstance()
                            .getDownloadedInfo(song.itemID);
                    if (downloadedInfo != null) {
                        String filePath = FilePathManager.getDownloadedFilePath(downloadedInfo);
                        if (!TextUtils.isEmpty(filePath)) {
                            getMusicPlayer().playMusicTrack(filePath, true);
                            if (adapter != null) {
                                // The size shown for a downloaded song comes from a cached preview
                                // entry for the same id when there is one, and from the download
                                // record otherwise.
                                TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(
                                        TryListenUrlCache.getCacheKey(playingSong.itemID, false,
                                                2, false));
                                if (tryListenInfo != null) {
                                    adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                                } else {
                                    adapter.setTryListenSourceSize(downloadedInfo.sourceSize, false);
                                }

                                adapter.setCurrentItemID(playingSong.itemID, false);
                            }
                        }
                    } else {
                        /* get the try-listen url */
                        NetworkClient.tryClickHttpRequest(buildTryListenAction(song.itemID),
                                song.itemID, getListUrl(), false, 2, pageParamInfo);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Builds the event action for one song's preview-link reply: the preview action, then tab
     * type, tab id, singer id and item id, with missing parts as empty strings. For example, empty
     * tab fields with singer "s1" and item "a9" give the action followed by "s1a9".
     * onEventMainThread rebuilds this string from the event's itemID, so both calls must join the
     * same fields in the same order.
     */
    private String buildTryListenAction(String itemID) {
        return new StringBuilder().append(NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN)
                .append(getTabType()).append(getTabId()).append(getSingerId())
                .append(TextUtils.isEmpty(itemID) ? "" : itemID).toString();
    }
    /**
     * Pull-to-refresh and load-more both call loadSongs. Only refresh sets refreshing, which tells
     * the reply handler which completion call to make on the list.
     */
    protected XRecyclerView.LoadingListener      loadMoreListener = new XRecyclerView.LoadingListener() {

                                                                 @Override
                                                                 public void onRefresh() {
                                                                     refreshing = true;
                                                                     loadSongs();
                                                                 }

                                                                 @Override
                                                                 public void onLoadMore() {
                                                                     loadSongs();
                                                                 }
                                                             };

    /**
     * Inflates the screen into rootLayout, wires the buttons, the app bar, the overlays and the
     * list, and then starts the first page request. Banner width and height are worked out once
     * here and reused when the header is sized after data arrives.
     */
    private synchronized void initViews(LayoutInflater inflater) {
        if (rootLayout == null || rootLayout == null) {
            return;
        }
        // Clears rootLayout first, so a second call replaces the screen instead of stacking a
        // second copy on top.
        rootLayout.removeAllViews();

        View root = inflater.inflate(R.layout.fragment_music_song, rootLayout, false);
        rootLayout.addView(root);

        setStatusBarColor2(0xFF000000);

        screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
        bannerHeight = ImageConfig.getImageHeight(screenWidth, 1.8f);

        blurMaskView = root.findViewById(R.id.view_blur_mask);

        backButton = (ImageView) root.findViewById(R.id.layot_detail_back);
        titleView = (TextView) root.findViewById(R.id.layot_detail_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTextColor(getResources().getColor(R.color.text_color_white));
        downloadButton = root.findViewById(R.id.layot_detail_download);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        backButton.setImageResource(R.drawable.selector_title_img_back);

        searchButton = (ImageView) root.findViewById(R.id.layout_title_right_search);
        searchButton.setImageResource(R.drawable.selector_btn_white_search);
        searchButton.setOnClickListener(this);

        appBarLayout = (AppBarLayout) root.findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        toolbar = (Toolbar) root.findViewById(R.id.main_toolbar);
        songsCountView = (TextView) root.findViewById(R.id.tv_songs_count);
        collapsedToolbar = (Toolbar) root.findViewById(R.id.main_toolbar_1);
        root.findViewById(R.id.layout_title_back).setOnClickListener(this);
        root.findViewById(R.id.layout_title_content).setVisibility(View.GONE);
        // On API 21 and above, the collapsed toolbar gets a top margin of the status-bar height so
        // it sits below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) collapsedToolbar.getLayoutParams();
            lp.topMargin = DisplayUtil.getStatusBarHeight(getActivity());
        }

        emptyView = root.findViewById(R.id.layout_empty_view_root);

        TextView noContentTV = (TextView) emptyView.findViewById(R.id.tv_content);
        noContentTV.setText(R.string.no_related_resource);

        loadingView.inflate(getActivity(), rootLayout);

        networkErrorView.inflate(getActivity(), rootLayout, true)
                .setVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View view) {
                        // Only the retry view reloads: it hides the error view, shows the loading
                        // overlay and requests the page again.
                        if (view != null && view.getId() == R.id.tv_retry) {
                            networkErrorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadSongs();
                        }
                    }
                });

        //Recycler view...
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView = (XRecyclerView) root.findViewById(R.id.xrecyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadMoreListener);
        recyclerView.reset();
        recyclerView.setHeaderRefreshLayoutBg(getActivity().getResources().getColor(
                R.color.color_f6f6f6));

        // The adapter gets the same lazily created player that the click listener and the status
        // handler use, so all of them act on one track.
        adapter = new MusicTypeRecyclerViewAdapter(getActivity(), recyclerView, "", "", null,
                getListUrl(), pageParamInfo, false, true, getMusicPlayer());
        recyclerView.setAdapter(adapter);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.onCreateView();

        attachScrollListener(recyclerView, layoutManager, appBarLayout);

        // loadSongs sets loading to true, so the overlay below is shown while the first page is
        // pending.
        loadSongs();
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    // ///////////////////////////////////////////////////////////////
    // get data from server
    // ///////////////////////////////////////////////////////////////
    private void loadSongs() {
        // Sends a request for the next page; the reply comes back as an event whose action is
        // getSongListAction(). The page index is 0 when this key has no stored index or a negative
        // one. It is found only when this key is the same string that onEventMainThread stores
        // through MusicSongCache.getCacheKey.
        loading = true;
        int nextPageIndex = 0;
        String listUrl = getSongListAction();
        String listUrlParam = getSingerId();
        String cacheKey = getSongListAction();
        if (!TextUtils.isEmpty(cacheKey) && pageIndexMap.containsKey(cacheKey)) {
            nextPageIndex = pageIndexMap.get(cacheKey);
        }
        if (nextPageIndex < 0) {
            nextPageIndex = 0;
        }

        NetworkClient.musicSongHttpRequest(listUrl, listUrlParam, nextPageIndex, pageParamInfo);

        if (null != emptyView)
            emptyView.setVisibility(View.GONE);
    }

    private String getSongListAction() {
        // With singer id "s1" this is the list action followed by "s1". With no id it is the bare
        // action.
        return NetworkActions.ACTION_MUSIC_SONGS_LIST + getSingerId();
    }

    // ///////////////////////////////////////////////////////////////
    // data
    // ///////////////////////////////////////////////////////////////
    private String getTabType() {
        return TextUtils.isEmpty(tabType) ? "" : tabType;
    }

    private String getTabId() {
        return TextUtils.isEmpty(tabId) ? "" : tabId;
    }

    private String getSingerId() {
        return TextUtils.isEmpty(singerId) ? "" : singerId;
    }

    /**
     * Creates the player on first use, using a check, then the lock, then a second check, so at
     * most one instance is built. Its status callbacks go to MusicPlayerStatusHandler.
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

    /**
     * Puts tab type followed by tab id in place of the placeholder; type "3" and id "7" give
     * "37/list", and both empty give "/list".
     */
    protected final String getListUrl() {
        String url = "{$targetName}/list";
        String targetName = getTabType() + getTabId();
        url = CommonUtils.replace(url, "{$targetName}", targetName);
        return url;
    }

    /**
     * Back closes the host activity and reports the key as handled. Every other key returns false
     * and is passed on.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            handle = true;
        }
        return handle;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.layot_detail_back || id == R.id.layout_title_back) {
            getActivity().finish();
        } else if (id == R.id.layot_detail_download) {
            ManageDownloadActivity.into(getActivity(), false, pageParamInfo);
        } else if (id == R.id.layout_title_right_search) {
            SearchActivity.switchToSearchActivity(
                    getActivity(), String.valueOf(TabType.MUSIC), "", false, "", false, "",
                    pageParamInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            getActivity().finish();
        }
        try {

            // Clears the shared song cache so that pages cached for an earlier singer are not
            // shown.
            MusicSongCache.getInstance().clear();

            tabId = bundle.getString("tabID");
            tabType = bundle.getString("tabType");
            singerName = bundle.getString(KEY_SINGER_NAME);
            singerId = bundle.getString(KEY_SINGER_ID);
            // A null bundle also reaches the catch below, because bundle.getString throws after
            // the finish call above.
            pageParamInfo.setLastPage(bundle.getString("lastPage"));
            pageParamInfo.setCurPage("Singer_" + singerId);
            if (TextUtils.isEmpty(singerId)) {
                getActivity().finish();
            }
        } catch (Exception ex) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container,
                false);
        initViews(inflater);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and lets the adapter release its state, then closes the host activity
        // along with the fragment.
        if (musicPlayer != null) {
            musicPlayer.stopMusicTrack();
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
        recyclerView.destroyDrawingCache();
        getActivity().finish();
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        // A language change is received, but nothing is done with it.
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if (event.getAction().equals(getSongListAction())) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                loading = false;

                // Ends whichever list gesture is pending: a refresh if onRefresh started the
                // request, otherwise load-more.
                if (refreshing) {
                    recyclerView.refreshComplete();
                    refreshing = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                loadingView.setVisibility(View.GONE);
                MusicTypeTabItem item = MusicSongCache.getInstance().getMusicTypeTabItem(getSingerId(), false);
                if (event.isSuccess) {
                    // Stores the cache's page index for this singer, so the next loadSongs asks
                    // for the following page.
                    pageIndexMap.put(MusicSongCache.getInstance().getCacheKey(getSingerId(), false),
                            MusicSongCache.getInstance().getPageIndex(getSingerId(), false));
                    if (adapter != null && item != null) {
                        adapter.setData(item.itemList);
                        adapter.notifyDataSetChanged();
                    }

                    if (item != null && item.itemList != null && item.itemList.size() > 0) {
                        // The last page turns off further load-more; any other page keeps it on.
                        if (item != null && item.isPageLast) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }

                        if (item != null) {
                            // The first non-empty page switches to the white back icon and the
                            // mostly transparent status bar over the banner, and hides the
                            // collapsed toolbar.
                            if (firstLoad) {
                                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                                setStatusBarColor2(0x33000000);
                                collapsedToolbar.setVisibility(View.GONE);
                                firstLoad = false;
                            }

                            toolbar.setBackgroundResource(R.drawable.bg_title_shade);
                            titleView.setText(item.singerName);
                            songsCountView.setVisibility(View.VISIBLE);
                            // The songs-count string holds a placeholder that is replaced by the
                            // total; a total of 25 puts "25" in its place.
                            songsCountView.setText(getString(R.string.text_x_songs).replace(
                                    "{$targetName}", String.valueOf(item.total)));
                            try {
                                // Sizes the header to the screen width and the banner height
                                // worked out in initViews, then loads the banner at that size. A
                                // failure here is only logged, so the list stays visible.
                                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) rootLayout
                                        .findViewById(R.id.layout_header).getLayoutParams();
                                layoutParams.width = screenWidth;
                                layoutParams.height = bannerHeight;
                                rootLayout.findViewById(R.id.layout_header).requestLayout();

                                ImageView bannerIV = (ImageView) rootLayout
                                        .findViewById(R.id.iv_avatar_cover);
                                ImageLoader.loadImage(item.singerBanner, screenWidth, bannerHeight, bannerIV);
                            } catch (Exception ex) {
                                LogUtils.e(ex);
                            }
                        }

                    } else {
                        // A successful reply with no songs shows the empty view instead of the
                        // list content.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed request only shows a toast when songs are already listed, and shows
                    // the full error view with retry when the list is empty.
                    if (adapter != null && adapter.getItemCount() > 0) {
                        CommonUtils.showToastInfo(getActivity(), null);
                    } else {

                        networkErrorView.setVisibility(View.VISIBLE);

                    }
                }
            }
        } else if (event.getAction().equals(buildTryListenAction(event.getString("itemID")))) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // Acts only if the reply is for the song still selected. If the user tapped
                // another song or stopped playback while the request was pending, the reply is
                // dropped.
                if (playingSong != null && playingSong.itemID.equals(event.getString("itemID"))) {
                    String itemID = event.getString("itemID");
                    TryListenInfo item = TryListenUrlCache.getInstance().get(
                            TryListenUrlCache.getCacheKey(itemID, false,
                                    2, false));
                    String tryListenUrl = item == null ? null : item.shortUrl;
                    // With no cached entry or an empty link, a network-error toast is shown and
                    // nothing plays.
                    if (item == null || TextUtils.isEmpty(tryListenUrl)) {

                        ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);

                    } else {
                        getMusicPlayer().playMusicTrack(tryListenUrl, false);
                        if (adapter != null) {
                            adapter.setCurrentProgress(0, false);
                            adapter.setTryListenSourceSize(item.sourceSize, false);
                            adapter.setCurrentItemID(playingSong.itemID, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fades the blur mask from 0 when the app bar is expanded to 1 when it is collapsed, using
        // alpha = |offset| / total scroll range. Past 0.4 the header gets an opaque status bar
        // with dark title and icons; below that it gets white ones. With a range of 400, an offset
        // of -200 gives 0.5 and dark icons, while -100 gives 0.25 and white icons.
        int deltaY = Math.abs(verticalOffset);

        float alpha = (float) deltaY / (float) appBarLayout.getTotalScrollRange();
        // When the bar is fully expanded, the list is scrolled back to its first row.
        if (Math.abs(verticalOffset) == 0) {
            recyclerView.scrollToPosition(0);
        }
        // Restyles only when the offset differs from the last one seen.
        if (deltaY > lastScrollOffset || deltaY != lastScrollOffset) {
            blurMaskView.setAlpha(alpha);

            if (alpha > 0.4) {
                setStatusBarColor2(0xFF000000);

                // The isAdded checks stop getResources from running after the fragment is
                // detached.
                if (isAdded()) {
                    titleView.setTextColor(getResources().getColor(R.color.color_333333));
                    backButton.setImageResource(R.drawable.selector_title_img_back);
                    searchButton.setImageResource(R.drawable.selector_btn_search);
                }
            } else {
                setStatusBarColor2(0x33000000);

                if (isAdded()) {
                    titleView.setTextColor(getResources().getColor(R.color.text_color_white));
                    backButton.setImageResource(R.drawable.selector_title_img_back_white);
                    searchButton.setImageResource(R.drawable.selector_btn_white_search);
                }
            }
        }
        // Stored on every call, so the next callback compares against this offset.
        lastScrollOffset = deltaY;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        if (musicPlayer != null) {
            musicPlayer.stopMusicTrack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.onResume();
        // Leaves the loading overlay up only while a page request is still pending.
        if (!loading) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Turns player status codes into adapter updates. The end of a track clears playingSong and
     * all of the adapter's play state, and a progress report moves the progress display. Any other
     * code is ignored.
     */
    private final class MusicPlayerStatusHandler implements MusicPlayerUtil.MusicPlayerStatusListener {

        @Override
        public void onResult(int statusCode, Object data) {
            switch (statusCode) {
                case 0:
                    // playback finished
                    playingSong = null;
                    if (adapter != null) {
                        adapter.setSelectedPlay(false, false);
                        adapter.setCurrentProgress(0, false);
                        adapter.setTryListenSourceSize(0, false);
                        adapter.setCurrentItemID("", true);
                    }
                    break;
                case 2:
                    // progress update, data holds the current position
                    if (adapter != null) {
                        // If data is not an Integer, the cast throws; the error is logged and
                        // progress is shown as 0.
                        int msec = 0;
                        try {
                            msec = (Integer) data;
                        } catch (Exception ex) {
                            LogUtils.e(ex);
                        }
                        adapter.setCurrentProgress(msec, true);
                    }
                    break;
            }
        }
    }
}
