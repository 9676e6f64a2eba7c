/*
 * Lays out video items two per row in a RecyclerView and opens a video's detail screen on tap.
 * Each adapter position is a row. getItemCount rounds the item count up to whole rows, and
 * onBindViewHolder maps row r to items 2r and 2r+1, hiding a slot with no item. The view holder
 * sizes both slots once, when it is created, from the screen width, so the two thumbnails share
 * the row at a fixed aspect ratio. Items live in the adapter's own list, which setData replaces
 * wholesale.
 */
package com.telnovel.palmplay.category.v6_3;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.VideoViewHolder> {
    /**
     * Slots per row. getItemCount, onBindViewHolder and the holder's width split all depend on it.
     */
    private static final int columnCount = 2;
    private List<VideoItem> items = new ArrayList<VideoItem>();
    /**
     * Base number passed to ImageLoader with each image. The row position is added to it: the left
     * slot of row r uses base + r and the right slot base + r + 1.
     */
    private final int itemIdBase = DefaultDrawables.nextColorIndex();
    private int itemBgResId = android.R.color.white;
    private Activity activity;
    private String tabTypeName;
    private String rankId;

    public VideoRecyclerAdapter(Activity activity, List<VideoItem> data, String tabTypeName, String rankId) {
        this.activity = activity;
        this.tabTypeName = tabTypeName;
        this.rankId = rankId;

        // The adapter keeps its own list and copies the given items into it; a null or empty
        // argument leaves it empty.
        if (data != null && data.size() > 0) {
            this.items.addAll(data);
        }
    }

    public List<VideoItem> getData() {
        // Returns the live internal list, not a copy. Changes made through it show only when rows
        // are bound again.
        return this.items;
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 5 items give (5 + 2 - 1) / 2 = 3 rows, 4 give 2, and 0 give 0.
        return (items.size() + columnCount - 1) / columnCount;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Reset on every bind because holders are recycled between rows.
        holder.itemView.setBackgroundResource(itemBgResId);
        // For row 2 of a 5-item list, 2 * 2 = 4 < 5, so item 4 fills the left slot. Then 5 < 5
        // fails, so the right slot turns invisible.
        if (position * columnCount < items.size()) {
            holder.item01Layout.setVisibility(View.VISIBLE);
            VideoItem item01 = items.get(position * columnCount);
            holder.item01Layout.setTag(item01);
            // The tag carries the item, so one listener class can read whichever item the slot
            // shows. A new listener is made on every bind.
            holder.item01Layout.setOnClickListener(new VideoItemClickListener());
            ImageLoader.displayImage(item01.iconUrl, RankItemType.VIDEO, itemIdBase + position, holder.image01);
            holder.name01.setText(item01.name);

            if (position * columnCount + 1 < items.size()) {
                holder.item02Layout.setVisibility(View.VISIBLE);
                VideoItem item02 = items.get(position * columnCount + 1);
                holder.item02Layout.setTag(item02);
                holder.item02Layout.setOnClickListener(new VideoItemClickListener());
                ImageLoader.displayImage(item02.iconUrl, RankItemType.VIDEO, itemIdBase + position + 1, holder.image02);
                holder.name02.setText(item02.name);
            } else {
                // INVISIBLE keeps the empty slot's space in the row.
                holder.item02Layout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.item01Layout.setVisibility(View.INVISIBLE);
            holder.item02Layout.setVisibility(View.INVISIBLE);
        }
    }

    public class VideoItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens details only when the tag is a VideoItem with a non-empty itemID; any other
            // tap does nothing.
            if (v != null) {
                Object obj = v.getTag();
                if (obj != null && obj instanceof VideoItem) {
                    VideoItem item = (VideoItem) obj;
                    if (item != null && !TextUtils.isEmpty(item.itemID)) {
                        VideoDetailActivity.switcToVideoDetailFragment(activity, item.itemID, tabTypeName, rankId);
                    }
                }
            }
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_recycler_item, parent, false);
        return new VideoViewHolder(layout);
    }

    public void setData(List<VideoItem> data) {
        // Clears before copying, so a null or empty list empties the grid. notifyDataSetChanged
        // always runs, so row count and bindings are redone.
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Without forceRefresh, the new background shows only as rows are bound again.
     */
    public void setItemBgResId(int bgResId, boolean forceRefresh) {
        this.itemBgResId = bgResId;
        if (forceRefresh) {
            notifyDataSetChanged();
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lineLayout;
        private LinearLayout item01Layout;
        private LinearLayout item02Layout;
        private ImageView image01;
        private ImageView image02;
        private TextView name01;
        private TextView name02;

        /**
         * The Dp fields from lineMarginLeftDp to screenSideDp hold dp only until the constructor
         * converts each one to pixels in place. After that they are pixel sizes.
         */
        private int lineMarginLeftDp = 8;
        private int lineMarginTopDp = 0;
        private int lineMarginRightDp = 8;
        private int lineMarginBottomDp = 0;
        private int itemGapDp = 0;
        private int thumbTopDp = 0;
        private int thumbBottomDp = 0;
        private int thumbRightDp = 0;
        private int itemMarginLeftDp = 4;
        private int itemMarginTopDp = 0;
        private int itemMarginRightDp = 4;
        private int itemMarginBottomDp = 0;
        private int itemPaddingLeftDp = 0;
        private int itemPaddingTopDp = 0;
        private int itemPaddingRightDp = 0;
        private int nameMarginDp = 0;
        private int screenSideDp = 6;

        /**
         * Pixel sizes worked out once per holder in the constructor.
         */
        private int screenWidthPx = 0;
        private int itemWidthPx = 0;
        private int contentWidthPx = 0;
        private int thumbHeightPx = 0;
        private int spareDp = 0;

        public VideoViewHolder(View itemView) {
            super(itemView);
            lineLayout = (LinearLayout) itemView.findViewById(R.id.layout_line_01);
            item01Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_01);
            item02Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_02);
            image01 = (ImageView) itemView.findViewById(R.id.iv_image_01);
            image02 = (ImageView) itemView.findViewById(R.id.iv_image_02);
            name01 = (TextView) itemView.findViewById(R.id.tv_name_01);
            name02 = (TextView) itemView.findViewById(R.id.tv_name_02);

            // dp to px
            lineMarginLeftDp = DisplayUtil.dip2px(itemView.getContext(), lineMarginLeftDp);
            lineMarginTopDp = DisplayUtil.dip2px(itemView.getContext(), lineMarginTopDp);
            lineMarginRightDp = DisplayUtil.dip2px(itemView.getContext(), lineMarginRightDp);
            lineMarginBottomDp = DisplayUtil.dip2px(itemView.getContext(), lineMarginBottomDp);
            itemGapDp = DisplayUtil.dip2px(itemView.getContext(), itemGapDp);
            thumbTopDp = DisplayUtil.dip2px(itemView.getContext(), thumbTopDp);
            thumbBottomDp = DisplayUtil.dip2px(itemView.getContext(), thumbBottomDp);
            thumbRightDp = DisplayUtil.dip2px(itemView.getContext(), thumbRightDp);
            itemMarginLeftDp = DisplayUtil.dip2px(itemView.getContext(), itemMarginLeftDp);
            itemMarginTopDp = DisplayUtil.dip2px(itemView.getContext(), itemMarginTopDp);
            itemMarginRightDp = DisplayUtil.dip2px(itemView.getContext(), itemMarginRightDp);
            itemMarginBottomDp = DisplayUtil.dip2px(itemView.getContext(), itemMarginBottomDp);
            itemPaddingLeftDp = DisplayUtil.dip2px(itemView.getContext(), itemPaddingLeftDp);
            itemPaddingTopDp = DisplayUtil.dip2px(itemView.getContext(), itemPaddingTopDp);
            itemPaddingRightDp = DisplayUtil.dip2px(itemView.getContext(), itemPaddingRightDp);
            nameMarginDp = DisplayUtil.dip2px(itemView.getContext(), nameMarginDp);
            screenSideDp = DisplayUtil.dip2px(itemView.getContext(), screenSideDp);

            // image height : width = 48 : 85 = 1 : 1.7708333
            screenWidthPx = DisplayUtil.getScreenWidthPx(itemView.getContext());
            // Screen width less the line margins, gap, thumbBottomDp and screen side inset, split
            // between the slots. If the screen is 1080 px and those converted values are 16, 16,
            // 0, 0 and 12 px, each slot gets (1080 - 44) / 2 = 518 px.
            itemWidthPx = (screenWidthPx - lineMarginLeftDp - lineMarginRightDp - itemGapDp - thumbBottomDp - screenSideDp) / columnCount;
            // Slot width less item margins and padding. With 8 px margins on each side and no
            // padding, 518 - 16 = 502 px.
            contentWidthPx = itemWidthPx - itemMarginLeftDp - itemMarginRightDp - itemPaddingLeftDp - itemPaddingRightDp;
            // Height from the 85:48 ratio: 502 / 1.7708334 ≈ 283.5, truncated to 283 px.
            thumbHeightPx = (int) (contentWidthPx / 1.7708334f);

            // The casts require both slots to sit in a LinearLayout parent in the inflated layout.
            LinearLayout.LayoutParams item01LayoutParams = (LinearLayout.LayoutParams) item01Layout.getLayoutParams();
            item01LayoutParams.width = itemWidthPx;
            item01LayoutParams.setMargins(itemMarginLeftDp, itemMarginTopDp, itemMarginRightDp, itemMarginBottomDp);
            item01Layout.setPadding(itemPaddingLeftDp, itemPaddingTopDp, itemPaddingRightDp, itemMarginBottomDp);

            LinearLayout.LayoutParams item02LayoutParams = (LinearLayout.LayoutParams) item02Layout.getLayoutParams();
            item02LayoutParams.width = itemWidthPx;
            item02LayoutParams.setMargins(itemMarginLeftDp, itemMarginTopDp, itemMarginRightDp, itemMarginBottomDp);
            item02Layout.setPadding(itemPaddingLeftDp, itemPaddingTopDp, itemPaddingRightDp, itemMarginBottomDp);

            // Both thumbnails get the same fixed size, so the two cells line up whatever the image
            // dimensions.
            image01.getLayoutParams().width = contentWidthPx;
            image01.getLayoutParams().height = thumbHeightPx;
            image02.getLayoutParams().width = contentWidthPx;
            image02.getLayoutParams().height = thumbHeightPx;

            // Names span the full slot width, wider than the thumbnail by the item margins and
            // padding.
            name01.getLayoutParams().width = itemWidthPx;
            name02.getLayoutParams().width = itemWidthPx;

        }
    }
}
