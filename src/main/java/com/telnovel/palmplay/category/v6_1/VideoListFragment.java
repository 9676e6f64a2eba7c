/*
 * Shows a paged list of videos for one category, with a row of sub-category tags that filter it.
 * onCreate reads the tab and category ids from the arguments, copies any cached category info, and
 * starts the first request. onCreateView then builds the title bar, the tag row, the loading and
 * error overlays, and the recycler list. Each request is identified by a URL built from the tab
 * type, tab id, category id and sub-category. Results arrive as events in onEventMainThread, which
 * matches that URL, reads the list and page index from VideoListCache, and updates the adapter.
 * The isLoading flag links requests, the tag click guard and the loading overlay.
 */
package com.telnovel.palmplay.category.v6_1;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_1.VideoListCache;
import com.telnovel.palmplay.cache.v6_1.VideoTypeTabItemCache;
import com.telnovel.palmplay.category.v6_3.VideoRecyclerAdapter;
import com.telnovel.palmplay.customview.TagLinearLayout;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.model.v6_1.VideoCategoryListInfo;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.model.v6_1.VideoTagItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoListFragment extends BaseEventFragment implements View.OnClickListener {
    private String tabId;
    private String tabType;
    private String categoryId;

    private String categoryName;
    private VideoCategoryListInfo categoryInfo;
    /**
     * Null until a tag is clicked. Null and empty produce the same URL, cache key and adapter key,
     * because orEmpty folds both to "".
     */
    private String selectedSubCategoryId;

    private TextView titleView;
    private Button expandButton;
    private LinearLayout tagLayoutParent;
    private TagLinearLayout tagLayout;
    private RelativeLayout emptyView;

    private XRecyclerView recyclerView;
    private VideoRecyclerAdapter videoAdapter;

    private UILoadingGifUtil loadingView = UILoadingGifUtil.create();

    private UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();

    /**
     * Set to true by every request and cleared only when a matching result event arrives. While it
     * is true, tag clicks are refused and onResume leaves the loading overlay as it is.
     */
    private boolean isLoading = false;//正在加载数据

    protected FrameLayout rootLayout;

    protected LanguageChangeUIStateUtil languageChangeStateUtil = new LanguageChangeUIStateUtil();

    /**
     * Holds the next page index for each cache key (tab type, tab id, category, sub-category).
     * Each sub-category therefore resumes paging from its own position.
     */
    private HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();

    /**
     * 刷新和加载更多
     * */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        /**
         * 下拉刷新
         * 刷新数据需要先清空已记录的页数
         * */
        @Override
        public void onRefresh() {
            // With the map empty, requestVideoList finds no stored index and starts again from
            // index 0.
            pageIndexMap.clear();
            requestVideoList();
        }

        @Override
        public void onLoadMore() {
            // Reuses the index stored for the current sub-category key, which the last successful
            // result event copied from the cache.
            requestVideoList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // All three keys are required. A bundle missing any of them closes the hosting activity.
        if (bundle == null || !bundle.containsKey("tabID") || !bundle.containsKey("tabType") || !bundle.containsKey("categoryID")) {
            getActivity().finish();
        }

        try {
            tabId = bundle.getString("tabID");
            tabType = bundle.getString("tabType");
            categoryId = bundle.getString("categoryID");
            categoryName = bundle.getString("categoryName");

            b.setLastPage(bundle.getString("lastPage"));
            b.setCurPage("Fun_Video_" + categoryId);

            // Copies the cached info into a new object with its own item and sub-category lists.
            // The "All" tag inserted in initViews therefore goes into this copy's list, not the
            // cached one.
            categoryInfo = null;
            VideoCategoryListInfo info = VideoTypeTabItemCache.getInstance().getVideoCategoryListInfo(getTabType(), getTabId(), getCategoryId(), false);
            if (info != null) {
                categoryInfo = new VideoCategoryListInfo();
                categoryInfo.name = info.name;
                categoryInfo.categoryID = info.categoryID;
                categoryInfo.itemList = new ArrayList<VideoItem>();
                if (!info.isNullSizeItemList()) {
                    categoryInfo.itemList.addAll(info.itemList);
                }
                categoryInfo.subCategoryList = new ArrayList<VideoTagItem>();
                if (info.subCategoryList != null && info.subCategoryList.size() > 0) {
                    categoryInfo.subCategoryList.addAll(info.subCategoryList);
                }
            }

            // The request starts before any view exists. isLoading is already true, so initViews
            // shows the loading overlay straight away.
            if (!TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(tabType) && !TextUtils.isEmpty(categoryId)) {

                requestVideoList();

            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initViews(inflater);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String buildRequestUrl(String subCategoryId) {
        // The URL also serves as the event action used to match results. The parts are joined
        // without separators. For example, with type "a", tab "1", category "7" and no
        // sub-category, the URL is ACTION_VIDEO_LIST + "a17".
        return NetworkActions.ACTION_VIDEO_LIST + getTabType() + getTabId() + getCategoryId() + orEmpty(subCategoryId);
    }

    private void requestVideoList() {
        isLoading = true;
        String url = buildRequestUrl(selectedSubCategoryId);
        String type = getTabType();
        String tabId = getTabId();
        String categoryId = getCategoryId();
        String subCategoryId = selectedSubCategoryId;

        // The key is built from the same four values as the URL, so it lines up with the entries
        // that onEventMainThread stores.
        String cacheKey = VideoListCache.getInstance().getCacheKey(getTabType(), getTabId(), getCategoryId(), selectedSubCategoryId, false);
        int itemIndex = 0;
        if (pageIndexMap.containsKey(cacheKey)) {
            itemIndex = pageIndexMap.get(cacheKey);
        }
        // Clamps a negative stored index to 0 before it is sent.
        itemIndex = itemIndex < 0 ? 0 : itemIndex;

        NetworkClient.videoListHttpRequest(url, type, tabId, categoryId, subCategoryId, itemIndex, b);

        // Hides the empty view while a request is in flight. The result handler attaches it to the
        // list again.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the root before inflating, so a repeated call replaces the content instead of
     * stacking a second copy.
     */
    private synchronized void initViews(LayoutInflater inflater) {
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            View contentRoot = inflater.inflate(R.layout.fragment_video_list, rootLayout, false);
            rootLayout.addView(contentRoot);

            contentRoot.findViewById(R.id.layout_title_back).setOnClickListener(this);
            titleView = (TextView) contentRoot.findViewById(R.id.layout_title_content);
            titleView.setText(categoryName);

            emptyView = (RelativeLayout) contentRoot.findViewById(R.id.layout_empty_view_root);
            ((TextView) emptyView.findViewById(R.id.tv_content)).setText(R.string.no_related_resource);

            //init loadingView
            loadingView.inflate(getActivity(), rootLayout);
            // If the request from onCreate is still pending, the overlay is visible from the
            // start.
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

            networkErrorView.inflate(getActivity(), rootLayout, true).setVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                @Override
                public void onUINetworkErrorClick(View clickView) {
                    // Only the retry button re-sends the request. Other clicks inside the error
                    // view do nothing.
                    if (clickView != null && clickView.getId() == R.id.tv_retry) {
                        networkErrorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        requestVideoList();
                    }
                }
            });

            // Deselects every sub-category and puts a selected "All" tag first. This happens only
            // when sub-categories exist, so a category without them gets no tags and onResume
            // hides the tag row.
            if (categoryInfo != null && categoryInfo.subCategoryList != null && categoryInfo.subCategoryList.size() > 0) {
                for (VideoTagItem item : categoryInfo.subCategoryList) {
                    if (item != null) {
                        item.isSelected = false;
                    }
                }

                VideoTagItem item = VideoTagItem.createNameAllTagItem();
                item.isSelected = true;
                categoryInfo.subCategoryList.add(0, item);
            }

            expandButton = (Button) contentRoot.findViewById(R.id.btn_tag_expand);
            expandButton.setVisibility(View.GONE);
            expandButton.setOnClickListener(this);

            tagLayoutParent = (LinearLayout) contentRoot.findViewById(R.id.tag_layout_parent);
            // setLayoutDirection exists from API 17 onward. Forcing left-to-right keeps the tag
            // row laid out the same under right-to-left languages.
            if (Build.VERSION.SDK_INT >= 17) {
                tagLayoutParent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            int screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
            tagLayout = (TagLinearLayout) contentRoot.findViewById(R.id.tag_layout);
            tagLayout.setChildLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL, true);
            tagLayout.setTagOnClickListener(new TagLinearLayout.TagOnClickListener() {

                @Override
                public boolean isCanClickable() {
                    // Refuses tag clicks while a request is pending, so switching sub-category
                    // cannot start a second request before the first result arrives.
                    return !isLoading;
                }

                @Override
                public void onClick(View view, BaseTagItem item) {
                    // A null item gives an empty id, which builds the same URL as having no
                    // sub-category.
                    String itemId = item != null ? item.getIdValue() : "";
                    networkErrorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    selectedSubCategoryId = itemId;
                    requestVideoList();
                }
            });
            tagLayout.setIsControlShowLineNum(true, false);
            tagLayout.setMinShowLineNum(1, false);
            tagLayout.setWidth(screenWidth, true);

            if (categoryInfo != null && categoryInfo.subCategoryList != null) {
                // When setTags returns false, the expand button is shown and the tag row is
                // narrowed by the icon's intrinsic width so both fit. For example, a 1080 px
                // screen with a 96 px icon leaves 984 px for tags.
                boolean isFullDisplay = tagLayout.setTags(categoryInfo.subCategoryList);
                if (!isFullDisplay) {
                    expandButton.setVisibility(View.VISIBLE);

                    Drawable icon = getActivity().getResources().getDrawable(R.drawable.btn_category_more_up_n);
                    int iconWidth = icon.getIntrinsicWidth();
                    tagLayout.setWidth(screenWidth - iconWidth, true);
                }
            }

            recyclerView = (XRecyclerView) contentRoot.findViewById(R.id.xrecyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setLoadingMoreProgressStyle(0);
            recyclerView.setLoadingListener(loadingListener);
            // The adapter key is the same concatenation as the URL without the action prefix. It
            // uses whichever sub-category is selected when the views are built.
            videoAdapter = new VideoRecyclerAdapter(getActivity(), null, getTabType() + getTabId() + getCategoryId() + orEmpty(selectedSubCategoryId), b.getCurPage());
            recyclerView.setAdapter(videoAdapter);
            // Pull-to-refresh is turned off, while load-more stays active through loadingListener.
            recyclerView.setPullRefreshEnabled(false);
        }
    }

    /**
     * 拉取数据处理后的回调接口
     *
     * @param action 请求结果事件
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity action) {
        // Takes the shared lock and releases it at once. This only waits until any current holder
        // has finished.
        if (action.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // only waits for the lock
            }
            return;
        }

        // The URL is rebuilt from the event's own subCategoryID with this fragment's tab and
        // category. A result for any sub-category of this category matches, and results for other
        // categories are ignored.
        if (action.getAction().equals(buildRequestUrl(action.getString("subCategoryID")))) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // All updates run under the shared lock, so they do not interleave with work done
                // by the language-change handling that uses the same lock.
                isLoading = false;
                recyclerView.setEmptyView(emptyView);
                recyclerView.refreshComplete();
                loadingView.setVisibility(View.GONE);

                String subCategoryId = action.getString("subCategoryID");
                // The list is read from the cache for the sub-category named in the event, not for
                // the one currently selected.
                List<VideoItem> list = VideoListCache.getInstance().getVideoItemList(getTabType(), getTabId(), getCategoryId(), subCategoryId, false);

                if (action.isSuccess) {
                    String key = VideoListCache.getInstance().getCacheKey(getTabType(), getTabId(), getCategoryId(), subCategoryId, false);
                    int index = VideoListCache.getInstance().getPageIndex(getTabType(), getTabId(), getCategoryId(), subCategoryId, false);
                    // Stores the cache's page index so that the next load-more continues from it.
                    pageIndexMap.put(key, index);

                    if (videoAdapter != null) {
                        videoAdapter.setData(list);
                    }

                    // 判断是否最后一页
                    if (VideoListCache.getInstance().isPageLast(getTabType(), getTabId(), getCategoryId(), subCategoryId, false)) {
                        // Tells the list there are no more pages, so scrolling to the end stops
                        // asking for more.
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.setNoMore(false);
                    }
                } else {
                    // On failure, if cached items exist they stay on screen and only a toast is
                    // shown. Otherwise the network error view with its retry button appears.
                    if (list != null && !list.isEmpty()) {
                        CommonUtils.showToastInfo(getActivity(), null);
                    } else {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagLayoutParent != null) {
            // The tag row is visible only when the tag layout holds at least one tag.
            tagLayoutParent.setVisibility(tagLayout.getTags() != null && tagLayout.getTags().size() > 0 ? View.VISIBLE : View.GONE);
        }

        // Hides the overlay when no request is pending, for example after returning with a result
        // already delivered.
        if (!isLoading) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Folding null to "" matters because Java string concatenation would otherwise insert "null"
     * into URLs and keys.
     */
    private String getTabType() {
        return TextUtils.isEmpty(tabType) ? "" : tabType;
    }

    private String getTabId() {
        return TextUtils.isEmpty(tabId) ? "" : tabId;
    }

    private String getCategoryId() {
        return TextUtils.isEmpty(categoryId) ? "" : categoryId;
    }

    private static String orEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * The back key closes the activity and reports the event as consumed. Any other key returns
     * false.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_back:
                getActivity().finish();
                break;
            case R.id.btn_tag_expand: {
                // Toggles the tag row between expanded and collapsed and swaps the button icon to
                // match. The root layout is then asked to lay out again so the new tag height is
                // applied.
                tagLayout.toggleExpand();
                expandButton.setBackgroundResource(tagLayout.isExpand() ? R.drawable.btn_category_more_down_p : R.drawable.btn_category_more_up_n);

                if (rootLayout != null) {
                    rootLayout.requestLayout();
                }
            }
            break;
            default:
                break;
        }
    }
}
