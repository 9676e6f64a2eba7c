/*
 * Binds one home-page rank row: a title bar (icon, name, more button) above a horizontal
 * BVRecyclerView driven by AppRRecyclerViewAdapter. The constructor sets up the layout manager,
 * the spacing decoration and an adapter with no data. bind pushes the rank's items and page
 * context into that adapter, recreating it if it was detached. It then either shows the row or
 * collapses it to zero height when there are no items. trimViewMemory detaches the adapter, and
 * the next bind replaces it.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

public class AppRRecyclerViewHolder extends BaseRecyclerViewHolder {

    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreButton;
    private BVRecyclerView recyclerView;
    private View dividerView;
    private LinearLayoutManager layoutManager;
    private SpaceItemDecoration spaceDecoration;
    private AppRRecyclerViewAdapter adapter;
    private boolean compactMode = false;

    private boolean translateTitle = true;
    private boolean showMoreButton = true;

    public AppRRecyclerViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleLayout.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreButton = (TextView) itemView.findViewById(R.id.tv_more);

        recyclerView = (BVRecyclerView) itemView.findViewById(R.id.bv_home_recycleview);
        dividerView = itemView.findViewById(R.id.v_item_bottom_divider);
        // AppRRecyclerViewAdapter.updateItemProgress finds this same view id and casts its layout
        // manager to LinearLayoutManager.
        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // One dimension serves as both spacing and start margin, so the first cell's left inset is
        // three times that dimension.
        float itemMargin = itemView.getContext().getResources().getDimension(R.dimen.dp_home_r_item_card_margin_default);
        spaceDecoration = new SpaceItemDecoration(itemMargin, itemMargin);
        recyclerView.addItemDecoration(spaceDecoration);//add SpaceItemDecoration

        if (adapter == null) {
            adapter = new AppRRecyclerViewAdapter(activity, null);
        }
        // The adapter starts with null data, so its count stays 0 until bind supplies items.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }


    }

    @Override
    public void bind(final RankModel rankModel, int position, int randomValue) {
        super.bind(rankModel, position, randomValue);
        int itemCount = 0;
        String bgUrl = null;
        if (rankModel != null && rankModel.rankData != null) {
            // Reuses the attached adapter when there is one; after trimViewMemory has set it to
            // null, the else branch builds a new one.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof AppRRecyclerViewAdapter) {
                ((AppRRecyclerViewAdapter) recyclerView.getAdapter())
                        .setData(rankModel.rankData.itemList, false)
                        .setRankModel(rankModel)
                        .setRandomValue(randomValue);
                // itemCount includes the placeholder added by setData, so a non-empty list gives
                // at least 2 and a null or empty one gives 0.
                itemCount = recyclerView.getAdapter().getItemCount();
            } else {
                adapter = new AppRRecyclerViewAdapter(activity, null);
                adapter.setData(rankModel.rankData.itemList, false)
                        .setRankModel(rankModel)
                        .setRandomValue(randomValue);
                recyclerView.setAdapter(adapter);
                itemCount = recyclerView.getAdapter().getItemCount();
            }
            bgUrl = rankModel.rankData.bgUrl;
        }

        // These run on every bind, even when rankData is null; fromPage, pageParamInfo,
        // itemViewStateListener and viewLocationListener are inherited fields.
        adapter.setFromPage(fromPage);
        adapter.setPageParamInfo(pageParamInfo);
        adapter.setItemViewStateListener(itemViewStateListener);
        adapter.setOnViewLocationInScreen(viewLocationListener);

        if (itemCount > 0) {
            // Restores WRAP_CONTENT because an earlier bind with no items may have set the height
            // to 0.
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            titleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (rankModel != null && rankModel.rankData != null && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                }
            });

            // Example: randomValue 2 and position 5 ask DefaultDrawables for value 7; a name that
            // isHotTag accepts replaces that with ic_home_hot.
            int defaultResID = DefaultDrawables.getHomeIcon(randomValue + position);
            if (DefaultDrawables.isHotTag(rankModel.rankData.name)) {
                defaultResID = R.drawable.ic_home_hot;
            }
            titleIcon.setImageResource(defaultResID);

            // When translateTitle is set, the name is translated through StartUpTabsCache for the
            // current language; otherwise it is shown as is.
            if (translateTitle) {
                this.titleName.setText(StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
            } else {
                this.titleName.setText(rankModel.rankData.name);
            }


            // The R_NO_TITLE style hides the name, icon and more button, while the title layout
            // keeps its click listener.
            if (rankModel.rankData.style.equals(RankStyleType.R_NO_TITLE.getTypeName())) {
                moreButton.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                titleIcon.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
                titleName.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
            }

            // setData was called with false, so this is the refresh that makes the nested list
            // show the new items.
            recyclerView.getAdapter().notifyDataSetChanged();
            dividerView.setVisibility(View.VISIBLE);

            /**set background for the recyclerview*/
            glideTarget = ImageLoader.loadBackground(bgUrl, recyclerView, randomValue);
        } else {
            // Setting the height to 0 as well as GONE stops an empty rank from taking space in the
            // parent list, and the background image target is cleared too.
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
            clearGlideTarget();
        }

    }

    @Override
    public void trimViewMemory() {
        super.trimViewMemory();
        // Detaching the adapter releases the nested list's cards; bind detects the missing adapter
        // and creates a new one.
        recyclerView.setAdapter(null);
        recyclerView.destroyDrawingCache();
    }

    /**
     * Insets cells in the horizontal row with spacing before each cell. The first cell gets the
     * start margin plus double spacing, and the last also gets spacing after it.
     */
    private final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private float startMargin;
        private float spacing;

        public SpaceItemDecoration(float spacing, float startMargin) {
            this.startMargin = startMargin;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // This is the last adapter index, not a count; with 4 entries, the cell at index 3
            // gets the right inset.
            int itemCount = parent.getAdapter().getItemCount() - 1;
            if (position == 0) {
                // Example: spacing 8 and startMargin 8 give 8 + 16 = 24 pixels before the
                // placeholder cell at index 0.
                outRect.left = (int) (startMargin + spacing * 2);
            } else {
                outRect.left = (int) spacing;
            }

            if (position == itemCount) {
                outRect.right = (int) spacing;
            }
        }
    }
}
