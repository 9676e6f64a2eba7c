/*
 * Hosts a ranking list page. It reads the category and rank ids from the arguments, shows a
 * collapsing banner header over an XRecyclerView, and loads pages through RankCache and
 * NetworkClient. Each request is sent under a key built from those ids. The response comes back as
 * an EventBus event with the same key, and onEventMainThread uses that match to finish the refresh
 * or load-more, bind data or show an error. Subclasses supply the list, the adapter update and the
 * tab type. They must set an adapter before calling bindData. The app-bar offset drives the mask
 * alpha and the light or dark toolbar icons.
 */
package com.telnovel.palmplay.category.v6_3;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_0.RankCache;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * 基础精选页
 *
 */
public abstract class BaseFeaturesFragment<T> extends BaseEventFragment implements AppBarLayout.OnOffsetChangedListener,View.OnClickListener, OnViewLocationInScreen {
    /**
     * Source page name, passed on to subclasses' adapters; it defaults to the rank type and is
     * replaced only by a non-empty "fromPage" argument.
     */
    protected String fromPage = FromPageType.Rank.getTypeName();

    protected String categoryId;
    protected String name;
    protected String rankId;

    protected FrameLayout rootLayout;
    protected View blurMask;
    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;

    protected XRecyclerView recyclerView;

    protected ImageView backButton;
    protected ImageView downloadButton;
    protected ImageView searchButton;

    //头部描述
    protected View headerDescribeLayout;
    protected TextView titleView;

    protected View downloadLayout;
    protected TextView describeTitleView;
    protected TextView describeDetailView;

    protected UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    protected UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    protected LanguageChangeUIStateUtil languageChangeUtil = new LanguageChangeUIStateUtil();
    protected CustomDialog dialog;

    protected View emptyView;
    /**
     * True from requestData until the matching response event arrives; bindData and onResume use
     * it to decide whether the loading spinner stays visible.
     */
    protected boolean loading = false;
    /**
     * Set only by pull-to-refresh, so the response handler knows whether to call refreshComplete
     * or loadMoreComplete; it is cleared after every response.
     */
    protected boolean refreshing ;
    /**
     * Page to request next. It is 0 for a refresh, otherwise it is read back from RankCache, which
     * tracks paging per category and rank.
     */
    protected int pageIndex = 0;
    private int screenWidth;
    /**
     * Banner height computed in initViews from screenWidth, so it is 0-based if onCreate finished
     * early on a missing rank id.
     */
    protected int imageHeight;
    private RelativeLayout titleBackgroundLayout;
    /**
     * Guards setHeaderView so the banner setup runs once per fragment instance, even though
     * bindData and every successful response call it.
     */
    private boolean headerInitialized = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {

            categoryId = data.getString("categoryID");
            name = data.getString("name");
            rankId = data.getString("rankID");
            String fromPage_b = data.getString("fromPage");

            String lastPage_b = data.getString("lastPage");
            this.pageParamInfo.setLastPage(lastPage_b);
            // The current page name is built from the raw rankId, so a missing id gives
            // "Subject_null".
            String curPage = "Subject_" + rankId;
            this.pageParamInfo.setCurPage(curPage);
            if (!TextUtils.isEmpty(fromPage_b)) {
                this.fromPage = fromPage_b;
            }
        }
        // Without a rank id nothing can be requested, so the host activity is closed; screenWidth
        // stays 0 in that case.
        if (TextUtils.isEmpty(rankId)) {
            getActivity().finish();
        }else {
            screenWidth = DisplayUtil.getScreenWidthPx(getActivity());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain FrameLayout is the root so initViews can clear and re-add the main layout, with
        // the loading and error overlays stacked above it.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initViews(inflater);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the "content expired" dialog from outliving the fragment's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Switches the header to banner mode: white icons, transparent title bar and the banner image
     * sized to screenWidth by imageHeight. The title, banner URL and description text all come
     * from RankCache. Any exception is only logged, so a failing step leaves the header partly set
     * up.
     */
    public void setHeaderView() {

        try {
            if (headerInitialized) {
                setStatusBarColor2(0x33000000);
                headerInitialized = false;
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
                titleBackgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                titleView.setText(RankCache.getInstance().getName(getCategoryId(), getRankId(),false));
                toolbar.setBackgroundResource(R.drawable.bg_title_shade);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.findViewById(R.id.iv_avatar_cover).getLayoutParams();
                params.width = screenWidth;
                params.height = imageHeight;
                rootLayout.findViewById(R.id.iv_avatar_cover).requestLayout();
        // 头部视图的大小  比 高度 大 3
                ViewGroup.LayoutParams headParams = appBarLayout.getLayoutParams();
                // Example: imageHeight 300 px on a 3.0 density screen gives an app bar of 300 + 9
                // = 309 px.
                headParams.height = imageHeight + DisplayUtil.dip2px(getContext(),3.0F);

                String profileImgUrl = RankCache.getInstance().getBannerUrl(getCategoryId(), getRankId(),false);
                String title = RankCache.getInstance().getName(getCategoryId(), getRankId(),false);
                String describe = RankCache.getInstance().getInfo(getCategoryId(), getRankId(),false);
                describeTitleView.setText(title);
                describeDetailView.setText(describe);
                // The text description stays over the placeholder until a real banner loads; an
                // empty URL keeps the placeholder and the text.
                headerDescribeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(profileImgUrl)) {
                    ((ImageView) rootLayout.findViewById(R.id.iv_avatar_cover)).setImageResource(R.drawable.img_header_banner_applist);
                } else {
                    ImageLoader.displayImage(profileImgUrl, screenWidth, imageHeight
                            , R.drawable.img_header_banner_applist
                            , (ImageView) rootLayout.findViewById(R.id.iv_avatar_cover), new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself, and the
                            // description text stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Once the banner image is ready the overlaid text is hidden, since
                            // the image itself is shown instead; returning false still lets Glide
                            // set the image.
                            headerDescribeLayout.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    });
                }
            }

        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    /**
     * Builds the whole view tree and wires click, offset and loading listeners. It starts in the
     * non-banner state, with a black status bar and a white title bar; setHeaderView switches away
     * from that once data exists.
     */
    private synchronized void initViews(LayoutInflater inflater) {
        if (rootLayout != null) {
            // Clearing first means a second call replaces the layout instead of stacking a
            // duplicate.
            rootLayout.removeAllViews();// 先把已加载的布局清空
            View mainView = inflater.inflate(R.layout.fragment_common_type_more_xrecyview, rootLayout, false);
            rootLayout.addView(mainView);
            setStatusBarColor2(Color.BLACK);

            imageHeight = ImageConfig.getImageHeight(screenWidth, 2.0930233f);
            coordinatorLayout = (CoordinatorLayout) mainView.findViewById(R.id.cl_view);

            blurMask = mainView.findViewById(R.id.view_blur_mask);
            backButton = (ImageView) mainView.findViewById(R.id.layot_detail_back);
            titleView = (TextView) mainView.findViewById(R.id.layot_detail_title);
            downloadLayout = mainView.findViewById(R.id.layot_detail_download);
            downloadButton = (ImageView) mainView.findViewById(R.id.iv_download);
            downloadingCountView = (TextView)mainView.findViewById(R.id.tv_downloading_count);
            downloadLayout.setOnClickListener(this);
            backButton.setOnClickListener(this);
            searchButton = (ImageView) mainView.findViewById(R.id.layout_title_right_search);
            searchButton.setOnClickListener(this);

            headerDescribeLayout = mainView.findViewById(R.id.layout_header_describe);
            describeTitleView = (TextView) mainView.findViewById(R.id.describe_title);
            describeDetailView = (TextView) mainView.findViewById(R.id.describe_detail);

            appBarLayout = (AppBarLayout) mainView.findViewById(R.id.main_appbar);
            appBarLayout.addOnOffsetChangedListener(this);


            toolbar = (Toolbar)mainView.findViewById(R.id.main_toolbar);

            titleBackgroundLayout = (RelativeLayout) mainView.findViewById(R.id.layout_detail_title);
            titleBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));

            emptyView = mainView.findViewById(R.id.layout_empty_view_root);
            TextView content = (TextView) emptyView.findViewById(R.id.tv_content);
            content.setText(R.string.no_related_resource);

            // Both overlays are inflated into rootLayout after mainView, so they sit on top of the
            // list.
            loadingView.inflate(getActivity(), rootLayout);
            networkErrorView.inflate(getActivity(), rootLayout, true).setVisibility(View.GONE).setNetworkConfigureVisibility(View.GONE).setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                @Override
                public void onUINetworkErrorClick(View view) {
                    if (view != null) {
                        int i = view.getId();
                        // Retry hides the error, shows the spinner and repeats the request with
                        // the current pageIndex.
                        if (i == R.id.tv_retry) {
                            networkErrorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            requestData();

                        }
                    }
                }
            });

            recyclerView = (XRecyclerView) mainView.findViewById(R.id.xrecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setLoadingMoreProgressStyle(0);
            recyclerView.setLoadingListener(refreshListener);
            recyclerView.reset();

            // The empty view is attached only when no request is in flight; requestData detaches
            // it and a successful response reattaches it.
            if (!loading) {
                recyclerView.setEmptyView(emptyView);
            }
        }
    }
    protected abstract List<T> getDataList();
    protected abstract void updateAdapterData();

    protected TextView downloadingCountView;
    /**
     * A count of 0 hides the badge, and any other value is shown as text. Nothing happens before
     * initViews has found the view.
     */
    protected final void setDownloadingCount(int downloadingListSize) {
        if (downloadingCountView != null) {
            if (downloadingListSize == 0) {
                downloadingCountView.setVisibility(View.GONE);
                return;
            }
            downloadingCountView.setText(String.valueOf(downloadingListSize));
            downloadingCountView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract String getTabType();
    protected final String getCategoryId(){
        // Null or empty ids become "", so cache lookups and the action key never contain "null".
        return TextUtils.isEmpty(categoryId) ? "" : categoryId;
    }

    protected final String getRankId(){
        return TextUtils.isEmpty(rankId) ? "" : rankId;
    }

    protected final String getFromPage(){
        return fromPage;
    }



    /**
     * Pull-to-refresh restarts at page 0. Load-more resumes from the page index RankCache stored
     * for this category and rank.
     */
    protected XRecyclerView.LoadingListener refreshListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            refreshing = true;
            pageIndex = 0;
            requestData();
        }

        @Override
        public void onLoadMore() {
            pageIndex = RankCache.getInstance().getPageIndex(getCategoryId(),getRankId(),false);
            requestData();
        }
    };

    private String getRankActionKey() {
        // The same key tags the outgoing request and is compared with incoming event actions.
        // Example: category "" and rank "12" give ACTION_RANK + "12".
        return NetworkActions.ACTION_RANK + getCategoryId()+getRankId();
    }

    /**
     * Starts one page request; the result arrives asynchronously as an event. The empty view is
     * detached and hidden so it does not show while the list waits for data.
     */
    protected final synchronized void requestData() {
        loading = true;
        // rankId is passed as stored, while the key and category use the normalised getters.
        NetworkClient.rankHttpRequest(getRankActionKey()
                , getCategoryId()
                ,rankId
                , pageIndex
                , pageParamInfo
        );
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getObject(Object object) {
        // The download button is the target view for the fly-to-download animation.
        return downloadLayout;
    }

    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object object) {
        int[] location = new int[2];
        if (rootLayout != null && rootLayout.getChildCount() > 0) {
            if(downloadLayout != null && downloadLayout.getVisibility() != View.GONE) {
                downloadLayout.getLocationOnScreen(location);
                int width = downloadLayout.getWidth();
                if(width > 0) {
                    location[0] = location[0] + width/4;
                }
            }
        }
        return location;
    }

    @Override
    public Object onPreparedCallback(Object object) {
        return object;
    }

    @Override
    public Object onAnimationEndCallback(Object object) {
        // Refreshes the badge after the animation lands, so the count changes only when the
        // animation has finished.
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        return object;
    }

    /**
     * A non-null cached list, even an empty one, is bound at once along with the banner header,
     * and paging is restored from the cache. With no cached list a request is sent and the icons
     * stay dark, because the banner is not shown yet. Call only after the adapter is set, since
     * updateAdapterData relies on it.
     */
    protected final void bindData() {
        if (getDataList() != null) {
            titleView.setText(RankCache.getInstance().getName(getCategoryId(), getRankId(),false));
            setHeaderView();

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            pageIndex = RankCache.getInstance().getPageIndex(getCategoryId(),getRankId(),false);

            updateAdapterData();
            if (RankCache.getInstance().isPageLast(getCategoryId(),getRankId(),false)) {
                recyclerView.setNoMore(true);
            }
        } else {
            requestData();
            backButton.setImageResource(R.drawable.selector_title_img_back);
            downloadButton.setImageResource(R.drawable.selector_btn_download_2);
            searchButton.setImageResource(R.drawable.selector_btn_search);

        }
        // loading is true only when the else branch just sent a request, so the spinner shows only
        // while that request is pending.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }
        int i = v.getId();

        switch (i) {
            case R.id.layout_title_right_search:
                SearchActivity.switchToSearchActivity(getActivity(),getTabType(), "", false, "", false, "", pageParamInfo);

                break;
            // Both back ids finish the activity; only the detail back button gets a listener in
            // initViews.
            case R.id.layout_title_back:
            case R.id.layot_detail_back:
                getActivity().finish();
                break;
            case R.id.layot_detail_download:

                ManageDownloadActivity.into(getActivity(), false, pageParamInfo);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(!loading) {
            loadingView.setVisibility(View.GONE);
        }
        setDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        // Events whose action differs from this fragment's rank key are ignored, so another list's
        // responses do not touch this one.
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            synchronized (LanguageChangeUIStateUtil.lock) {
            }
        } else if (event.getAction().equals(getRankActionKey())) {
            synchronized (LanguageChangeUIStateUtil.lock) {
                // The request is finished whatever its result, so the spinner and the
                // XRecyclerView refresh or load-more state are reset first.
                loading = false;
                if(refreshing){
                    recyclerView.refreshComplete();
                }else {
                    recyclerView.loadMoreComplete();
                }
                refreshing = false;
                loadingView.setVisibility(View.GONE);

                if (event.isSuccess) {
                    // Code -506 reached from a message or notification is treated as expired
                    // content. The error view is shown, and a non-cancellable dialog closes the
                    // activity.
                    if(event.getInt("code",0)==-506&&!TextUtils.isEmpty(fromPage)&&(fromPage.equals(FromPageType.Message.getTypeName())||fromPage.equals(FromPageType.Notify.getTypeName()))){
                        networkErrorView.setVisibility(View.VISIBLE);
                        // Any earlier dialog is dismissed first, so only one expired-content
                        // dialog is ever on screen.
                        if(dialog!=null){
                            dialog.dismiss();
                            dialog = null;
                        }
                        if(dialog == null){
                            dialog = new CustomDialog(getActivity());
                        }
                        dialog.setCancelable(false);
                        dialog.showAppDetailProductInvalidDialog(getActivity().getString(R.string.content_expired), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                getActivity().finish();
                            }
                        });
                    }else {
                        // With data, paging stops at the last cached page; otherwise more can
                        // load. A successful but empty result skips this and only reattaches the
                        // empty view.
                        if (getDataList() != null && getDataList().size() > 0) {
                            if (RankCache.getInstance().isPageLast(getCategoryId(),getRankId(),false)) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                            updateAdapterData();
                            setHeaderView();
                        }
                        recyclerView.setEmptyView(emptyView);
                    }
                } else {

                    // A failed first load shows the full-screen error, while a failure with rows
                    // already on screen shows only a toast.
                    if (getDataList() == null || getDataList().isEmpty()) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showToastInfo(getActivity(), null);
                    }
                }
            }

        }
    }

    /**
     * Last absolute app-bar offset; the mask and icons are updated only when the offset differs
     * from it.
     */
    protected int lastScrollOffset ;
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha is the collapsed fraction. Example: offset -150 of a 300 px range gives 0.5, which
        // is above 0.4, so the status bar turns black with dark icons. The title shows only at
        // exactly 1, when fully collapsed.
        int scrollOff = Math.abs(verticalOffset);
        float scrollRange = appBarLayout.getTotalScrollRange();
        float alpha = scrollOff/scrollRange;
        if(scrollOff > lastScrollOffset || scrollOff != lastScrollOffset) {
            LogUtils.e("setAlphaByScroll==>"+alpha);
            blurMask.setAlpha(alpha);//遮罩
            if(alpha > 0.4) {
                setStatusBarColor2(Color.BLACK);
                backButton.setImageResource(R.drawable.selector_title_img_back);
                downloadButton.setImageResource(R.drawable.selector_btn_download_2);
                searchButton.setImageResource(R.drawable.selector_btn_search);
            }else {
                setStatusBarColor2(0x33000000);
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
            }
            if(alpha == 1) {
                titleView.setVisibility(View.VISIBLE);
            }else {
                titleView.setVisibility(View.GONE);
            }
        }
        lastScrollOffset = scrollOff;
    }

}
