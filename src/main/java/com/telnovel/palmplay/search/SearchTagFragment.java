/*
 * Shows the search tags for one tab type and turns a tapped tag into a search. newInstance passes
 * in the tab type and page parameters as arguments, and onCreate derives searchType from the tab
 * type. Both values go into every tag request, which is sent on view creation, on a tap of the
 * change icon and on the error view's retry. While a request is pending the change icon spins and
 * cannot be clicked; the matching reply in onEventMainThread stops it and shows either the cached
 * tags or the error view. The messenger only shows or hides the no-results label, based on the app
 * results cached for the listener's current key.
 */
package com.telnovel.palmplay.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.SearchResultCache;
import com.telnovel.palmplay.cache.v6_4.SearchTagItemCache;
import com.telnovel.palmplay.customview.wheelview.tagview.TagListView;
import com.telnovel.palmplay.customview.wheelview.tagview.TagView;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.List;

public class SearchTagFragment extends BaseEventFragment implements View.OnClickListener {

    /**
     * Static, so every instance shares this one monitor.
     */
    private static final byte[] lock = new byte[0];
    private TextView emptyTextView;
    private LinearLayout titleHintLayout;
    private TextView titleHintView;
    private ImageView changeIcon;
    private Animation changeAnimation;
    private TagListView tagListView;
    private String tabType;
    /**
     * Derived from tabType in onCreate and sent with every tag request.
     */
    private int searchType;

    private SearchActivity.ISearchListener searchListener;

    private UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();

    /**
     * Stores tabType and the page parameters in the arguments, under the keys onCreate reads them
     * by.
     */
    public static SearchTagFragment newInstance(String tabType, PageParamInfo parcelable){
        SearchTagFragment searchTagFragment = new SearchTagFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabType", tabType);
        bundle.putParcelable(PageParamInfo.class.getSimpleName(),parcelable);
        searchTagFragment.setArguments(bundle);
        return searchTagFragment;
    }
    public SearchTagFragment(){

    }
    /**
     * Acts only once startAnimation has run; it stops the spin and makes the icon clickable again.
     */
    public void closeAnimation(){
        if( changeAnimation != null ){
            changeIcon.clearAnimation();
            changeIcon.setClickable(true);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Spins the icon and requests a new set of tags for this tab.
            case R.id.iv_search_tag_change:
                startAnimation();
                NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG, tabType, searchType, pageParamInfo);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited pageParamInfo is replaced only when the arguments carry a non-null one.
        if( getArguments() != null ) {
            tabType = getArguments().getString("tabType");
            PageParamInfo pageParamInfo = getArguments().getParcelable(PageParamInfo.class.getSimpleName());
            if (pageParamInfo != null) {
                this.pageParamInfo = pageParamInfo;
            }
        }
        // Runs even without arguments, in which case tabType is null.
        searchType = DetailType.getSearchType(tabType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_tag, container, false);

        this.emptyTextView = (TextView) rootView.findViewById(R.id.tv_search_no_resources);
        emptyTextView.setVisibility(View.GONE);
        emptyTextView.setText(R.string.no_related_resource);

        this.titleHintLayout =  (LinearLayout)rootView.findViewById(R.id.layout_search_title_hint);
        this.titleHintView =  (TextView) rootView.findViewById(R.id.tv_search_tag_title_hint);
        titleHintView.setText(R.string.searching_tag_title_hint);

        changeIcon = (ImageView)rootView.findViewById(R.id.iv_search_tag_change);
        changeIcon.setOnClickListener(this);

        tagListView = (TagListView)rootView.findViewById(R.id.taglistview);

        tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView) {
                // Taps do nothing until a listener is set.
                if( searchListener != null ){
                    Object tagObj = tagView.getTag();
                    // The search text is the tag's tagID, or an empty string when the view's tag
                    // is not a TagItem.
                    String tag = "";
                    if( tagObj != null ){
                        if( tagObj instanceof TagItem ) {
                            TagItem item = null;
                            try {
                                item = (TagItem) tagObj;
                            }catch (Exception e){
                                LogUtils.e(e);
                            }
                            if( item != null ) {
                                tag = item.tagID;
                            }
                        }
                    }
                    // Fills the search box, hides the keyboard for the tapped view, then searches
                    // with false, whereas the result lists' load-more passes true.
                    searchListener.setEditText(tag);
                    searchListener.callHideSoftKeyboard(tagView);
                    searchListener.callExcuteSearch(false);
                }
            }
        });
        // The error view starts hidden, with its network-settings part also hidden; only its retry
        // control is handled.
        networkErrorUtil.inflate(getActivity(),(ViewGroup) rootView,true)
                .setVisibility(View.GONE)
                .setNetworkConfigureVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View view) {
                        if (view != null) {
                            if (view.getId() == R.id.tv_retry) {
                                // Retry hides the error view and resends the same tag request with
                                // the spinner running.
                                networkErrorUtil.setVisibility(View.GONE);
                                startAnimation();
                                NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG, tabType, searchType, pageParamInfo);
                            }
                        }
                    }
                });
        // Each view creation requests the tags again.
        startAnimation();
        NetworkClient.tagPageHttpRequest(NetworkActions.ACTION_SERACH_ACTIVITY_TAG, tabType, searchType, pageParamInfo);
        // Registered under this class's simple name, as setISearchListener also does.
        if( searchListener != null ){
            searchListener.setISearchMessenger(SearchTagFragment.class.getSimpleName(), searchMessenger);
        }
        return rootView;
    }
    public void setISearchListener(SearchActivity.ISearchListener listener){
        this.searchListener = listener;
        if( searchListener != null ){
            searchListener.setISearchMessenger(SearchTagFragment.class.getSimpleName(), searchMessenger);
        }
    }
    private SearchActivity.ISearchMessenger searchMessenger = new SearchActivity.ISearchMessenger() {
        @Override
        public void startSearch() {

        }
        @Override
        public void finishSearch(EventMainThreadEntity event) {
            // The label is shown when the current key has no cached apps (a null list or size 0)
            // and hidden otherwise; notifySearchDataChange applies the same rule.
            if( searchListener != null && emptyTextView != null ) {
                List<AppInfo> appInfoList = SearchResultCache.getInstance().getAppInfoList(searchListener.getCurSearchKey(), 0);
                emptyTextView.setVisibility( appInfoList != null
                        && appInfoList.size() > 0 ? View.GONE : View.VISIBLE);
            }

        }

        @Override
        public void notifySearchDataChange() {

            if( searchListener != null && emptyTextView != null ) {
                List<AppInfo> appInfoList = SearchResultCache.getInstance().getAppInfoList(searchListener.getCurSearchKey(), 0);
                emptyTextView.setVisibility( appInfoList != null
                        && appInfoList.size() > 0 ? View.GONE : View.VISIBLE);
            }

        }

        @Override
        public int getPageIndex(String key) {
            // Always 0, whatever the key.
            return 0;
        }

        @Override
        public void setNoResourcesVisibility(int visibility) {
            // Lets the search screen set the label's visibility directly.
            if( emptyTextView != null )
                emptyTextView.setVisibility(visibility);
        }
    };

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Reply to this tab's tag request: the spinner stops either way, then the tags kept for
        // this tab are shown, or the error view on failure.
        if (event.getAction().equals(NetworkActions.ACTION_SERACH_ACTIVITY_TAG)
                && TextUtils.equals(tabType, event.getString(TabType.class.getSimpleName()))) {
            synchronized (lock) {
                closeAnimation();
                if (event.isSuccess) {
                    tagListView.setTags(SearchTagItemCache.getInstance().getData(tabType, searchType, false));
                } else {
                    //显示网络错误页面
                    networkErrorUtil.setVisibility( View.VISIBLE);
                }
            }
        }else if( event.getAction().equals(IAction.Action_Settings_Language_change) ){
            //刷新多语言
            emptyTextView.setText(R.string.no_related_resource);
            titleHintView.setText(R.string.searching_tag_title_hint);
        }
    }
    public void startAnimation(){
        // A new animation is loaded on every call. The icon stays unclickable until closeAnimation
        // runs, so a spinning icon cannot start another request.
        changeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_change);

        LinearInterpolator lin = new LinearInterpolator();

        changeAnimation.setInterpolator(lin);
        changeIcon.startAnimation(changeAnimation);

        changeIcon.setClickable(false);
    }
}
