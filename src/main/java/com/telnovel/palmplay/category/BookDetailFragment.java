/*
 * Shows the detail page of one e-book, named by the "ItemID" argument, and lets the user download
 * it, open the download list, search and reload recommendations. onCreate reads the arguments.
 * onCreateView binds the views, then either fills them at once from DetailCache or shows a loading
 * indicator and requests the detail over the network. onEventMainThread handles the detail and
 * recommendation replies, reads the cache again and calls bindEbookData. Download state reaches
 * the button through DetailDownloadButtonListener, which is registered with DownloadStatusManager
 * in onCreateView and removed in onDestroy.
 */
package com.telnovel.palmplay.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.ExpandableTextView;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.fragment.holder.BookTypeRecyclerViewAdapter;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.model.EBookInfo;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.RatingBarUtil;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.List;

public class BookDetailFragment extends BaseEventFragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView authorView;
    private TextView formatView;
    private TextView costView;
    private TextView sizeView;
    private ExpandableTextView descriptionView;
    private RecyclerView recyclerView;
    private BookTypeRecyclerViewAdapter recommendAdapter;
    private ProgressBar downloadProgressBar;

    /**
     * Source page name from the arguments; download starts append "__T" to it, and an error reply
     * compares it with the Message and Notify page types.
     */
    private String fromPage;
    /**
     * Key for the DetailCache lookup and for matching detail replies; replies for any other item
     * are ignored.
     */
    String itemId;
    private String title;

    private Button downloadButton;
    private View downloadEntry;
    private TextView downloadingCountView;
    /**
     * Stays null until the cache holds an entry for itemId; bindEbookData and the recommendation
     * click both dereference it.
     */
    private EBookInfo ebookInfo;
    private DetailDownloadButtonListener downloadButtonListener;

    /**
     * Created anew by each startAnimation call; closeAnimation clears the icon only after this has
     * been set once.
     */
    private Animation changeAnimation;
    private boolean recommendLoading = false;
    private RelativeLayout mainLayout;
    private ImageView searchView;
    private ImageView recommendChangeIcon;
    private LinearLayout recommendChangeLayout;
    private TextView recommendChangeView;
    private NestedScrollView scrollPanel;
    private LinearLayoutManager layoutManager;
    /**
     * Both helpers are created when the field is initialised, so they exist before onCreateView
     * inflates them into the layout.
     */
    UILoadingGifUtil loadingGifUtil = UILoadingGifUtil.create();
    UINetworkErrorUtil networkErrorUtil = UINetworkErrorUtil.create();
    /**
     * Kept so an open dialog can be dismissed on destroy, or replaced when another detail error
     * arrives.
     */
    private CustomDialog dialog;
    private DetailCache detailCache;

    /**
     * Treats a null or empty part as "", so the result never contains the text "null"; for example
     * ("a", null) gives "a" and ("a", "b") gives "ab". It builds the per-item recommendation
     * action, so a request and its reply event use the same string.
     */
    private static String concatNonEmpty(String s1, String s2) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(s1) ? "" : s1);
        sb.append(TextUtils.isEmpty(s2) ? "" : s2);
        return sb.toString();
    }


    /**
     * Requires a non-null ebookInfo and views already bound in onCreateView; fills the text
     * fields, download progress and recommendations, then hands the book to the button listener.
     */
    private void bindEbookData() {
        scrollPanel.setVisibility(View.VISIBLE);
        loadIcon();
        nameView.setText(ebookInfo.name);
        authorView.setText(getActivity().getString(R.string.detail_author) + ebookInfo.author);
        formatView.setText(getActivity().getString(R.string.detail_format) + ebookInfo.format);
        sizeView.setText(getActivity().getString(R.string.detail_file_size) + " " + FileUtils.getSizeName(ebookInfo.size));

        CommonUtils.dispPrice(getActivity(), ebookInfo, costView);

        descriptionView.setText(ebookInfo.descInfo);
        if (ebookInfo != null && FileDownloadInfo.isDownloading(ebookInfo.observerStatus)) {
            // Progress is read only while a download is running; with 512 of 2048 bytes done, 512
            // * 100 / 2048 gives 25. The sourceSize > 0 check keeps the division from running on
            // zero.
            FileDownloadInfo downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(ebookInfo.itemID);
            if (downloadingInfo != null && downloadingInfo.sourceSize > 0) {
                float progress = (float) (downloadingInfo.downloadedSize * 100L / downloadingInfo.sourceSize);
                downloadProgressBar.setProgress((int) progress);
            }
        }
        // Recommendations that come with the detail replace whatever the adapter showed before.
        recommendAdapter.setData(ebookInfo.recommendList, false);

        // The listener gets the book first, so that updateStatusChanged draws the button for this
        // item's status.
        downloadButtonListener.setmDataInfo(ebookInfo);
        downloadButtonListener.updateStatusChanged();
    }


    /**
     * Supplies the end point of the fly-to-download animation that starts at the cover icon: the
     * download entry in the title bar.
     */
    private OnViewLocationInScreen locationCallback = new OnViewLocationInScreen() {
        @Override
        public Object onPreparedCallback(Object params) {
            return null;
        }

        @Override
        public int[] onEndTranslateAnimationLocationOnScreen(Object params) {
            // Without a download entry the target stays at screen position {0, 0}.
            int[] location = new int[2];
            if (downloadEntry != null) {
                downloadEntry.getLocationOnScreen(location);
                int width1 = downloadEntry.getWidth();
                if (width1 > 0) {
                    // Moves the target right by a quarter of the entry's width; an 80-pixel-wide
                    // entry moves it by 20.
                    location[0] += width1 / 4;
                }
            }
            return location;
        }

        @Override
        public Object onAnimationEndCallback(Object params) {
            // Refreshes the badge once the animated icon has landed, so the new count appears
            // after the animation.
            updateDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            return null;
        }

        @Override
        public Object getObject(Object params) {
            return downloadEntry;
        }
    };

    /**
     * A count of zero hides the badge; any other value is shown as text.
     */
    final void updateDownloadingCount(int count) {
        if (downloadingCountView != null) {
            if (count == 0) {
                downloadingCountView.setVisibility(View.GONE);
            } else {
                downloadingCountView.setText(String.valueOf(count));
                downloadingCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also called from onResume, so the cover is loaded again when the page comes back.
     */
    private void loadIcon() {
        if (ebookInfo != null) {
            ImageLoader.loadImage(ebookInfo.iconUrl, RankItemType.EBOOK, DefaultDrawables.nextColorIndex(), iconView);
        }
    }

    /**
     * Only acts after startAnimation has run; it is called on destroy and when the recommendation
     * reply arrives.
     */
    public void closeAnimation() {
        if (null != changeAnimation) {
            if (null != recommendChangeIcon) {
                recommendChangeIcon.clearAnimation();
            }
        }
    }

    /**
     * Back finishes the host activity and reports the key as handled; every other key returns
     * false so the caller can deal with it.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layot_detail_back:
                getActivity().finish();
                break;
            case R.id.layot_detail_download:
                // Opens the download management screen.
                ManageDownloadActivity.into(getActivity(), false, b);
                break;
            case R.id.btn_download: {
                // locationCallback is assigned when the field is declared, so the animation
                // parameters are always built here, with iconView as the start of the flight.
                AnimationFactoryParams params = null;
                AppDetailAnimationUtil detailAnimationUtil = null;
                if (locationCallback != null) {

                    params = new AnimationFactoryParams(getActivity(),
                            iconView, locationCallback, 24);

                    detailAnimationUtil = AppDetailAnimationUtil.getInstance();
                }
                if (ebookInfo != null) {
                    // Three cases: a running download is paused, observerStatus 3 resumes the
                    // download, and any other status starts a new one.
                    if (FileDownloadInfo.isDownloading(ebookInfo.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(ebookInfo.itemID);
                    } else if (3 == ebookInfo.observerStatus) {
                        DownloadUtil.resumeDownload(getActivity(), ebookInfo.itemID);
                    } else {
                        String tempFromPage = fromPage + "__T";
                        // The download record keeps the author and format in the app version and package fields
                        ebookInfo.versionName = ebookInfo.author;
                        ebookInfo.packageName = ebookInfo.format;
                        DownloadDecorator.startDownloading(v, ebookInfo, tempFromPage, b, detailAnimationUtil, params);
                    }
                }
                break;

            }
            case R.id.layout_recommend_change:
                startAnimation();
                // Sends the request under the per-item action string that onEventMainThread
                // matches; ebookInfo must be non-null here.
                NetworkClient.recommendHttpRequest(concatNonEmpty(NetworkActions.ACTION_RECOMMEND, ebookInfo.itemID), ebookInfo.itemID, 11, b, true);
                recommendLoading = true;
                // Blocks repeat taps while the request is pending; the reply handler makes the
                // layout clickable again.
                recommendChangeLayout.setClickable(false);
                break;
            case R.id.layout_title_right_search:

                // Opens search on the e-book tab.
                SearchActivity.switchToSearchActivity(getActivity(), String.valueOf(TabType.EBOOK), "", false, "", false, "", b);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments nothing identifies the book, so the page closes instead of loading.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        itemId = getArguments().getString("ItemID");
        fromPage = getArguments().getString("fromPage");
        title = getArguments().getString("title");
        // An absent title becomes an empty string.
        if (title == null) {
            title = "";
        }

        b.setLastPage(getArguments().getString("lastPage"));
        // The page name carries the item id; item "42" gives "Detail_Ebook_42".
        b.setCurPage("Detail_Ebook_" + itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup wrapperView = (ViewGroup) inflater.inflate(R.layout.fragment_book_detail, container, false);
        detailCache = DetailCache.getInstance();
        downloadButton = (Button) wrapperView.findViewById(R.id.btn_download);
        downloadProgressBar = (ProgressBar) wrapperView.findViewById(R.id.downloading_progress);
        scrollPanel = (NestedScrollView) wrapperView.findViewById(R.id.sv_detail_panel);

        wrapperView.findViewById(R.id.view_blur_mask).setAlpha(1.0F);
        ImageView back = (ImageView) wrapperView.findViewById(R.id.layot_detail_back);
        back.setImageResource(R.drawable.selector_title_img_back);
        back.setOnClickListener(this);
        TextView titleView = (TextView) wrapperView.findViewById(R.id.layot_detail_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_detail);
        downloadEntry = wrapperView.findViewById(R.id.layot_detail_download);
        downloadEntry.setOnClickListener(this);
        ((ImageView) wrapperView.findViewById(R.id.iv_download)).setImageResource(R.drawable.selector_btn_download_2);
        downloadingCountView = (TextView) wrapperView.findViewById(R.id.tv_downloading_count);

        searchView = (ImageView) wrapperView.findViewById(R.id.layout_title_right_search);
        searchView.setOnClickListener(this);

        iconView = (ImageView) wrapperView.findViewById(R.id.iv_icon);
        nameView = (TextView) wrapperView.findViewById(R.id.tv_name);
        authorView = (TextView) wrapperView.findViewById(R.id.tv_author);
        formatView = (TextView) wrapperView.findViewById(R.id.tv_format);
        costView = (TextView) wrapperView.findViewById(R.id.tv_cost);
        sizeView = (TextView) wrapperView.findViewById(R.id.tv_size);
        descriptionView = (ExpandableTextView) wrapperView.findViewById(R.id.expand_text_view);
        mainLayout = (RelativeLayout) wrapperView.findViewById(R.id.main_layout);

        // A cache hit or miss here chooses between binding at once and the network request further
        // down.
        ebookInfo = detailCache.getEBookDetail(itemId);

        recommendChangeIcon = (ImageView) wrapperView.findViewById(R.id.iv_recommend_change);
        recommendChangeLayout = (LinearLayout) wrapperView.findViewById(R.id.layout_recommend_change);
        recommendChangeView = (TextView) wrapperView.findViewById(R.id.recommend_change);
        recommendChangeLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) wrapperView.findViewById(R.id.recommend_recyle);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // A fixed size with nested scrolling switched off lets the list scroll as part of the
        // surrounding NestedScrollView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; bindEbookData or a recommendation reply fills it.
        recommendAdapter = new BookTypeRecyclerViewAdapter(getActivity(), null, fromPage, "Detail_Ebook_Recommend");
        recyclerView.setAdapter(recommendAdapter);

        RatingBar ratingBar = (RatingBar) wrapperView.findViewById(R.id.comment_ratingbar);
        RatingBarUtil.setRatingBarHeightWithProgressDrawable(ratingBar, getResources().getDrawable(R.drawable.icon_star_big_01));

        loadingGifUtil.inflate(getActivity(), (ViewGroup) wrapperView.findViewById(R.id.layout_loading_gif));
        // The error view starts hidden; tapping retry hides it, shows the loading indicator and
        // sends the detail request again.
        networkErrorUtil.inflate(getActivity(), wrapperView, true).setParent((ViewGroup) wrapperView.findViewById(R.id.layout_network_error_parent))
                .setParentFollowChildVisibility(true).setVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View v) {
                        if (v != null && v.getId() == R.id.tv_retry) {
                            networkErrorUtil.setVisibility(View.GONE);
                            loadingGifUtil.setVisibility(View.VISIBLE);
                            NetworkClient.detailHttpRequest(NetworkActions.ACTION_APP_DETAIL, itemId, b);
                        }
                    }
                });

        scrollPanel.smoothScrollTo(0, 0);
        downloadButton.setOnClickListener(this);
        // ebookInfo may still be null here; bindEbookData passes the loaded book to the listener
        // later.
        downloadButtonListener = new DetailDownloadButtonListener(getActivity(), downloadButton, downloadProgressBar, ebookInfo);
        // Any message from the listener refreshes the downloading badge.
        downloadButtonListener.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... params) {

                updateDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            }
        }, false);


        // Cache hit: show the content, register the book with DownloadStatusManager and bind it.
        // Cache miss: hide the content and request the detail.
        if (ebookInfo != null) {
            mainLayout.setVisibility(View.VISIBLE);
            loadingGifUtil.setVisibility(View.GONE);
            DownloadStatusManager.getInstance().registerInfoInstance(ebookInfo);
            bindEbookData();
            downloadButton.setText(ebookInfo.getStatusNameResID());
        } else {
            mainLayout.setVisibility(View.GONE);
            loadingGifUtil.setVisibility(View.VISIBLE);
            NetworkClient.detailHttpRequest(NetworkActions.ACTION_APP_DETAIL, itemId, b);
        }


        // Registered under this fragment as key; onDestroy removes it under the same key.
        DownloadStatusManager.getInstance().putStatusChangeListener(this, downloadButtonListener);
        return wrapperView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animation, unregisters the listener and dismisses any open dialog, so none of
        // them outlives the page.
        closeAnimation();
        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Only two kinds of event are handled: detail replies, and recommendation replies for the
        // current book.
        if (event.getAction().equals(NetworkActions.ACTION_APP_DETAIL)) {
            if (event.isSuccess) {

                // Uses 0 when the reply has no code.
                int code = event.getInt("code", 0);
                // Code -506 opens the error view and a non-cancelable dialog only when the page
                // came from Message or Notify; its button closes the activity. For any other
                // source page, -506 takes the cache path below.
                if (code == -506 && !TextUtils.isEmpty(fromPage)
                        && (fromPage.equals(FromPageType.Message.getTypeName())
                        || fromPage.equals(FromPageType.Notify.getTypeName()))) {

                    loadingGifUtil.setVisibility(View.GONE);
                    networkErrorUtil.setVisibility(View.VISIBLE);
                    // An earlier dialog is dismissed and a new one is built, so only one is ever
                    // shown.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (dialog == null) {
                        dialog = new CustomDialog(getActivity());
                    }
                    dialog.setCancelable(false);
                    dialog.showAppDetailProductInvalidDialog(getActivity().getString(R.string.content_expired), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                } else {
                    String itemID = event.getString("itemID");
                    // The reply carries only the item id; the book data itself is read back from
                    // DetailCache.
                    if (itemId != null && itemID != null && itemId.equals(itemID)) {
                        ebookInfo = detailCache.getEBookDetail(itemID);
                        if (ebookInfo != null) {
                            bindEbookData();
                            mainLayout.setVisibility(View.VISIBLE);
                            loadingGifUtil.setVisibility(View.GONE);
                            downloadButton.setText(ebookInfo.getStatusNameResID());
                        }
                    }
                }
            } else {
                // A failed request swaps the loading indicator for the error view with its retry
                // button.
                loadingGifUtil.setVisibility(View.GONE);
                networkErrorUtil.setVisibility(View.VISIBLE);
            }
        } else if (ebookInfo != null && event.getAction().equals(concatNonEmpty(NetworkActions.ACTION_RECOMMEND, ebookInfo.itemID))) {
            // The change button is reset whether the request succeeded or failed.
            closeAnimation();
            recommendLoading = false;
            recommendChangeLayout.setClickable(true);
            if (event.isSuccess) {
                Object obj = event.get("itemList");
                if (obj != null && obj instanceof List) {
                    List<BookItme> recommendList = null;
                    // If the list is empty, or the payload is not a List, the current
                    // recommendations stay.
                    try {
                        recommendList = (List<BookItme>) obj;
                    } catch (Exception e) {
                    }
                    if (recommendList != null && recommendList.size() > 0) {
                        recommendAdapter.setData(recommendList, false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the badge and the cover up to date with downloads that changed while the page was
        // away.
        updateDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
        loadIcon();
    }

    /**
     * Loads a fresh animation on each call; the linear interpolator keeps its speed constant.
     * closeAnimation stops it.
     */
    public void startAnimation() {
        changeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_change);
        LinearInterpolator lin = new LinearInterpolator();
        changeAnimation.setInterpolator(lin);
        recommendChangeIcon.startAnimation(changeAnimation);
    }
}
