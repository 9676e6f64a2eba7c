/*
 * Lays out a vertical grid of category entries, four per row, each an inflated item with a square
 * image and a name, and tracks which entry is selected. setAppSubCategoryInfo copies the given
 * list into dataList and calls populateItems, which discards every child and rebuilds the rows
 * from dataList. The style and size setters can trigger the same rebuild, optionally after
 * resetParams applies the container's own size, margins and padding. Tapping an entry rewrites the
 * isSelected flags in dataList, clears the selected state of the leaf views, marks the tapped name
 * and then notifies the registered listener. Spacing fields start in dp and are converted to
 * pixels in each constructor.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class SoftCategorySelfAdaptrionView extends LinearLayout {
    /**
     * Row width is split evenly across this many slots, and the list is consumed in steps of this
     * size, so entry i lands in row i / 4, slot i % 4.
     */
    public static final int LINE_CHILD_LIMIT = 4; //一行child的数目;
    public static final int LINE_LIMIT = 2;
    /**
     * Stored in dp until applyDipDimensions converts it; populateItems gives half to each side of
     * a gap between rows, so adjacent rows end up a full rowSpacing apart.
     */
    private int rowSpacing = 20; // 每行之间的间距;
    private int containerLeftMargin = 0, containerTopMargin = 0, containerRightMargin = 0, containerBottomMargin = 0; // 容器margin距离;
    private int paddingLeft = 3, paddingTop = 12, paddingRight = 3, paddingBottom = 12; // 容器内padding间距;
    private int itemLeftMargin = 2, itemTopMargin, itemRightMargin = 2, itemBottomMargin; // 每项的margin间距;
    private int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom; // 每项的padding间距;
    private int unselectedTextColor = 0xFF868892; // 未选中文本颜色;
    private int selectedTextColor = 0xFF17A5EF; // 选中文本颜色;
    private int unselectedBackgroundResId; // 未选中背景资源ID;
    private int selectedBackgroundResId; // 选中背景资源ID;
    private LayoutParams layoutParams; // 容器的布局参数;
    private int width; // 宽;
    private int height; // 高;
    private List<AppSubCategoryInfo> dataList = new ArrayList<>(); // 数据源;
    private SoftSubCategoryItemOnClickListener clickListener; // 添加点击事件监听器;
    /**
     * Colors and background resources are applied to names only while this is true; it starts
     * false, so by default a tap changes only the selected state.
     */
    private boolean styleEnabled = false; // 是否启用新样式;
    /**
     * Added to each entry's position in the value handed to ImageLoader.loadImage, so the same
     * position yields a different value after setRandomValue and a rebuild.
     */
    private int randomValue = DefaultDrawables.nextColorIndex(); // 随机值;
    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap goes through when no listener is registered, or when the registered listener's
            // isCanClickable returns true; otherwise it changes nothing.
            if (null != view && (null == clickListener || clickListener.isCanClickable())) {
                Object obj = view.getTag();
                if (null != obj && obj instanceof AppSubCategoryInfo) {
                    AppSubCategoryInfo info = (AppSubCategoryInfo) obj;
                    // The data is updated before the views: every entry whose categoryID equals
                    // the tapped one becomes selected and all others are cleared, so the selection
                    // survives a later rebuild from dataList.
                    setTagsSelected(info.categoryID);
                    // Starting from this view, clears the selected state of every leaf view in
                    // every row, image views included, before the tapped name is marked.
                    setChildrenSelected(SoftCategorySelfAdaptrionView.this, false);
                    if (view instanceof LinearLayout) {
                        View viewChild = view.findViewById(R.id.tv_name);
                        // Only the tapped item's tv_name is re-selected, and its state is copied
                        // back onto the tapped entry.
                        viewChild.setSelected(true);
                        info.isSelected = viewChild.isSelected();
                        if (viewChild instanceof TextView) {
                            setTextViewSelectedColorAndBg((TextView) viewChild);
                        }
                    }
                    // The listener hears of the tap only after both the data and the views show
                    // the new selection.
                    if (null != clickListener) {
                        clickListener.onClick(view, info);
                    }
                }
            }
        }
    };

    /**
     * Each constructor first sets the default MATCH_PARENT by WRAP_CONTENT size and then converts
     * the dp fields to pixels.
     */
    public SoftCategorySelfAdaptrionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeWidthAndHeight();
        applyDipDimensions(context); // 自适应dip to px
    }

    public SoftCategorySelfAdaptrionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initializeWidthAndHeight();
        applyDipDimensions(context); // 自适应dip to px
    }

    public SoftCategorySelfAdaptrionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWidthAndHeight();
        applyDipDimensions(context); // 自适应dip to px
    }

    public SoftCategorySelfAdaptrionView(Context context) {
        super(context);
        initializeWidthAndHeight();
        applyDipDimensions(context); // 自适应dip to px
    }

    /**
     * @param clickListener
     * @Description: 添加点击事件监听器
     */
    public void setSoftSubCategoryItemOnClickListener(SoftSubCategoryItemOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * @param context
     * @Description：dip尺寸自适应转px
     */
    private void applyDipDimensions(Context context) {
        // Rows stack vertically inside this view; each value below is replaced by its pixel
        // equivalent from DisplayUtil.dip2px.
        setOrientation(LinearLayout.VERTICAL);
        rowSpacing = DisplayUtil.dip2px(context, rowSpacing); // 每行之间的间距;
        containerLeftMargin = DisplayUtil.dip2px(context, containerLeftMargin); // 容器左间距;
        containerTopMargin = DisplayUtil.dip2px(context, containerTopMargin); // 容器上间距;
        containerRightMargin = DisplayUtil.dip2px(context, containerRightMargin); // 容器右间距;
        containerBottomMargin = DisplayUtil.dip2px(context, containerBottomMargin); // 容器下间距;
        paddingLeft = DisplayUtil.dip2px(context, paddingLeft); // 容器内左填充间距;
        paddingTop = DisplayUtil.dip2px(context, paddingTop); // 容器内上填充间距;
        paddingRight = DisplayUtil.dip2px(context, paddingRight); // 容器内右填充间距;
        paddingBottom = DisplayUtil.dip2px(context, paddingBottom); // 容器内下填充间距;

        itemLeftMargin = DisplayUtil.dip2px(context, itemLeftMargin); // 每项左间距;
        itemTopMargin = DisplayUtil.dip2px(context, itemTopMargin); // 每项上间距;
        itemRightMargin = DisplayUtil.dip2px(context, itemRightMargin); // 每项右间距;
        itemBottomMargin = DisplayUtil.dip2px(context, itemBottomMargin); // 每项下间距;
        itemPaddingLeft = DisplayUtil.dip2px(context, itemPaddingLeft); // 内左填充间距;
        itemPaddingTop = DisplayUtil.dip2px(context, itemPaddingTop); // 内上填充间距;
        itemPaddingRight = DisplayUtil.dip2px(context, itemPaddingRight); // 内右填充间距;
        itemPaddingBottom = DisplayUtil.dip2px(context, itemPaddingBottom); // 内下填充间距;
    }

    /**
     * @param viewGroup
     * @Description：设置child是否选中
     */
    private void setChildrenSelected(ViewGroup viewGroup, boolean flag) {
        // Recurses through nested groups and changes only views with no children; text views among
        // them get their color and background refreshed through setTextViewSelectedColorAndBg.
        int count = viewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup viewChildGroup = (ViewGroup) child;
                    setChildrenSelected(viewChildGroup, flag);
                } else {
                    child.setSelected(flag);
                    if (child instanceof TextView) {
                        setTextViewSelectedColorAndBg((TextView) child);
                    }
                }
            }
        }
    }

    /**
     * @Description：完成操作布局
     */
    private void populateItems(List<AppSubCategoryInfo> list) {
        // Everything is rebuilt from scratch on each call, so every existing item view, its tag
        // and its listener are dropped and every image is requested again. A null list leaves the
        // view empty without changing its visibility.
        removeAllViews(); // 移除所有的视图
        if (null != list) {
            int length = list.size();
            setVisibility(VISIBLE); // 填充时默认显示
            boolean wrap_content = width == LayoutParams.WRAP_CONTENT;
            boolean match_parent = width == LayoutParams.MATCH_PARENT;
            LinearLayout viewLine = null;// 行
            ViewGroup.LayoutParams parentParams = null;
            LinearLayout.LayoutParams viewLineParams = null;
            LinearLayout viewItem = null; // 行内的子项视图
            LinearLayout.LayoutParams viewItemParams = null;
            int viewLineWidth = width;
            int viewItemWidth = 0;
            // Only an explicit pixel width is divided into item widths. With width 1080 px,
            // container margins 0 and dp scaled by 3, the 3 dp padding is 9 px per side, so
            // viewLineWidth is 1080 - 18 = 1062. Integer division gives 1062 / 4 = 265, and
            // subtracting 6 px on each side for item margins leaves 253. With MATCH_PARENT or
            // WRAP_CONTENT the row takes that constant as its width and items get width 0.
            if (!wrap_content && !match_parent) { // 计算是否为特定值
                viewLineWidth = width - paddingLeft - paddingRight - containerLeftMargin - containerRightMargin; // 计算设置每行的子项视图的宽度
                viewItemWidth = viewLineWidth / LINE_CHILD_LIMIT - itemLeftMargin - itemRightMargin; // 计算设置每行的每个item视图的单独宽度
            }

            for (int i = 0; i < length; i = i + LINE_CHILD_LIMIT) {
                viewLine = new LinearLayout(getContext());
                viewLineParams = new LinearLayout.LayoutParams(viewLineWidth, LayoutParams.WRAP_CONTENT);
                viewLine.setLayoutParams(viewLineParams);
                viewLine.setOrientation(LinearLayout.HORIZONTAL);
                addView(viewLine);
                // The first row gets spacing only below, the last only above, and rows in between
                // get both, so no extra space appears at the container's top or bottom; a single
                // row gets none.
                if (i + LINE_CHILD_LIMIT >= length) { // 最后一行: 只加上方间距
                    if (i != 0) {
                        viewLineParams.topMargin = rowSpacing / 2;
                    }
                } else if (i == 0) { // 只加下方间距
                    if (i != length - 1) {
                        viewLineParams.bottomMargin = rowSpacing / 2;
                    }
                } else {
                    viewLineParams.topMargin = rowSpacing / 2; // 单独计算上下方行间距
                    viewLineParams.bottomMargin = rowSpacing / 2;
                }
                // Each slot inflates and adds a fresh item before it looks up its data.
                for (int j = 0; j < LINE_CHILD_LIMIT; j++) {
                    viewItem = (LinearLayout) inflate(getContext(), R.layout.layout_soft_category_head_view_item, null); // 布局的子项视图的视图
                    viewLine.addView(viewItem);
                    viewItemParams = (LinearLayout.LayoutParams) viewItem.getLayoutParams();
                    viewItemParams.width = viewItemWidth;
                    viewItemParams.setMargins(itemLeftMargin, itemTopMargin, itemRightMargin, itemBottomMargin);
                    viewItem.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
                    ImageView imageView = (ImageView) viewItem.findViewById(R.id.iv_image);
                    LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // The image is made square: its width is the item width minus the image's own
                    // side margins, and its height is set to match.
                    parmas.width = viewItemParams.width - parmas.leftMargin - parmas.rightMargin;
                    parmas.height = parmas.width;
                    AppSubCategoryInfo item = null;
                    int index = i + j;
                    // Once the index passes the end of the list, list.get throws; the exception is
                    // logged and the row ends. The item inflated for that slot has already been
                    // added, so it stays in the row with no tag, listener or text. For 6 entries,
                    // the second row holds entries 4 and 5 plus that one untagged item.
                    try {
                        /** 加载数据 **/
                        item = list.get(index);
                    } catch (Exception e) {
                        LogUtils.e(e);
                        break;
                    }
                    // The tag lets the shared click listener recover which entry the tapped item
                    // shows.
                    viewItem.setTag(item);
                    viewItem.setOnClickListener(itemClickListener);
                    TextView textView = (TextView) viewItem.findViewById(R.id.tv_name); // 名字
                    parentParams = textView.getLayoutParams();
                    parentParams.width = viewItemParams.width;

                    /** 加载图片 **/
                    String url = item.imgUrl;
                    ImageLoader.loadImage(url, RankItemType.SOFT, index + randomValue,
                            imageView);

                    // The name's selected state comes from the stored flag, which keeps a tapped
                    // selection across rebuilds.
                    textView.setSelected(item.isSelected);
                    setTextViewSelectedColorAndBg(textView);
                    textView.setText(item.name); // 名称
                }
            }
            // 设置显示/Gone;
            setVisibility(length > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param cateId
     * @Description:タグはチェック状態
     */
    private void setTagsSelected(String cateId) {
        // Matching uses exact string equality; an entry with a null or empty categoryID is always
        // cleared, and if several entries share the tapped ID, all of them become selected.
        for (AppSubCategoryInfo info : dataList) {
            if (null != info) {
                info.isSelected = !TextUtils.isEmpty(info.categoryID) && info.categoryID.equals(cateId) ? true : false;
            }
        }
    }

    /**
     * @param textView
     * @Description:タグは色設定および選択されたバックグラウンドに応じて選択された
     */
    private void setTextViewSelectedColorAndBg(TextView textView) {
        // Chooses the color and background resource from the view's current selected state, so
        // callers set that state first.
        if (styleEnabled) {
            textView.setTextColor(textView.isSelected() ? selectedTextColor : unselectedTextColor);
            textView.setBackgroundResource(textView.isSelected() ? selectedBackgroundResId : unselectedBackgroundResId);
        }
    }

    /**
     * Returns the internal list itself, so changes made through it show up at the next rebuild but
     * not before.
     */
    public List<AppSubCategoryInfo> getListAppSubCategoryInfo() {
        return dataList;
    }

    /**
     * Created lazily from the current width and height, then kept; later calls return the same
     * object even after width changes, which is why resetParams writes width and height onto it.
     */
    public LayoutParams getParams() {
        if (null == layoutParams) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        return layoutParams;
    }

    public void initializeWidthAndHeight() {
        width = LinearLayout.LayoutParams.MATCH_PARENT;
        height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * @Description:パラメータリセット
     */
    public void resetParams() {
        // Pushes the stored size and margins onto the shared params object and the padding onto
        // this view, then requests a redraw; getParams has already created layoutParams by the
        // time setLayoutParams reads the field.
        getParams().width = width;
        getParams().height = height;
        getParams().setMargins(containerLeftMargin, containerTopMargin, containerRightMargin, containerBottomMargin);
        setLayoutParams(layoutParams);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        postInvalidate();
    }

    /**
     * @param list 数据源;
     * @return 最多只添加了一行时返回true
     * @Description:AppSubCategoryInfo传入数据設定
     */
    public boolean setAppSubCategoryInfo(List<AppSubCategoryInfo> list) {
        // Copies the entries into dataList, so later changes to the caller's list object do not
        // affect this view; a null list empties it.
        dataList.clear();
        if (null != list) {
            dataList.addAll(list);
        }
        populateItems(dataList);
        // Each child is one row: 4 entries give one row and true, 5 give two rows and false, and
        // an empty list gives no rows, true and a hidden view.
        return getChildCount() <= 1;
    }

    /**
     * @param backgroundResId
     * @param reset           リセットパラメータを再設定して再描画するか否か;
     * @Description:child child選択されていないの背景
     */
    public void setBackgroundResourceId(int backgroundResId, boolean reset) {
        // With reset true, the container is reconfigured and every item is rebuilt so the new
        // value reaches the names; with false, the value waits for the next rebuild.
        unselectedBackgroundResId = backgroundResId;
        if (reset) {
            resetParams();
            populateItems(dataList);
        }
    }

    /**
     * @param childSelectedTextColor
     * @param reset                  リセットパラメータを再設定して再描画するか否か;
     * @Description:child child選択したテキストカラー
     */
    public void setChildSelectedTextColor(int childSelectedTextColor, boolean reset) {
        selectedTextColor = childSelectedTextColor;
        if (reset) {
            resetParams();
            populateItems(dataList);
        }
    }

    /**
     * @param childTextColor
     * @param reset          リセットパラメータを再設定して再描画するか否か;
     * @Description:child child操作のテキストカラーは選択されていない
     */
    public void setChildTextColor(int childTextColor, boolean reset) {
        unselectedTextColor = childTextColor;
        if (reset) {
            resetParams();
            populateItems(dataList);
        }
    }

    /**
     * @param randomValue
     * @param reset
     * @Description: ランダムな設定
     */
    public void setRandomValue(int randomValue, boolean reset) {
        // Rebuilds the items without calling resetParams, since only the value passed to image
        // loading changes.
        this.randomValue = randomValue;
        if (reset) {
            populateItems(dataList);
        }
    }

    /**
     * @param selectedBackgroundResId
     * @param reset                    リセットパラメータを再設定して再描画するか否か;
     * @Description:child child選択された背景
     */
    public void setSelectedBackgroundResourceId(int selectedBackgroundResId, boolean reset) {
        this.selectedBackgroundResId = selectedBackgroundResId;
        if (reset) {
            resetParams();
            populateItems(dataList);
        }
    }

    /**
     * @param width
     * @param reset リセットパラメータを再設定して再描画するか否か;
     * @Description:width を設定
     */
    public void setWidth(int width, boolean reset) {
        // populateItems compares this with MATCH_PARENT and WRAP_CONTENT; any other value is
        // treated as the pixel width to divide among four items.
        this.width = width;
        if (reset) {
            resetParams();
            populateItems(dataList);
        }
    }

    /**
     * Implemented by callers to gate taps through isCanClickable and to receive the tapped view
     * with its entry once the selection has been updated.
     */
    public interface SoftSubCategoryItemOnClickListener {
        public void onClick(View view, AppSubCategoryInfo info);

        public boolean isCanClickable(); // 是否可以点击
    }

}
