/*
 * Adapter for the horizontal strip of singer cards inside one ranking section. It holds the item
 * list by reference from its owning holder, inflates one card layout per entry, and on bind picks
 * each card's bottom background and divider. That choice uses the section model given through
 * setRankModel and the neighbours that the ItemViewStateListener returns for the card's own
 * position in the strip. Tapping a singer on a card opens that singer's song page, tagged with
 * lastPage.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.customview.v6_3.SingerSelfAdaptrionView;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

import java.util.List;

/**
 * Raw RecyclerView.Adapter; onCreateViewHolder creates only CardViewHolder, so the cast in
 * onBindViewHolder always holds.
 */
public class SingerRRecyclerViewAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private String fromPage;
    private String lastPage;
    private RankModel rankModel;
    /**
     * The same list object the owning holder passes in; the holder clears and refills it before
     * notifying, so getItemCount always reads the current contents.
     */
    List<RankDataListItem> items = null;

    private int baseOffset = 0;
    private int distanceLeft = 4;
    private int distanceTop = 4;
    private int distanceRight = 4;
    private int innerLeft = 12;
    private int innerTop = 8;
    private int innerRight = 12;
    private int innerBottom = 8;
    private boolean offline;
    private ItemViewStateListener itemViewStateListener;
    /**
     * Four backgrounds, all transparent here; onBindViewHolder picks one per card from how its
     * rankID compares with the neighbours.
     */
    private int normalBgResId = android.R.color.transparent;
    private int bottomBgResId = android.R.color.transparent;
    private int topBgResId = android.R.color.transparent;
    private int singleBgResId = android.R.color.transparent;


    public SingerRRecyclerViewAdapter(Activity activity, List<RankDataListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Returns null instead of throwing for a position out of range, e.g. position 3 with 3 items;
     * onBindViewHolder then leaves the card as it was.
     */
    public RankDataListItem getItem(int position) {
        RankDataListItem dataItem = null;
        int itemCount = getItemCount();
        if (0 <= position && position < itemCount) {
            dataItem = items.get(position);
        }
        return dataItem;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Only stores the flag and returns this for chaining.
     */
    public SingerRRecyclerViewAdapter issOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    /**
     * setRankModel must be called before any bind, because rankModel.rankData is read without a
     * null check. The card look comes from comparing its rankID with the neighbours at position-1
     * and position+1 given by the listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        RankDataListItem item = getItem(position);
        // Nothing changes when there is no listener or no item at this position, so a recycled
        // card keeps its previous background and divider.
        if (item != null && itemViewStateListener != null) {
            int size = itemViewStateListener.getDataSize();
            RankModel prevRankModel = itemViewStateListener.getItem(position - 1);
            RankModel nextRankModel = itemViewStateListener.getItem(position + 1);
            String prevDataType = (prevRankModel != null && prevRankModel.rankData != null) ? prevRankModel.rankData.rankID : "";
            String nextDataType = (nextRankModel != null && nextRankModel.rankData != null) ? nextRankModel.rankData.rankID : "";
            // With an empty rankID the card keeps its earlier styling. Otherwise the divider is
            // first set visible, since a recycled card may have hidden it.
            if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                cardViewHolder.bottomDivider.setVisibility(View.VISIBLE);
                // Matches previous but not next: the bottom background is used. Matches both: the
                // normal background is used and the divider is hidden.
                if (rankModel.rankData.rankID.equals(prevDataType)) {
                    if (!rankModel.rankData.rankID.equals(nextDataType)) {
                        cardViewHolder.bottomRoot.setBackgroundResource(bottomBgResId);
                    } else {
                        cardViewHolder.bottomRoot.setBackgroundResource(normalBgResId);
                        cardViewHolder.bottomDivider.setVisibility(View.GONE);
                    }
                } else {
                    // Matches only the next entry: the top background is used and the divider is
                    // hidden. When neither neighbour matches, the single background is used.
                    if (rankModel.rankData.rankID.equals(nextDataType)) {
                        cardViewHolder.bottomRoot.setBackgroundResource(topBgResId);
                        cardViewHolder.bottomDivider.setVisibility(View.GONE);
                    } else {
                        cardViewHolder.bottomRoot.setBackgroundResource(singleBgResId);
                    }
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the activity's inflater and attachToRoot false, so the RecyclerView
        // attaches the card itself.
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View itemView = layoutInflater.inflate(R.layout.layout_home_singer_r_item_card, viewGroup, false);
        return new CardViewHolder(itemView);
    }


    /**
     * Not static, so its click handler can read the adapter's activity and lastPage.
     */
    private final class CardViewHolder extends RecyclerView.ViewHolder {

        private View itemCard;
        private LinearLayout bottomRoot;
        private View bottomDivider;
        private View itemBottomDivider;
        private SingerSelfAdaptrionView selfAdaptionView;

        public CardViewHolder(View view) {
            super(view);

            itemCard = view.findViewById(R.id.home_singer_r_style_item_card);
            bottomRoot = (LinearLayout) view.findViewById(R.id.layout_bottom_root);
            bottomDivider = view.findViewById(R.id.v_bottom_divider);
            itemBottomDivider = view.findViewById(R.id.v_item_bottom_divider);
            selfAdaptionView = (SingerSelfAdaptrionView) view.findViewById(R.id.tag_layout_self_adaption);
            // lastPage is read when the singer is tapped, not when the card is created.
            selfAdaptionView.setMusicTypeSingerItemOnClickListener(new SingerSelfAdaptrionView.MusicTypeSingerItemOnClickListener_v6_3() {
                @Override
                public void onClick(View view, RankDataListItem item) {
                    if (item != null) {
                        AppDetailActivity.switchToMusicSongFragment(activity, item.name, item.singerID, lastPage);
                    }
                }

                @Override
                public boolean isCanClickable() {
                    return true;
                }
            });
        }
    }

    /**
     * Stores the source page and returns this for chaining.
     */
    public SingerRRecyclerViewAdapter setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    /**
     * Page tag read by every card's click handler at tap time.
     */
    public SingerRRecyclerViewAdapter setLastPage(String lastPage) {
        this.lastPage = lastPage;
        return this;
    }

    /**
     * Not chainable; the owning holder calls it on every bind, before notifyDataSetChanged rebinds
     * the cards.
     */
    public void setRankModel(RankModel rankModel) {
        this.rankModel = rankModel;
    }

    /**
     * The owning holder passes its own listener here, so the cards and the holder query the same
     * neighbours.
     */
    public SingerRRecyclerViewAdapter setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }
}
