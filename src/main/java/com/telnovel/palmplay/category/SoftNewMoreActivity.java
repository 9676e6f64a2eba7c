/*
 * Shows a paged list of newly added apps or games for one category and one sort window, under a
 * collapsible banner header. onCreate reads the intent extras and wires the views, adapter and ad
 * proxy, then sends the first page request. Results arrive asynchronously in onEventMainThread,
 * keyed on REQUEST_SOFT_NEW_MORE_LIST; there they are appended to infoList, passed to the ad proxy
 * and the adapter, and the header is built on the first non-empty page. The loading and
 * isRefreshing flags link each request to its response: they pick the XRecyclerView completion
 * call and decide whether the loading GIF shows. As the AppBarLayout collapses, onOffsetChanged
 * fades a mask and swaps the white and dark icon sets.
 */
package com.telnovel.palmplay.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.adapter.v6_3.CommonSoftRecyclerAdapter;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.AppInfo;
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

/**
 * 新应用的更多列表
 */
public class SoftNewMoreActivity extends BaseEventFragmentActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, OnViewLocationInScreen {
    /**
     * Attached to the list only while no request is pending; requestSoftNewList detaches and hides
     * it, and a successful response attaches it again.
     */
    private View emptyView;
    /**
     * Holds every page received so far, in arrival order; the whole list is what the ad proxy and
     * the adapter receive.
     */
    private List<CommonInfo> infoList;
    private List<CommonInfo> tempInfoList;
    private ImageView downloadView;
    private ImageView backView;
    private TextView downloadingCountView;
    private ImageView searchView;
    private TextView titleView; // 标题
    private View describeLayout;    // 介绍布局根
    private TextView describeTitleView; // 介绍布局Title
    private TextView describeDetailView;    // 介绍布局内容
    /**
     * The sort type values are compared case-insensitively against the "sortType" extra; only the
     * three-day value turns on the isNew marking of the first page.
     */
    public static final String SORT_TYPE_THREE_DAY = "3DAY";
    public static final String SORT_TYPE_SEVEN_DAY = "7DAY";
    public static final String SORT_TYPE_FURTHER = "FURTHER";
    /**
     * Tags the outgoing request and filters the incoming event, so it must match on both sides.
     */
    public static final String REQUEST_SOFT_NEW_MORE_LIST = "request_soft_new_more_list";
    private RelativeLayout titleLayout; // 标题布局
    /**
     * Absolute app bar offset from the previous onOffsetChanged call; mask and icon updates are
     * skipped when the offset has not moved.
     */
    private int lastOffset;
    private String categoryId;
    private String sortType;
    private String titleDesc;
    /**
     * How many leading items of the first three-day page are flagged as new; the default is 0 when
     * the extra is absent.
     */
    private long newTagCount;
    private View downloadLayout;
    private View blurMaskView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();
    UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    private AdsLoadListProxy adsProxy;
    private CommonSoftRecyclerAdapter adapter;
    /**
     * Banner height in pixels, derived once from the screen width; setHeaderView uses it for both
     * the banner image and the app bar.
     */
    private int imageHeight;
    /**
     * Set only by a pull-refresh, so the response knows to call refreshComplete rather than
     * loadMoreComplete.
     */
    private boolean isRefreshing;
    private XRecyclerView recyclerView;
    /**
     * True from the moment a request is sent until its result event is handled.
     */
    private boolean loading = false;
    /**
     * Zero-based page number sent with each request.
     */
    private int pageIndex = 0;
    /**
     * Keeps the header setup to a single run: the first non-empty page clears it.
     */
    private boolean headerPending = true;
    private int screenWidth;

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onLoadMore() {
            // The index is advanced before the request; for example, after page 0 has loaded, the
            // next scroll to the end asks for page 1.
            pageIndex = pageIndex + 1;
            requestSoftNewList();
        }

        @Override
        public void onRefresh() {
            isRefreshing = true;
            // A refresh restarts paging from the first page.
            pageIndex = 0;
            requestSoftNewList();
        }
    };

    /**
     * Only sends the request; the data comes back later through onEventMainThread. It marks
     * loading first, then hides the empty view so it cannot flash while the page is in flight.
     */
    synchronized void requestSoftNewList() {
        loading = true;
        NetworkClient.softNewTypeListHttpRequest(categoryId, sortType, REQUEST_SOFT_NEW_MORE_LIST, pageIndex, pageParamInfo);

        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param colorId
     */
    private void setStatusBarColor3(int colorId) {
        // Window.setStatusBarColor exists only from API 21, so on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(colorId);
        }
    }
    /**
     * 更新下载数量
     *
     * @param count
     */
    protected final void updateDownloadCount(int count) {
        // A count of zero hides the badge; for example, a count of 3 shows "3".
        if (downloadingCountView != null) {
            if (count == 0) {
                downloadingCountView.setVisibility(View.GONE);
            } else {
                downloadingCountView.setText(String.valueOf(count));
                downloadingCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_new_more);
        screenWidth = DisplayUtil.getScreenWidthPx(this);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        sortType = intent.getStringExtra("sortType");
        titleDesc = intent.getStringExtra("titleDesc");
        newTagCount = intent.getLongExtra("newTagCount",0);

        // Both extras are needed to build the request. Without them the activity finishes before
        // any view is bound, which is why onDestroy null-checks the adapter and the proxy.
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(sortType)) {
            finish();
            return;
        }
        pageParamInfo.setLastPage(intent.getStringExtra(PageParamInfo.class.getSimpleName()));
        // The tracking page name depends on the category and the sort type; for example, the
        // category matching DetailType.getTypeName(7) with "7day" gives Game_New_2. Any other
        // combination keeps the existing curPage.
        if (DetailType.getTypeName(6).equalsIgnoreCase(categoryId)) {
            if(SORT_TYPE_THREE_DAY.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("App_New_1");
            }else if (SORT_TYPE_SEVEN_DAY.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("App_New_2");
            }else if (SORT_TYPE_FURTHER.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("App_New_3");
            }
        }else if(DetailType.getTypeName(7).equalsIgnoreCase(categoryId)){
            if(SORT_TYPE_THREE_DAY.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("Game_New_1");
            }else if (SORT_TYPE_SEVEN_DAY.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("Game_New_2");
            }else if (SORT_TYPE_FURTHER.equalsIgnoreCase(sortType)){
                pageParamInfo.setCurPage("Game_New_3");
            }
        }
        // Starts with a black status bar and dark icons; setHeaderView and onOffsetChanged switch
        // them later.
        setStatusBarColor3(Color.BLACK);
        // Computed from the screen width and a fixed ratio.
        imageHeight = ImageConfig.getImageHeight(screenWidth, 2.0930233f);
        blurMaskView = findViewById(R.id.view_blur_mask);
        backView = (ImageView) findViewById(R.id.layot_detail_back);
        titleView = (TextView) findViewById(R.id.layot_detail_title);
        downloadLayout =findViewById(R.id.layot_detail_download);
        downloadView = (ImageView) findViewById(R.id.iv_download);
        downloadingCountView = (TextView) findViewById(R.id.tv_downloading_count);

        downloadLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        searchView = (ImageView) findViewById(R.id.layout_title_right_search);
        searchView.setOnClickListener(this);
        describeLayout = findViewById(R.id.layout_header_describe);
        describeTitleView = (TextView) findViewById(R.id.describe_title);
        describeDetailView = (TextView) findViewById(R.id.describe_detail);
        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        titleLayout = ((RelativeLayout) findViewById(R.id.layout_detail_title));
        // 标题布局白色背景
        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView = findViewById(R.id.layout_empty_view_root);//空页面
        // The empty view's text is replaced with a no-resource message.
        TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);
        tvContent.setText(R.string.no_related_resource);
        CoordinatorLayout clView = (CoordinatorLayout) findViewById(R.id.cl_view);
        loadingGifUtil.inflate(this, clView);
        // The error view starts hidden. Retry hides it, shows the loading GIF and requests the
        // same pageIndex again.
        networkErrorUtil.inflate(this, clView,true)
                .setVisibility(View.GONE)
                .setNetworkConfigureVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (null != v && R.id.tv_retry == v.getId()) {
                            networkErrorUtil.setVisibility(View.GONE);
                            loadingGifUtil.setVisibility(View.VISIBLE);
                            requestSoftNewList();
                        }
                    }
                });
        recyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLoadingListener(loadingListener);
        // With pulling disabled, paging moves forward only through onLoadMore.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.reset();
        bindRecyclerScroll(recyclerView,linearLayoutManager,appBarLayout);

        // At this point no request has been sent, so loading is false and the empty view gets
        // attached; the request at the end of onCreate detaches it again.
        if (!loading) {
            recyclerView.setEmptyView(emptyView);
        }
        // The adapter takes curPage, so it must be built after the curPage selection above.
        adapter = new CommonSoftRecyclerAdapter(this,recyclerView, pageParamInfo.getCurPage(),pageParamInfo);
        adapter.setItemBgResId(android.R.color.transparent, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnViewLocationInScreen(this);
        adapter.onCreateView();
        // Whenever the adapter signals, the badge is refreshed from the download manager's current
        // count.
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... objects) {
                updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            }
        });
        // First request for page 0; it sets loading, which is why the GIF becomes visible just
        // below.
        requestSoftNewList();
        backView.setImageResource(R.drawable.selector_title_img_back);
        downloadView.setImageResource(R.drawable.selector_btn_download_2);
        searchView.setImageResource(R.drawable.selector_btn_search);

        loadingGifUtil.setVisibility(loading ? View.VISIBLE : View.GONE);

        // The proxy and the adapter are linked both ways; each page added passes the full infoList
        // to the proxy before the adapter gets it.
        adsProxy = new AdsLoadListProxy<>(AdsInfoBean.AdsLocation.HOT_NEW, pageParamInfo);
        adsProxy.setDescType("tabType:"+SoftNewMoreActivity.class.getSimpleName());
        adsProxy.setAdapter(adapter);
        adapter.setAdsLoadListProxy(adsProxy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either object may be null if onCreate finished early because extras were missing.
        if(adapter != null){
            adapter.onDestroy();
        }
        if(adsProxy != null){
            adsProxy.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            // Both back ids close the screen. Search opens on the SOFT tab, and the download
            // button opens the download manager.
            switch (v.getId()) {
                case R.id.layot_detail_back:
                case R.id.layout_title_back:
                    finish();
                    break;
                case R.id.layout_title_right_search:
                    SearchActivity.switchToSearchActivity(this,TabType.SOFT.getTypeName(), "", false, "", false, "",pageParamInfo);
                    break;
                case R.id.layot_detail_download:
                    ManageDownloadActivity.into(this, false,pageParamInfo);
                    break;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // The offset is zero or negative as the bar collapses. The rate runs from 0 (expanded) to
        // 1 (fully collapsed); for example, a range of 300 and an offset of -120 give a rate of
        // 0.4.
        int computeVerticalScrollOffset = Math.abs(verticalOffset);
        int computeVerticalScrollRange = appBarLayout.getTotalScrollRange();
        float rate = (float) computeVerticalScrollOffset / (float) computeVerticalScrollRange;

        // Once the header is fully expanded, the list is also scrolled to its top so the two stay
        // in step.
        if (verticalOffset == 0) {
            recyclerView.scrollToPosition(0);
        }

        // Both tests together amount to "the offset changed", so repeated callbacks at the same
        // offset do nothing.
        if (computeVerticalScrollOffset > lastOffset || computeVerticalScrollOffset != lastOffset) {
            blurMaskView.setAlpha(rate);
            // Past 0.4 of the collapse, the title bar uses the black status bar and dark icons; at
            // or below it, the translucent bar and white icons stay readable over the banner. A
            // rate of exactly 0.4 keeps the white set.
            if (rate > 0.4) {
                setStatusBarColor3(Color.BLACK);
                backView.setImageResource(R.drawable.selector_title_img_back);
                downloadView.setImageResource(R.drawable.selector_btn_download_2);
                searchView.setImageResource(R.drawable.selector_btn_search);
            } else {
                setStatusBarColor3(0x33000000);
                backView.setImageResource(R.drawable.selector_title_img_back_white);
                downloadView.setImageResource(R.drawable.selector_btn_download_white_2);
                searchView.setImageResource(R.drawable.selector_btn_white_search);
            }

            // The title text appears only when the bar is fully collapsed, which is when the
            // banner's own title is out of view.
            if (rate == 1.0) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        lastOffset = computeVerticalScrollOffset;
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity et) {
        super.onEventMainThread(et);
        // Only results of this screen's request are handled; every other event is left to the base
        // class.
        if (et.getAction().equals(REQUEST_SOFT_NEW_MORE_LIST)) {
            loading = false;
            // The completion call must match the kind of request that was made, and the GIF is
            // hidden whether the request succeeded or failed.
            if (isRefreshing) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            isRefreshing = false;
            loadingGifUtil.setVisibility(View.GONE);
            boolean isSuccess = et.isSuccess;
            if (isSuccess) {

                TagItemList tagItemList = (TagItemList) et.get("mData");
                if (tagItemList != null && tagItemList.itemList != null && tagItemList.itemList.size() > 0) {

                    // The page index from the response is zero-based, so a pageIndex of 2 with a
                    // pageSum of 3 is the last page and load-more is switched off.
                    if((tagItemList.pageIndex + 1) == tagItemList.pageSum){
                        recyclerView.setNoMore(true);
                    }else{
                        recyclerView.loadMoreComplete();
                    }

                    if(sortType.equalsIgnoreCase(SORT_TYPE_THREE_DAY) && tagItemList.pageIndex == 0){
                        // Flags the first min(list size, newTagCount) items as new; for example,
                        // 20 items with newTagCount 5 flag items 0 to 4. The cast requires the
                        // items to be AppInfo.
                        for (int i = 0;  i < (tagItemList.itemList.size() > newTagCount ? newTagCount : tagItemList.itemList.size());i++){
                            ((AppInfo) tagItemList.itemList.get(i)).isNew = true;
                        }
                    }

                    if (infoList == null) {
                        infoList = new ArrayList<>();
                    }
                    if (tempInfoList == null) {
                        tempInfoList = new ArrayList<>();
                    }
                    // Pages are appended, and the whole accumulated list then goes to the ad proxy
                    // and the adapter in that order.
                    infoList.addAll(tagItemList.itemList);
                    if(adsProxy != null){
                        adsProxy.onAppInfoPageAdded(infoList);
                    }
                    if (adapter != null) {
                        adapter.setData(infoList);
                    }
                    // Called on every non-empty page, but headerPending lets it act only once.
                    setHeaderView(tagItemList);
                }
                // Reattached after any success, so an empty first page shows the no-resource view.
                recyclerView.setEmptyView(emptyView);
            } else {
                // A failure leaves the list as it is and shows the error view, whose retry button
                // resends the request.
                networkErrorUtil.setVisibility(View.VISIBLE);
            }
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the GIF if no request is pending, and refreshes the badge because downloads may
        // have changed while the screen was away.
        if(!loading){
            loadingGifUtil.setVisibility(View.GONE);
        }
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }

    @Override
    public int[] onEndTranslateAnimationLocationOnScreen(Object object) {
        // Screen target for the fly-to-download animation: the download button's position, with x
        // moved a quarter of its width; for example, a left edge of 600 and a width of 80 give
        // 620. If the button is gone, {0, 0} is returned.
        int[] location = new int[2];
        if(null != downloadLayout && downloadLayout.getVisibility() != View.GONE){

            downloadLayout.getLocationOnScreen(location);
            int width = downloadLayout.getWidth();
            if (width > 0) {
                int left = location[0];
                location[0] = left + (width / 4);
            }
        }
        return location;
    }

    @Override
    public Object onAnimationEndCallback(Object object) {
        // The badge updates when the animation lands, so the count changes together with the
        // visual.
        updateDownloadCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        return object;
    }

    @Override
    public Object getObject(Object object) {
        // Hands the animation the download button as its target view, or null before it is bound.
        if(null != downloadLayout){

            return downloadLayout;
        }
        return null;
    }

    @Override
    public Object onPreparedCallback(Object object) {
        return object;
    }

    /**
     * On its first call, it turns the title bar into a transparent overlay with white icons. It
     * sizes the banner to screenWidth by imageHeight and the app bar to 3dp taller, then shows the
     * describe title. Any exception is logged, so a header failure does not stop the list update
     * that called it.
     */
    public void setHeaderView(TagItemList tagItemList) {
        try {

            if (headerPending) {

                setStatusBarColor3(0x33000000);
                headerPending = false;

                backView.setImageResource(R.drawable.selector_title_img_back_white);
                downloadView.setImageResource(R.drawable.selector_btn_download_white_2);
                searchView.setImageResource(R.drawable.selector_btn_white_search);

                titleLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                titleView.setText(titleDesc);
                toolbar.setBackgroundResource(R.drawable.bg_title_shade);
                ImageView iv = (ImageView) findViewById(R.id.iv_avatar_cover);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = imageHeight;
                iv.requestLayout();

                ViewGroup.LayoutParams topLayoutParams = appBarLayout.getLayoutParams();
                topLayoutParams.height = imageHeight + DisplayUtil.dip2px(this, 3);

                String banner = tagItemList.bannerUrl;

                describeTitleView.setText(titleDesc);
                describeLayout.setVisibility(View.VISIBLE);
                // Only the title line of the describe block is used; the detail text stays hidden.
                describeLayout.findViewById(R.id.describe_detail).setVisibility(View.GONE);
                // With no banner URL, the default image is shown and the describe block stays
                // visible. Otherwise the same default serves as a placeholder, and the block is
                // hidden once the real image is ready. Returning false lets the loader set the
                // image itself.
                if(TextUtils.isEmpty(banner)){

                    iv.setImageResource(R.drawable.img_header_banner_applist);

                }else {
                    ImageLoader.loadImage(banner, screenWidth, imageHeight, R.drawable.img_header_banner_applist, (ImageView) findViewById(R.id.iv_avatar_cover), new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            describeLayout.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }
}
