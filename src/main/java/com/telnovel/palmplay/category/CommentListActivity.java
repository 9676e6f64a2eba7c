/*
 * Shows a paged list of comments for one app id, mixed with ad entries, and lets the user send a
 * star rating with a comment. Loading starts in startLoadData, which requests the page at
 * pageIndex. The reply comes back as an event in onEventMainThread, matched on an action string
 * built from the app id, and is appended through addComments. Sending goes through
 * showCommentDialog. If the user is not logged in, a login request tagged with a timestamp goes
 * out first, and the comment is sent only when the matching login event returns. allComments keeps
 * the comments in order, and displayedComments is the adapter's list, handed to adsProxy after
 * each change.
 */
package com.telnovel.palmplay.category;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.category.v6_3.EvaluateRecycleViewAdapter;
import com.telnovel.palmplay.customview.CommentDialogView;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.main.utils.UINetworkErrorUtil;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.CommentInfo;
import com.telnovel.palmplay.model.v6_3.CommentPageInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseEventFragmentActivity {
    UILoadingGifUtil loadingView = UILoadingGifUtil.create();
    UINetworkErrorUtil networkErrorView = UINetworkErrorUtil.create();
    private CustomDialog waitingDialog;
    private CommentDialogView commentDialog;
    private AdsLoadListProxy adsProxy;
    private TextView titleView;

    private EvaluateRecycleViewAdapter adapter;
    /**
     * The list the adapter renders. It is passed to adsProxy together with placeholderComment
     * after every change, so it may hold more entries than the fetched comments.
     */
    private ArrayList<CommentInfo> displayedComments;
    /**
     * Holds only comments: every page from the server, plus comments the user sent, which are put
     * first. displayedComments is rebuilt from this list when a new comment arrives.
     */
    private ArrayList<CommentInfo> allComments;
    private CommentInfo placeholderComment;
    private XRecyclerView commentListView;
    private String appId;
    /**
     * Zero-based number of the next page to request. It advances only when a reply for exactly
     * this page is applied, so a failed request is retried with the same number.
     */
    private int pageIndex = 0;
    private String commentContent;
    /**
     * A reply with fewer entries than this ends paging. For example, 12 comments out of 30 sets
     * noMoreData, while a full 30 keeps load-more enabled.
     */
    private final int pageSize = 30;
    /**
     * Rating kept between dialog openings so a draft survives closing the dialog. It is reset to 5
     * after a successful send.
     */
    private int starRating = 5;
    /**
     * Once true, startLoadData returns at once, so no further page requests are made.
     */
    private boolean noMoreData = false;
    /**
     * Time of the login request sent before a comment. The login reply must carry the same value,
     * or the pending comment is not sent.
     */
    private long commentTimeStamp;

    /**
     * Pull-to-refresh is switched off in onCreate, so only onLoadMore does any work: it requests
     * the next page.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            startLoadData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        pageParamInfo.deliverPageParamInfo(getIntent(), "Comment_Soft");

        // Without an APP_ID extra, no first load is started further down, and the list stays on
        // the loading view.
        appId = getIntent().getStringExtra("APP_ID");
        bindBackButton();
        displayedComments = new ArrayList<>();
        allComments = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.layout_title_content);
        titleView.setText(R.string.text_comment);

        commentListView = (XRecyclerView)findViewById(R.id.comment_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentListView.setLayoutManager(mLayoutManager);
        commentListView.setLoadingMoreProgressStyle(0);
        commentListView.setLoadingListener(loadingListener);
        // The adapter keeps a reference to displayedComments. Every update must therefore change
        // that same list in place and then call notifyDataSetChanged.
        adapter = new EvaluateRecycleViewAdapter(this, displayedComments,false,true);
        commentListView.setAdapter(adapter);
        commentListView.setPullRefreshEnabled(false);
        bindRecyclerScroll(commentListView,mLayoutManager,null);

        loadingView.inflate(this, (ViewGroup) findViewById(R.id.layout_loading_gif));
        loadingView.setVisibility(View.VISIBLE);

        // Retry hides the error view, shows the loading view and asks for the same page again,
        // since pageIndex does not advance on failure.
        networkErrorView.inflate(this, (ViewGroup) findViewById(R.id.layout_network_error), true)
                .setVisibility(View.GONE)
                .setUINetworkErrorOnClickListener(new UINetworkErrorUtil.UINetworkErrorOnClickListener() {
                    @Override
                    public void onUINetworkErrorClick(View view) {
                        if (view != null) {
                            if (view.getId() == R.id.tv_retry) {
                                networkErrorView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                startLoadData();
                            }
                        }
                    }
                });
        waitingDialog = new CustomDialog(this);

        findViewById(R.id.tv_i_want_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListActivity.this.showCommentDialog();
            }
        });

        // The proxy and the adapter are linked both ways, so ad loading can refresh the list and
        // the adapter can reach the proxy.
        adsProxy = new AdsLoadListProxy(AdsInfoBean.AdsLocation.COMMENT, pageParamInfo);
        adsProxy.setDescType("tabType:CommentListActivity,appId:" + appId);

        adsProxy.setAdapter(adapter);

        adapter.setAdsLoadListProxy(adsProxy);

        if (appId != null) {
            startLoadData();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the open dialog, ends any pending XRecyclerView loading state and lets the ads
        // proxy release what it holds.
        if (commentDialog != null) {
            commentDialog.onClear();
            commentDialog = null;
        }

        if (commentListView != null) {
            commentListView.refreshComplete();
            commentListView.loadMoreComplete();
            commentListView = null;
        }

        if (loadingListener != null) {
            loadingListener = null;
        }
        if (adapter != null) {
            adapter = null;
        }

        if (networkErrorView != null) {
            networkErrorView = null;
        }

        if (adsProxy != null) {
            adsProxy.onDestroy();
        }
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        // For a list reply, the loading view and both XRecyclerView indicators are stopped first,
        // whatever the outcome.
        if (entity.getAction().equals(getCommentListAction(appId))) {
            loadingView.setVisibility(View.GONE);
            commentListView.refreshComplete();
            commentListView.loadMoreComplete();
            if (!entity.isSuccess) {
                // On failure with nothing shown yet, the full-screen error view with retry
                // appears. If comments are already listed, only a toast is shown.
                if (displayedComments.isEmpty()) {
                    networkErrorView.setVisibility(View.VISIBLE);
                } else {
                    CommonUtils.showToastInfo(this, null);
                }
            } else {
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                // The page arrives as a JSON string under "desc" and is parsed into
                // CommentPageInfo. A parse error is logged and the list is left unchanged.
                String desc = entity.getString("desc");
                JsonObject jsonObject = null;
                CommentPageInfo info = null;

                try {

                    jsonObject = (JsonObject) jsonParser.parse(desc);
                    info = gson.fromJson(jsonObject, CommentPageInfo.class);
                    if (info == null || info.comment == null) {
                        return;
                    }

                    // 只处理当前请求页的数据
                    if (pageIndex != info.pageIndex) {
                        return;
                    }

                    // pageIndex is raised before the comments are added, so the next load-more
                    // asks for the following page. For example, applying page 0 makes the next
                    // request page 1.
                    List<CommentInfo> comments = info.comment;
                    pageIndex++;
                    addComments(comments, null);
                    adapter.notifyDataSetChanged();

                    if (comments.size() < pageSize) {
                        commentListView.setNoMore(true);
                        noMoreData = true;
                    } else {
                        commentListView.setLoadingMoreEnabled(true);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }

            }
        } else if (entity.getAction().equals(getCommentAction(NetworkActions.ACTION_APP_COMMNET_RATE, appId))) {
            waitingDialog.dismiss();
            String desc = entity.getString("desc");
            int code = entity.getInt("code", -1);
            if (entity.isSuccess && code == 0) {
                // The event carries the saved comment, which addComments puts at the top of the
                // list.
                CommentInfo newComment = (CommentInfo) entity.get(CommentInfo.class.getSimpleName());
                if(displayedComments!=null&&newComment!=null){
                    addComments(null, newComment);
                    adapter.notifyDataSetChanged();
                }

                // Clears the draft so the next dialog opens empty with five stars.
                commentContent = "";
                starRating = 5;
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                desc = getString(R.string.comment_submitted);

            } else {
                // This code closes the dialog and shows its own message, then returns before the
                // generic toast at the end.
                if (-505 == code) {
                    // 已经评论过
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }
                    ToastManager.getInstance().showS(this, R.string.rated_already);
                    return;

                }

                // Other failures show the server's desc, or a network error text when desc is
                // absent.
                if (desc == null) {
                    desc = getString(R.string.tips_network_error);
                }
            }
            ToastManager.getInstance().showS(this, desc);

        } else if (entity.getAction().equals(NetworkActions.ACTION_LOGIN_AFTER_COMMENT)) {
            // The reply is used only if the login succeeded, the user is now logged in and the
            // timestamp matches commentTimeStamp. Otherwise the waiting dialog closes with an
            // error toast. The comment is then sent from the saved draft fields rather than from
            // the dialog.
            long timeStamp = entity.getLong("timeStamp", 0L);
            if (!entity.isSuccess || !PhoneDeviceInfo.isLogin() || timeStamp != commentTimeStamp) {
                waitingDialog.dismiss();
                ToastManager.getInstance().showS(this, R.string.tips_network_error);
            } else {
                NetworkClient.submitCommentRateRequest(getCommentAction(NetworkActions.ACTION_APP_COMMNET_RATE, appId), appId, 6, commentContent, starRating);
            }
        }
    }

    /**
     * A page list is appended to both lists, and adsProxy is told a page was added. A single new
     * comment goes to the front of allComments instead, and displayedComments is rebuilt from it
     * while adsProxy is asked to keep earlier ad positions. If both arguments are given only the
     * list is used, and if both are null nothing changes. The placeholder is created once and
     * passed on every call.
     */
    private void addComments(List<CommentInfo> additionalComments, CommentInfo newComment) {
        if (placeholderComment == null) {
            placeholderComment = new CommentInfo();
            placeholderComment.type = 13;
        }
        if (additionalComments != null) {
            allComments.addAll(additionalComments);
            displayedComments.addAll(additionalComments);
            adsProxy.onPageAdded(displayedComments, placeholderComment);
        } else if (newComment != null) {
            // 新评论插到最前面，保持广告位置不变
            allComments.add(0, newComment);
            // Cleared and refilled rather than replaced, so the adapter keeps the same list
            // object.
            displayedComments.clear();
            displayedComments.addAll(allComments);
            adsProxy.keepOldPositionOnChangeList(displayedComments, placeholderComment);
        }

    }

    public void showCommentDialog() {
        // Any earlier dialog is cleared so only one exists. The new one opens with the saved
        // rating and draft text.
        if (commentDialog != null) {
            commentDialog.onClear();
            commentDialog = null;
        }
        commentDialog = new CommentDialogView(this).
                showCommentDialog(starRating, commentContent, new CommentDialogView.CommentDialogListener() {
                    @Override
                    public void onSend(int rating, String comment, int resId) {
                        CommentListActivity.this.starRating = rating;
                        commentContent = comment;
                        // Only the send button starts a request. When logged out, the login goes
                        // out first and the send happens later in onEventMainThread, with the
                        // waiting dialog shown in both cases.
                        switch (resId) {
                            case R.id.popup_send:
                                if (!PhoneDeviceInfo.isLogin()) {
                                    commentTimeStamp = System.currentTimeMillis();
                                    NetworkClient.loginHttpRequest(NetworkActions.ACTION_LOGIN_AFTER_COMMENT, commentTimeStamp, false);
                                    waitingDialog.showWaitingDialogNoSoftKey(R.string.text_comment, R.string.empty);
                                } else {
                                    NetworkClient.submitCommentRateRequest(getCommentAction(NetworkActions.ACTION_APP_COMMNET_RATE, appId), appId, 6, comment, rating);
                                    waitingDialog.showWaitingDialogNoSoftKey(R.string.text_comment, R.string.empty);
                                }
                                break;
                        }
                    }

                    @Override
                    public void afterTextChanged(String editTxt) {
                        // The text is trimmed at both ends. If nothing is left, the dialog's
                        // default text for the current star count is stored instead, so the draft
                        // is empty only when no dialog exists.
                        if (!TextUtils.isEmpty(editTxt)) {
                            editTxt = PalmTextUtils.replaceFirstAndLastTrim(editTxt);
                        }
                        if (TextUtils.isEmpty(editTxt)) {
                            if (commentDialog != null) {
                                editTxt = getString(commentDialog.getStringIdWithStarNum(starRating));
                            }
                        }
                        commentContent = editTxt;
                    }

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        if (ratingBar == null) {
                            return;
                        }
                        // The rating is truncated to an int, so 3.5 becomes 3. A value of 0 is
                        // ignored and the previous rating kept.
                        int currRating = (int) ratingBar.getRating();
                        if (currRating > 0) {
                            starRating = currRating;
                        }
                    }
                });
    }

    /**
     * Action name for list replies: ACTION_COMMENT_LIST followed by the app id. startLoadData and
     * onEventMainThread both call this, so the two always match.
     */
    public static String getCommentListAction(String appid) {
        StringBuilder action = new StringBuilder(NetworkActions.ACTION_COMMENT_LIST + appid);
        return action.toString();
    }

    /**
     * Empty or null parts are skipped. The "fromListActivity" suffix is always added, so the
     * result is never empty even when both parts are.
     */
    public static String getCommentAction(String action, String appid) {
        StringBuilder sbAction = new StringBuilder();
        if (!TextUtils.isEmpty(action)) {
            sbAction.append(action);
        }
        if (!TextUtils.isEmpty(appid)) {
            sbAction.append(appid);
        }
        sbAction.append("fromListActivity");
        return sbAction.toString();
    }

    public void startLoadData() {
        if (noMoreData) {
            return;
        }

        // The full-screen loading view shows only while no comments are listed. For later pages it
        // stays hidden.
        if (displayedComments.size() > 0) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        NetworkClient.commentListHttpRequest(getCommentListAction(appId), pageIndex, pageSize, appId, pageParamInfo);
    }
}
