/*
 * ListView adapter that shows each CommentInfo as a row with date, content, star rating and device
 * model, reusing rows through ViewHolder. The comment list is kept by reference, and refresh swaps
 * it for another and redraws. The class also carries static dp/px conversion helpers.
 */
package com.telnovel.palmplay.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnovel.palmplay.model.CommentInfo;
import com.telnovel.util.DateHelper;
import com.telnovel.util.RatingBarUtil;
import com.hzay.market.R;

import java.util.List;

public class EvaluateInfoAdapter extends BaseAdapter {
    private Context context;
    private String timeZone;
    private boolean singleLineContent;
    private List<CommentInfo> comments;
    private boolean showBottomLine;

    public EvaluateInfoAdapter(Context context, List<CommentInfo> comments, boolean singleLineContent) {
        this(context, comments, singleLineContent, false);
    }

    public EvaluateInfoAdapter(Context context, List<CommentInfo> comments, boolean singleLineContent, boolean showBottomLine) {
        this.context = context;
        // Stored as given. Later changes to this list appear after notifyDataSetChanged.
        this.comments = comments;
        this.singleLineContent = singleLineContent;
        this.showBottomLine = showBottomLine;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up and the rating bar height set only when a new row is inflated. A
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_evaluate_list_item, parent, false);

            holder.dateView = (TextView) convertView
                    .findViewById(R.id.date);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.content);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.commentlist_ratingbar);
            holder.commentLine = convertView.findViewById(R.id.v_commentlist_line);
            holder.bottomLine = convertView.findViewById(R.id.v_bottom_line);
            holder.modelView = (TextView) convertView.findViewById(R.id.model);

            RatingBarUtil.setRatingBarHeightWithProgressDrawable(holder.ratingBar, context
                    .getResources().getDrawable(R.drawable.icon_star_mid_01));

            // Applied only at creation, which is safe because the flag is fixed for the adapter's
            // lifetime.
            if(singleLineContent){
                holder.contentView.setLines(1);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentInfo commentInfo = comments.get(position);
        // The bottom line appears only on the last row, and only when showBottomLine was
        // requested.
        boolean isBottom = (position >= 0) && (position == getCount() - 1);
        holder.bottomLine.setVisibility(showBottomLine && isBottom ? View.VISIBLE : View.GONE);
        // A null date writes an empty text, so a recycled row never keeps another comment's date.
        if (commentInfo.getCommentDate() != null ) {
            holder.dateView.setText(DateHelper.getYYYY_MM_DD(commentInfo.getCommentDate()));
        } else {
            holder.dateView.setText("");
        }
        holder.contentView.setText(commentInfo.getContent());
        holder.ratingBar.setRating(commentInfo.getStar());

        // The {$targetName} slot in the template is filled with the model, or with the unknown
        // text when the model is null or empty.
        if (commentInfo.getModel() != null && !commentInfo.getModel().equals("")) {
            String template = context.getString(R.string.text_comment_model);
            holder.modelView.setText(template.replace("{$targetName}", commentInfo.getModel()));
        } else {
            String template = context.getString(R.string.text_comment_model);
            holder.modelView.setText(template.replace("{$targetName}", context.getResources().getString(R.string.unkonwn)));
        }

        // The separator is hidden on the last row and shown on every other.
        if (getCount() == position + 1) {
            holder.commentLine.setVisibility(View.GONE);
        } else {
            holder.commentLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 根据dp单位转换成像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据像素单位转换成dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Rounds to the nearest dp. For example, 5 px at density 1.5 gives 3.33 + 0.5, truncated
        // to 3.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public String getmTimeZone() {
        return timeZone;
    }

    public void setmTimeZone(String mTimeZone) {
        this.timeZone = mTimeZone;
    }

    final class ViewHolder {
        TextView dateView;
        TextView contentView;
        RatingBar ratingBar;
        View commentLine;
        View bottomLine;
        TextView modelView;
    }

    /**
     * Replaces the held list instead of copying into it, then redraws.
     */
    public void refresh(List<CommentInfo> commentInfo) {
        comments = commentInfo;
        notifyDataSetChanged();
    }
}
