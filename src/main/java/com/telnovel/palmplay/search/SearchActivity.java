/*
 * Hosts the keyword search screen: an edit box, a tag layer and a result layer, each filled by a
 * fragment chosen from the search type derived from the "tabType" extra. The fragments get an
 * ISearchListener through which a fragment can register an ISearchMessenger by tag, start a search
 * or a next-page request, and read the current key. search() checks the key and either shows
 * cached results or calls requestSearch(), which notifies the messengers and sends a network
 * request. The reply arrives in onEventMainThread, which switches layers and passes the event to
 * every registered messenger.
 */
package com.telnovel.palmplay.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.v6_4.SearchActivity_v6_4;
import com.telnovel.util.NetworkUtils;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.WindowUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One click handler serves the back, search and clear buttons, and event-bus replies arrive
 * through onEventMainThread.
 */
public class SearchActivity extends BaseEventFragmentActivity implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView searchButton;
    private ImageView clearButton;

    private FrameLayout tagLayout;
    private FrameLayout resultLayout;

    /**
     * Raw tab type from the launching Intent. Every search-type decision here runs it through
     * DetailType.getSearchType, and it is also sent with each request.
     */
    private String tabType;

    /**
     * The loading animation is shown only while a first-page request is pending.
     */
    private UILoadingGifUtil loadingGif = UILoadingGifUtil.create();
    /**
     * This callback object is handed to the fragments; it exposes search control and the current
     * key, not the activity itself.
     */
    private SearchActivity.ISearchListener searchListener = new ISearchListener() {

        @Override
        public void setISearchMessenger(String tag, ISearchMessenger messenger) {
            // Tags are the keys of the messengers map, so an empty tag is rejected. Registering
            // again with the same tag replaces the earlier messenger.
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalStateException("param 'tag' must not empty.");
            }

            messengers.put(tag, messenger);
        }

        @Override
        public void callHideSoftKeyboard(View downView) {
            WindowUtil.hideSoftKeyboard(findViewById(R.id.edit_search));
        }

        @Override
        public void callExcuteSearch(boolean isRequestMore) {
            // Load-more requests go straight to the network with the stored key, skipping the
            // network, length and cache checks that search() applies.
            if (isRequestMore) {
                requestSearch(isRequestMore);
            } else {
                search();
            }
        }

        @Override
        public void setEditText(String text) {
            if (searchEdit != null) {
                searchEdit.setText(text);
                // The cursor is moved to the end so typing continues after the inserted text.
                searchEdit.setSelection(searchEdit.getText().length());
            }
        }

        @Override
        public String getCurSearchKey() {
            return searchKey;
        }
    };
    /**
     * Key of the last accepted search. It is set only in search(), so load-more requests keep
     * using it even after the edit box changes.
     */
    private String searchKey;
    /**
     * Messengers by fragment tag. Each search start, cache hit and network reply is passed to all
     * of them.
     */
    private HashMap<String, ISearchMessenger> messengers = new HashMap<String, SearchActivity.ISearchMessenger>();

    /**
     * Calls a fragment can make back into the activity.
     */
    public interface ISearchListener {
        String getCurSearchKey();
        void callHideSoftKeyboard(View downView);
        void callExcuteSearch(boolean isRequestMore);
        void setISearchMessenger(String tag, ISearchMessenger iSearchMessenger);
        void setEditText(String text);
    }

    /**
     * Callbacks the activity makes into a fragment. getPageIndex gives the page index to send with
     * the next request for a key.
     */
    public interface ISearchMessenger {
        void startSearch();
        void finishSearch(EventMainThreadEntity eventEntity);
        void notifySearchDataChange();
        void setNoResourcesVisibility(int visibility);
        int getPageIndex(String searchKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        tabType = intent.getStringExtra("tabType");
        // Page labels depend on the search type: 0, 2, 3 and 11 select the Soft, Music, Video and
        // Ebook labels, and any other type leaves pageParamInfo unchanged.
        if (DetailType.getSearchType(tabType) == 0) {
            pageParamInfo.setLastPage("Search_Soft");
            pageParamInfo.setCurPage("Search_Soft_Result");
        } else if(DetailType.getSearchType(tabType) == 2) {
            pageParamInfo.setLastPage("Search_Music");
            pageParamInfo.setCurPage("Search_Music_Result");
        } else if(DetailType.getSearchType(tabType) == 3) {
            pageParamInfo.setLastPage("Search_Video");
            pageParamInfo.setCurPage("Search_Video_Result");
        }else if(DetailType.getSearchType(tabType) == 11) {
            pageParamInfo.setLastPage("Search_Ebook");
            pageParamInfo.setCurPage("Search_Ebook_Result");
        }

        findViewById(R.id.btn_title_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(textWatcher);

        // The loading view is inflated into its placeholder and stays hidden until a request
        // starts.
        loadingGif.inflate(this, (ViewGroup) findViewById(R.id.layout_progressbar));
        loadingGif.setVisibility(View.GONE);

        tagLayout = (FrameLayout) findViewById(R.id.framelayout_tag);
        resultLayout = (FrameLayout) findViewById(R.id.framelayout_search_result);
        // The tag layer shows first; the result layer appears only once results exist.
        showLayer(tagLayout.getId());

        WindowUtil.showSoftKeyboard(searchEdit);

        // The tag fragment gets the same listener, plus the tab type and page info.
        SearchTagFragment tagFragment = SearchTagFragment.newInstance(tabType, pageParamInfo);
        tagFragment.setISearchListener(searchListener);
        replaceFragment(tagLayout.getId(), tagFragment);

        // Each result fragment gets the listener before it is added; the e-book fragment's
        // setISearchListener, for example, registers its messenger at once. A type outside 0, 2, 3
        // and 11 adds no result fragment.
        if (DetailType.getSearchType(tabType) == 0) {
            searchEdit.setHint(R.string.search_soft);
            SearchResultFragment fragment = new SearchResultFragment();
            fragment.setISearchListener(searchListener);
            replaceFragment(resultLayout.getId(), fragment);
        } else if(DetailType.getSearchType(tabType) == 2) {
            searchEdit.setHint(R.string.search_music);
            SearchMusicFragment fragment = new SearchMusicFragment();
            fragment.setISearchListener(searchListener);
            replaceFragment(resultLayout.getId(), fragment);
        } else if(DetailType.getSearchType(tabType) == 3) {
            searchEdit.setHint(R.string.search_video);
            SearchVideoFragment fragment = new SearchVideoFragment();
            fragment.setISearchListener(searchListener);
            replaceFragment(resultLayout.getId(), fragment);
        }else if(DetailType.getSearchType(tabType) == 11) {
            searchEdit.setHint(R.string.search_ebook);
            SearchEBookFragment fragment = new SearchEBookFragment();
            fragment.setISearchListener(searchListener);
            replaceFragment(resultLayout.getId(), fragment);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The clear button is visible only while the box holds text.
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The keyboard's search and done actions both run a search; other actions return false
            // so default handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                WindowUtil.hideSoftKeyboard(searchEdit);
                search();
                handled = true;
            }
            return handled;
        }
    };

    private void search() {
        // Without a network the search stops here, even when results for the key are cached.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastManager.getInstance().showS(this, R.string.tips_network_disconnected_2);
            return;
        }

        // The key is taken from the edit box through PalmTextUtils.replaceFirstAndLastTrim and
        // must then be at least two characters long; for example, a one-character key shows a
        // toast and nothing is requested.
        searchKey = PalmTextUtils.replaceFirstAndLastTrim(searchEdit.getText().toString());
        boolean toast = (TextUtils.isEmpty(searchKey) || searchKey.length() < 2);

        if (toast) {
            ToastManager.getInstance().show(this, R.string.tips_search_key_less_two_2);
            return;
        }

        if (searchKey != null && searchKey.length() >= 2) {
            // Results cached for this key and search type are shown without a request. The result
            // layer appears, and each messenger reloads from the cache and hides its no-resources
            // view.
            List list = SearchResultCache.getInstance().getInfoList(searchKey, DetailType.getSearchType(tabType));
            if (list != null && list.size() > 0) {
                loadingGif.setVisibility(View.GONE);
                showLayer(resultLayout.getId());
                Iterator<String> iterator = messengers.keySet().iterator();
                ISearchMessenger messenger = null;
                while (iterator.hasNext()) {
                    messenger = messengers.get(iterator.next());
                    if (messenger != null) {
                        messenger.notifySearchDataChange();
                        messenger.setNoResourcesVisibility(View.GONE);
                    }
                }
            } else {
                // With no cached list, a first-page request is sent.
                requestSearch(false);
            }
        }
    }

    private void requestSearch(boolean isRequestMore) {

        // Messengers are told a search is starting before the request goes out.
        Iterator<String> iterator = messengers.keySet().iterator();
        ISearchMessenger messenger = null;
        while (iterator.hasNext()) {
            messenger = messengers.get(iterator.next());
            if (messenger != null) {
                messenger.startSearch();
            }
        }

        // send keysearch request
        if (!isRequestMore) {
            // Load-more requests leave the animation hidden.
            loadingGif.setVisibility(View.VISIBLE);
        }

        // The page index comes from the messenger that getSearchPageIndex picks by search type.
        // The reply comes back to onEventMainThread under ACTION_KEY_SERACH_ACTIVITY.
        NetworkClient.searchHttpRequest(NetworkActions.ACTION_KEY_SERACH_ACTIVITY, searchKey, getSearchPageIndex(SearchResultFragment.KEY_ISEARCHMESSENGER), tabType, pageParamInfo);
    }

    /**
     * Shows one of the two layers and hides the other; an id matching neither leaves both
     * unchanged.
     */
    private void showLayer(int id) {
        if (id == tagLayout.getId()) {
            tagLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else if (id == resultLayout.getId()) {
            tagLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This static entry point forwards all its arguments to SearchActivity_v6_4.switchTo, so
     * callers open that screen, not this one.
     */
    public static final void switchToSearchActivity(Context context, String f, String key, boolean isSearch, String lastPage, boolean isActivity, String curPage, PageParamInfo parmInfo) {
        SearchActivity_v6_4.switchTo(context, f, key, isSearch, lastPage, isActivity, curPage, parmInfo);
    }

    /**
     * For types 0, 2, 3 and 11 the tag argument is replaced by the key of the matching fragment,
     * so type 11 always reads the e-book fragment's index. With no messenger registered under the
     * tag, the index is 0.
     */
    public int getSearchPageIndex(String tag) {
        if (DetailType.getSearchType(tabType) == 0) {
            tag = SearchResultFragment.KEY_ISEARCHMESSENGER;
        } else if (DetailType.getSearchType(tabType) == 2) {
            tag = SearchMusicFragment.KEY_ISEARCHMESSENGER;
        } else if (DetailType.getSearchType(tabType) == 3) {
            tag = SearchVideoFragment.KEY_ISEARCHMESSENGER;
        }else if (DetailType.getSearchType(tabType) == 11) {
            tag = SearchEBookFragment.KEY_ISEARCHMESSENGER;
        }

        ISearchMessenger messenger = null;
        if (messengers.containsKey(tag)) {
            messenger = messengers.get(tag);
        }

        return messenger != null ? messenger.getPageIndex(searchKey) : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;

            case R.id.iv_search:
                WindowUtil.hideSoftKeyboard(v);
                search();
                break;

            case R.id.iv_search_clear:
                // Clearing the text also returns to the tag layer and reopens the keyboard.
                searchEdit.setText("");
                WindowUtil.showSoftKeyboard(searchEdit);
                showLayer(tagLayout.getId());
                break;

            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        // Only search replies and language changes are handled; other actions are ignored.
        if (entity.getAction().equals(NetworkActions.ACTION_KEY_SERACH_ACTIVITY)) {
            loadingGif.setVisibility(View.GONE);
            // tabType is added to the event before the messengers read it.
            entity.put("tabType", tabType);

            // The list is looked up by the key echoed in the reply rather than by searchKey, so
            // each reply is matched with the key it was requested for.
            String curSearchkey = entity.getString("curSearchkey");
            List list = SearchResultCache.getInstance().getInfoList(curSearchkey, DetailType.getSearchType(tabType));

            // A non-empty list shows the results and hides each messenger's no-resources view. An
            // empty or missing list returns to the tag layer and shows that view.
            int visibility = View.VISIBLE;
            if (list != null && list.size() > 0) {
                showLayer(resultLayout.getId());
                visibility = View.GONE;
            } else {
                showLayer(tagLayout.getId());
            }

            Iterator<String> iterator = messengers.keySet().iterator();
            ISearchMessenger messenger = null;
            while (iterator.hasNext()) {
                messenger = messengers.get(iterator.next());
                if (messenger != null) {
                    // Each messenger gets finishSearch before the visibility update, for
                    // successful and failed replies alike.
                    messenger.finishSearch(entity);
                    messenger.setNoResourcesVisibility(visibility);
                }
            }

            return;
        }

        if (entity.getAction().equals(IAction.Action_Settings_Language_change)) {
            // After a language change the hint is reset to the generic search text, replacing the
            // type-specific hint set in onCreate.
            searchEdit.setHint(R.string.text_search);
            return;
        }
    }
}
