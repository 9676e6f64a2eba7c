/*
 * A singer search screen: typing, the keyboard search action, the search icon, load-more and the
 * retry button each call performSearch, which trims the text, checks the network and sends a paged
 * request. The reply comes back as a main-thread event, and onEventMainThread accepts it only if
 * its action equals the key built from the current hotKey and keyword. The handler then reads the
 * result from MusicSingerSearchListCache, records the page index and fills the adapter or shows
 * the error view. isRequesting links these paths, so a rebuilt view shows the right loading state.
 */
package com.telnovel.palmplay.category.v6_1;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_1.MusicSingerListCache;
import com.telnovel.palmplay.cache.v6_1.MusicSingerSearchListCache;
import com.telnovel.palmplay.main.fragment.holder.MusicSingerRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_1.MusicSingerListInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.WindowUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;

public class MusicSingerSearchListFragment extends BaseEventFragment implements View.OnClickListener{

    public static final String KEY_HOTKEY = "hotKey";
    private String tabId;
    private String tabType;
    private MusicSingerRecyclerViewAdapter adapter;
    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    private XRecyclerView recyclerView;
    private boolean isRequesting = false;
    protected LanguageChangeUIStateUtil languageChangeState = new LanguageChangeUIStateUtil();
    private String hotKey;
    private String keyword;
    /**
     * Request offset per cache key. performSearch reads it and uses 0 when the key is absent or
     * negative. Only a successful event writes it.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();
    private RelativeLayout emptyViewRoot;
    /**
     * Only the search and done IME actions are consumed: they hide the keyboard and search. Every
     * other action returns false and keeps its default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handle = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                handle = true;
                WindowUtil.hideSoftKeyboard(searchEditText);
                performSearch();
            }
            return handle;
        }
    };

    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every edit, so each keystroke sends a request. Text of "  " is not empty
        // here, so it reaches performSearch, which trims it to "", shows the toast and clears the
        // list.
        @Override
        public void afterTextChanged(Editable editable) {

            // The clear icon shows only while the box holds any character.
            if (editable.length() == 0) {
                clearIcon.setVisibility(View.GONE);
            } else {
                clearIcon.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(editable.toString())) {
                adapter.setData(null);
            } else {
                performSearch();
            }
        }
    };

    private EditText searchEditText;
    private ImageView searchIcon;
    private ImageView clearIcon;
    protected FrameLayout containerLayout;

    /**
     * Both sending and receiving must build this from the same hotKey and keyword. An empty part
     * adds nothing. With hotKey null and keyword "abc" the key is the action constant plus "abc".
     * Because performSearch replaces keyword, a late reply for an older keyword no longer matches
     * and is ignored.
     */
    private static String buildActionKey(String hotKey,String keyword){
        return NetworkActions.ACTION_MUSIC_SINGER_SEARCH_LIST
                + (TextUtils.isEmpty(hotKey) ? "" : hotKey)
                + (TextUtils.isEmpty(keyword) ? "" : keyword);
    }

    /**
     * onRefresh does nothing because pull-to-refresh is turned off in setupViews. Load-more
     * repeats the current search, and the stored page index picks the offset.
     */
    protected XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            WindowUtil.hideSoftKeyboard(searchEditText);
            performSearch();
        }
    };

    private void performSearch() {

        // The search text is the box contents with leading and trailing spaces removed.
        String searchText = PalmTextUtils.replaceFirstAndLastTrim(searchEditText.getText().toString());

        // Blank input sends no request. It clears the list and asks for a singer name.
        if(TextUtils.isEmpty(searchText)){
            ToastManager.getInstance().showS(getActivity(), R.string.input_the_name_of_a_singer);
            if (adapter != null) {
                adapter.setData(null);
            }
            return;
        }

        // When offline, keyword stays unchanged and no request starts. loadMoreComplete ends the
        // footer spinner a load-more may have started.
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
            ToastManager.getInstance().showS(getActivity(), R.string.tips_network_disconnected_2);
            if (recyclerView != null) {
                recyclerView.loadMoreComplete();
            }
            return;
        }

        // keyword is set only after both checks pass. The event handler uses it to match replies
        // and read the cache.
        keyword = searchText;
        networkErrorView.setVisibility(View.GONE);

        // The full-screen loader shows only for an empty list. Otherwise the XRecyclerView
        // load-more footer shows progress.
        if (adapter == null || adapter.getItemCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        String requestHotKey = hotKey;
        String requestKeyword = keyword;
        isRequesting = true;
        String actionKey = buildActionKey(requestHotKey,requestKeyword);
        // The start index comes from pageIndexMap under the cache's key for this hot key and
        // keyword pair. It stays 0 for a new pair.
        int index = 0;
        String cacheKey = MusicSingerSearchListCache.getInstance().getCacheKey(requestHotKey, requestKeyword);
        if(!TextUtils.isEmpty(cacheKey) && pageIndexMap.containsKey(cacheKey)){
            index = pageIndexMap.get(cacheKey);
        }
        index = index < 0 ? 0 : index;
        NetworkClient.musicSingerListHttpRequest(actionKey, requestHotKey, requestKeyword, index, b);

        // The empty view is detached while a request runs, so the "no related resource" layout
        // does not show over the empty list. The event handler attaches it again.
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }

        if (emptyViewRoot != null) {
            emptyViewRoot.setVisibility(View.GONE);
        }
    }

    /**
     * The tabID and tabType arguments are required, and an empty value finishes the host activity.
     * The hotKey argument is optional and keeps the field's value when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle == null || !bundle.containsKey("tabID") || !bundle.containsKey("tabType")){
            getActivity().finish();
        }
        try {
            tabId = bundle.getString("tabID");
            tabType = bundle.getString("tabType");
            hotKey = bundle.containsKey(KEY_HOTKEY) ? bundle.getString(KEY_HOTKEY) : hotKey;
            if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(tabType)) {
                getActivity().finish();
            }
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the container is returned here. setupViews fills it with the real layout.
        containerLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        setupViews(inflater);
        return containerLayout;
    }

    /**
     * Back finishes the activity and returns true to consume the key. Any other key returns false.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            getActivity().finish();
            return true;
        }

        return false;
    }

    /**
     * Clearing the text goes through the text watcher, which hides the clear icon and empties the
     * list. The keyboard is then shown again for new input.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;

            case R.id.iv_search:
                WindowUtil.hideSoftKeyboard(v);
                performSearch();
                break;

            case R.id.iv_search_clear:
                searchEditText.setText("");
                WindowUtil.showSoftKeyboard(searchEditText);
                break;
        }
    }

    /**
     * removeAllViews lets a second call replace the layout instead of stacking a copy on top.
     */
    private synchronized void setupViews(LayoutInflater inflater){

        if (containerLayout == null) {
            return;
        }
        containerLayout.removeAllViews();
        View v = inflater.inflate(R.layout.fragment_music_singer_search_list, containerLayout, false);
        containerLayout.addView(v);

        loadingView.inflate(getActivity(), (ViewGroup) v);
        // Restores the loader if a request is still pending when the view is rebuilt.
        loadingView.setVisibility(isRequesting ? View.VISIBLE : View.GONE);

        searchEditText = (EditText) v.findViewById(R.id.edit_search);
        searchIcon = (ImageView) v.findViewById(R.id.iv_search);
        clearIcon = (ImageView) v.findViewById(R.id.iv_search_clear);
        searchIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(searchTextWatcher);

        // The error view starts hidden. Its retry button repeats the current search.
        networkErrorView.inflate(getActivity(), containerLayout, true)
                .setVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (v == null) {
                            return;
                        }
                        switch (v.getId()) {

                            case R.id.tv_retry:
                                WindowUtil.hideSoftKeyboard(v);
                                performSearch();
                                break;
                        }
                    }
                });

        View topView = v.findViewById(R.id.btn_title_back);
        topView.setOnClickListener(this);

        emptyViewRoot = (RelativeLayout) v.findViewById(R.id.layout_empty_view_root);
        TextView emptyTv = (TextView) emptyViewRoot.findViewById(R.id.tv_content);
        emptyTv.setText(R.string.no_related_resource);

        recyclerView = (XRecyclerView) v.findViewById(R.id.xrecyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // When a search has already run, the list is filled at once from the cache by keyword with
        // a null second key. This is the same lookup the event handler uses.
        MusicSingerListInfo cachedInfo = TextUtils.isEmpty(keyword) ? null : MusicSingerSearchListCache.getInstance().getMusicSingerListInfo(keyword, null);
        adapter = new MusicSingerRecyclerViewAdapter(getActivity(), null, "Search_Music_Result");
        if (cachedInfo != null) {
            adapter.setSelectedText(keyword, false);
            adapter.setData(cachedInfo.singerList);
        }
        recyclerView.setAdapter(adapter);
        // The empty view is attached only when no request is pending, which matches what
        // performSearch does.
        if (!isRequesting) {
            recyclerView.setEmptyView(emptyViewRoot);
        }
        recyclerView.setPullRefreshEnabled(false);
        // The scroll listener is attached through the base fragment helper. The keyboard opens at
        // once for typing.
        attachScrollListener(recyclerView, lm, null);
        WindowUtil.showSoftKeyboard(searchEditText);
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        super.onEventMainThread(entity);
        if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }

        } else if (entity.getAction().equals(buildActionKey(hotKey,keyword))) {
            // Handles a reply to the current search. Before branching on success it always clears
            // the pending state, restores the empty view, ends the load-more footer and hides the
            // loader.
            synchronized (LanguageChangeUIStateUtil.lock) {
                isRequesting = false;
                recyclerView.setEmptyView(emptyViewRoot);
                recyclerView.loadMoreComplete();
                loadingView.setVisibility(View.GONE);
                MusicSingerListInfo musicSingerListInfo = MusicSingerSearchListCache.getInstance().getMusicSingerListInfo(keyword,null);
                if (entity.isSuccess) {
                    // On success the page index the cache now reports is stored under this pair's
                    // cache key. The next load-more starts from it.
                    pageIndexMap.put(MusicSingerSearchListCache.getInstance().getCacheKey(hotKey,keyword),MusicSingerSearchListCache.getInstance().getPageIndex(keyword,null));
                    if (musicSingerListInfo != null) {

                        // If the box was emptied while the request ran, the reply is dropped, so
                        // the list the text watcher cleared stays empty.
                        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                            return;
                        }

                        if (adapter != null && musicSingerListInfo.sizeOfSingerList() >= 0) {
                            adapter.setSelectedText(keyword, false);
                            adapter.setData(musicSingerListInfo.singerList);
                        }

                        // On the last page load-more is disabled with setNoMore. Otherwise the
                        // footer is reset for the next page.
                        if (musicSingerListInfo.isPageLast) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    } else {
                        // A success with nothing in the cache is shown as a network error.
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failure with items already listed only shows a toast and keeps the list.
                    // With nothing listed, the error view and its retry button are shown.
                    if (musicSingerListInfo != null
                            && musicSingerListInfo.sizeOfSingerList() > 0) {
                        CommonUtils.showToastInfo(getActivity(),null);
                    } else {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
