/*
 * Shows the apps filed under one tag as a paged list under a collapsing banner header. onCreate
 * wires the views, adapter and ad proxy, then sends the first request. Every request goes through
 * loadTagAppList: the first load, load-more and the error-view retry. Each is sent under an action
 * name that carries a random per-instance seed. onEventMainThread accepts only replies with that
 * name, appends each page to appList, passes the list to the ad proxy and then the adapter, and
 * builds the banner header once through setHeaderView. onOffsetChanged fades a mask and swaps the
 * icon set and status bar colour as the app bar collapses. The download badge is refreshed on
 * resume, on adapter messages and when the fly-to-download animation ends; that animation's target
 * comes from onEndTranslateAnimationLocationOnScreen.
 */
package com.telnovel.palmplay.category;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.TagItemList;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tag AppList
 */
public class TagAppListActivity extends BaseEventFragmentActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, OnViewLocationInScreen {
    /**
     * Prefix of the request action. requestSeed is appended to it, so onEventMainThread handles
     * only replies to this activity instance's requests.
     */
    public static final String REQUEST_TAG_APP_LIST = "request_tag_app_list";
    /**
     * Intent extra key whose value onCreate reads into tagId; that id is sent with every request.
     */
    public static final String TAG_ID = "tagId";
    UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    private View blurMaskView;
    private ImageView backButton;
    private ImageView downloadButton;
    private View downloadLayout;
    private View emptyViewRoot;
    private TextView downloadingCountView;
    /**
     * Set by loadTagAppList and cleared by the matching reply. onCreate and onResume read it to
     * decide whether the loading view shows.
     */
    private boolean requesting = false;
    private AppBarLayout appBarLayout;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private XRecyclerView recyclerView;
    private CommonSoftRecyclerAdapter adapter;
    /**
     * Grows by one page per non-empty reply and is never replaced, so each setData call receives
     * every item loaded so far.
     */
    private List<CommonInfo> appList;
    private List<CommonInfo> itemCache;
    private ImageView searchButton;
    private AdsLoadListProxy adsProxy;
    /**
     * Zero-based page sent with each request. onCreate asks for page 0 and onLoadMore increments
     * it before requesting.
     */
    private int pageIndex = 0;
    private String tagId;
    private Toolbar toolbar;
    private View describeLayout;
    private TextView describeTitleView;
    private TextView describeDetailView;
    /**
     * Stays true until the first non-empty page arrives; setHeaderView does its work only while it
     * is true.
     */
    private boolean headerPending = true;
    /**
     * Absolute app bar offset from the previous onOffsetChanged call, compared against the new one
     * to skip unchanged offsets.
     */
    private int lastOffset;
    /**
     * Drawn once in onCreate and appended to the action name. For example, seed 12345 gives
     * "request_tag_app_list12345" and seed -7 gives "request_tag_app_list-7".
     */
    private int requestSeed;
    private int screenWidth;
    private int bannerHeight;
    /**
     * Tells the reply handler whether to end a refresh or a load-more on the list, and is reset
     * after each reply.
     */
    private boolean refreshing;
    private XRecyclerView.LoadingListener loadingListener = new
            XRecyclerView.LoadingListener() {
        @Override
        public final void onRefresh() {
            // A refresh restarts at page 0 and sets the flag, so the reply calls refreshComplete
            // instead of loadMoreComplete.
            refreshing = true;
            pageIndex = 0;
            loadTagAppList();
        }

        @Override
        public final void onLoadMore() {
            // Page 0 came from onCreate, so the index is incremented first; the first load-more
            // asks for page 1.
            ++pageIndex;
            loadTagAppList();
        }
    };

    /**
     * Synchronized on the activity and sends the current tagId and pageIndex.
     */
    final synchronized void loadTagAppList() {
        requesting = true;
        NetworkClient.requestTagAppList(REQUEST_TAG_APP_LIST + requestSeed, tagId, pageIndex, c);
        // The empty view is detached while a request is out, so an empty list shows nothing
        // instead of the no-resource message; the reply handler reattaches it.
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        if (emptyViewRoot != null) {
            emptyViewRoot.setVisibility(View.GONE);
        }
    }

    private void setStatusBarColor4(int color) {
        // Status bar colour can only be set from Lollipop (API 21) on; older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }

    }

    protected final void updateDownloadCount(int count) {
        if (downloadingCountView != null) {
            // A zero count hides the badge; any other count is shown as text, so 3 shows "3".
            if (count == 0) {
                downloadingCountView.setVisibility(View.GONE);
            } else {
                downloadingCountView.setText(String.valueOf(count));
                downloadingCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Object getObject(Object object) {
        // Returns the download layout for every argument; it serves as the view the animation
        // interface works with.
        return downloadLayout;
    }

    @Override
    public Object onAnimationEndCallback(Object object) {
        // Re-reads the shadow downloading list size when the animation ends, updates the badge,
        // and hands the argument back unchanged.
        final int count = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
        updateDownloadCount(count);
        return object;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vId = v.getId();
            // Both back ids close the screen. The download id opens the download manager, and the
            // search id opens search for the SOFT tab type with empty and false extras.
            switch (vId) {
                case R.id.layot_detail_back:
                case R.id.layout_title_back:
                    this.finish();
                    break;

                case R.id.layot_detail_download:
                    ManageDownloadActivity.into(this, false, c);
                    break;

                case R.id.layout_title_right_search:

                    SearchActivity.switchToSearchActivity(this, TabType.SOFT.getTypeName(), "", false, "", false,"",c);
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_app_list);
        // Width is read first because bannerHeight below and the banner size in setHeaderView
        // derive from it.
        screenWidth = DisplayUtil.getScreenWidthPx(this);
        tagId = getIntent().getStringExtra(TAG_ID);
        c.setLastPage(getIntent().getStringExtra(PageParamInfo.class.getSimpleName()));
        c.setCurPage("Tag_" + tagId);

        // firebase PV 埋点
        FirebaseAnalyticsTools firebaseAnalyticsTools = new FirebaseAnalyticsTools(this);
        firebaseAnalyticsTools.pvListEvent("tag",tagId);

        Random rand = new Random();
        // New seed on every creation, so replies meant for an earlier instance's action name do
        // not match this one.
        requestSeed = rand.nextInt();
        setStatusBarColor4(Color.BLACK);
        // Computed once here from the screen width and the fixed ratio; setHeaderView reuses it
        // for the banner image and the app bar height.
        bannerHeight = ImageConfig.getImageHeight(screenWidth, 2.0930233f);
        blurMaskView = findViewById(R.id.view_blur_mask);

        backButton = (ImageView) findViewById(R.id.layot_detail_back);
        titleView = (TextView) findViewById(R.id.layot_detail_title);
        downloadLayout = findViewById(R.id.layot_detail_download);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        downloadingCountView = (TextView) findViewById(R.id.tv_downloading_count);
        downloadLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.layout_title_right_search);
        searchButton.setOnClickListener(this);
        describeLayout = findViewById(R.id.layout_header_describe);
        describeTitleView = (TextView) findViewById(R.id.describe_title);
        describeDetailView = (TextView) findViewById(R.id.describe_detail);
        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        titleLayout = (RelativeLayout) findViewById(R.id.layout_detail_title);

        // The title bar starts white with dark icons; setHeaderView later makes it transparent
        // over the banner.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        emptyViewRoot = findViewById(R.id.layout_empty_view_root);
        ((TextView)emptyViewRoot.findViewById(R.id.tv_content)).setText(R.string.no_related_resource);

        final CoordinatorLayout clView = (CoordinatorLayout) findViewById(R.id.cl_view);

        loadingView.inflate(this,clView);

        // The error view starts hidden. Retry hides it, shows the loading view and resends the
        // same tagId and pageIndex.
        networkErrorView.inflate(this,clView,true)
                .setVisibility(View.GONE)
                .setNetworkConfigureVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public final void onUINetworkErrorClick(View v) {
                        // Only the retry button triggers a request; other clicks inside the error
                        // view are ignored.
                        if ((v != null) && (v.getId() == R.id.tv_retry)) {
                            // 隐藏errorView
                            networkErrorView.setVisibility(View.GONE);
                            // 显示loadingView
                            loadingView.setVisibility(View.VISIBLE);
                            // 请求
                            loadTagAppList();
                        }
                    }
                });


        recyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // Pull-to-refresh is off, so the list's own gestures reach only onLoadMore.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.reset();
        bindRecyclerScroll(recyclerView, layoutManager, appBarLayout);
        // No request has been sent yet at this point, so the empty view is attached.
        // loadTagAppList below detaches it again until the reply comes.
        if (!requesting) {
            recyclerView.setEmptyView(emptyViewRoot);
        }
        adapter = new CommonSoftRecyclerAdapter(this,recyclerView,c.getCurPage(),c);
        adapter.setItemBgResId(android.R.color.transparent, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnViewLocationInScreen(this);
        adapter.onCreateView();
        // Any adapter message re-reads the downloading count and updates the badge.
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... msgs) {
                int count = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
                updateDownloadCount(count);
            }
        });
        // First request, for page 0. It sets requesting, so the loading view below becomes
        // visible.
        loadTagAppList();

        backButton.setImageResource(R.drawable.selector_title_img_back);
        downloadButton.setImageResource(R.drawable.selector_btn_download_2);
        searchButton.setImageResource(R.drawable.selector_btn_search);
        loadingView.setVisibility(requesting ? View.VISIBLE : View.GONE);
        // The ad proxy gets the adapter and is registered with it. Replies pass appList to the
        // proxy before the adapter sees it.
        adsProxy = new AdsLoadListProxy(AdsInfoBean.AdsLocation.TAG, c);
        adsProxy.setDescType("tabType:TagAppListActivity,mTagId:" + tagId);
        adsProxy.setAdapter(adapter);
        adapter.setAdsLoadListProxy(adsProxy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are null-checked.
        if (adapter != null) {
            adapter.onDestroy();
        }
        if(adsProxy != null){
            adsProxy.onDestroy();
        }
    }

    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object object) {
        // Starts as {0,0} and stays so when the download layout is GONE. Otherwise x is shifted
        // right by a quarter of the width; x 600 with width 120 gives 630.
        int[] loc = new int[2];
        if (downloadLayout != null && downloadLayout.getVisibility() != View.GONE) {
            downloadLayout.getLocationOnScreen(loc);
            int width = downloadLayout.getWidth();
            if (width > 0) {
                loc[0] += width / 4;
            }
        }
        return loc;
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        // Events with other actions reach only the superclass handler.
        if (event.getAction().equals(REQUEST_TAG_APP_LIST + requestSeed)) {
            // Clears the request state and ends whichever list operation started it before the
            // result is looked at.
            requesting = false;
            if (refreshing) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            refreshing = false;
            loadingView.setVisibility(View.GONE);
            if (event.isSuccess) {
                final TagItemList tagItemList = (TagItemList) event.get(TagItemList.class.getSimpleName());
                // A missing or empty item list leaves the data as it was. The empty view is still
                // reattached below, so a list with no items shows the no-resource message.
                if (tagItemList != null && tagItemList.itemList != null && tagItemList.itemList.size() > 0) {
                    // pageIndex is zero-based and pageSum is a count. With pageIndex 2 and pageSum
                    // 3, this is the last page and load-more stops.
                    if (tagItemList.pageIndex + 1 == tagItemList.pageSum) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    if (appList == null) {
                        appList = new ArrayList<>();
                    }
                    if (itemCache == null) {
                        itemCache = new ArrayList<>();
                    }

                    // New items are appended, not replaced, and the full list goes to the ad proxy
                    // before the adapter.
                    appList.addAll(tagItemList.itemList);
                    if (adsProxy !=null){
                        adsProxy.onAppInfoPageAdded(appList);
                    }
                    if (adapter != null) {
                        adapter.setData(appList);
                    }
                    // Called for every non-empty page, but headerPending makes only the first call
                    // do anything.
                    setHeaderView(tagItemList);
                }
                recyclerView.setEmptyView(emptyViewRoot);
            } else {
                // On failure the error view appears over the existing list, which is left as it
                // was.
                networkErrorView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The fraction of the app bar collapsed. With a range of 400, offset -100 gives 0.25 and
        // offset -400 gives 1.0.
        final int absOffset = Math.abs(verticalOffset);
        final float alpha = (float) absOffset / appBarLayout.getTotalScrollRange();
        // Offset 0 means the bar is fully expanded, so the list is moved back to its first item.
        if (verticalOffset == 0) {
            recyclerView.scrollToPosition(0);
        }
        // True whenever the offset differs from the last one, so repeated identical offsets skip
        // the view updates.
        if (absOffset > lastOffset || absOffset != lastOffset) {
            blurMaskView.setAlpha(alpha);
            // Past 0.4 the banner is mostly hidden, so the black status bar and dark icons are
            // used. Below it, a translucent black bar (0x33000000) and white icons sit over the
            // banner.
            if (alpha > 0.4) {
                setStatusBarColor4(Color.BLACK);
                backButton.setImageResource(R.drawable.selector_title_img_back);
                downloadButton.setImageResource(R.drawable.selector_btn_download_2);
                searchButton.setImageResource(R.drawable.selector_btn_search);
            } else {
                setStatusBarColor4(0x33000000);
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
            }
            // The title text shows only at exactly 1.0, when the bar is fully collapsed.
            if (alpha == 1.0) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        // Stored on every call so the next call compares against this offset.
        lastOffset = absOffset;
    }

    @Override
    public Object onPreparedCallback(Object object) {
        // Returns the argument unchanged.
        return object;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides a loading view that has no request behind it. The badge is re-read each time the
        // screen returns to the front.
        if (!requesting) {
            loadingView.setVisibility(View.GONE);
        }
        final int count = DownloadManager.getInstance().getShadowDownloadingInfoListSize();
        updateDownloadCount(count);
    }

    public void setHeaderView(TagItemList tagItemList) {
        try {
            // Clears the flag before any view work, so a failure below still prevents the setup
            // from running again.
            if (headerPending) {
                setStatusBarColor4(0x33000000);
                headerPending = false;
                backButton.setImageResource(R.drawable.selector_title_img_back_white);
                downloadButton.setImageResource(R.drawable.selector_btn_download_white_2);
                searchButton.setImageResource(R.drawable.selector_btn_white_search);
                // The title bar becomes transparent with a shaded toolbar, matching the white
                // icons set above over the banner.
                titleLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                titleView.setText(tagItemList.name);
                toolbar.setBackgroundResource(R.drawable.bg_title_shade);
                ImageView imageView = (ImageView) findViewById(R.id.iv_avatar_cover);
                // The banner is sized to the full screen width by bannerHeight, and the app bar is
                // made 3dp taller than the banner.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = screenWidth;
                params.height = bannerHeight;
                imageView.requestLayout();
                appBarLayout.getLayoutParams().height = bannerHeight + DisplayUtil.dip2px(this, 3);
                String bannerUrl = tagItemList.bannerUrl;

                describeTitleView.setText(tagItemList.name);
                describeDetailView.setText(tagItemList.info);
                describeLayout.setVisibility(View.VISIBLE);
                // Without a URL the default banner drawable is shown. Otherwise Glide loads the
                // URL at banner size, with the same drawable as its placeholder.
                if (TextUtils.isEmpty(bannerUrl)) {
                    imageView.setImageResource(R.drawable.img_header_banner_applist);
                } else {
                    ImageLoader.loadImage(bannerUrl,
                                              screenWidth, bannerHeight, R.drawable.img_header_banner_applist, (ImageView) findViewById(R.id.iv_avatar_cover), new RequestListener() {
                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    // Returning false leaves failure handling to Glide, and the
                                    // description stays visible over the default image.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Once the banner image is ready the description is hidden,
                                    // with INVISIBLE keeping its space. Returning false lets Glide
                                    // set the image itself.
                                    describeLayout.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            }
                            );
                }
            }
        } catch (Exception e) {
            // Any exception during setup is logged and swallowed. Because headerPending was
            // already cleared, the header is not retried on later pages.
            LogUtils.e(e);
        }
    }

}
