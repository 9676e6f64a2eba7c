/*
 * Lays out software categories two per row and opens a category's list when one is tapped. Both
 * constructors and both setData overloads copy the given categories into the adapter's own list.
 * Row n shows categoryList entries 2n and 2n+1. Each image index adds rankIdBase to the category's
 * index. The shared click listener reads the category from the tapped view's tag.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.CategoryTypeTabItem;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * soft category adapter
 * </p>
 *
 */
public class SoftCategoryTypeAdapter extends RecyclerView.Adapter {
    /**
     * Taken from DefaultDrawables.nextColorIndex once per adapter and added to each category index
     * for ImageLoader.
     */
    private final int rankIdBase;
    private List<AppSubCategoryInfo> categoryList = new ArrayList<AppSubCategoryInfo>();
    private Context context;
    private String fromPage;
    private String curPage;
    private String categoryTitle;
    private int itemSpacing = 10;


    /**
     * Categories are copied only when tabItem is non-null and reports a non-empty list.
     */
    public SoftCategoryTypeAdapter(Context context, CategoryTypeTabItem tabItem, String pageFrom, String curPage,String categoryName) {
        this.context = context;
        this.fromPage = pageFrom;
        this.curPage = curPage;
        rankIdBase = DefaultDrawables.nextColorIndex();
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.dp_05);
        categoryList.clear();
        if(tabItem  != null && !tabItem.isNullCategoryList()) {
            categoryList.addAll(tabItem.categoryList);
        }
        this.categoryTitle = categoryName;
    }

    /**
     * Leaves fromPage and categoryTitle null, and they are passed on as null when a category is
     * opened.
     */
    public SoftCategoryTypeAdapter(Context context, List<AppSubCategoryInfo> categoryList, String curPage) {
        this.context = context;
        this.curPage = curPage;
        rankIdBase = DefaultDrawables.nextColorIndex();
        this.categoryList.clear();
        if(categoryList  != null) {
            this.categoryList.addAll(categoryList);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryTagViewHolder itemViewHolder = (CategoryTagViewHolder) viewHolder;
        // The left cell is index position*2. A null entry hides the whole row, and binding a
        // non-null one makes it visible again.
        AppSubCategoryInfo leftCategoryInfo = categoryList.get(position * 2);
        if(leftCategoryInfo != null) {
            itemViewHolder.itemView.setVisibility(View.VISIBLE);
            itemViewHolder.leftTagName.setText(leftCategoryInfo.name);
            ImageLoader.loadImage(leftCategoryInfo.imgUrl, RankItemType.SOFT, rankIdBase+position * 2, itemViewHolder.leftHeadIcon);
            itemViewHolder.leftTagLayout.setTag(leftCategoryInfo);
            itemViewHolder.leftTagLayout.setOnClickListener(itemClickListener);
        } else {
            itemViewHolder.itemView.setVisibility(View.GONE);
        }
        // With 5 categories, row 2 has left index 4, and index 5 fails this check, so the right
        // cell becomes INVISIBLE and keeps its space in the row.
        if(position * 2 + 1  < categoryList.size()) {
            final AppSubCategoryInfo rightCategoryInfo = categoryList.get(position * 2 + 1);
            itemViewHolder.rightTagLayout.setVisibility(View.VISIBLE);
            itemViewHolder.rightTagName.setText(rightCategoryInfo.name);
            ImageLoader.loadImage(rightCategoryInfo.imgUrl, RankItemType.SOFT, rankIdBase+position * 2 + 1, itemViewHolder.rightHeadIcon);
            itemViewHolder.rightTagLayout.setTag(rightCategoryInfo);
            itemViewHolder.rightTagLayout.setOnClickListener(itemClickListener);
        } else {
            itemViewHolder.rightTagLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_app_list_item63, parent, false));
    }

    @Override
    public int getItemCount() {
        // two categories per row, the last row may hold only one
        return (categoryList.size() + 1) / 2;
    }

    /**
     * Replaces the contents and redraws every row. A null item or empty category list leaves the
     * adapter empty.
     */
    public void setData(CategoryTypeTabItem item) {
        categoryList.clear();
        if(item != null && !item.isNullCategoryList()) {
            categoryList.addAll(item.categoryList);
        }
        notifyDataSetChanged();
    }

    public void setData(List<AppSubCategoryInfo> list) {
        categoryList.clear();
        if(list != null) {
            categoryList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so outside changes skip notifyDataSetChanged.
     */
    public List<AppSubCategoryInfo> getData() {
        return categoryList;
    }

    /************************ inner interface class *******************************/
    static final class CategoryTagViewHolder extends RecyclerView.ViewHolder{

        private View leftTagLayout;
        private ImageView leftHeadIcon;
        private TextView leftTagName;

        private TextView rightTagName;
        private ImageView rightHeadIcon;
        private View rightTagLayout;
        public CategoryTagViewHolder(View itemView) {
            super(itemView);
            leftTagLayout = itemView.findViewById(R.id.left_tag_layout);
            leftHeadIcon = (ImageView) itemView.findViewById(R.id.left_head_icon);
            leftTagName = (TextView) itemView.findViewById(R.id.left_tag_name);

            rightTagLayout = itemView.findViewById(R.id.right_tag_layout);
            rightHeadIcon = (ImageView) itemView.findViewById(R.id.right_head_icon);
            rightTagName = (TextView) itemView.findViewById(R.id.right_tag_name);
        }

    }
    /**
     * Opens the category list only for an AppSubCategoryInfo tag with a non-empty categoryID.
     * Other taps are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof AppSubCategoryInfo) {
                AppSubCategoryInfo appSubCategoryInfo = (AppSubCategoryInfo)tag;
                if(appSubCategoryInfo != null && !TextUtils.isEmpty(appSubCategoryInfo.categoryID)) {
                    CategoryListActivity.switcToCategoryListFragment(context,fromPage,curPage,appSubCategoryInfo,categoryTitle);
                }
            }
        }
    };
}
