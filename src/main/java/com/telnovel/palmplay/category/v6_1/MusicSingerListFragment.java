/*
 * Shows a paged list of music singers with a slide-out letter index, requesting pages through
 * NetworkClient and drawing them when a matching main-thread event arrives. onCreate checks the
 * tab arguments, clears the shared MusicSingerListCache and sends the first request, possibly
 * before any view exists; onCreateView then builds the views and seeds the adapter from the cache.
 * requestSingerList derives an action string from the search key, and onEventMainThread only
 * reacts to events whose action equals the string for the current searchKey, reading the result
 * back from the cache. The loading flag, set on request and cleared on response, decides whether
 * the loading and empty views show.
 */
package com.telnovel.palmplay.category.v6_1;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_1.MusicSingerListCache;
import com.telnovel.palmplay.main.fragment.holder.MusicSingerRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_1.MusicSingerListInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.pinnedheaderlistview.MusicSingerSlideView;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

/**
 * 音乐的歌手列表页面  V6.1
 */
public class MusicSingerListFragment extends BaseEventFragment implements View.OnClickListener {
    /**
     * Root frame returned by onCreateView; initViews empties it before inflating the page layout,
     * loading view and error view into it.
     */
    protected FrameLayout container;

    private TextView titleText;
    private View rightContainer;
    private ImageView rightIcon;
    private ImageView searchButton;
    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    /**
     * True from requestSingerList until the matching event arrives; onResume and initViews read
     * it, so a request started in onCreate still shows the loading view once views exist.
     */
    private boolean loading = false;
    private XRecyclerView listView;
    private MusicSingerRecyclerViewAdapter adapter;

    private MusicSingerSlideView letterSlideView;
    private View letterBg;
    private RelativeLayout emptyView;



    /**
     * Empty or null means the default "Hot" list; letter taps set it, and it picks both the
     * request action and the cache entry read back on response.
     */
    private String searchKey;
    private String tabId;//tab id
    private String tabType;//tabtype
    private String hotKey;//热点数据，点击的时候传递到搜索页面

    protected LanguageChangeUIStateUtil languageChangeState = new LanguageChangeUIStateUtil();
    /**
     * Maps a cache key to the page index the cache reported after the last successful response for
     * that key, so each keyword pages on its own; an unseen key starts at page 0.
     */
    private HashMap<String, Integer> pageIndexes = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // Finishing does not end onCreate; with a null bundle the getString call inside the try
        // throws and the catch finishes again.
        if (mBundle == null || !mBundle.containsKey("tabID") || !mBundle.containsKey("tabType")) {
            getActivity().finish();
        }

        try {
            // Cleared before the first request so initViews cannot seed the adapter with a list
            // left from an earlier visit.
            MusicSingerListCache.getInstance().clear();
            tabId = mBundle.getString("tabID");
            tabType = mBundle.getString("tabType");
            pageParamInfo.setLastPage(mBundle.getString("lastPage"));
            pageParamInfo.setCurPage("Fun_Music_Singer")
            ;
            if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(tabType)) {
                getActivity().finish();
                return;
            }

            // searchKey is still null here, so the action is the bare ACTION_MUSIC_SINGER_LIST,
            // the same string onEventMainThread builds for a null key.
            requestSingerList(searchKey,"");
        } catch (Exception e) {
            //若获取数据失败进行容错
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initViews(inflater);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onResume() {
        super.onResume();
        if (!loading) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every view and seeds the adapter from the cache; the empty view is attached only when
     * no request is pending, so "no related resource" does not show while the first page loads.
     */
    private synchronized void initViews(LayoutInflater inflater) {
        if (container != null) {
            container.removeAllViews();
            View rootView = inflater.inflate(R.layout.fragment_music_singer_list, this.container, false);
            this.container.addView(rootView);

            loadingView.inflate(getActivity(), container);
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);

            // Retry re-requests the current key; the loading view is shown explicitly because
            // requestSingerList only shows it when the adapter has no rows.
            networkErrorView.inflate(getActivity(), container, true).setVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                @Override
                public void onUINetworkErrorClick(View v) {
                    if (v != null && v.getId() == R.id.tv_retry) {
                        networkErrorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        requestSingerList(searchKey,null);
                    }
                }
            });

            rootView.findViewById(R.id.layout_title_back).setOnClickListener(this);
            titleText = (TextView) rootView.findViewById(R.id.layout_title_content);
            titleText.setText(R.string.artists);


           rightContainer = rootView.findViewById(R.id.layout_title_right);
           rightContainer.setOnClickListener(this);

           rightIcon = (ImageView) rootView.findViewById(R.id.iv_download);
           rightIcon.setImageResource(R.drawable.selector_singer_index_search);
            rootView.findViewById(R.id.tv_downloading_count).setVisibility(View.GONE);

            searchButton = (ImageView) rootView.findViewById(R.id.layout_title_right_search);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);

            letterSlideView = (MusicSingerSlideView) rootView.findViewById(R.id.letter_list_view);
            letterSlideView.setVisibility(View.GONE);
            letterBg = rootView.findViewById(R.id.letter_bg);
            // letterBg always copies letterSlideView's visibility, so every place that toggles the
            // letter list updates both.
            letterBg.setVisibility(letterSlideView.getVisibility());
            // Alpha 50 out of 255 gives a faint backdrop behind the letter list.
            letterBg.getBackground().setAlpha(50);
            letterBg.setOnClickListener(this);

            letterSlideView.setOnSlideItemClickListener(new MusicSingerSlideView.OnSlideItemClickListener() {
                @Override
                public void onItemClick(final String key) {
                    networkErrorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    // "Hot" is the entry onEventMainThread puts first; it and an empty key map to
                    // "" for the default list, while tapping "B" requests ACTION_MUSIC_SINGER_LIST
                    // + "B".
                    searchKey = TextUtils.isEmpty(key) || key.equals("Hot")?"": key;
                    requestSingerList(searchKey,null);
                    letterSlideView.setVisibility(View.GONE);
                    letterBg.setVisibility(letterSlideView.getVisibility());
                }
            });


            emptyView = (RelativeLayout) rootView.findViewById(R.id.layout_empty_view_root);
            TextView emptyContentTextView = (TextView) emptyView.findViewById(R.id.tv_content);
            emptyContentTextView.setText(R.string.no_related_resource);

            listView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            listView.setLoadingMoreProgressStyle(0);
            listView.setLoadingListener(loadListener);
            // Null on a first build before any response, in which case the adapter starts with a
            // null list.
            MusicSingerListInfo musicSingerListInfo = MusicSingerListCache.getInstance().getMusicSingerListInfo(searchKey, null);
            adapter = new MusicSingerRecyclerViewAdapter(getActivity(),musicSingerListInfo ==null?null: musicSingerListInfo.singerList,pageParamInfo.getCurPage());
            listView.setAdapter(adapter);
            if (!loading) {
                listView.setEmptyView(emptyView);
            }
            listView.setPullRefreshEnabled(false);
        }
    }

    /**
     * Both callbacks repeat the request for the current key; the page sent comes from pageIndexes,
     * so load-more asks for the index stored after the last success.
     */
    protected XRecyclerView.LoadingListener loadListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            requestSingerList(searchKey,null);
        }

        @Override
        public void onLoadMore() {
            requestSingerList(searchKey,null);
        }
    };


    private void requestSingerList(String keyword, String strParams){
        loading = true;
        String action = buildRequestAction(keyword, strParams);
        String cacheKey = MusicSingerListCache.getInstance().getCacheKey(keyword,strParams);
        int page = 0;
        // A key with no recorded index requests page 0, and a negative stored index is clamped to
        // 0 below.
        if (!TextUtils.isEmpty(cacheKey) && pageIndexes.containsKey(cacheKey)) {
            page = pageIndexes.get(cacheKey);
        }
        page = page<0?0:page;
        NetworkClient.musicSingerListHttpRequest(action,keyword,strParams, page,pageParamInfo);
        if (listView!=null){
            // The empty view is detached while a request is pending so an empty list shows nothing
            // rather than "no related resource"; the response handler reattaches it.
            listView.setEmptyView(null);
        }
        if (emptyView!=null){
            emptyView.setVisibility(View.GONE);
        }
        // The full-screen loading view appears only when there are no rows, so load-more keeps
        // existing rows visible.
        if (adapter == null || adapter.getItemCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keyword and params are appended without a separator, e.g. ("A", null) gives
     * ACTION_MUSIC_SINGER_LIST + "A"; empty or null parts add nothing.
     */
    private static String buildRequestAction(String keyword, String strParams) {
        return NetworkActions.ACTION_MUSIC_SINGER_LIST + (TextUtils.isEmpty(keyword) ? "" : keyword) + (TextUtils.isEmpty(strParams) ? "" : strParams);
    }
    /**
     * Consumes only the back key, returning false for every other key so the caller handles it.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                exit();
                break;
        }
        return result;
    }

    /**
     * Releases the shared cache before finishing, unlike onCreate which only clears it.
     */
    private void exit() {
        MusicSingerListCache.getInstance().clearAndRelease();
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_back:
                exit();
                break;
            // The title-right button toggles the letter list: if hidden it shows it and breaks,
            // otherwise it falls into the letter_bg case and hides it.
            case R.id.layout_title_right:
                if (letterSlideView.getVisibility()!= View.VISIBLE){
                    letterSlideView.setVisibility(View.VISIBLE);
                    letterBg.setVisibility(letterSlideView.getVisibility());
                    break;
                }
                // Already shown: fall through and hide the letter list
            case R.id.letter_bg:
                letterSlideView.setVisibility(View.GONE);
                letterBg.setVisibility(letterSlideView.getVisibility());
                break;
            case R.id.layout_title_right_search:
                // The search activity returns without starting when either id is empty, so blank
                // substitutes here open nothing.
                MusicSingerSearchActivity.switcToMusicSingerSearchFragment(getActivity(),
                        TextUtils.isEmpty(tabType)?"":tabType,
                        TextUtils.isEmpty(tabId)?"":tabId,
                        hotKey);
                break;
        }
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity eventMainThreadEntity) {
        super.onEventMainThread(eventMainThreadEntity);
        if (eventMainThreadEntity.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
               //预留，多语言部份， 暂时不用
            }
        } else if (eventMainThreadEntity.getAction().equals(buildRequestAction(searchKey,null))) {
            // Only responses for the current searchKey match, so a reply for a key the user has
            // since left is ignored.
            synchronized (LanguageChangeUIStateUtil.lock) {
                loading = false;
                // Reattaches the empty view detached in requestSingerList, now that the adapter
                // holds the real result.
                listView.setEmptyView(emptyView);
                listView.loadMoreComplete();
                loadingView.setVisibility(View.GONE);
                MusicSingerListInfo musicSingerListInfo = MusicSingerListCache.getInstance().getMusicSingerListInfo(searchKey, null);
                if (eventMainThreadEntity.isSuccess) {
                    // Records the cache's page index for this key so the next load-more continues
                    // from it.
                    pageIndexes.put(MusicSingerListCache.getInstance().getCacheKey(searchKey,null), MusicSingerListCache.getInstance().getPageIndex(searchKey,null));
                    if (musicSingerListInfo != null) {
                        // An empty singer list clears the adapter, letting the reattached empty
                        // view show.
                        if (adapter != null && musicSingerListInfo.sizeOfSingerList()>0) {
                            adapter.setData(musicSingerListInfo.singerList);
                        } else {
                            adapter.setData(null);
                        }
                        if (musicSingerListInfo.lenOfHotKeyList()>0){
                            // Prepends "Hot" to the keys, e.g. hotKeyList {"A","B"} becomes
                            // {"Hot","A","B"}; the index button becomes visible only when at least
                            // one key exists.
                            String[] hotKeyLists = new String[musicSingerListInfo.hotKeyList.length+1];
                            hotKeyLists[0] = "Hot";
                            for (int i =0; i < musicSingerListInfo.hotKeyList.length;i++){
                                hotKeyLists[i+1] = musicSingerListInfo.hotKeyList[i];
                            }
                            rightContainer.setVisibility(View.VISIBLE);
                            letterSlideView.setKeys(hotKeyLists);
                        }
                        // The last page stops further load-more calls.
                        if (musicSingerListInfo.isPageLast) {
                            listView.setNoMore(true);
                        }
                    } else {
                        // Success with nothing in the cache is treated like a failure and shows
                        // the error view.
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Show the error view only when nothing has been loaded yet, otherwise a toast
                    if (musicSingerListInfo == null || musicSingerListInfo.sizeOfSingerList() <= 0) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showToastInfo(getActivity(), null);
                    }
                }
            }
        }
    }
}
