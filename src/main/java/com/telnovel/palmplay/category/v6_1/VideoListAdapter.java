/*
 * Lists videos for a GridView in two columns, each cell showing an icon and a name, and opens the
 * detail screen when a cell is tapped. The constructor converts the dp spacing constants to pixels
 * and works out the cell and image sizes once from the screen width. getView then applies those
 * sizes to newly inflated cells and binds the data. setData replaces the list and redraws the
 * grid.
 */
package com.telnovel.palmplay.category.v6_1;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Activity                          activity;
    private GridView                          gridView;
    /**
     * The adapter's own list; the caller's list is copied in, never kept.
     */
    private List<VideoItem>                   items;
    /**
     * Spacing values start in dp and are converted to pixels in the constructor; they are pixel
     * values from then on.
     */
    private int                               outerMarginLeft      = 8, outerMarginTop = 0, outerMarginRight = 8, outerMarginBottom = 0;
    private int                               columnGapLeft        = 0, columnGapTop = 0, columnGapRight = 0, columnGapBottom = 0;
    private int                               itemMarginLeft       = 2, itemMarginTop = 0, itemMarginRight = 2, itemMarginBottom = 0;
    private int                               itemPaddingLeft      = 0, itemPaddingTop = 0, itemPaddingRight = 0, itemPaddingBottom = 0;

    private int                               gridSpacing          = 5;

    private int                               screenWidth          = 0, itemWidth = 0, imageWidth = 0, imageHeight = 0;

    private String                            tabIdParam, tabTypeParam, lastPage, curPage, refPage, refSource;
    private boolean                           hasExtra;

    /**
     * Only refPage and refSource are used later, when a cell is clicked; the other page and tab
     * values are stored as given. A null or empty list gives an empty grid.
     */
    public VideoListAdapter(Activity activity, List<VideoItem> items, GridView gridView, String tabIdParam, String tabTypeParam, String lastPage, String curPage, String refPage,
                    String refSource, boolean hasExtra) {
        this.activity = activity;
        this.gridView = gridView;
        this.tabIdParam = tabIdParam;
        this.tabTypeParam = tabTypeParam;
        this.lastPage = lastPage;
        this.curPage = curPage;
        this.refPage = refPage;
        this.refSource = refSource;
        this.hasExtra = hasExtra;
        this.items = new ArrayList<VideoItem>();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        outerMarginLeft = DisplayUtil.dip2px(activity, outerMarginLeft);
        outerMarginTop = DisplayUtil.dip2px(activity, outerMarginTop);
        outerMarginRight = DisplayUtil.dip2px(activity, outerMarginRight);
        outerMarginBottom = DisplayUtil.dip2px(activity, outerMarginBottom);

        columnGapLeft = DisplayUtil.dip2px(activity, columnGapLeft);
        columnGapTop = DisplayUtil.dip2px(activity, columnGapTop);
        columnGapRight = DisplayUtil.dip2px(activity, columnGapRight);
        columnGapBottom = DisplayUtil.dip2px(activity, columnGapBottom);

        itemMarginLeft = DisplayUtil.dip2px(activity, itemMarginLeft);
        itemMarginTop = DisplayUtil.dip2px(activity, itemMarginTop);
        itemMarginRight = DisplayUtil.dip2px(activity, itemMarginRight);
        itemMarginBottom = DisplayUtil.dip2px(activity, itemMarginBottom);

        itemPaddingLeft = DisplayUtil.dip2px(activity, itemPaddingLeft);
        itemPaddingTop = DisplayUtil.dip2px(activity, itemPaddingTop);
        itemPaddingRight = DisplayUtil.dip2px(activity, itemPaddingRight);
        itemPaddingBottom = DisplayUtil.dip2px(activity, itemPaddingBottom);

        gridSpacing = DisplayUtil.dip2px(activity, gridSpacing);

        {
            screenWidth = DisplayUtil.getScreenWidthPx(activity);
        }

        {
            // Two columns share the width left after the outer margins, column gaps and one grid
            // gap; the image then loses the item margins and padding, and its height follows from
            // a fixed ratio. With pixel values of screen 720, outer margins 16+16, gaps 0 and
            // spacing 10, itemWidth = (720-32-10)/2 = 339, and with item margins 4+4, imageWidth =
            // 331 and imageHeight = (int)(331/1.7708...) = 186.
            itemWidth = (screenWidth - outerMarginLeft - outerMarginRight - columnGapLeft - columnGapRight - gridSpacing) / 2;
            imageWidth = itemWidth - itemMarginLeft - itemMarginRight - itemPaddingLeft - itemPaddingRight;
            imageHeight = (int) (imageWidth / 1.7708333333333333333333333333333f);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id; no stable ids are provided.
        return position;
    }

    /**
     * The caller must attach this listener to the grid; the adapter never sets it on gridView
     * itself.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                          // Positions outside the list are ignored, and null
                                                          // entries open nothing.
                                                          if (position < 0 || position >= getCount())
                                                              return;

                                                          VideoItem item = items.get(position);
                                                          if (item != null) {
                                                              VideoDetailActivity.switcToVideoDetailFragment(activity, item.itemID, refPage, refSource);
                                                          }

                                                      }
                                                  };

    /**
     * Cached on each cell through setTag, so recycled cells skip the findViewById lookups.
     */
    private final class ViewHolder {
        LinearLayout itemLayout;
        ImageView    imageView;
        TextView     nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizes are applied only when a cell is first inflated; recycled cells keep the sizes they
        // were given then.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_video_list_item, parent, false);

            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_01);

            {
                RelativeLayout.LayoutParams itemLayoutLayoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                itemLayoutLayoutParams.width = itemWidth;
                itemLayoutLayoutParams.setMargins(itemMarginLeft, itemMarginTop, itemMarginRight, itemMarginBottom);
                holder.itemLayout.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemMarginBottom);
            }
            {
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image_01);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_01);
                holder.imageView.getLayoutParams().width = imageWidth;
                holder.imageView.getLayoutParams().height = imageHeight;

                holder.nameView.getLayoutParams().width = itemWidth;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoItem item = items.get(position);
        // A null entry shows the placeholder icon and an empty name.
        ImageLoader.loadImageWithPlaceholder(item == null ? "" : item.iconUrl, R.drawable.icon_video_default, holder.imageView);
        holder.nameView.setText(item == null ? "" : item.name);

        return convertView;
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not reach the grid. A null
     * or empty list leaves the grid empty.
     */
    public void setData(List<VideoItem> data) {
        items.clear();
        if (data != null && data.size() > 0)
            items.addAll(data);
        notifyDataSetChanged();
    }
}
