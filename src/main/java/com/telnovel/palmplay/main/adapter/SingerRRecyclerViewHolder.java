/*
 * Binds a ranking section shown as a horizontally scrolling row of singer cards: a title bar with
 * icon, name and more button above a BVRecyclerView driven by a SingerRRecyclerViewAdapter. Only
 * the two-argument constructor creates the layout manager, the spacing decoration and the adapter,
 * and bind and the forwarding setters need them. The holder and the adapter share one items list,
 * which bind refills from the section's itemList before telling the adapter to redraw. The setters
 * for offline, fromPage, lastPage and the state listener also pass their value to the adapter, so
 * card styling and clicks see the same values. Sections without items are hidden.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Function:</b> 横向滚动卡片样式
 */
public class SingerRRecyclerViewHolder extends RecyclerView.ViewHolder {

    private View titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreButton;
    //common
    private boolean showTitle = true;
    private boolean showMore = true;
    private boolean defaultTitleSize = true;
    private float titleTextSize = 14F;
    private BVRecyclerView recyclerView;
    private View bottomDivider;
    private int normalBgResId = android.R.color.transparent;
    private int upBgResId = android.R.color.transparent;
    private int downBgResId = android.R.color.transparent;
    private int noDividerBgResId = android.R.color.transparent;

    private Activity activity;
    private LinearLayoutManager layoutManager;
    private SpacingItemDecoration decoration;

    private boolean offline;
    private String fromPage;
    private String lastPage;

    private RankModel rankModel;
    /**
     * Handed to the adapter once; it is cleared and refilled in place rather than replaced, so the
     * adapter's reference stays current.
     */
    List<RankDataListItem> items = new ArrayList<RankDataListItem>();
    private SingerRRecyclerViewAdapter adapter;

    private ItemViewStateListener itemViewStateListener;


    /**
     * Only looks up the views; the activity, the adapter and the layout manager stay null, so bind
     * and the adapter-forwarding setters need the two-argument constructor.
     */
    public SingerRRecyclerViewHolder(View view) {
        super(view);

        titleLayout = view.findViewById(R.id.layout_item_title);
        titleIcon = (ImageView) view.findViewById(R.id.iv_title_icon);
        titleName = (TextView) view.findViewById(R.id.tv_title_name);
        moreButton = (TextView) view.findViewById(R.id.tv_more);
        recyclerView = (BVRecyclerView) view.findViewById(R.id.bv_home_singer_recycleview);
        bottomDivider = view.findViewById(R.id.v_item_bottom_divider);
    }

    public SingerRRecyclerViewHolder(View view, Activity activity) {
        this(view);

        this.activity = activity;

        // A horizontal LinearLayoutManager makes the cards scroll sideways inside the section.
        layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // One dimension serves as both the item and the edge spacing; see the offsets example in
        // the decoration.
        float space = this.activity.getResources().getDimension(R.dimen.dp_home_r_item_card_margin_default);
        decoration = new SpacingItemDecoration(space, space);
        recyclerView.addItemDecoration(decoration);

        if (rankModel != null && rankModel.rankData != null) {
            items.clear();
            items.addAll(rankModel.rankData.itemList);
        }
        // Created over the shared items list so that later refills in bind reach it without a new
        // adapter.
        adapter = new SingerRRecyclerViewAdapter(this.activity, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * RecyclerView 分割线
     */
    private final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private float edgeSpacing;
        private float itemSpacing;

        /**
         * Spacings are kept as float pixels and truncated to int when applied. The item spacing is
         * the first argument.
         */
        public SpacingItemDecoration(float itemSpacing, float edgeSpacing) {
            this.edgeSpacing = edgeSpacing;
            this.itemSpacing = itemSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //adjust spacing on the both edge position.
            // 获取每个条目的索引
            int position = parent.getChildAdapterPosition(view);
            // 获取Item的数量
            int itemCount = parent.getAdapter().getItemCount();
            if (position == 0) {
                outRect.left = (int) (edgeSpacing + 2 * itemSpacing);
            } else {
                outRect.left = (int) itemSpacing;
            }
            if (position == itemCount - 1) {
                outRect.right = (int) itemSpacing;
            }
        }
    }


    /**
     * Stores the model on the itemView tag and in the adapter before any views change, so the card
     * binds triggered below see this section. size stays 0 when the model, rankData or itemList is
     * null, which hides the row.
     */
    public void bind(RankModel rankModel, int position, int getRecycledViewPoolMaxRecycledViews) {

        itemView.setTag(rankModel);
        this.rankModel = rankModel;
        adapter.setRankModel(rankModel);
        String bgPicUrl = null;
        int size = 0;
        if (rankModel != null && rankModel.rankData != null && rankModel.rankData.itemList != null) {
            items.clear();
            items.addAll(this.rankModel.rankData.itemList);
            size = items.size();
            bgPicUrl = this.rankModel.rankData.bgUrl;
        }

        // Made visible again because an earlier bind with no items may have hidden this recycled
        // holder.
        if (size > 0) {
            itemView.setVisibility(View.VISIBLE);

            if (showTitle) {
                titleName.setText(StartUpTabsCache.getInstance().translateStr(this.rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
            } else {
                titleName.setText(this.rankModel.rankData.name);
            }
            if(!defaultTitleSize){
                titleName.setTextSize(titleTextSize);
            }
            moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);

            // rankData.style must be non-null here; R_NO_TITLE hides the title bar, and any other
            // style shows it again.
            if (this.rankModel.rankData.style.equals(RankStyleType.R_NO_TITLE.getTypeName())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }

            titleIcon.setImageResource(R.drawable.ic_home_hitsingle);
            titleName.setOnClickListener(null);
            // The listener reads this.rankModel at click time, so it acts on whichever section is
            // bound then, and it does nothing without a rankID.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SingerRRecyclerViewHolder.this.rankModel != null && SingerRRecyclerViewHolder.this.rankModel.rankData != null && !TextUtils.isEmpty(SingerRRecyclerViewHolder.this.rankModel.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(SingerRRecyclerViewHolder.this.activity, SingerRRecyclerViewHolder.this.rankModel.rankData.itemType, SingerRRecyclerViewHolder.this.rankModel.rankData.name, SingerRRecyclerViewHolder.this.rankModel.rankData.rankID, SingerRRecyclerViewHolder.this.fromPage, lastPage);
                    }
                }
            });

            // Loads the section's background image (the URL may be null) onto the card strip,
            // passing the pool-size argument along.
            ImageLoader.loadBackground(bgPicUrl, recyclerView, getRecycledViewPoolMaxRecycledViews);
            // Redraws every card, since the shared items list was refilled in place.
            recyclerView.getAdapter().notifyDataSetChanged();

            bottomDivider.setVisibility(View.VISIBLE);

        } else {
            // Only the visibility is set; the layout params keep their current height.
            itemView.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the resource in the slot for the given style; any other value, including null,
     * changes nothing.
     */
    public SingerRRecyclerViewHolder setLayoutBottomBgResId(int layoutBottomBgResId, ItemUIStyleType layoutTypeId) {
        if (layoutTypeId == ItemUIStyleType.Normal) {
            normalBgResId = layoutBottomBgResId;
        } else if (layoutTypeId == ItemUIStyleType.Up) {
            upBgResId = layoutBottomBgResId;
        } else if (layoutTypeId == ItemUIStyleType.Down) {
            downBgResId = layoutBottomBgResId;
        } else if (layoutTypeId == ItemUIStyleType.NoDivider) {
            noDividerBgResId = layoutBottomBgResId;
        }
        return this;
    }

    /**
     * Forwards to the adapter, which exists only after the two-argument constructor.
     */
    public SingerRRecyclerViewHolder issOffline(boolean offline) {
        this.offline = offline;
        adapter.issOffline(offline);
        return this;
    }

    public SingerRRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        adapter.setFromPage(fromPage);
        return this;
    }


    public SingerRRecyclerViewHolder setLastPage(String lastPage) {
        this.lastPage = lastPage;
        adapter.setLastPage(lastPage);
        return this;
    }

    /**
     * The same listener is given to the adapter, so the card backgrounds use the same neighbour
     * lookups.
     */
    public SingerRRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        adapter.setItemViewStateListener(itemViewStateListener);
        return this;
    }
}
