/*
 * Binds the "see more" row under a new-app ranking section, and opens SoftNewMoreActivity for that
 * section when its text is tapped. bind stores the RankModel and shows both dividers.
 * setPageParamInfo must be called before any click, because onClick reads its current page into
 * the launch intent. The rankData flags are checked in the order isThreeDay, isSevenDay, isFurther
 * to pick both the sort type and the screen title.
 */
package com.telnovel.palmplay.main.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmplay.category.SoftNewMoreActivity;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.CommonUtils;
import com.hzay.market.R;

public class NewSeeMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView seeMoreView;

    private View bottomLineDivider;
    private View bottomDivider;
    private RankModel rankModel;
    private PageParamInfo pageParamInfo;

    public NewSeeMoreViewHolder(View itemView) {
        super(itemView);
        seeMoreView = (TextView) itemView.findViewById(R.id.tv_see_more);
        bottomLineDivider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);
    }

    /**
     * The model is kept for the later click. The listener is the holder itself, so one object
     * serves every rebind.
     */
    public void bind(RankModel rankModel) {
        this.rankModel = rankModel;
        seeMoreView.setOnClickListener(this);
        bottomLineDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Only taps on the see-more text act. A null model, or one without rankData, does nothing.
        if (v.getId() == seeMoreView.getId()) {
            if (rankModel != null && rankModel.rankData != null) {
                // The first true flag wins. With no flag set, sortType and titleDesc both stay
                // empty strings and are still put into the intent.
                String sortType = "";
                if (rankModel.rankData.isThreeDay) {
                    sortType = "3DAY";
                } else if (rankModel.rankData.isSevenDay) {
                    sortType = "7DAY";
                } else if (rankModel.rankData.isFurther) {
                    sortType = "FURTHER";
                }
                String titleDesc = "";
                if (rankModel.rankData.isThreeDay) {
                    // Fills the {$targetName} placeholder of the shared rank title with the
                    // three-day label. The seven-day branch does the same with its own label,
                    // while the further branch uses a fixed string with no placeholder.
                    titleDesc = CommonUtils.replace(seeMoreView.getContext().getString(R.string.soft_new_rank_title), "{$targetName}", seeMoreView.getContext().getString(R.string.three_day));
                } else if (rankModel.rankData.isSevenDay) {
                    titleDesc = CommonUtils.replace(seeMoreView.getContext().getString(R.string.soft_new_rank_title), "{$targetName}", seeMoreView.getContext().getString(R.string.seven_day));
                } else if (rankModel.rankData.isFurther) {
                    titleDesc = seeMoreView.getContext().getString(R.string.further);
                }
                Intent intent = new Intent(seeMoreView.getContext(), SoftNewMoreActivity.class);
                intent.putExtra("categoryId", rankModel.rankData.detailType);
                intent.putExtra("sortType", sortType);
                intent.putExtra("titleDesc", titleDesc);
                intent.putExtra("newTagCount", rankModel.rankData.size);
                intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo.getCurPage());
                seeMoreView.getContext().startActivity(intent);
            }
        }
    }

    public NewSeeMoreViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }
}
