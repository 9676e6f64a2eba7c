/*
 * Binds one ranking section of singers into a row: a title bar with icon, name and more button,
 * above a SingerSelfAdaptrionView that is given the screen width and the section's items. The
 * chained setters supply the activity, page info, source page, bottom background and an
 * ItemViewStateListener, and they take effect on the next bind. Bind asks the listener for the
 * neighbouring sections; when consecutive sections share a rankID, it hides titles, dividers and
 * bottom spacing so the sections read as one block. Tapping a singer opens its song page, and the
 * more button opens the full ranking through ViewOnClickListener. A section whose item list is
 * empty collapses to zero height.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.customview.v6_3.MarginType;
import com.telnovel.palmplay.customview.v6_3.SingerSelfAdaptrionView;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

/**
 * @see RankStyleType#H_NO_TITLE
 */
public class SingerHRecyclerViewHolder extends RecyclerView.ViewHolder {


    /**
     * Outer margins in dp, which the constructor overwrites in place with pixels; bind may drop
     * only the bottom one to zero, and it does so through a local copy.
     */
    private int distanceLeft = 0;
    private int distanceTop = 4;
    private int distanceRight = 4;
    private int distanceBottom = 4;

    /**
     * Inner padding in dp, converted to pixels once in the constructor; bind zeroes a local copy
     * of innerBottom when the section runs on into the next one.
     */
    private int innerLeft = 12;
    private int innerTop = 8;
    private int innerRight = 12;
    private int innerBottom = 8;

    /**
     * Read from the display in the constructor and passed to the singer view as its width on every
     * bind.
     */
    private int screenWidth = 0;
    private PageParamInfo pageParamInfo;
    /**
     * Private with no setter here, so bind always takes the translated-title branch.
     */
    private boolean useTranslatedTitle = true;
    private boolean showMore = true;
    private boolean defaultTitleSize = true;
    private float titleTextSize = 14F;
    /**
     * Applied to the bottom layout on every bind; it stays transparent unless
     * setLayoutBottomBgResId stores another resource.
     */
    private int layoutBottomBgResId = android.R.color.transparent;

    //view
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreButton;
    private LinearLayout bottomLayout;
    private View bottomDivider;
    private View itemBottomDivider;
    private View contentTopDivider;
    private View contentBottomDivider;
    private SingerSelfAdaptrionView selfAdaptionView;

    private Activity activity;
    private boolean offline;
    private String fromPage;
    /**
     * Supplies the section count and the neighbouring RankModels; when it is null, bind skips all
     * merging and keeps every title and divider.
     */
    private ItemViewStateListener itemViewStateListener;

    /**
     * Converts each margin field from dp to pixels exactly once, so bind must use them as pixels
     * and never convert them again.
     */
    public SingerHRecyclerViewHolder(View itemView) {
        super(itemView);
        screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());

        // dip2px replaces the dp value, e.g. 4 dp at density 2 is stored as 8 px.
        distanceLeft = DisplayUtil.dip2px(itemView.getContext(), distanceLeft);
        distanceTop = DisplayUtil.dip2px(itemView.getContext(), distanceTop);
        distanceRight = DisplayUtil.dip2px(itemView.getContext(), distanceRight);
        distanceBottom = DisplayUtil.dip2px(itemView.getContext(), distanceBottom);

        innerLeft = DisplayUtil.dip2px(itemView.getContext(), innerLeft);
        innerTop = DisplayUtil.dip2px(itemView.getContext(), innerTop);
        innerRight = DisplayUtil.dip2px(itemView.getContext(), innerRight);
        innerBottom = DisplayUtil.dip2px(itemView.getContext(), innerBottom);

        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleLayout.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreButton = (TextView) itemView.findViewById(R.id.tv_more);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom_root);
        bottomDivider = itemView.findViewById(R.id.v_bottom_divider);
        itemBottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);
        contentTopDivider = itemView.findViewById(R.id.v_item_content_top_line_divider);
        contentBottomDivider = itemView.findViewById(R.id.v_item_content_bottom_line_divider);
        selfAdaptionView = (SingerSelfAdaptrionView) itemView.findViewById(R.id.tag_layout_self_adaption);
        // The handler reads activity and pageParamInfo only when a singer is tapped, so values set
        // later through the setters are the ones used.
        selfAdaptionView.setMusicTypeSingerItemOnClickListener(new SingerSelfAdaptrionView.MusicTypeSingerItemOnClickListener_v6_3() {
            @Override
            public void onClick(View view, RankDataListItem item) {
                if (item != null) {
                    AppDetailActivity.switchToMusicSongFragment(activity, item.name, item.singerID, PageConstants.getCurPageStr(pageParamInfo));
                }
            }

            @Override
            public boolean isCanClickable() {
                return true;
            }
        });

    }

    /**
     * Each setter only stores its value and returns this so calls can be chained before bind.
     */
    public SingerHRecyclerViewHolder setLayoutBottomBgResId(int layoutBottomBgResId) {
        this.layoutBottomBgResId = layoutBottomBgResId;
        return this;
    }

    public SingerHRecyclerViewHolder isOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    public SingerHRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public SingerHRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }


    public SingerHRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SingerHRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }

    /**
     * Resets every view state it touches on each call, because holders are recycled and one that
     * hid its title or dividers for a merged section would otherwise keep that look.
     * rankModel.rankData, its name and its style are read without null checks.
     */
    public void bind(RankModel rankModel, int position, int getRecycledViewPoolMaxRecycledViews) {

        titleIcon.setImageResource(R.drawable.ic_home_hitsingle);
        titleName.setOnClickListener(null);
        // A new listener captures this rankModel, so the more button opens the section that is
        // bound now.
        moreButton.setOnClickListener(new ViewOnClickListener(this, rankModel));
        selfAdaptionView.setWidth(screenWidth, true);
        bottomLayout.setBackgroundResource(layoutBottomBgResId);

        if (useTranslatedTitle) {
            titleName.setText(StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
        } else {
            titleName.setText(rankModel.rankData.name);
        }
        if(!defaultTitleSize){
            titleName.setTextSize(titleTextSize);
        }
        moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);

        // Shown first so that a recycled holder which hid it is restored; H_NO_TITLE sections, or
        // the merging rules below, hide it again.
        titleLayout.setVisibility(View.VISIBLE);
        if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
            titleLayout.setVisibility(View.GONE);
        }

        // Locals start at the full bottom spacing and are applied only after the neighbour checks,
        // which may zero them when the next section has the same rankID.
        int tmpDistanceBottom = distanceBottom;
        int tmpInnerBottom = innerBottom;
        int tmpItemBottomDividerVisibility = View.VISIBLE;

        contentTopDivider.setVisibility(View.VISIBLE);
        contentBottomDivider.setVisibility(View.VISIBLE);
        contentBottomDivider.setBackgroundColor(Color.TRANSPARENT);
        // Example: sections 3, 4 and 5 of 6 share rankID "7". Section 3 keeps its title but loses
        // its bottom dividers and spacing; section 4 loses its title, its top divider and its
        // bottom spacing; section 5, the last, loses its title and its content bottom divider.
        if (itemViewStateListener != null) {
            int size = itemViewStateListener.getDataSize();
            RankModel prevData = itemViewStateListener.getItem(position - 1);
            RankModel nextData = itemViewStateListener.getItem(position + 1);
            // A missing neighbour, or one without rankData, becomes "", which never matches
            // because an empty own rankID is excluded by the isEmpty checks.
            String prevDataType = (prevData != null && prevData.rankData != null) ? prevData.rankData.rankID : "";
            String nextDataType = (nextData != null && nextData.rankData != null) ? nextData.rankData.rankID : "";
            if (position == 0) {
                // 如果第一个是最后一个
                if (position == size - 1) {

                } else if (!TextUtils.isEmpty(rankModel.rankData.rankID) && rankModel.rankData.rankID.equals(nextDataType)) {
                    contentBottomDivider.setVisibility(View.GONE);
                    tmpDistanceBottom = 0;
                    tmpItemBottomDividerVisibility = View.GONE;
                    tmpInnerBottom = 0;
                    bottomDivider.setVisibility(View.GONE);
                }
            } else if (position == size - 1) {
                if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                    if (rankModel.rankData.rankID.equals(prevDataType)) {
                        titleLayout.setVisibility(View.GONE);
                        contentBottomDivider.setVisibility(View.GONE);
                    }
                }
            } else if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                if (rankModel.rankData.rankID.equals(prevDataType)) {
                    titleLayout.setVisibility(View.GONE);
                    contentTopDivider.setVisibility(View.GONE);
                    if (rankModel.rankData.rankID.equals(nextDataType)) {
                        contentBottomDivider.setVisibility(View.GONE);
                        tmpDistanceBottom = 0;
                        tmpItemBottomDividerVisibility = View.GONE;
                        tmpInnerBottom = 0;
                        bottomDivider.setVisibility(View.GONE);
                    }
                } else if (rankModel.rankData.rankID.equals(nextDataType)) {
                    contentBottomDivider.setVisibility(View.GONE);
                    tmpDistanceBottom = 0;
                    tmpItemBottomDividerVisibility = View.GONE;
                    tmpInnerBottom = 0;
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        }

        // Applies the outer margins and then the inner padding, each with its bottom value
        // possibly zeroed above.
        selfAdaptionView.setDistance(distanceLeft, distanceTop, distanceRight, tmpDistanceBottom, MarginType.BOTTOM, false, false, false);
        selfAdaptionView.setDistance(innerLeft, innerTop, innerRight, tmpInnerBottom, MarginType.BOTTOM, true, true, false);
        itemBottomDivider.setVisibility(tmpItemBottomDividerVisibility);

        selfAdaptionView.setRandomValue(getRecycledViewPoolMaxRecycledViews, false);

        // After setData the view's own list decides visibility: null or empty collapses the row to
        // height 0 and GONE, so the row takes no space. Otherwise the height is set back to
        // WRAP_CONTENT, because a recycled holder may have been collapsed before.
        selfAdaptionView.setData(rankModel.rankData.itemList);
        if (selfAdaptionView.getData() != null && selfAdaptionView.getData().size() > 0) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.getLayoutParams().height = 0;
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full ranking for the section it was created with; the holder is used only to match
     * the more button's id.
     */
    public class ViewOnClickListener implements View.OnClickListener {

        private SingerHRecyclerViewHolder holder;
        private RankModel rankModel;

        public ViewOnClickListener(SingerHRecyclerViewHolder holder, RankModel rankModel) {
            this.holder = holder;
            this.rankModel = rankModel;
        }


        @Override
        public void onClick(View v) {
            // Acts only on clicks from the more button whose section has a non-empty rankID, using
            // the outer activity, fromPage and pageParamInfo as they are at click time.
            if (v.getId() == holder.moreButton.getId() && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
            }
        }
    }
}
