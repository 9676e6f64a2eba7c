/*
 * Lists user comments in a RecyclerView. Rows whose type is 13 are inflated and bound as ad
 * holders through the shared AdsLoadListProxy. All other rows use EvaluateHolder, which shows the
 * date, the star rating, the text and a device-model line.
 */
package com.telnovel.palmplay.category.v6_3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.AdsRecyclerViewHolder;
import com.telnovel.palmplay.model.CommentInfo;
import com.telnovel.util.DateHelper;
import com.telnovel.util.RatingBarUtil;
import com.hzay.market.R;

import java.util.List;

public class EvaluateRecycleViewAdapter extends RecyclerView.Adapter {
    private boolean isMoreEnabled;
    private Context context;
    private List<CommentInfo> commentList;
    private boolean showBottomLine;

    /**
     * The list is kept by reference, so changes made by the caller show up after a notify call; a
     * null list fails in getItemCount.
     */
    public EvaluateRecycleViewAdapter(Context context, List<CommentInfo> commentsList, boolean isMoreEnabled , boolean showBottomLine) {
        this.context = context;
        this.commentList = commentsList;
        this.isMoreEnabled = isMoreEnabled;
        this.showBottomLine = showBottomLine;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the default view type; valid ones use each
        // comment's own type field.
        if (!(position >= 0 && commentList.size() > 0 && position < commentList.size())) {
            return super.getItemViewType(position);
        } else {
            return commentList.get(position).type;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // An out-of-range position binds nothing and leaves the holder's old content in place.
        if (!(position < commentList.size())) {
            return;
        }
        CommentInfo commentInfo = commentList.get(position);
        // 13 marks an AdMob ad item
        if (getItemViewType(position) == 13) {
            AdsRecyclerViewHolder adsRecyclerViewHolder = (AdsRecyclerViewHolder) holder;
            // The proxy set through setAdsLoadListProxy is handed to every ad row at bind time, so
            // set it before ad rows are bound.
            adsRecyclerViewHolder.setAdsLoadListProxy(adsLoadListProxy).bind(commentInfo , position, 0);
        }else {
            EvaluateHolder viewHolder = (EvaluateHolder) holder;
            viewHolder.bind(context, position, showBottomLine, commentList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Ad rows get the ad layout and all other types share the comment layout, matching the
        // holder cast in onBindViewHolder.
        if (viewType == 13) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_admob, parent, false);
            viewHolder = new AdsRecyclerViewHolder<>(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_evaluate_list_item, parent, false);
            viewHolder = new EvaluateHolder(itemView);
        }

        return viewHolder;
    }

    private AdsLoadListProxy adsLoadListProxy;
    public void setAdsLoadListProxy(AdsLoadListProxy adsLoadListProxy){
        this.adsLoadListProxy = adsLoadListProxy;
    }

    public static class EvaluateHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView contentView;
        RatingBar ratingBar;
        View commentListLine;
        View bottomLine;
        TextView modelView;

        public EvaluateHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            contentView = (TextView) itemView.findViewById(R.id.content);
            ratingBar = (RatingBar) itemView.findViewById(R.id.commentlist_ratingbar);
            commentListLine = itemView.findViewById(R.id.v_commentlist_line);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
            modelView = (TextView) itemView.findViewById(R.id.model);

        }

        /**
         * Fills one comment row from the list at position. A missing date becomes empty text.
         * Empty content is made INVISIBLE, which keeps its space, instead of GONE.
         */
        public void bind(final Context context, final int position, boolean showBottomLine, List<CommentInfo> commentInfoList) {
            final CommentInfo commentInfo = commentInfoList.get(position);

            RatingBarUtil.setRatingBarHeightWithProgressDrawable(ratingBar, context.getResources().getDrawable(R.drawable.icon_star_mid_01));
            // The bottom line shows only on the last row and only when the adapter asked for it.
            // Example: with 5 comments and showBottomLine set, only position 4 shows it.
            if (showBottomLine && position >= 0 && position == commentInfoList.size() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }

            if (commentInfo.getCommentDate() != null) {
                dateView.setText(DateHelper.getYYYY_MM_DD(commentInfo.getCommentDate()));
            } else {
                dateView.setText("");
            }

            if (commentInfo.getContent() == null || commentInfo.getContent().equals("")) {
                contentView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setText(commentInfo.getContent());
                contentView.setVisibility(View.VISIBLE);
            }
            ratingBar.setRating(commentInfo.getStar());
            if (commentInfo.getModel() == null || commentInfo.getModel().equals("")) {
                // The "{$targetName}" placeholder in the model template is replaced by the device
                // model, or by the unknown-model string when the model is null or empty.
                modelView.setText(context.getString(R.string.text_comment_model).replace("{$targetName}", context.getResources().getString(R.string.unkonwn)));
            } else {
                modelView.setText(context.getString(R.string.text_comment_model).replace("{$targetName}", commentInfo.getModel()));
            }
            // The divider between comments is hidden on the last row, so it is never drawn below
            // the final item.
            if (commentInfoList.size() == position + 1) {
                commentListLine.setVisibility(View.GONE);
            } else {
                commentListLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
