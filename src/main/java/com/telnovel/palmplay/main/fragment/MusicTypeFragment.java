/*
 * Shows a music tab as a pull-to-refresh, load-more list with a header of banners and singers, and
 * plays track previews from the list rows. requestData asks the network layer for a page and marks
 * the fragment as loading. The reply arrives later as an event in onEventMainThread, which stores
 * the next page index, re-reads the tab data from MusicTypeTabItemCache and redraws the header,
 * list, loading and error views. A play click either plays a downloaded file at once or requests a
 * preview URL, and that reply is also an event, matched by the string getTryListenUrl builds. The
 * selected song and the lazily built player are shared by the click handler and the player status
 * listener under the lock field.
 */
package com.telnovel.palmplay.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_1.MusicTypeTabItemCache;
import com.telnovel.palmplay.cache.v6_1.TryListenUrlCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.customview.MusicTypeSingerView;
import com.telnovel.palmplay.customview.v6_3.MarginType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.fragment.holder.MusicTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_1.MusicTypeTabItem;
import com.telnovel.palmplay.model.v6_1.TryListenInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class MusicTypeFragment extends BaseHomeFragment {
    private XRecyclerView recyclerView;
    private MusicTypeRecyclerViewAdapter adapter;
    private OnViewLocationInScreen onViewLocationInScreen;
    private MusicPlayerUtil musicPlayerUtil; // 音乐试听工具类
    private MusicTypeHeadView headView; // head view
    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create(); // loading
    // 加载失败
    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    /**
     * Maps the tab's cache key to the page index to request next. It is filled from the cache
     * after each successful page reply and cleared on pull-to-refresh, so the next request starts
     * again at page 0.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>(); // 分页index缓存
    /**
     * Together with hasRequested this gates updateLoadingState and updateErrorState: both act only
     * after a request has gone out and its reply event has set isLoading back to false.
     */
    private boolean isLoading = false;// 列表是否正在加载数据
    private boolean hasRequested = false; // 是否已经发送过请求
    /**
     * True only from onRefresh until the page reply arrives. In that window updateLoadingState
     * calls loadMoreComplete instead of refreshComplete, setUserVisibleHint keeps the loading gif
     * hidden, and the reply re-checks that the playing song is still in the list.
     */
    private boolean isLoadingMore = false;
    /**
     * Guards selectedSong and player creation; shared by the click handler, resumeAutoSliding and
     * MusicPlayStatusListener.
     */
    private byte[] lock = new byte[0]; // 线程锁
    private final MusicTypeHeadView.SingerLayotType singerLayoutType= MusicTypeHeadView.SingerLayotType.SELF_ADAPTION;
    /**
     * Set when a play starts for a song and cleared on stop, on a failed URL reply, or when the
     * song is gone after a refresh. A second click on the same itemID stops playback instead of
     * restarting it.
     */
    private MusicSong selectedSong; // 当前正在播放的歌曲
    public MusicTypeFragment() {
        super();
        pageParamInfo.setCurPage("Fun_Music");// 设置当前页面名
    }

    /**
     * 列表item音乐播放回调
     */
    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener = new MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicSong mS, boolean priority) {
            synchronized (lock) {
                if (null != mS && !TextUtils.isEmpty(mS.itemID)) {
                    boolean isSameSong = false;
                    if (selectedSong != null) {
                        isSameSong = mS.itemID.equals(selectedSong.itemID);
                    }
                    // Stopping before the branch means switching songs does not leave the previous
                    // track playing.
                    resumeAutoSliding().stopMusicTrack();
                    selectedSong = null;
                    if (adapter != null) {
                        adapter.setSelectedPlay(false, false);
                        adapter.setCurrentProgress(0L, false);
                        adapter.setTryListenSourceSize(0L, false);
                        adapter.setCurrentItemID("", false);
                    }
                    if (!isSameSong) {
                        mS.isSelected = true;
                        selectedSong = mS;
                        // A completed download plays from its local file with no network request;
                        // if the path is empty nothing plays but selectedSong stays set.
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(mS.itemID);
                        if (downloadInfo != null) {
                            String filePath = FilePathManager.getDownloadedFilePath(downloadInfo);
                            if (!TextUtils.isEmpty(filePath)) {
                                resumeAutoSliding().playMusicTrack(filePath, true);
                                if (null != adapter) {
                                    // Source size prefers a cached preview entry for this item,
                                    // looked up with the same key parameters the event handler
                                    // uses, and falls back to the download record's size.
                                    TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(selectedSong.itemID, false, 2, false));
                                    if (tryListenInfo != null) {
                                        adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                                    } else {
                                        adapter.setTryListenSourceSize(downloadInfo.sourceSize, false);
                                    }
                                    adapter.setCurrentItemID(selectedSong.itemID, false);
                                }
                            }
                        } else {
                            // Not downloaded: the preview URL is fetched. The reply event's action
                            // equals getTryListenUrl(itemID), which is how onEventMainThread
                            // recognises it.
                            NetworkClient.tryClickHttpRequest(getTryListenUrl(mS.itemID), mS.itemID, parseArguments(), false, 2, pageParamInfo);
                        }
                    }
                    LogUtils.e("HJG", "执行刷新");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Builds the action string for a song's preview request: the preview action prefix, the tab
     * type, the literal "123" and the item ID, or nothing when the ID is empty. The same function
     * is applied to an incoming event's itemID, so request and reply only match while the tab type
     * is the same.
     */
    private String getTryListenUrl(String mItemID) {
        return NetworkActions.ACTION_MUSIC_SONG_TRY_LISTEN + getTabType() + "123" + (TextUtils.isEmpty(mItemID) ? "" : mItemID);
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() { // 下拉刷新
            // With the page map empty, requestData starts from index 0, which also re-requests the
            // search tag page.
            pageIndexMap.clear();
            isLoadingMore = true;
            requestData();
        }

        @Override
        public void onLoadMore() { // 滚动加载更多数据
            // Continues from the page index stored after the previous successful reply.
            requestData();
        }
    };
    /**
     * 网络错误重试
     */
    private UINetworkErrorUtil.UINetworkErrorOnClickListener networkErrorClickListener = new UINetworkErrorUtil.UINetworkErrorOnClickListener() {

        @Override
        public void onUINetworkErrorClick(View v) {
            if (v != null) {
                int id = v.getId();
                // The error view is hidden and the loading gif shown before retrying, so progress
                // is visible until the reply event updates both.
                if (id == R.id.tv_retry) { // 重试
                    networkErrorUtil.setVisibility(View.GONE);
                    loadingGifUtil.setVisibility(View.VISIBLE);
                    requestData();
                }
            }

        }
    };
    private MusicTypeSingerView.MusicTypeSingerItemOnClickListener singerItemClickListener = new MusicTypeSingerView.MusicTypeSingerItemOnClickListener() {
        @Override
        public boolean isCanClickable() {
            return true;
        }

        @Override
        public void onClick(View v, MusicSinger mS) {
            if (null != mS) {
                // Opens the singer's song list by name and ID, tagged with the Fun_Music_Singer
                // page name.
                AppDetailActivity.switchToMusicSongFragment(getActivity(), mS.name, mS.singerID, "Fun_Music_Singer");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this fragment exists; onDestroy clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the shared MusicPlayerUtil, creating it on first use with a double check around
     * lock. The adapter and every play or stop call in this class go through here, so they act on
     * one player whose status reports reach MusicPlayStatusListener.
     */
    private MusicPlayerUtil resumeAutoSliding() {
        if (null == musicPlayerUtil) {
            synchronized (lock) {
                if (null == musicPlayerUtil) {
                    musicPlayerUtil = new MusicPlayerUtil(getActivity(), new MusicPlayStatusListener());
                }
            }
        }
        return musicPlayerUtil;
    }

    private void refreshData() {
        // A null cache result clears the banners, singers and list by passing null to each.
        MusicTypeTabItem mDatas = MusicTypeTabItemCache.getInstance().getMusicTabItem(getTabType(), "123", false);
        if (headView != null) {
            headView.setAdInfoList(mDatas == null ? null : mDatas.bannerList, userVisible);
            headView.setMusicSinger(mDatas == null ? null : mDatas.singerList, singerLayoutType);
        }
        if (adapter != null) {
            adapter.setData(mDatas == null ? null : mDatas.itemList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the XRecyclerView refresh or load-more animation once a request was sent and its reply
     * has arrived, and turns off further load-more when the cached data marks the last page.
     */
    private void updateLoadingState() {
        if (!isLoading && hasRequested) {
            loadingGifUtil.setVisibility(View.GONE);
            MusicTypeTabItem mDatas = MusicTypeTabItemCache.getInstance().getMusicTabItem(getTabType(), "123", false);
            if (isLoadingMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.refreshComplete();
            }
            if (mDatas != null && mDatas.isPageLast) {
                recyclerView.setNoMore(true);
            }
        }
    }

    private void updateErrorState() {
        if (!isLoading && hasRequested) {
            MusicTypeTabItem mDatas = MusicTypeTabItemCache.getInstance().getMusicTabItem(getTabType(), "123", false);
            // The error view appears only when nothing at all is cached for the tab; partial data
            // hides it, so a failed later page keeps the list on screen.
            if (mDatas == null || mDatas.isNullAll()) {// 数据为空
                loadingGifUtil.setVisibility(View.GONE);
                networkErrorUtil.setVisibility(View.VISIBLE);
            } else {
                networkErrorUtil.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final synchronized void initContentView(LayoutInflater inflater, boolean fIsCacheBeforDataReq) {
        super.initContentView(inflater, fIsCacheBeforDataReq);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            View view = inflater.inflate(R.layout.fragment_common_xrecyview, frameLayout, false);
            frameLayout.addView(view);
            recyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setLoadingMoreProgressStyle(0); // 设置加载样式
            recyclerView.reset();
            recyclerView.setLoadingListener(loadingListener);
            // The adapter gets the same player as the click handler, so list rows and this
            // fragment drive one playback.
            adapter = new MusicTypeRecyclerViewAdapter(getActivity(), recyclerView, getTabType(), "123", null, parseArguments(), pageParamInfo, false, false, resumeAutoSliding());
            adapter.setItemBgResId(R.drawable.selector_category_item_bg_2, false);
            recyclerView.setAdapter(adapter);

            //设置滚动状态监听
            attachScrollListener(recyclerView, layoutManager, null);

            // Visibility follows isLoading, so a request sent before the view was built still
            // shows the loading gif.
            loadingGifUtil.inflate(getActivity(), frameLayout).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            networkErrorUtil.inflate(getActivity(), frameLayout, true).setVisibility(View.GONE)
                    .setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(networkErrorClickListener);

            // Header spacing is 5dp converted to pixels for the current display.
            headView = new MusicTypeHeadView(getActivity(), DisplayUtil.dip2px(PalmplayApplication.getAppInstance(), 5), getTabType(), "123");
            headView.setTitleName(getActivity().getString(R.string.artists));
            headView.setMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full singer list for this tab.
                    CategoryListActivity.switcToMusicSingerListFragment(getActivity(), getTabType(), getPlaceholderKey(), null, false, pageParamInfo.getCurPage());
                }
            });
            headView.setMusicTypeSingerItemOnClickListener(singerItemClickListener);

            int screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
            headView.setDistance(0, 0, 0, 0, MarginType.TOP, false, false, false, singerLayoutType);
            // The singer row is sized to the full screen width in pixels.
            headView.setMusicTypeSingerViewWidth(screenWidth, true);
            recyclerView.addHeaderView(headView);
            // The adapter gets whatever listener is set now, so setOnViewLocationInScreen has
            // effect only if called before this point.
            adapter.setOnViewLocationInScreen(onViewLocationInScreen);
            adapter.setOnMusicPlayClickListener(musicPlayClickListener);
            adapter.onCreateView();
            // The inherited adView field now refers to the header's ad view.
            adView = headView.getAdCustomView();
            // Fill from cache first, then settle the loading and error views against that same
            // data.
            refreshData();
            updateLoadingState();
            updateErrorState();

        }

    }

    @Override
    protected final synchronized void requestData() {
        super.requestData();
        hasRequested = true;
        isLoading = true;
        String tabType = getTabType();
        String cacheKeyStr = MusicTypeTabItemCache.getInstance().getCacheKey(tabType, "123", false);
        int requestIndex = 0;
        if (pageIndexMap.containsKey(cacheKeyStr)) {
            requestIndex = pageIndexMap.get(cacheKeyStr);
        }
        if (requestIndex < 0) requestIndex = 0;
        NetworkClient.musicTypeTabItemHttpRequest(getTabType(), "123", requestIndex, getTabActionName(), pageParamInfo);
        if (requestIndex == 0) {
            NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG, getTabType(), DetailType.getSearchType(getTabType()), pageParamInfo);
        }
    }

    /**
     * Puts getTabCacheKey() in place of {$targetName}, so a key K gives "K/list".
     */
    protected final String parseArguments() {
        return CommonUtils.replace("{$targetName}/list", "{$targetName}", getTabCacheKey());
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
        pauseAutoSliding();
        if (null != musicPlayerUtil) {
            musicPlayerUtil.stopMusicTrack();
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
        networkErrorUtil = null;
        pageIndexMap.clear();
        pageIndexMap = null;
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) { // 当语言改变时
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if (event.getAction().equals(getTabActionName())) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                isLoading = false;
                // On failure the index is left as it was, so the next load-more asks for the same
                // page again.
                if (event.isSuccess) {
                    pageIndexMap.put(MusicTypeTabItemCache.getInstance().getCacheKey(getTabType(), "123", false), MusicTypeTabItemCache.getInstance().getPageIndex(getTabType(), "123", false));
                }
                refreshData();
                updateLoadingState();
                updateErrorState();
                if (isLoadingMore && adapter != null && selectedSong != null) {
                    MusicSong ms = adapter.getMusicSongWithID(selectedSong.itemID);
                    if (ms == null || !PhoneDeviceInfo.isActivate()) {
                        resumeAutoSliding().stopMusicTrack();
                        selectedSong = null;
                        adapter.setSelectedPlay(false, false);
                        adapter.setCurrentProgress(0L, false);
                        adapter.setTryListenSourceSize(0L, false);
                        adapter.setCurrentItemID("", true);
                    } else {
                        // The song found by ID in the reloaded list is marked selected so its row
                        // shows as playing.
                        ms.isSelected = true;
                        adapter.notifyDataSetChanged();
                    }
                }
                isLoadingMore = false;
            }
        } else if (event.getAction().equals(getTryListenUrl(event.getString("itemID")))) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                if (selectedSong != null) {
                    String itemID = event.getString("itemID");
                    // An empty itemID counts as a match; otherwise the reply must be for the song
                    // still selected, so a late reply for a song the user has since switched away
                    // from is ignored.
                    if (TextUtils.isEmpty(itemID) || itemID.equals(selectedSong.itemID)) {
                        TryListenInfo tryListenInfo = TryListenUrlCache.getInstance().get(TryListenUrlCache.getCacheKey(itemID, false, 2, false));
                        String url = tryListenInfo != null ? tryListenInfo.shortUrl : null;
                        if (tryListenInfo != null && !TextUtils.isEmpty(url)) {
                            // The second argument is false here for a streamed URL and true for a
                            // local downloaded file in the click handler.
                            resumeAutoSliding().playMusicTrack(url, false);
                            if (null != adapter) {
                                adapter.setCurrentProgress(0L, false);
                                adapter.setTryListenSourceSize(tryListenInfo.sourceSize, false);
                                adapter.setCurrentItemID(selectedSong.itemID, true);
                            }
                        } else {
                            // No usable URL: a retry toast is shown and selectedSong is cleared.
                            selectedSong = null;
                            ToastManager.getInstance().showS(getActivity(), R.string.network_error_and_retry);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Playback does not continue while the fragment is paused.
        super.onPause();
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stopMusicTrack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    /**
     * Must be called before initContentView, which hands this listener to the adapter.
     */
    public void setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen) {
        this.onViewLocationInScreen = onViewLocationInScreen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the tab becomes visible triggers a request; later changes do nothing
        // because hasRequested stays true. If the view already exists, the loading gif shows
        // unless a refresh is in progress.
        if (isVisibleToUser && !hasRequested) {
            requestData();
            if (frameLayout != null && frameLayout.getChildCount() > 0) {
                loadingGifUtil.setVisibility(isLoadingMore ? View.GONE : View.VISIBLE);
                networkErrorUtil.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives player status under the same lock as the click handler. Status 0 clears
     * selectedSong and the adapter's play state; status 2 carries the current progress for the
     * adapter; other statuses are ignored.
     */
    private final class MusicPlayStatusListener implements MusicPlayerUtil.MusicPlayerStatusListener {

        @Override
        public void onResult(int status, Object data) {
            synchronized (lock) {
                if (status == 0) {
                    selectedSong = null;
                    if (adapter != null) {
                        adapter.setSelectedPlay(false, false);
                        adapter.setCurrentProgress(0L, false);
                        adapter.setTryListenSourceSize(0L, false);
                        adapter.setCurrentItemID("", true);
                    }
                } else if (status == 2 && adapter != null) { // 当前音频播放的进度
                    int progress;
                    try {
                        // A null value or a non-Integer throws here and is caught, so the adapter
                        // gets progress 0.
                        progress = (Integer) data;
                    } catch (Exception e) {
                        LogUtils.e(e);
                        progress = 0;
                    }
                    adapter.setCurrentProgress(progress, true);
                }
            }
        }
    }
}
