/*
 * Shows the heading of a new-app ranking section, choosing its text from the rankData flags in the
 * order three-day, seven-day, further. Only the first list position shows the top margin view. The
 * first two cases tint part of the title, while the further case sets plain text. With no flag
 * set, the title view keeps whatever text it already had.
 */
package com.telnovel.palmplay.main.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.hzay.market.R;

public class NewTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private View topMarginView;
    NewTitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_rank_title);
        topMarginView = itemView.findViewById(R.id.top_margin_view);
    }

    public void bind(RankModel rankModel, int position) {
        if (position == 0) {
            topMarginView.setVisibility(View.VISIBLE);
        } else {
            topMarginView.setVisibility(View.GONE);
        }
        if (rankModel.rankData.isThreeDay) {
            String title = CommonUtils.replace(titleView.getContext().getString(R.string.soft_new_rank_title), "{$targetName}", titleView.getContext().getString(R.string.three_day));
            SpannableString ss = new SpannableString(title);
            // Colors the characters at index 5 up to, but not including, index 11 of the resolved
            // title. The title must be at least 11 characters long, or setSpan throws
            // IndexOutOfBoundsException.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0a9beb")), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
        } else if (rankModel.rankData.isSevenDay) {
            String title = CommonUtils.replace(titleView.getContext().getString(R.string.soft_new_rank_title), "{$targetName}", titleView.getContext().getString(R.string.seven_day));
            SpannableString ss = new SpannableString(title);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0a9beb")), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
        } else if (rankModel.rankData.isFurther) {
            String title = titleView.getContext().getString(R.string.further);
            titleView.setText(title);
        }
    }
}
