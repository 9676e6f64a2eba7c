/*
 * Base holder for video rows shown as a titled block with two lines of two tiles. The constructor
 * looks up the title bar, dividers and the four tile layouts, images and names, then sizes the
 * four images so two fit across the screen. Subclasses fill these protected views in their own
 * binding code.
 */
package com.telnovel.palmplay.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

public abstract class BaseVideoRecyclerViewHolder extends RecyclerView.ViewHolder{

    /**
     * Holds 32 in dp until the constructor replaces it with pixels; it is the screen width left
     * outside the two tiles.
     */
    protected int itemSpacing = 32;
    protected int screenWidth = 0;
    protected int itemWidth = 0;
    protected int itemHeight = 0;

    protected LinearLayout titleLayout;
    protected ImageView titleIcon;
    protected TextView titleName;
    protected TextView moreText;
    protected LinearLayout bottomRoot;
    protected View childTopDivider;
    protected View bottomDivider;
    protected View contentTopDivider;
    protected View contentBottomDivider;

    protected LinearLayout line01Layout;
    protected LinearLayout item01Layout;
    protected LinearLayout item02Layout;
    protected ImageView image01;
    protected ImageView image02;
    protected TextView name01;
    protected TextView name02;


    protected LinearLayout line02Layout;
    protected LinearLayout item03Layout;
    protected LinearLayout item04Layout;
    protected ImageView image03;
    protected ImageView image04;
    protected TextView name03;
    protected TextView name04;


    public BaseVideoRecyclerViewHolder(View itemView) {
        super(itemView);
        screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());
        // Converts the field in place, so this must run before the width is computed.
        itemSpacing = DisplayUtil.dip2px(itemView.getContext(), itemSpacing);

        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
        bottomRoot = (LinearLayout) itemView.findViewById(R.id.layout_bottom_root);
        childTopDivider = itemView.findViewById(R.id.v_child_top_divider);
        bottomDivider =  itemView.findViewById(R.id.v_item_bottom_divider);
        contentTopDivider =  itemView.findViewById(R.id.v_item_content_top_line_divider);
        contentBottomDivider =  itemView.findViewById(R.id.v_item_content_bottom_line_divider);

        line01Layout = (LinearLayout) itemView.findViewById(R.id.layout_line_01);
        item01Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_01);
        item02Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_02);
        image01 = (ImageView) itemView.findViewById(R.id.iv_image_01);
        image02 = (ImageView) itemView.findViewById(R.id.iv_image_02);
        name01 = (TextView) itemView.findViewById(R.id.tv_name_01);
        name02 = (TextView) itemView.findViewById(R.id.tv_name_02);

        line02Layout = (LinearLayout) itemView.findViewById(R.id.layout_line_02);
        item03Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_03);
        item04Layout = (LinearLayout) itemView.findViewById(R.id.layout_item_04);
        image03 = (ImageView) itemView.findViewById(R.id.iv_image_03);
        image04 = (ImageView) itemView.findViewById(R.id.iv_image_04);
        name03 = (TextView) itemView.findViewById(R.id.tv_name_03);
        name04 = (TextView) itemView.findViewById(R.id.tv_name_04);

        //设置图标的高度
        itemWidth = (screenWidth - itemSpacing) / 2;
        // For a 1080px screen where 32dp is 96px, width is (1080 - 96) / 2 = 492 and height is 492
        // / 1.7708334 ≈ 277.8, truncated to 277.
        itemHeight = (int) ((itemWidth) / 1.7708334f);
        // Writes the inflated layout params directly, giving all four images the same size.
        image01.getLayoutParams().width = itemWidth;
        image01.getLayoutParams().height = itemHeight;
        image02.getLayoutParams().width = itemWidth;
        image02.getLayoutParams().height = itemHeight;
        image03.getLayoutParams().width = itemWidth;
        image03.getLayoutParams().height = itemHeight;
        image04.getLayoutParams().width = itemWidth;
        image04.getLayoutParams().height = itemHeight;

    }
}
