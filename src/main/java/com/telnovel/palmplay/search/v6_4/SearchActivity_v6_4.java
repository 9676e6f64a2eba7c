/*
 * Runs a search screen that switches one of three frames into view: suggested tags, results, or a
 * live filter. initData reads the intent extras written by switchTo, and initView then builds the
 * tag, filter and result fragments and gives each the activity's searchListener. Fragments
 * register an ISearchMessenger through that listener into the messengers map. The activity
 * broadcasts to every entry: performSearch sends notifyExcuteSearch, the text watcher sends
 * notifySearchKeyChange while an app-type key is typed, and onEventMainThread forwards tag and
 * rank network results. The activity is also the screen target for the download fly-in animation,
 * whose end refreshes the downloading-count badge.
 */
package com.telnovel.palmplay.search.v6_4;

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

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_4.SearchTagCache_v6_4;
import com.telnovel.palmplay.cache.v6_4.SearchTagItemCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.WindowUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Search page with tag, result and filter panels.
 */
public class    SearchActivity_v6_4 extends BaseEventFragmentActivity implements View.OnClickListener,
        OnViewLocationInScreen {

    /**
     * Each argument goes under the KEY_ constant that initData reads back; fragmentName is stored
     * under TabType's simple name and later turned into a number by DetailType.getSearchType.
     */
    public static final void switchTo(Context context, String fragmentName, String key,
                                      boolean excuteSearch, String hint, boolean showHint, String defaultHint, PageParamInfo param) {

        context.startActivity(new Intent(context, SearchActivity_v6_4.class)
                .putExtra(TabType.class.getSimpleName(), fragmentName)
                .putExtra(KEY_CUR_SEARCH, key)
                .putExtra(KEY_IS_EXCUTE_SEARCH, excuteSearch)
                .putExtra(KEY_TEXT_HINT,hint)
                .putExtra(KEY_IS_TEXT_HINT,showHint)
                .putExtra(KEY_DEF_TEXT_HINT,defaultHint)
                .putExtra(PageParamInfo.class.getSimpleName(),param));
    }

    private ImageView searchButton;
    private ImageView clearButton;
    private EditText searchEdit;
    private TextView downloadCountView;
    private View downloadView;

    private FrameLayout tagLayout;
    private FrameLayout searchResultLayout;
    private FrameLayout searchFilterLayout;

    /**
     * Key of the last performSearch after replaceFirstAndLastTrim; the text watcher compares typed
     * text against it to avoid notifying the same key twice.
     */
    private String searchKey;
    /**
     * Key passed in the intent; onResume either searches it or shows it as the hint, and manual
     * searches set it to null.
     */
    private String curSearchKey;
    /**
     * From the intent; onResume clears it once the intent key has been searched, and while it is
     * true performSearch will not fall back to the hint.
     */
    private boolean isExecuteSearch;

    /**
     * textHint replaces the box's hint after each successful manual search and on the first
     * resume, but only when isTextHint is true; defTextHint is the hint an empty box must not
     * search.
     */
    private String textHint;
    private boolean isTextHint;
    private String defTextHint;

    /**
     * searchTypeValue is derived from searchType; 0, 2, 3 and 11 pick the page label and result
     * fragment, and DetailType.isApp also adds the filter frame.
     */
    private String searchType;
    private int searchTypeValue;

    private UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();

    /**
     * Set by a tag click before performSearch and cleared by typed searches, then passed to every
     * messenger with the key.
     */
    private SearchTagType tagType;

    public static final String KEY_IS_EXCUTE_SEARCH="isExcuteSearch";
    public static final String KEY_CUR_SEARCH="CUR_SEARCH_KEY";

    public static final String KEY_TEXT_HINT="CUR_TEXT_HINT";
    public static final String KEY_IS_TEXT_HINT="isTextHint";
    public static final String KEY_DEF_TEXT_HINT="CUR_DEF_TEXT_HINT";

    /**
     * Minimum trimmed key length for a search: "a" shows a toast, "ab" searches.
     */
    public static final int KEY_MIN_LEN = 2;

    /**
     * One messenger per tag; registering the same tag again replaces the earlier messenger.
     */
    private HashMap<String, ISearchMessenger> messengers = new HashMap<String, ISearchMessenger>();

    /**
     * Called when an item's fly-in animation ends, so the badge shows the new downloading count.
     */
    @Override
    public Object onAnimationEndCallback(Object object) {
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        return object;
    }

    /**
     * Trace: if the icon is at x=100 and is 40 wide, the returned x is 110; if the view is
     * missing, {0, 0} is returned.
     */
    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object responseObject) {
        int[] location = new int[2];

        View downloadView=null;
        try {
            downloadView=findViewById(R.id.iv_download);
        }catch(Exception e){
        }
        if (null!=downloadView) {
            downloadView.getLocationOnScreen(location);
            int width=downloadView.getWidth();
            if (width>0) {
                location[0]=location[0]+(width/4); // shift a quarter of the width to the right
            }
        }
        return location;
    }

    @Override
    public Object getObject(Object data) {
        View downloadView=null;
        try {
            downloadView=findViewById(R.id.iv_download);
        }catch(Exception e){
        }
        return downloadView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            // Clearing curSearchKey and tagType marks this as a typed search with no tag source;
            // keyboard and hint change only if the search ran.
            case R.id.iv_search:
                new FirebaseAnalyticsTools(this).searchEvent("search");
                curSearchKey = null;
                tagType = null;
                if (performSearch()) {
                    WindowUtil.hideSoftKeyboard(v);
                    if (isTextHint) {
                        searchEdit.setHint(textHint);
                    }
                }
                break;
            // Emptying the box also triggers the text watcher; the tag frame is then forced in
            // view for every search type.
            case R.id.iv_search_clear:
                searchEdit.setText("");
                WindowUtil.showSoftKeyboard(searchEdit);
                showFrameLayout(tagLayout.getId());
                break;
            case R.id.layout_title_right:
                startActivity(ManageDownloadActivity.getIntoIntent(this, false, pageParamInfo));
                break;
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both IME actions are consumed, even when performSearch refuses a short key, so the
            // keyboard's own handling is skipped.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                new FirebaseAnalyticsTools(SearchActivity_v6_4.this).searchEvent("search");
                curSearchKey = null;
                tagType = null;
                if (performSearch()) {
                    WindowUtil.hideSoftKeyboard(searchEdit);
                    if (isTextHint) {
                        searchEdit.setHint(textHint);
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public Object onPreparedCallback(Object object) {
        return object;
    }

    /**
     * Returns true only when a search was broadcast, which callers use to decide whether to hide
     * the keyboard.
     */
    private boolean performSearch() {
        boolean result = false;
        String key = searchEdit.getText().toString();
        if(TextUtils.isEmpty(key)) {
            // an empty box searches the hint, unless it is the default hint
            key = searchEdit.getHint().toString();
            // Trace: with an empty box, a hint of "music" and a different default hint, the hint
            // is copied into the box (firing the text watcher) and searched; if the hint equals
            // defTextHint, or an intent search is still pending, the key becomes empty and the
            // toast below appears.
            if(!isExecuteSearch && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(defTextHint) && !key.equals(defTextHint)) {
                searchEdit.setText(key);
            } else {
                key = "";
            }
        }
        searchKey = PalmTextUtils.replaceFirstAndLastTrim(key);
        if(!TextUtils.isEmpty(searchKey) && searchKey.length() >= KEY_MIN_LEN){
            // The results frame is shown before broadcasting, so result fragments are already in
            // view when they start loading.
            showFrameLayout(searchResultLayout.getId());
            for (String tag : messengers.keySet()) {
                ISearchMessenger par = messengers.get(tag);
                if (par != null) {
                    par.notifyExcuteSearch(searchKey,tagType);
                }
            }
            result = true;
        } else {
            ToastManager.getInstance().show(this, R.string.tips_search_key_less_two_2);
        }
        return result;
    }

    /**
     * initData must run before initView, because initView reads searchType, searchTypeValue and
     * the page labels set in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_search_v6_4);

        //init data
        initData();

        //init view
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //update download count
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        //request focus on the first resume
        if (isNeedSetFocus) {
            WindowUtil.showSoftKeyboard(searchEdit);
            isNeedSetFocus = false;
        }

        if (!hasSetHint) {
            hasSetHint = true;

            // This overrides the type-specific hint set in initView.
            if (isTextHint) {
                searchEdit.setHint(textHint);
            }
        }

        //run the search key passed in the intent once
        if (!isExcuteSearched) {
            isExcuteSearched = true;
            if (!TextUtils.isEmpty(curSearchKey)) {
                if (isExecuteSearch) {
                    // The flag is cleared before searching so that later empty-box searches may
                    // fall back to the hint again; the literal 2 here matches KEY_MIN_LEN.
                    isExecuteSearch = false;
                    String key = PalmTextUtils.replaceFirstAndLastTrim(curSearchKey);
                    if(!TextUtils.isEmpty(key) && key.length() >= 2){
                        searchEdit.setText(key);
                        performSearch();
                    }

                } else {
                    // Without the execute flag, the intent key only becomes the hint, which a
                    // later empty-box search can still use unless it equals defTextHint.
                    searchEdit.setHint(curSearchKey);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher and editor listener; searchEdit is nulled after this.
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
            searchEdit.setOnEditorActionListener(null);
            searchEdit = null;
        }
    }

    private void updateDownloadCount(int count) {
        if (null != downloadCountView) {
            downloadCountView.setText(String.valueOf(count));
            // A count of 0 hides the badge and any positive count shows it.
            downloadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps exactly one of the three frames visible; an id that matches none leaves all visibility
     * unchanged.
     */
    private void showFrameLayout(int layoutId){
        if(layoutId == tagLayout.getId()){
            tagLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            searchFilterLayout.setVisibility(View.GONE);
        } else if( layoutId == searchResultLayout.getId()){
            tagLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            searchFilterLayout.setVisibility(View.GONE);
        } else if(layoutId == searchFilterLayout.getId()){
            tagLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            searchFilterLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasSetHint;
    private boolean isExcuteSearched;
    private boolean isNeedSetFocus = true;

    private void initData() {
        searchType = getIntent().getStringExtra(TabType.class.getSimpleName());
        searchTypeValue = DetailType.getSearchType(searchType);
        curSearchKey = getIntent().getStringExtra(KEY_CUR_SEARCH);
        // Boolean extras default to the fields' current values, which are false at this point.
        isExecuteSearch = getIntent().getBooleanExtra(KEY_IS_EXCUTE_SEARCH, isExecuteSearch);
        textHint = getIntent().getStringExtra(KEY_TEXT_HINT);
        isTextHint = getIntent().getBooleanExtra(KEY_IS_TEXT_HINT,isTextHint);
        defTextHint = getIntent().getStringExtra(KEY_DEF_TEXT_HINT);

        PageParamInfo curPageInfo = (PageParamInfo) getIntent().getParcelableExtra(
                PageParamInfo.class.getSimpleName());

        // Only values 0, 2, 3 and 11 set page labels; any other value leaves pageParamInfo as the
        // base class set it.
        if (searchTypeValue == 0) {
            pageParamInfo.setLastPage(PageConstants.getCurPageStr(curPageInfo));
            pageParamInfo.setCurPage("Search_Soft");
        } else if (searchTypeValue == 2) {
            pageParamInfo.setLastPage(PageConstants.getCurPageStr(curPageInfo));
            pageParamInfo.setCurPage("Search_Music");
        } else if (searchTypeValue == 3) {
            pageParamInfo.setLastPage(PageConstants.getCurPageStr(curPageInfo));
            pageParamInfo.setCurPage("Search_Video");
        }else if (searchTypeValue == 11) {
            pageParamInfo.setLastPage(PageConstants.getCurPageStr(curPageInfo));
            pageParamInfo.setCurPage("Search_Ebook");
        }


    }

    /**
     * The tag fragment is always added, the filter fragment only for app types, and at most one
     * result fragment; with no matching type there is no result fragment, and a search just
     * switches to an empty frame.
     */
    private void initView() {
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(textWatcher);

        findViewById(R.id.layout_title_right).setOnClickListener(this);
        downloadView = findViewById(R.id.layout_title_right);
        downloadCountView = (TextView) findViewById(R.id.tv_downloading_count);
        loadingGifUtil.inflate(this, (ViewGroup) findViewById(R.id.layout_progressbar));
        loadingGifUtil.setVisibility(View.GONE);

        tagLayout = (FrameLayout) findViewById(R.id.framelayout_tag);
        searchResultLayout = (FrameLayout) findViewById(R.id.framelayout_search_result);
        searchFilterLayout = (FrameLayout) findViewById(R.id.framelayout_search_filter);
        showFrameLayout(tagLayout.getId());

        SearchTagFragment_v6_4 tagFragment = SearchTagFragment_v6_4.newInstance(searchType, pageParamInfo);
        tagFragment.setISearchListener(searchListener);
        addFragment(tagLayout.getId(), tagFragment);
        if(DetailType.isApp(searchTypeValue)){
            SearchFliterFragment fliterFragment = SearchFliterFragment.newInstance(searchType, pageParamInfo);
            fliterFragment.setISearchListener(searchListener);
            addFragment(searchFilterLayout.getId(), fliterFragment);
        }
        BaseEventFragment searchResultfragment = null;
        if(DetailType.isApp(searchTypeValue)){
            searchEdit.setHint(R.string.search_soft);
            SearchAppResultFragment_v6_4 appFragment = new SearchAppResultFragment_v6_4();
            searchResultfragment = appFragment;
            // App and music results get resultLocationListener as their animation target; video
            // and ebook results get none.
            appFragment.setOnViewLocationInScreen(resultLocationListener);

            appFragment.setISearchListener(searchListener);
        }else if(searchTypeValue == 2){
            searchEdit.setHint(R.string.search_music);
            SearchMusicResultFragment_v6_4 musicFragment = new SearchMusicResultFragment_v6_4();
            searchResultfragment = musicFragment;
            musicFragment.setOnViewLocationInScreen(resultLocationListener);

            musicFragment.setISearchListener(searchListener);
        }else if(searchTypeValue == 3){
            searchEdit.setHint(R.string.search_video);
            SearchVideoResultFragment_v6_4 videoFragment = new SearchVideoResultFragment_v6_4();
            searchResultfragment = videoFragment;

            videoFragment.setISearchListener(searchListener);
        }else if(searchTypeValue == 11){
            searchEdit.setHint(R.string.search_ebook);
            SearchEbookResultFragment_v6_4 bookFragment = new SearchEbookResultFragment_v6_4();
            searchResultfragment = bookFragment;

            bookFragment.setISearchListener(searchListener);
        }
        if(searchResultfragment != null){
            Bundle bundle = new Bundle();
            bundle.putString(TabType.class.getSimpleName(), searchType);
            bundle.putParcelable(PageParamInfo.class.getSimpleName(),pageParamInfo);
            // Each result fragment receives the search type and this activity's page info as
            // arguments before it is added.
            searchResultfragment.setArguments(bundle);
            addFragment(searchResultLayout.getId(), searchResultfragment);
        }

    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown for any text, including text that is only spaces.
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            if(DetailType.isApp(searchTypeValue)){
                String key = PalmTextUtils.replaceFirstAndLastTrim(s.toString());
                if(searchKey != null && key.equals(searchKey) && searchKey.length() >= KEY_MIN_LEN){
                    //search key is same ,do no notify
                } else if(!TextUtils.isEmpty(key) && key.length() >= KEY_MIN_LEN){
                    if(searchFilterLayout.getVisibility() != View.VISIBLE){
                        showFrameLayout(searchFilterLayout.getId());
                    }
                    Set<String> set = messengers.keySet();
                    Iterator<String> it = set.iterator();
                    while (it.hasNext()) {
                        String tag = it.next();
                        ISearchMessenger par = messengers.get(tag);
                        if (par != null) {
                            par.notifySearchKeyChange(key,tagType);
                        }
                    }
                } else if(tagLayout.getVisibility() != View.VISIBLE){
                    showFrameLayout(tagLayout.getId());
                }
            }
        }
    };

    // animation target for the result fragments: the download entry in the title bar
    private OnViewLocationInScreen resultLocationListener = new OnViewLocationInScreen() {

        @Override
        public Object getObject(Object object) {
            // Uses the title-bar entry cached in initView (layout_title_right), while the
            // activity's own callbacks look up iv_download each time.
            return downloadView;
        }

        @Override
        public Object onAnimationEndCallback(Object object) {
            updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            return null;
        }

        @Override
        public int[] onEndTranslateAnimationLocationOnScreen(Object object) {
            int[] location = new int[2];
            if (downloadView != null) {
                downloadView.getLocationOnScreen(location);
                int width = downloadView.getWidth();
                if (width > 0) {
                    location[0] = location[0] + (width / 4);
                }
            }
            return location;
        }

        @Override
        public Object onPreparedCallback(Object object) {
            return null;
        }
    };

    /**
     * Callbacks the activity pushes to every registered fragment; a null entry in messengers is
     * skipped by each broadcast.
     */
    public interface ISearchMessenger {
        public void notifySearchKeyChange(String key,SearchTagType type);
        public void notifySearchHistoryDataSetChange();
        public void notifyTagDataSetChange(EventMainThreadEntity entity);
        public void nitifyRankDataSetChange(EventMainThreadEntity entity);
        public void notifyExcuteSearch(String searchKey, SearchTagType tagType);
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Tag and rank results go to every messenger, and other actions are ignored.
        if (event.getAction().equals(NetworkActions.ACTION_SEARCH_PAGE_TAG)) {
            Set<String> set = messengers.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String tag = it.next();
                ISearchMessenger par = messengers.get(tag);
                if (par != null) {
                    par.notifyTagDataSetChange(event);
                }
            }
        }
        else if(event.getAction().equals(NetworkActions.ACTION_SEARCH_PAGE_RANK)){
            Set<String> set = messengers.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String tag = it.next();
                ISearchMessenger par = messengers.get(tag);
                if (par != null) {
                    par.nitifyRankDataSetChange(event);
                }
            }
        }
    }

    /**
     * Calls the fragments make into the activity for data, registration, tag handling and the
     * animation target.
     */
    public interface ISearchListener {
        public TagItemList<? extends CommonInfo> getData(String searchType, int searchTypeValue,boolean isCache);
        public HashMap<String, Object> getSubMapFilter(String searchType, int searchTypeValue,boolean isCache);
        public List<TagItem> getListTagItem(SearchTagType type);
        public void setISearchMessenger(String tag, ISearchMessenger param);
        public void onDeleteTag(SearchTagType tagType);
        public void onTagClickListener(BaseTagItem item, SearchTagType tagType);
        public OnViewLocationInScreen getOnViewLocationInScreen();
    }

    private ISearchListener searchListener = new ISearchListener() {

        @Override
        public TagItemList<? extends CommonInfo> getData(String searchType, int searchTypeValue,boolean keepLast) {
            return SearchTagCache_v6_4.getInstance().getTagItemList(searchType, searchTypeValue, keepLast);
        }

        @Override
        public void setISearchMessenger(String tag, ISearchMessenger param) {
            // An empty tag throws IllegalStateException; a null messenger is stored and skipped
            // later.
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalStateException("param 'tag' must not empty.");
            }
            messengers.put(tag, param);
        }

        @Override
        public void onDeleteTag(SearchTagType tagType) {
            tagType.getTypeValue();
            SearchTagType.TopSearchTag.getTypeValue();
        }

        @Override
        public void onTagClickListener(BaseTagItem item, SearchTagType tagType) {
            // A null item gives an empty box, so performSearch falls back to the hint.
            String tag = "";
            if(item != null){
                tag = item.getNameValue();
            }
            searchEdit.setText(tag);
            WindowUtil.hideSoftKeyboard(searchEdit);
            // tagType is set before performSearch so messengers receive the tag's source;
            // analytics record type value 1 as "history" and 2 as "recommend".
            SearchActivity_v6_4.this.tagType = tagType;
            performSearch();
            //track where the search came from
            if(tagType.getTypeValue() == 1){
                new FirebaseAnalyticsTools(SearchActivity_v6_4.this).searchEvent("history");
            }else if(tagType.getTypeValue() == 2){
                new FirebaseAnalyticsTools(SearchActivity_v6_4.this).searchEvent("recommend");
            }
        }

        @Override
        public List<TagItem> getListTagItem(SearchTagType type) {
            // Only the top-search type has items; every other type gets null.
            if(type.getTypeValue() == SearchTagType.TopSearchTag.getTypeValue()){
                return SearchTagItemCache.getInstance().getData(searchType, searchTypeValue,false);
            }
            return null;
        }

        @Override
        public OnViewLocationInScreen getOnViewLocationInScreen() {
            // Returns the activity itself, whose callbacks target iv_download.
            return SearchActivity_v6_4.this;
        }

        @Override
        public HashMap<String, Object> getSubMapFilter(String classify, int classifyValue, boolean keepLast) {
            return SearchTagCache_v6_4.getInstance().getSubMapFilter(classify,classifyValue,keepLast);
        }
    };

}
