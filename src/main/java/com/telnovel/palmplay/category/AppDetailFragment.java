/*
 * Drives the app detail screen: it reads the item id and display hints from the fragment
 * arguments, shows cached detail data at once or requests it, then fills the header, screenshots,
 * description, tags, comments and recommendation grid. Network results arrive as bus events whose
 * action keys are built by buildKey. Each result starts the next request: the detail or tag result
 * requests recommendations, and the first recommendation result requests the comment list. A
 * status listener keeps the download button and its progress bar in step with download state. A
 * rating dialog submits comments, logging in first when needed, and three ad slots are filled on
 * each start.
 */
package com.telnovel.palmplay.category;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.alonefuction.UnknownSourceDialogActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.customview.CommentDialogView;
import com.telnovel.palmplay.customview.ExpandableTextView;
import com.telnovel.palmplay.customview.v6_7.MyScrollView;
import com.telnovel.palmplay.customview.wheelview.tagview.AppTagListView;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.adapter.BannerRecyclerViewHolder;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.ManageShareActivity;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.CommentInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankData;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_3.CommentPageInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.search.SearchActivity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.RatingBarUtil;
import com.telnovel.util.SysUtils;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate reads the arguments and sets the page info, onCreateView
 * finds every view and looks up the cached detail, and onActivityCreated either binds that cache
 * or requests it. bindDetail dereferences views found in onCreateView, so it must not run before
 * that method has finished.
 */
public class AppDetailFragment extends BaseEventFragment implements View.OnClickListener {

    /**
     * Transition name given to the header icon in onCreateView, so a shared-element transition
     * from the caller can land on it.
     */
    public static final String VIEW_HEADER_IMAGE = "com.telnovel.palmplay.extraImage";
    /**
     * Request id passed to ImageLoader; each header image load increments it, and screenshots use
     * this base plus their adapter position.
     */
    private int imageRequestId = DefaultDrawables.nextColorIndex();

    /**
     * Filled from the arguments in onCreate; title and imageUrl are the fallback name and icon
     * shown until full detail data is bound.
     */
    private String itemId, title, imageUrl, packageName;

    private Animation changeAnimation;
    private ImageView recommendChangeIcon;
    /**
     * Set true whenever a recommendation request is sent and cleared when its result event
     * arrives.
     */
    private boolean recommendLoading = false;
    /**
     * Draft comment text kept between openings of the rating dialog; it is reset to empty after a
     * successful submit.
     */
    private String commentText;
    /**
     * Draft star rating, starting at 5; the dialog only replaces it with ratings above zero, and a
     * successful submit resets it to 5.
     */
    private int commentRating = 5;
    private ImageButton rateButton;
    private TextView scoreText, nameText, versionText, downloadCountText, sizeText, fromText, downloadingCountText;
    private ImageView iconImage;
    private RecyclerView screenshotRecycler;

    private View downloadButton;
    private ExpandableTextView descriptionText;

    private DetailDownloadButtonListener downloadButtonListener;
    private RatingBar commentRatingBar;
    private TextView commentScoreText;
    private View commentMoreButton;
    private View commentListLayout;
    /**
     * The three comment card views in display order; showComments fills them by index, so at most
     * three comments are ever shown.
     */
    private List<View> commentCardViews;
    /**
     * Ensures the comment list is requested only once, on the first recommendation result, even
     * though recommendations can be reloaded many times.
     */
    private boolean commentListRequested = false;
    private RecyclerView recommendRecycler;

    private HomeRecyclerViewAdapter recommendAdapter;
    /**
     * Section data whose display name is set to the localized recommend title in onCreate.
     */
    private RankData recommendRankData = new RankData(RankType.LIST.getTypeName());

    private DetailCache detailCache;
    private AppInfo appInfo;
    private CustomDialog waitingDialog, invalidDialog;
    private ScreenshotAdapter screenshotAdapter;
    private String fromPage;
    TextView titleText;
    private ImageView toolbarIcon;
    private Button downloadBtn;
    private ProgressBar downloadProgress;
    private View recommendLayout, informationLayout, recommendDivider, informationDivider;
    private LinearLayout recommendChangeLayout;
    private LinearLayout tagZone;
    private LinearLayout adContainer1;
    private LinearLayout adContainer2;
    private LinearLayout adContainer3;
    private MyScrollView scrollView;
    /**
     * Created lazily in onStart, reused on later starts, and released in onDestroy.
     */
    private AdsLoadSingleProxy adProxy1, adProxy2, adProxy3;
    /**
     * Time the last login-before-comment request was sent; the login result event must carry the
     * same value before the pending comment is submitted.
     */
    private long loginTimestamp;
    private CommentDialogView commentDialog;
    private AppTagListView tagListView;
    /**
     * One-shot flag from the arguments: when opened from a notification, the first bind of real
     * detail data may start a download, then the flag is cleared so rebinding does not repeat it.
     */
    private boolean notifyDownload;
    /**
     * Scroll position saved when the description expands, restored when it collapses again.
     */
    private int savedScrollY = 0;
    /**
     * Pixel scroll offset, derived from 84 dp in onActivityCreated, past which the toolbar title
     * becomes visible.
     */
    int titleShowOffset;

    //滑动开始定位的
    private boolean needsScroll = true;

    /**
     * Feeds the fly-to-download animation: it names the toolbar download entry as the target,
     * computes where the animation ends, and refreshes the badge when the animation finishes.
     */
    private OnViewLocationInScreen viewLocator = new OnViewLocationInScreen() {

        @Override
        public Object getObject(Object object) {
            return downloadButton;
        }

        @Override
        public Object onPreparedCallback(Object source) {
            return null;
        }

        @Override
        public int[] onEndTranslateAnimationLocationOnScreen(Object imageView) {

            // Stays {0, 0} if the toolbar download view is missing, so the animation would end at
            // the screen origin.
            int[] pointer = new int[2];
            if (downloadButton != null) {
                downloadButton.getLocationOnScreen(pointer);

                int width = downloadButton.getWidth();
                if (width > 0) {

                    // Shifts the end point a quarter of the way into the view; a view at x 900
                    // with width 80 ends at x 920.
                    pointer[0] += width / 4;
                }

            }

            return pointer;

        }

        @Override
        public Object onAnimationEndCallback(Object source) {
            // Updates the in-progress badge only after the animation lands, so the count changes
            // when the icon arrives.
            showDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            return null;
        }
    };

    /**
     * Fills the header name, toolbar title and icons. With null data it falls back to the argument
     * title and image and hides the description and recommendation sections. With real data it
     * logs a view event and may auto-start a notification download.
     */
    private void bindAppInfo(AppInfo appInfo) {
        informationLayout.setVisibility(View.VISIBLE);
        String imageUrlReal;
        // Happens on the first call from onCreateView when nothing is cached yet.
        if (appInfo == null) {
            descriptionText.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            imageUrlReal = imageUrl;
            nameText.setText(title);
            titleText.setText(title);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);
            imageUrlReal = appInfo.iconUrl;
            nameText.setText(this.appInfo.name);
            titleText.setText(this.appInfo.name);
            new FirebaseAnalyticsTools(getContext()).pvDetailEvent(appInfo.itemID, appInfo.name, appInfo.size, appInfo.versionName, appInfo.version, appInfo.packageName, appInfo.downloadCount, appInfo.star, appInfo.score);
            // Runs only for notification launches with the one-shot flag still set; clearing the
            // flag first keeps later binds from reaching this branch.
            if (FromPageType.Notify.getTypeName().equalsIgnoreCase(fromPage) && notifyDownload) {
                notifyDownload = false;
                // Checks run in order: unknown-source permission first, then free disk space for
                // appInfo.size; each failing check opens its own prompt activity instead of
                // downloading.
                if (SysUtils.isAllowedUnknownSource(getContext())) {
                    if (FileUtils.hasEnoughDiskSpace(getContext(), appInfo.size)) {
                        NetworkClient.preDownloadExtraExtraHttpRequest(NetworkActions.ACTION_DOWNLOAD_SERVICE_PRE_INFO, itemId, null, FromPageType.Notify.getTypeName(), pageParamInfo, false, true, null, null);
                        new FirebaseAnalyticsTools(getContext()).predownloadEvent(appInfo.itemID, appInfo.name, appInfo.size, appInfo.versionName, appInfo.version, appInfo.packageName, appInfo.downloadCount, appInfo.star, appInfo.score);
                        Integer installedVersion = InstalledAppManager.getInstance().getInstalledVersion(appInfo.packageName);
                        // Logs an update event only when the package is installed at a lower
                        // version code; a missing install (null) logs nothing.
                        if (installedVersion != null && installedVersion < appInfo.version) {
                            new FirebaseAnalyticsTools(getContext()).updateAppEvent(appInfo.itemID, appInfo.name, appInfo.size, appInfo.versionName, appInfo.version, appInfo.packageName, appInfo.downloadCount, appInfo.star, appInfo.score);
                        }
                        new FirebaseAnalyticsTools(getContext()).selectPushContentEvent(appInfo.itemID, appInfo.name, appInfo.size, appInfo.versionName, appInfo.version, appInfo.packageName, appInfo.downloadCount, appInfo.star, appInfo.score);
                    } else {
                        Intent it = new Intent(getContext(), DiskSpaceNotEnoughTipsActivity.class);
                        it.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                        startActivity(it);
                    }
                } else {
                    Intent it = new Intent(getContext(), UnknownSourceDialogActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PageConstants.putPageParamInfo(it, pageParamInfo);
                    startActivity(it);
                }
            }
        }
        // Dividers copy their section's visibility so a hidden section leaves no stray separator.
        informationDivider.setVisibility(informationLayout.getVisibility());
        recommendDivider.setVisibility(recommendLayout.getVisibility());

        // The body icon and the toolbar icon load the same URL with two distinct request ids.
        ImageLoader.loadImage(imageUrlReal, RankItemType.SOFT, imageRequestId++, iconImage);
        ImageLoader.loadImage(imageUrlReal, RankItemType.SOFT, imageRequestId++, toolbarIcon);
    }

    /**
     * Shows up to three comments in the card views and hides the rest; a null or empty list, or
     * missing card views, hides the whole comment block and its "more" button.
     */
    private void showComments(List<CommentInfo> comments) {
        if (comments != null && comments.size() > 0 && commentCardViews != null) {
            int commentCount = comments.size();
            commentListLayout.setVisibility(View.VISIBLE);
            if (commentCount <= 0) {
                commentMoreButton.setVisibility(View.GONE);
            } else {
                commentMoreButton.setVisibility(View.VISIBLE);
            }

            // All cards are hidden first so a shorter list does not leave cards from an earlier
            // call on screen.
            for (View view : commentCardViews) {
                view.setVisibility(View.GONE);
            }

            for (int i = 0; i < commentCount; i++) {

                // Stops at three comments or at the number of cards, whichever is smaller; with
                // five comments only the first three cards are filled.
                if (i >= 3 || i >= commentCardViews.size()) {
                    break;
                }

                CommentInfo commentInfo = comments.get(i);
                View cardView = commentCardViews.get(i);

                // A null comment leaves its card hidden, and the loop moves on to the next index.
                if (commentInfo != null && cardView != null) {
                    cardView.setVisibility(View.VISIBLE);

                    TextView content = (TextView) cardView.findViewById(R.id.content);
                    RatingBar ratingBar = (RatingBar) cardView.findViewById(R.id.commentlist_ratingbar);
                    TextView model = (TextView) cardView.findViewById(R.id.model);

                    content.setMaxLines(1);
                    content.setText(commentInfo.getContent());
                    ratingBar.setRating(commentInfo.getStar());

                    RatingBarUtil.setRatingBarHeightWithProgressDrawable(ratingBar,
                            getResources().getDrawable(R.drawable.icon_star_mid_01));

                    if (TextUtils.isEmpty(commentInfo.getModel())) {
                        // The model label template has its {$targetName} placeholder replaced by
                        // the unknown-model string when the comment has no model.
                        String modelUnkownString = getString(R.string.text_comment_model).replace("{$targetName}", getResources().getString(R.string.unkonwn));
                        model.setText(modelUnkownString);
                    } else {
                        String modelString = getString(R.string.text_comment_model).replace("{$targetName}", commentInfo.getModel());
                        model.setText(modelString);
                    }
                    model.setMaxLines(1);

                }
            }
        } else {
            // Also used for a failed comment list, so the block disappears rather than showing
            // stale cards.
            commentListLayout.setVisibility(View.GONE);
            commentMoreButton.setVisibility(View.GONE);
        }
    }


    /**
     * Joins action and id into one event key, treating null or empty parts as empty; for example
     * action "A" with a null id gives "A". Requests and onEventMainThread must build keys the same
     * way for results to match.
     */
    private static final String buildKey(String actionType, String id) {
        return new StringBuilder(TextUtils.isEmpty(actionType) ? "" : actionType).append(TextUtils.isEmpty(id) ? "" : id).toString();
    }

    /**
     * One-shot scroll that brings the tag zone into view after the first download or resume click;
     * needsScroll keeps later clicks from scrolling again.
     */
    private void scrollToTagZone() {
        if (needsScroll) {
            needsScroll = false;
            scrollView.smoothScrollTo(tagZone.getLeft(), tagZone.getTop());
        }
    }

    /**
     * Shows the number of active downloads on the toolbar badge, hiding it at zero.
     */
    final void showDownloadingCount(int count) {
        if (downloadingCountText != null) {
            if (count == 0) {
                downloadingCountText.setVisibility(View.GONE);
            } else {
                downloadingCountText.setText(String.valueOf(count));
                downloadingCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the loaded appInfo into every detail section; appInfo must be non-null because its
     * fields are read from the first lines on.
     */
    private void bindDetail() {
        scrollView.setVisibility(View.VISIBLE);
        scoreText.setText("" + appInfo.score);
        // The version template has its {$targetName} replaced by versionName; a missing version
        // name shows empty text.
        versionText.setText(TextUtils.isEmpty(appInfo.versionName) ? "" : CommonUtils.replace(getActivity().getString(R.string.x_version), "{$targetName}", appInfo.versionName));
        // A null download count shows "0"; other counts go through the comma-grouping helper.
        downloadCountText.setText(appInfo.downloadCount == null ? "0" : PhoneDeviceInfo.stringAddComma(appInfo.downloadCount));
        sizeText.setText(FileUtils.getSizeName(appInfo.size));
        if (TextUtils.isEmpty(appInfo.sourceTag)) {
            fromText.setVisibility(View.GONE);
        } else {
            fromText.setVisibility(View.VISIBLE);
            fromText.setText(CommonUtils.replace(getActivity().getString(R.string.x_from), "{$targetName}", appInfo.sourceTag));
        }


        commentScoreText.setText("" + appInfo.score);
        commentRatingBar.setRating(appInfo.score);

        bindScreenshots();

        descriptionText.setText(appInfo.descInfo);

        showComments(appInfo.comment);

        // Restores the progress bar for an item already downloading when the page opens, before
        // any status callback arrives.
        if (appInfo != null && FileDownloadInfo.isDownloading(appInfo.observerStatus)) {
            FileDownloadInfo downloadingInfo = DownloadManager.getInstance().getDownloadingInfo(appInfo.itemID);
            if (downloadingInfo != null) {
                if (downloadingInfo.sourceSize > 0) {
                    // Percentage of bytes downloaded; 30 of 120 gives 25. A zero or negative
                    // source size skips the update so there is no division by zero.
                    float m = (downloadingInfo.downloadedSize * 100) / downloadingInfo.sourceSize;
                    downloadProgress.setProgress((int) m);
                }
            }
        }

        // The recommendation grid is rebuilt from the list cached with the detail data.
        initRecommenList(appInfo.recommendList);

        // The listener must receive the new data before updateStatusChanged, or the button would
        // show the previous item's state.
        downloadButtonListener.setmDataInfo(appInfo);
        downloadButtonListener.updateStatusChanged();

        bindAppInfo(appInfo);

        recommendRecycler.setFocusable(false);
        // Jumps to the top, then eases to y 20, which the scroll listener treats as below the
        // title threshold, so the toolbar title stays hidden.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollTo(0, 20);

        tagListView.setTags(appInfo.tagList);
        // Category tags open the category list for that id; any other tag opens the tag app list
        // with the current page name and tag id.
        tagListView.setOnTagClickListener(new AppTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TextView view) {
                TagItem item = (TagItem) view.getTag();
                if (TagItem.Category.CATEGORY.toString().equalsIgnoreCase(item.category)) {
                    AppSubCategoryInfo temAppSubCategoryInfo = new AppSubCategoryInfo();
                    temAppSubCategoryInfo.categoryID = item.categoryID;
                    temAppSubCategoryInfo.name = item.name;
                    CategoryListActivity.switcToCategoryListFragment(getContext(), SoftType.SoftType.toString(), SoftSubType.getCategory(), temAppSubCategoryInfo, AppDetailFragment.this.pageParamInfo.getCurPage());
                } else {
                    Intent it = new Intent(getActivity(), TagAppListActivity.class);
                    it.putExtra(PageParamInfo.class.getSimpleName(), AppDetailFragment.this.pageParamInfo.getCurPage());
                    it.putExtra("tagId", item.tagID);
                    startActivity(it);
                }

            }
        });
    }

    /**
     * Sizes the horizontal screenshot strip and gives its adapter the thumbnail and full-size URL
     * arrays; it also runs before the detail loads, showing placeholder slots.
     */
    private void bindScreenshots() {
        String[] smallScreenshot = null;
        String[] finalScreenshot = null;
        if (appInfo != null) {
            smallScreenshot = appInfo.smallScreenshot;
            finalScreenshot = appInfo.screenshot;
        }
        if (smallScreenshot == null) {
            // Three empty URLs give three placeholder slots while no thumbnails are known.
            smallScreenshot = new String[]{"", "", ""};
        }
        //图片宽高比为 60:91
        int deviceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams lp = screenshotRecycler.getLayoutParams();

        // Each item is a third of the screen width at a 60:91 aspect; a 1080 px wide screen gives
        // 360 x 546 px items.
        int itemWidth = (int) (deviceWidth / 3f);
        int itemHeight = (int) (itemWidth * 91 / 60f);
        lp.height = itemHeight;
        screenshotRecycler.setLayoutParams(lp);

        // The adapter is created once and updated in place afterwards, so a later detail bind
        // replaces the placeholder URLs.
        if (screenshotAdapter == null) {
            screenshotAdapter = new ScreenshotAdapter(smallScreenshot, finalScreenshot, itemWidth, itemHeight);
            screenshotRecycler.setAdapter(screenshotAdapter);
        } else {
            screenshotAdapter.setImageUrls(smallScreenshot, finalScreenshot);
            screenshotAdapter.itemWidth = itemWidth;
            screenshotAdapter.itemHeight = itemHeight;
            screenshotAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Adapter for the screenshot strip: thumbnails fill the rows, and a tap opens the full-size
     * viewer at the tapped index.
     */
    private final class ScreenshotAdapter extends RecyclerView.Adapter {

        private String[] imageUrls;
        private String[] expandedUrls;
        int itemWidth, itemHeight;

        public ScreenshotAdapter(String[] imageUrls, String[] expandedUrls, int itemWidth, int itemHeight) {
            setImageUrls(imageUrls, expandedUrls);
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * Pads short thumbnail lists to three slots so the strip is always filled: one URL becomes
         * [a, a, a], two become [a, b, a]; empty or longer arrays are kept as given. Full-size
         * URLs are padded the same way so indexes match.
         */
        final void setImageUrls(String[] imageUrls, String[] expandedUrls) {
            if (imageUrls.length == 1) {
                this.imageUrls = new String[]{imageUrls[0], imageUrls[0], imageUrls[0]};
            } else if (imageUrls.length == 2) {
                this.imageUrls = new String[]{imageUrls[0], imageUrls[1], imageUrls[0]};
            } else {
                this.imageUrls = imageUrls;
            }

            // A null or empty full-size array leaves the previous value in place; in that state
            // taps do nothing.
            if (expandedUrls != null && !(expandedUrls.length == 0)) {

                if (expandedUrls.length == 1) {
                    this.expandedUrls = new String[]{expandedUrls[0], expandedUrls[0], expandedUrls[0]};
                } else if (expandedUrls.length == 2) {
                    this.expandedUrls = new String[]{expandedUrls[0], expandedUrls[1], expandedUrls[0]};
                } else {
                    this.expandedUrls = expandedUrls;
                }
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes from the thumbnail array alone, which setImageUrls padded to
            // three slots for one or two URLs.
            return imageUrls.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ScreenshotViewHolder scHolder = (ScreenshotViewHolder) holder;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scHolder.image.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            // Only the first item drops its left margin so the strip starts flush with the edge.
            if (position == 0) {
                lp.leftMargin = 0;
            }

            scHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer only when full-size URLs exist, passing the whole list plus
                    // the tapped position; after padding, position 2 of a two-image app shows the
                    // first image again.
                    final int len = expandedUrls == null ? 0 : expandedUrls.length;
                    if (len > 0) {
                        Intent intent = new Intent(getActivity(), DetailScreenShotActivity.class);
                        intent.putExtra("position", position);
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(Arrays.asList(expandedUrls));
                        intent.putStringArrayListExtra("ImageUrlList", list);//把加载好的图片链接传过去
                        getActivity().startActivity(intent);
                    }

                }
            });
            // Loads with the base request id plus position, giving each slot its own id.
            ImageLoader.loadImage(imageUrls[position], RankItemType.SOFT, imageRequestId + position, scHolder.image);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScreenshotViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.layout_app_detail_viewpage_item, parent, false));
        }

        final class ScreenshotViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public ScreenshotViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
            }
        }


    }


    /**
     * Stops the refresh icon spin started by startAnimation; it is called when recommendations
     * arrive and on destroy.
     */
    public void closeAnimation() {
        if (changeAnimation != null && recommendChangeIcon != null) {
            recommendChangeIcon.clearAnimation();
        }
    }


    /**
     * Back closes the whole host activity and reports the key as handled; any other key returns
     * false so the host can process it.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {


        boolean onKeyDone = false;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            onKeyDone = true;
        }
        return onKeyDone;
    }


    /**
     * Rebuilds the four-column recommendation grid from scratch: it makes a new layout manager and
     * adapter, then splits the items into single-item sections the adapter can show one per cell.
     */
    public void initRecommenList(List<RankDataListItem> itemList) {
        int SPAN_COUNT = 4;
        GridLayoutManager recommendLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);

        recommendLayoutManager.setSmoothScrollbarEnabled(true);
        recommendLayoutManager.setAutoMeasureEnabled(true);

        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setLayoutManager(recommendLayoutManager);

        // The recommendation adapter gets its own page info: the last page is this detail page and
        // the current page is the recommend section.
        PageParamInfo pageParamInfo = new PageParamInfo();
        pageParamInfo.setLastPage(AppDetailFragment.this.pageParamInfo.getCurPage());
        pageParamInfo.setCurPage("Detail_Soft_Recommend");

        // The previous adapter is released before a new one replaces it, so repeated refreshes do
        // not keep old adapters working.
        if (recommendAdapter != null) {
            recommendAdapter.onDestroy();
        }

        recommendAdapter = new HomeRecyclerViewAdapter<>(getActivity(), recommendRecycler,
                recommendLayoutManager, null, fromPage, pageParamInfo, false);

        recommendAdapter.setIHomeRecyclerMessenger(new HomeRecyclerViewAdapter.IHomeRecyclerMessenger() {

            @Override
            public BannerRecyclerViewHolder.IBannerRequestOberver getIBannerRequestOberver() {
                return null;
            }

            @Override
            public int getItemBottomBgResId(int viewType) {
                // Every branch falls through to the same transparent background, whatever the view
                // type.
                if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_TITLE)) {
                } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_NO_TITLE)) {
                } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE)) {
                } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_NO_TITLE)) {
                } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_TITLE)) {
                } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_NO_TITLE)) {
                }
                // All recommendation cells therefore draw without a bottom background resource.
                return android.R.color.transparent;
            }
        });

        // Recommendation download clicks reuse the same fly-to-toolbar animation target as the
        // main download button.
        recommendAdapter.setOnViewLocationInScreen(viewLocator);
        recommendAdapter.onCreateView();
        recommendRecycler.setAdapter(recommendAdapter);

        // Wraps the item list in one list-type model using the recommend-title style, so the
        // conversion loop below can process it the same way it processes other list data.
        List<RankModel> rankModelList = new ArrayList();


        RankModel rankModel = new RankModel();
        rankModel.rankType = "LIST";
        RankDataModel model = new RankDataModel();
        model.style = RankStyleType.H_RECOMMEND_TITLE.getTypeName();
        model.itemType = "SOFT";
        model.name = "";
        model.rankID = "-11";
        model.itemList = itemList;
        rankModel.rankData = model;
        rankModelList.add(rankModel);


        //转为h_recommend_title结构
        List<RankModel> modelList = new ArrayList();
        for (RankModel rankModel1 : rankModelList) {
            if (rankModel1 != null && !TextUtils.isEmpty(rankModel1.rankType) && rankModel1.rankType.equals(RankType.LIST.getTypeName())) {
                if (rankModel1.rankData != null && !TextUtils.isEmpty(rankModel1.rankData.style) && !TextUtils.isEmpty(rankModel1.rankData.itemType) && rankModel1.rankData.sizeItemList() > 0) {
                    int sizeItemList = rankModel1.rankData.sizeItemList();
                    // Only full rows of four are kept; with 10 items remainCount is 2, so the
                    // first 8 become single-item models and the last 2 are dropped. Fewer than
                    // four items produce no cells.
                    int remainCount = sizeItemList % SPAN_COUNT;
                    if (rankModel1.rankData.style.equals(RankStyleType.H_RECOMMEND_TITLE.getTypeName())) {
                        for (int i = 0; i < (sizeItemList - remainCount); i++) {
                            // Each cell model is a copy whose item list is cleared and then given
                            // the one item for that index.
                            RankModel modelCopy = rankModel1.copy();
                            modelCopy.rankData.itemList.clear();
                            modelCopy.rankData.itemList.add(rankModel1.rankData.itemList.get(i));
                            modelList.add(modelCopy);
                        }
                    }

                }
            }
        }//转换结束
        if (recommendAdapter != null) {
            // The converted cell models are handed to the adapter here.
            recommendAdapter.setData(modelList, false, true);
        }
    }


    /**
     * Chooses the start path: cached detail binds immediately and only the tags are fetched;
     * otherwise the full detail is requested and placeholder screenshots are shown until its event
     * arrives.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns the 84 dp title threshold into pixels for the scroll listener.
        titleShowOffset = DisplayUtil.dip2px(getContext(), 84);
        if (appInfo != null) {
            // Registers the cached info with the status manager before binding so the download
            // button reflects its current state.
            DownloadStatusManager.getInstance().registerInfoInstance(appInfo);
            bindDetail();
            downloadBtn.setText(appInfo.getStatusNameResID());

            String key = buildKey(NetworkActions.ACTION_APP_TAG_LIST, itemId);
            NetworkClient.detailTagHttpRequest(key, itemId, pageParamInfo);
        } else {
            String key = buildKey(NetworkActions.ACTION_APP_DETAIL, itemId);
            NetworkClient.detailNewHttpRequest(key, itemId, packageName, pageParamInfo);
            bindScreenshots();
        }

    }

    /**
     * Routes clicks for the toolbar, download button, share, rating, feedback, comment list and
     * recommendation refresh.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_feedback: {
                if (appInfo != null && appInfo.feedbackUrl != null) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("WebSite", appInfo.feedbackUrl);
                    intent.putExtra("KEY_HIDE_TITLE", true);
                    intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                    intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                    startActivity(intent);
                }
            }
            break;
            case R.id.layot_detail_back:
                getActivity().finish();
                break;
            case R.id.layot_detail_download: {
                ManageDownloadActivity.into(getActivity(), false, pageParamInfo);
            }
            break;
            case R.id.ib_detail_search:
                SearchActivity.switchToSearchActivity(getActivity(), String.valueOf(TabType.SOFT), "", false, "", false, "", pageParamInfo);
                break;
            case R.id.btn_download:
                AppDetailAnimationUtil animationUtil = null;
                AnimationFactoryParams animationFactoryParams = null;
                // Animation parameters aim the icon at viewLocator's target; 24 is passed through
                // as given.
                if (viewLocator != null) {
                    animationFactoryParams = new AnimationFactoryParams(getActivity(), iconImage, viewLocator, 24);
                    animationUtil = AppDetailAnimationUtil.getInstance();
                }

                if (appInfo != null) {
                    // A download in progress is paused; status 3 is resumed; any other status goes
                    // through the external-link check, and only when that check does not take over
                    // is a normal download started.
                    if (FileDownloadInfo.isDownloading(appInfo.observerStatus)) {
                        DownloadManager.getInstance().pauseDownload(appInfo.itemID);
                    } else if (3 == appInfo.observerStatus) {//断点时点击事件
                        DownloadUtil.resumeDownload(getActivity(), appInfo.itemID);
                        scrollToTagZone();
                    } else {
                        //此处判断是否要链接到外链 地址,如果是外链地址,在钱将不进行其他下载逻辑操作
                        if (!DownloadDecorator.checkJumpToGooglePlay(getActivity(), appInfo.outerUrl, appInfo.packageName, pageParamInfo, appInfo.itemID, appInfo.version, appInfo.verifyGoogle)) {
                            // The source key sent with the download is the from-page name with
                            // "__T" appended, for example "Home" becomes "Home__T".
                            String fromPageKey = AppDetailFragment.this.fromPage + "__T";
                            DownloadDecorator.startDownloading(view, appInfo, fromPageKey, pageParamInfo, animationUtil, animationFactoryParams);
                            scrollToTagZone();
                            // A search-content analytics event is logged only when the previous
                            // page was the search result list.
                            if (pageParamInfo != null && "Search_Soft_Result".equalsIgnoreCase(pageParamInfo.getLastPage())) {
                                new FirebaseAnalyticsTools(getContext()).selectSearchContentEvent(
                                        appInfo.itemID,
                                        appInfo.name,
                                        appInfo.size,
                                        appInfo.versionName,
                                        appInfo.version,
                                        appInfo.packageName,
                                        appInfo.downloadCount,
                                        appInfo.star,
                                        appInfo.score);
                            }
                        }
                    }
                }
                break;
            case R.id.ib_detail_share:
                if (appInfo != null && appInfo.itemID != null) {
                    ManageShareActivity.switcToShareActivity(getActivity(), "", "", "", "", appInfo.itemID, FileUtils.getWebSizeName(appInfo.size), pageParamInfo);
                }
                break;
            case R.id.ib_detail_rate_it:
                showCommentDialog();
                break;
            case R.id.comment_more: {
                Intent intent = new Intent(getActivity(), CommentListActivity.class);
                intent.putExtra("APP_ID", itemId);
                PageConstants.putPageParamInfo(intent, pageParamInfo);//该页面的上一页面 是 当前页
                startActivity(intent);

            }
            break;
            case R.id.layout_recommend_change: {
                startAnimation();
                String key = buildKey(NetworkActions.ACTION_RECOMMEND, itemId);
                // Requests a new batch of recommendations with the last flag set true; the refresh
                // layout stays unclickable until the result event turns clicks back on.
                NetworkClient.recommendHttpRequest(key, appInfo.itemID, 6, pageParamInfo, true);
                recommendLoading = true;
                recommendChangeLayout.setClickable(false);
            }
            break;
            default:
                break;
        }
    }


    /**
     * 设置Fragment初始参数数据（比如：从上个Fragment传来的参数）
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the launch arguments and names this page "Detail_Soft_" plus the item id, so item
        // "123" becomes "Detail_Soft_123"; later requests and child pages report this name.
        super.onCreate(savedInstanceState);

        // With no arguments the host activity is asked to finish.
        Bundle bd = getArguments();
        if (null == bd) {
            getActivity().finish();
        }

        itemId = bd.getString("ItemID");
        fromPage = bd.getString("fromPage");
        pageParamInfo.setLastPage(bd.getString("lastPage"));
        pageParamInfo.setCurPage("Detail_Soft_" + itemId);
        title = bd.getString("title");
        imageUrl = bd.getString("imgUrl");
        packageName = bd.getString("packageName");
        notifyDownload = bd.getBoolean("key_notify_download");
        // A missing title becomes empty so header text never shows null.
        if (title == null) {
            title = "";
        }

        recommendRankData.data.name = getString(R.string.app_recommend);
    }


    /**
     * Inflates the layout, finds and wires every view, binds whatever detail is cached (possibly
     * null), and registers the download status listener that onDestroy removes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_detail, container, false);

        ViewCompat.setTransitionName(rootView.findViewById(R.id.iv_icon), VIEW_HEADER_IMAGE);

        detailCache = DetailCache.getInstance();
        waitingDialog = new CustomDialog(getActivity());
        // May be null on a first visit, in which case bindAppInfo shows only the argument title
        // and image.
        appInfo = detailCache.getAppDetail(itemId);
        downloadBtn = (Button) rootView.findViewById(R.id.btn_download);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.downloading_progress);
        scrollView = (MyScrollView) rootView.findViewById(R.id.sv_detail_panel);
        scrollView.setOnScrollChanged(new MyScrollView.OnScrollChanged() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // The toolbar title appears once the page scrolls to titleShowOffset or further,
                // and hides again above it.
                if (t >= titleShowOffset) {
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        });
        downloadBtn.setOnClickListener(this);

        rootView.findViewById(R.id.layot_detail_back).setOnClickListener(this);
        toolbarIcon = (ImageView) rootView.findViewById(R.id.layot_detail_icon);
        titleText = (TextView) rootView.findViewById(R.id.layot_detail_title);
        downloadButton = rootView.findViewById(R.id.layot_detail_download);
        downloadingCountText = (TextView) rootView.findViewById(R.id.tv_downloading_count);
        rootView.findViewById(R.id.ib_detail_search).setOnClickListener(this);
        View downloadManagerButton = rootView.findViewById(R.id.ib_detail_share);

        downloadButton.setOnClickListener(this);
        downloadManagerButton.setOnClickListener(this);


        scoreText = (TextView) rootView.findViewById(R.id.tv_score);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        downloadCountText = (TextView) rootView.findViewById(R.id.tv_downloadcount);
        sizeText = (TextView) rootView.findViewById(R.id.tv_size);
        fromText = (TextView) rootView.findViewById(R.id.tv_from);
        rootView.findViewById(R.id.id_h_divider);
        informationDivider = rootView.findViewById(R.id.v_information_layout_divider);
        informationLayout = rootView.findViewById(R.id.information_layout);

        descriptionText = (ExpandableTextView) rootView.findViewById(R.id.expand_text_view);
        descriptionText.setCollapsedChangedListener(collapsedListener);

        // The detail dividers start out copying their sections' visibility from the layout;
        // bindAppInfo and showComments change the sections later.
        informationDivider.setVisibility(informationLayout.getVisibility());

        screenshotRecycler = (RecyclerView) rootView.findViewById(R.id.rv_screenshot);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false);
        screenshotRecycler.setLayoutManager(linearLayoutManager);

        View commentDivider = rootView.findViewById(R.id.v_layout_comment_divider);
        View commentLayout = rootView.findViewById(R.id.layout_comment);
        commentDivider.setVisibility(commentLayout.getVisibility());


        commentScoreText = (TextView) rootView.findViewById(R.id.comment_text);
        // Placeholder score shown until bindDetail writes the real one.
        commentScoreText.setText("5.0");

        rateButton = (ImageButton) rootView.findViewById(R.id.ib_detail_rate_it);
        rateButton.setOnClickListener(this);

        commentRatingBar = (RatingBar) rootView.findViewById(R.id.comment_ratingbar);
        commentMoreButton = rootView.findViewById(R.id.comment_more);
        commentMoreButton.setOnClickListener(this);
        commentListLayout = rootView.findViewById(R.id.layout_comment_list);
        View commentCard1View = rootView.findViewById(R.id.card_1);
        View commentCard2View = rootView.findViewById(R.id.card_2);
        View commentCard3View = rootView.findViewById(R.id.card_3);
        // Card order must match display order because showComments fills them by index.
        commentCardViews = new ArrayList<View>();
        commentCardViews.add(commentCard1View);
        commentCardViews.add(commentCard2View);
        commentCardViews.add(commentCard3View);

        recommendDivider = rootView.findViewById(R.id.v_recommend_layout_divider);
        recommendLayout = rootView.findViewById(R.id.recommend_layout);
        recommendDivider.setVisibility(recommendLayout.getVisibility());
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommend_recyle);
        recommendChangeIcon = (ImageView) rootView.findViewById(R.id.iv_recommend_change);
        recommendChangeLayout = (LinearLayout) rootView.findViewById(R.id.layout_recommend_change);
        recommendChangeLayout.setOnClickListener(this);
        tagListView = (AppTagListView) rootView.findViewById(R.id.taglistview);
        tagZone = (LinearLayout) rootView.findViewById(R.id.ll_tag_zone);
        rootView.findViewById(R.id.tv_feedback).setOnClickListener(this);
        // An early bind so the header shows something before any network result.
        bindAppInfo(appInfo);

        adContainer1 = (LinearLayout) rootView.findViewById(R.id.container_ad_1);
        adContainer2 = (LinearLayout) rootView.findViewById(R.id.container_ad_2);
        adContainer3 = (LinearLayout) rootView.findViewById(R.id.container_ad_3);

        RatingBar mRatingBar = (RatingBar) rootView.findViewById(R.id.comment_ratingbar);
        RatingBarUtil.setRatingBarHeightWithProgressDrawable(mRatingBar,
                getResources().getDrawable(R.drawable.img_detail_comment_star_yellow_big));

        // The listener drives the download button label and progress from status changes; its
        // messenger callback refreshes the toolbar badge whenever the listener reports a change.
        downloadButtonListener = new DetailDownloadButtonListener(getActivity(), downloadBtn
                , downloadProgress, downloadCountText, appInfo);
        downloadButtonListener.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... objs) {
                showDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
            }
        }, false);
        // Keyed by this fragment so onDestroy can remove exactly this listener.
        DownloadStatusManager.getInstance().putStatusChangeListener(this, downloadButtonListener);

        return rootView;
    }

    /**
     * Keeps the reader's place: expanding saves the current scroll offset, collapsing scrolls back
     * to it so the page does not jump.
     */
    ExpandableTextView.CollapsedChangedListener collapsedListener = new ExpandableTextView.CollapsedChangedListener() {

        @Override
        public void onCollapsedChanged(boolean isCollapsed) {
            if (isCollapsed) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, savedScrollY);
                }
            } else {
                if (scrollView != null) {
                    savedScrollY = scrollView.getScrollY();
                }
            }
        }
    };


    /**
     * Releases what this fragment started: the refresh animation, the recommendation adapter, its
     * status listener, the dialogs and the three ad proxies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAnimation();
        if (recommendAdapter != null) {
            recommendAdapter.onDestroy();
        }
        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        if (commentDialog != null) {
            commentDialog = null;
        }
        if (invalidDialog != null) {
            invalidDialog.dismiss();
            invalidDialog = null;
        }

        if (adProxy1 != null) {
            adProxy1.onDestroy();
        }

        if (adProxy2 != null) {
            adProxy2.onDestroy();
        }

        if (adProxy3 != null) {
            adProxy3.onDestroy();
        }
    }

    /**
     * Handles every network result by matching the event action against this item's keys, so
     * results for other items are ignored. Results also start the next request: detail or tags
     * lead to recommendations, and the first recommendations lead to the comment list.
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(buildKey(NetworkActions.ACTION_APP_DETAIL, itemId))) {
            if (event.isSuccess) {
                int code = event.getInt("code", 0);

                // Code -506 for a page opened from a message or notification shows a dialog that
                // cannot be cancelled and whose button closes the activity; no binding happens.
                if (code == -506 && !TextUtils.isEmpty(fromPage) && (fromPage.equals(FromPageType.Message.getTypeName()) || fromPage.equals(FromPageType.Notify.getTypeName()))) {
                    if (invalidDialog != null) {
                        invalidDialog.dismiss();
                        invalidDialog = null;
                    }
                    if (invalidDialog == null) {
                        invalidDialog = new CustomDialog(getActivity());
                    }
                    invalidDialog.setCancelable(false);
                    invalidDialog.showAppDetailProductInvalidDialog(getActivity().getString(R.string.content_expired), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            getActivity().finish();
                        }
                    });
                    return;
                }
                String itemID = event.getString("itemID");
                // The detail is bound only when the event's item id matches this page, and it is
                // read back from the shared cache rather than from the event.
                if (itemId != null && itemID != null && itemId.equals(itemID)) {
                    appInfo = detailCache.getAppDetail(itemID);
                    if (appInfo != null) {
                        bindDetail();
                        downloadBtn.setText(appInfo.getStatusNameResID());
                    }
                    // A detail result always goes on to request recommendations, even if the cache
                    // lookup returned null.
                    String key = buildKey(NetworkActions.ACTION_RECOMMEND, itemId);
                    NetworkClient.recommendHttpRequest(key, itemId, 6, pageParamInfo, false);
                    recommendLoading = true;
                }
            }
        } else if (event.getAction().equals(buildKey(NetworkActions.ACTION_APP_COMMNET_RATE, itemId))) {
            // The waiting dialog shown on send is dismissed first, whatever the result.
            waitingDialog.dismiss();

            int result = event.getInt("code", -1);
            String ret = event.getString("desc");
            // Code 0 refreshes comments from the cache, clears the draft, closes the rating dialog
            // and shows a submitted toast; code -505 closes the dialog and shows the already-rated
            // toast, then returns without the generic toast; other failures show the server text,
            // or a network error when it is missing.
            if (event.isSuccess && result == 0) {
                AppInfo appInfo = DetailCache.getInstance().getAppDetail(itemId);
                if (appInfo != null) {
                    showComments(appInfo.comment);
                }

                commentText = "";
                commentRating = 5;

                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                ret = getString(R.string.comment_submitted);

            } else if (-505 == result){

                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }

                ToastManager.getInstance().showS(getActivity(), R.string.rated_already);

                return;
            } else{
                if (ret == null) {
                    ret = getString(R.string.tips_network_error);
                }
            }

            ToastManager.getInstance().showS(getActivity(), ret);
        } else if (event.getAction().startsWith(buildKey(NetworkActions.ACTION_APP_COMMNET_RATE, itemId))) {
            // Actions that only start with the rate key, without matching it exactly, just refresh
            // the comment cards on success and show nothing else.
            int result = event.getInt("code", -1);
            if (event.isSuccess && result == 0) {
                AppInfo appInfo = DetailCache.getInstance().getAppDetail(itemId);
                if (appInfo != null) {
                    showComments(appInfo.comment);
                }
            }
        } else if (event.getAction().equals(buildKey(NetworkActions.ACTION_RECOMMEND, itemId))) {
            // The first recommendation result, success or not, triggers the single comment list
            // request for four comments.
            if (!commentListRequested) {
                String key = buildKey(NetworkActions.ACTION_COMMENT_LIST, itemId);
                NetworkClient.commentListHttpRequest(key, 0, 4, itemId, pageParamInfo);
                commentListRequested = true;
            }
            if (View.GONE == recommendRecycler.getVisibility()) {
                recommendRecycler.setVisibility(View.VISIBLE);
            }
            // Whatever the result, the spinner stops and the refresh button becomes clickable
            // again.
            closeAnimation();
            recommendLoading = false;
            recommendChangeLayout.setClickable(true);
            if (event.isSuccess) {
                List<RankDataListItem> list = null;
                Object objItemList = event.get("itemList");
                // The item list comes from the event as an untyped object; the grid is rebuilt
                // only for a non-empty list.
                if (objItemList != null && objItemList instanceof List) {
                    try {
                        list = (List<RankDataListItem>) objItemList;
                    } catch (Exception e) {
                    }
                    if (list != null && list.size() > 0) {
                        initRecommenList(list);
                    }

                    // Replaces the cached recommendation list in place so a later bindDetail from
                    // cache shows the newest batch.
                    AppInfo appInfo = DetailCache.getInstance().getAppDetail(itemId);
                    if (appInfo != null) {
                        if (appInfo.recommendList == null) {
                            appInfo.recommendList = new ArrayList<RankDataListItem>();
                        } else {
                            appInfo.recommendList.clear();
                        }
                        appInfo.recommendList.addAll(list);
                    }
                }
            }
        } else if (event.getAction().equals(NetworkActions.ACTION_LOGIN_AFTER_COMMENT)) {
            // A login result counts only if it succeeded, the user is now logged in, and its
            // timestamp equals the one stored when the send was made; anything else closes the
            // waiting dialog and shows a network error.
            long timeStamp = event.getLong("timeStamp", 0);
            if (event.isSuccess && PhoneDeviceInfo.isLogin() && timeStamp == loginTimestamp) {
                String key = buildKey(NetworkActions.ACTION_APP_COMMNET_RATE, itemId);
                NetworkClient.submitCommentRateRequest(key, itemId, 6, commentText, commentRating);
            } else {
                waitingDialog.dismiss();
                ToastManager.getInstance().showS(getActivity(), R.string.tips_network_error);
            }

        } else if (event.getAction().equals(buildKey(NetworkActions.ACTION_COMMENT_LIST, itemId))) {
            // The "desc" string is parsed as JSON into a comment page. Only page 0 replaces the
            // cached comments and the cards. Parse failures are logged and leave the cards
            // unchanged.
            if (event.isSuccess) {
                String ret = event.getString("desc");
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                try {
                    JsonObject obj = (JsonObject) parser.parse(ret);
                    CommentPageInfo commentPageInfo = gson.fromJson(obj, CommentPageInfo.class);

                    // Uses the event's item id for the cache lookup; this local shadows the field
                    // of the same name inside this block.
                    String itemId = event.getString("itemID");
                    if (commentPageInfo != null && commentPageInfo.comment != null && commentPageInfo.pageIndex == 0) {
                        List<CommentInfo> comment = commentPageInfo.comment;

                        AppInfo appInfo = DetailCache.getInstance().getAppDetail(itemId);
                        if (appInfo != null) {
                            if (appInfo.comment == null) {
                                appInfo.comment = new ArrayList<CommentInfo>();
                            } else {
                                appInfo.comment.clear();
                            }
                            appInfo.comment.addAll(comment);
                        }

                        showComments(comment);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            } else {
                // A failed comment request hides the comment list block.
                commentListLayout.setVisibility(View.GONE);
            }

            // On API levels below 23 recommendations are requested once more after the comment
            // list result; the flag guard keeps this from starting another comment request.
            if (Build.VERSION.SDK_INT < 23) {
                NetworkClient.recommendHttpRequest(buildKey(NetworkActions.ACTION_RECOMMEND, itemId), itemId, 6, pageParamInfo, false);
            }
        } else if (event.getAction().equals(buildKey(NetworkActions.ACTION_APP_TAG_LIST, itemId))) {
            // The tag result always requests recommendations; the tags are redrawn from the cached
            // info only on success.
            String key = buildKey(NetworkActions.ACTION_RECOMMEND, itemId);
            NetworkClient.recommendHttpRequest(key, itemId, 6, pageParamInfo, false);
            recommendLoading = true;
            if (event.isSuccess && appInfo != null) {
                tagListView.setTags(appInfo.tagList);
            }
        }
    }

    /**
     * Spins the refresh icon with a linear interpolator for an even rotation until closeAnimation
     * clears it.
     */
    public void startAnimation() {
        changeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_change);
        LinearInterpolator lin = new LinearInterpolator();
        changeAnimation.setInterpolator(lin);
        recommendChangeIcon.startAnimation(changeAnimation);//开始动画
    }

    /**
     * Opens the rating dialog seeded with the saved draft. Its callbacks keep the draft in step
     * with the dialog, and sending either submits directly or logs in first, finishing the submit
     * when the login event arrives.
     */
    public void showCommentDialog() {

        commentDialog = new CommentDialogView(getActivity()).showCommentDialog(commentRating, commentText, new CommentDialogView.CommentDialogListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (null != ratingBar) {
                    // The rating is truncated to a whole star; zero is ignored so the saved rating
                    // never drops below 1 from here.
                    int ratingValueInt = (int) ratingBar.getRating();

                    if (ratingValueInt > 0) {
                        commentRating = ratingValueInt;
                    }
                }
            }

            @Override
            public void afterTextChanged(String content) {

                // Trims the text at both ends; text that is empty afterwards is replaced by the
                // default phrase for the current star count.
                if (!TextUtils.isEmpty(content)) {
                    content = PalmTextUtils.replaceFirstAndLastTrim(content);
                }

                if (TextUtils.isEmpty(content) && commentDialog != null) {

                    int stringId = commentDialog.getStringIdWithStarNum(commentRating);

                    content = getString(stringId);
                }

                commentText = content;
            }

            @Override
            public void onSend(int commentRating, String commentText, int viewId) {

                // Values passed on send win over the drafts tracked while typing.
                AppDetailFragment.this.commentRating = commentRating;
                AppDetailFragment.this.commentText = commentText;

                if (viewId == R.id.popup_send) {

                    // Without a login, the send time is stored and a login is requested; the
                    // comment goes out only when the matching login event arrives.
                    if (!PhoneDeviceInfo.isLogin()) {
                        //用户未登录
                        loginTimestamp = System.currentTimeMillis();
                        NetworkClient.loginHttpRequest(NetworkActions.ACTION_LOGIN_AFTER_COMMENT, loginTimestamp, false);
                        waitingDialog.showWaitingDialogNoSoftKey(R.string.text_comment, R.string.empty);
                    } else {
                        String key = buildKey(NetworkActions.ACTION_APP_COMMNET_RATE, itemId);
                        NetworkClient.submitCommentRateRequest(key, itemId, 6, commentText, commentRating);
                        waitingDialog.showWaitingDialogNoSoftKey(R.string.text_comment, R.string.empty);
                    }

                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every return to the page, since downloads may have changed while
        // it was hidden.
        showDownloadingCount(DownloadManager.getInstance().getShadowDownloadingInfoListSize());
    }

    /**
     * Fills each of the three ad slots on every start when the cache has ads for it; the other
     * slots are handled independently.
     */
    @Override
    public void onStart() {
        super.onStart();

        AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.DETAIL_1);

        if (adsInfo != null) {
        // A slot is loaded only if it is hidden or empty, so a shown ad is not replaced on each
        // return. The proxy is created once, then its ad index is reset before showing the next
        // ad.
        if (View.GONE == adContainer1.getVisibility() || adContainer1.getChildCount() == 0) {
            if (null == adProxy1) {
                adProxy1 = new AdsLoadSingleProxy(adsInfo, null, null, adContainer1, true, false, pageParamInfo);
            }
            adProxy1.resetAdsInfoIndex();
            adProxy1.showAdsNext();
        }

        }

        AdsInfoBean adsInfo2 = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.DETAIL_2);

        if (adsInfo2 != null){
        if (View.GONE == adContainer2.getVisibility() || adContainer2.getChildCount() == 0) {
            if (null == adProxy2) {
                adProxy2 = new AdsLoadSingleProxy(adsInfo2, null, null, adContainer2, true, false, pageParamInfo);
            }
            adProxy2.resetAdsInfoIndex();
            adProxy2.showAdsNext();
        }

        }

        AdsInfoBean adsInfo3 = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.DETAIL_SCREENSHOT_DOWN);

        if (adsInfo3 != null){
        if (View.GONE == adContainer3.getVisibility() || adContainer3.getChildCount()==0) {
            if (null == adProxy3) {
                adProxy3 = new AdsLoadSingleProxy(adsInfo3, null, null, adContainer3, true, false, pageParamInfo);
            }
            adProxy3.resetAdsInfoIndex();
            adProxy3.showAdsNext();
        }

        }

    }
}
