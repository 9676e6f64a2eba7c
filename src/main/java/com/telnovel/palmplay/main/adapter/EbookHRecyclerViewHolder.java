/*
 * Binds a horizontal ebook rank row: a title bar with a more link and up to three book covers with
 * name, author and format badge. The constructor finds the views, gives the three slots one click
 * listener and sizes the covers to split the screen width in three. bind resets what a recycled
 * holder may have changed and fills the slots through bindBookItem. It then asks
 * ItemViewStateListener for the neighbouring rows, so rows of the same rank read as one block
 * without repeated titles, dividers or bottom padding between them. Clicks open the rank's more
 * page or the tagged book's detail page.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

public class EbookHRecyclerViewHolder extends RecyclerView.ViewHolder {

    private int screenWidth = 0;
    /**
     * Holds 40 in dp until the constructor replaces it with pixels; it is the width left outside
     * the three covers.
     */
    private int itemSpacing = 40;
    private PageParamInfo pageParamInfo;
    private ItemViewStateListener itemViewStateListener;
    private String fromPage;
    private Activity activity;
    /**
     * In bind, translateTitle picks the translated title, moreVisible shows the more link, and a
     * false customTextSize applies titleTextSize.
     */
    private boolean hideTitle = false, hideBottom = false, translateTitle = true, moreVisible = true, customTextSize = true;
    private float titleTextSize = 14f;

    private final int itemsPerRow = 3;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * One listener serves all three slots; it finds the book in the tapped view's tag.
     */
    private BookItemClickListener bookClickListener = new BookItemClickListener();
    private int bottomBgResId = android.R.color.transparent;
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreText;
    private LinearLayout bottomRoot;
    private LinearLayout lineRoot;
    private View bottomDivider;
    private View firstMarginTop;
    private View parentTopDivider;
    private View parentBottomDivider;

    private RelativeLayout item1Layout;
    private ImageView item1Icon;
    private TextView item1Name;
    private TextView item1Author;
    private TextView item1Format;

    private RelativeLayout item2Layout;
    private ImageView item2Icon;
    private TextView item2Name;
    private TextView item2Author;
    private TextView item2Format;

    private RelativeLayout item3Layout;
    private ImageView item3Icon;
    private TextView item3Name;
    private TextView item3Author;
    private TextView item3Format;

    /**
     * Bottom padding of lineRoot as inflated, kept so bind can restore it after zeroing it for a
     * row merged with the next.
     */
    private int bottomPaddingDefault;

    public EbookHRecyclerViewHolder(View itemView) {
        super(itemView);

        screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());
        itemSpacing = DisplayUtil.dip2px(itemView.getContext(), itemSpacing);

        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleLayout.setSelected(true);
        titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
        bottomRoot = (LinearLayout) itemView.findViewById(R.id.layout_bottom_root);
        lineRoot = (LinearLayout) itemView.findViewById(R.id.layout_line_root);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);
        View topPlaceholder = itemView.findViewById(R.id.v_top_placeholder);
        topPlaceholder.setVisibility(View.GONE);
        firstMarginTop = itemView.findViewById(R.id.first_margin_top);
        parentTopDivider = itemView.findViewById(R.id.v_parent_top_divider);
        parentBottomDivider = itemView.findViewById(R.id.v_parent_bottom_divider);

        item1Layout = (RelativeLayout) itemView.findViewById(R.id.layout_itme1);
        item1Icon = (ImageView) item1Layout.findViewById(R.id.iv_book_icon);
        item1Name = (TextView) item1Layout.findViewById(R.id.tv_book_name);
        item1Author = (TextView) item1Layout.findViewById(R.id.tv_book_author);
        item1Format = (TextView) item1Layout.findViewById(R.id.tv_book_format);

        item2Layout = (RelativeLayout) itemView.findViewById(R.id.layout_itme2);
        item2Icon = (ImageView) item2Layout.findViewById(R.id.iv_book_icon);
        item2Name = (TextView) item2Layout.findViewById(R.id.tv_book_name);
        item2Author = (TextView) item2Layout.findViewById(R.id.tv_book_author);
        item2Format = (TextView) item2Layout.findViewById(R.id.tv_book_format);

        item3Layout = (RelativeLayout) itemView.findViewById(R.id.layout_itme3);
        item3Icon = (ImageView) item3Layout.findViewById(R.id.iv_book_icon);
        item3Name = (TextView) item3Layout.findViewById(R.id.tv_book_name);
        item3Author = (TextView) item3Layout.findViewById(R.id.tv_book_author);
        item3Format = (TextView) item3Layout.findViewById(R.id.tv_book_format);

        item1Layout.setOnClickListener(bookClickListener);
        item2Layout.setOnClickListener(bookClickListener);
        item3Layout.setOnClickListener(bookClickListener);

        //设置图标的高度
        itemWidth = (screenWidth - itemSpacing) / itemsPerRow;
        // With a 1080px screen where 40dp is 120px, width is (1080 - 120) / 3 = 320 and height is
        // 320 / 0.8484849 ≈ 377.1, truncated to 377.
        itemHeight = (int) ((itemWidth) / 0.8484849f);
        item1Icon.getLayoutParams().width = itemWidth;
        item1Icon.getLayoutParams().height = itemHeight;
        item2Icon.getLayoutParams().width = itemWidth;
        item2Icon.getLayoutParams().height = itemHeight;
        item3Icon.getLayoutParams().width = itemWidth;
        item3Icon.getLayoutParams().height = itemHeight;

        bottomPaddingDefault = lineRoot.getPaddingBottom();

    }

    public void bind(RankModel model, int topMaxPosition, int mStartPos) {
        // Holders are reused, so title visibility, background, icon and listeners are reset before
        // this model is applied.
        titleLayout.setVisibility(View.VISIBLE);
        bottomRoot.setBackgroundResource(bottomBgResId);
        titleIcon.setImageResource(R.drawable.ic_home_ebook);
        titleName.setOnClickListener(null);
        // A new listener per bind captures this model, so the more link opens the rank bound last.
        moreText.setOnClickListener(new ViewOnClickListener(this, model));

        if (translateTitle) {
            titleName.setText(StartUpTabsCache.getInstance().translateStr(model.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
        } else {
            titleName.setText(model.rankData.name);
        }

        // setTextSize with a float uses sp, so the fixed size is 14sp.
        if (!customTextSize) {
            titleName.setTextSize(titleTextSize);
        }

        moreText.setVisibility(moreVisible ? View.VISIBLE : View.GONE);

        firstMarginTop.setVisibility(View.GONE);
        if (model.rankData.sizeItemList() > 0) {
            // Restores the height and visibility that an earlier empty bind may have set to 0 and
            // GONE.
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            // Three slots are always bound; a slot past the end of the list is made invisible.
            bindBookItem(model, topMaxPosition, mStartPos, 0, item1Layout, item1Icon, item1Name, item1Author, item1Format);
            bindBookItem(model, topMaxPosition, mStartPos, 1, item2Layout, item2Icon, item2Name, item2Author, item2Format);
            bindBookItem(model, topMaxPosition, mStartPos, 2, item3Layout, item3Icon, item3Name, item3Author, item3Format);

            //TODO:自定义的类型，H_NO_TITLE
            if(model.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())){
                // The neighbour checks below can also hide the title of any style.
                titleLayout.setVisibility(View.GONE);
            }

            //TODO:显示和隐藏分割线
            parentTopDivider.setVisibility(View.VISIBLE);
            // Both parent dividers start visible and are hidden below only when a neighbour has
            // the same rank ID.
            parentBottomDivider.setVisibility(View.VISIBLE);

            // visibility drives bottomDivider and paddingBottom the line padding; both keep their
            // defaults unless the next row shares the rank.
            int visibility = View.VISIBLE;
            int paddingBottom = bottomPaddingDefault;

            if(null != itemViewStateListener){
                // A missing neighbour or rank gives an empty ID, which never matches, because this
                // row's ID must be non-empty.
                int lastPosition = itemViewStateListener.getDataSize() - 1;
                RankModel topModel = itemViewStateListener.getItem(topMaxPosition - 1); //得到上一个Position的数据类型
                RankModel bottomModel = itemViewStateListener.getItem(topMaxPosition + 1); //得到下一个Position的数据类型
                String topRankId = (topModel != null && topModel.rankData != null) ? topModel.rankData.rankID : "";
                String bottomRankId = (bottomModel != null && bottomModel.rankData != null) ? bottomModel.rankData.rankID : "";
                // First row: only the next row is compared, and if the first row is also the last,
                // nothing is hidden.
                if(topMaxPosition == 0){ //Position等于第一个的情况，隐藏下部分割线
                    if (topMaxPosition == lastPosition) {

                    } else if (!TextUtils.isEmpty(model.rankData.rankID) && model.rankData.rankID.equals(bottomRankId)) {
                        visibility = View.GONE;
                        parentBottomDivider.setVisibility(View.GONE);
                        paddingBottom = 0;
                    }
                }else if(topMaxPosition == (lastPosition)){//Position等于最后一个的情况，隐藏上部分割线
                    if (!TextUtils.isEmpty(model.rankData.rankID) && model.rankData.rankID.equals(topRankId)) {
                        parentTopDivider.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }
                }else{
                    // Example: rows 3, 4 and 5 share a rank ID, with different ranks at 2 and 6.
                    // Row 3 keeps its title but loses its bottom divider and padding. Row 4 loses
                    // its title and all dividers. Row 5 loses its title and top divider but keeps
                    // its bottom.
                    if(!TextUtils.isEmpty(model.rankData.rankID)){
                        if (model.rankData.rankID.equals(topRankId)) {
                            titleLayout.setVisibility(View.GONE);
                            parentTopDivider.setVisibility(View.GONE);
                            if (model.rankData.rankID.equals(bottomRankId)) {
                                visibility = View.GONE;
                                parentBottomDivider.setVisibility(View.GONE);
                                paddingBottom = 0;
                            }
                        } else if (model.rankData.rankID.equals(bottomRankId)) {
                            visibility = View.GONE;
                            parentBottomDivider.setVisibility(View.GONE);
                            paddingBottom = 0;
                        }
                    }
                }
            }

            bottomDivider.setVisibility(visibility);
            // Only the bottom padding changes; the other three are kept as they are.
            lineRoot.setPadding(lineRoot.getPaddingLeft(), lineRoot.getPaddingTop(), lineRoot.getPaddingRight(), paddingBottom);
        } else {
            // An empty list collapses the row with GONE and zero height; the other branch undoes
            // both on reuse.
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }

    }

    /**
     * Fills slot index from the model's item list; if the list is shorter, the slot is hidden.
     */
    private static void bindBookItem(RankModel model, int topMaxPosition, int mStartPos, int index, RelativeLayout layout, ImageView icon, TextView name, TextView author, TextView format) {
        if (index < model.rankData.itemList.size()) {
            layout.setVisibility(View.VISIBLE);
            RankDataListItem dataListItem = model.rankData.itemList.get(index);
            // BookItemClickListener reads this tag to open the book.
            layout.setTag(dataListItem);
            // The load position is topMaxPosition + mStartPos + index, e.g. 4 + 0 + 2 = 6 for the
            // third cover of row 4.
            ImageLoader.displayImage(dataListItem.iconUrl, RankItemType.EBOOK, (topMaxPosition + mStartPos) + index, icon);
            name.setText(dataListItem.name);
            author.setText(dataListItem.author);
            String formatStr = dataListItem.format;
            int formatResId = DetailType.getBookFormatBg(formatStr);
            // Text-format books show no badge; other formats get a badge with their own background
            // and text.
            if (DetailType.isBookTxtFormat(formatStr)) {
                format.setVisibility(View.GONE);
            } else {
                format.setBackgroundResource(formatResId);
                format.setText(formatStr);
                format.setVisibility(View.VISIBLE);
                // Padding is set after the background, since setting a background resource can
                // replace a view's padding.
                format.setPadding(DisplayUtil.dip2px(PalmplayApplication.getAppInstance(), 4f), 0, DisplayUtil.dip2px(PalmplayApplication.getAppInstance(), 4f), 0);
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's width, so the remaining covers
            // stay in their columns.
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Setters return the holder for chaining; bind and the click listeners read the values when
     * they run.
     */
    public EbookHRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EbookHRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public EbookHRecyclerViewHolder setItemViewStateListener(ItemViewStateListener listener) {
        this.itemViewStateListener = listener;
        return this;
    }

    public EbookHRecyclerViewHolder setLayoutBottomBgResId(int resId) {
        this.bottomBgResId = resId;
        return this;
    }

    public EbookHRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    /**
     * Made anew on each bind with that row's model; activity, fromPage and pageParamInfo come from
     * the enclosing holder at click time.
     */
    public class ViewOnClickListener implements View.OnClickListener {

        private RankModel rankModel;
        private EbookHRecyclerViewHolder holder;

        public ViewOnClickListener(EbookHRecyclerViewHolder holder, RankModel model) {
            this.holder = holder;
            this.rankModel = model;
        }

        @Override
        public void onClick(View v) {
            // Reacts only to the more link, and only when the rank has an ID to open.
            if (v.getId() == moreText.getId()) {
                if (TextUtils.isEmpty(rankModel.rankData.rankID)) {
                    return;
                }
                HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
            }
        }
    }

    /**
     * A tap does nothing unless the slot's tag is a RankDataListItem with a non-empty item ID.
     */
    public class BookItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof RankDataListItem) {
                    RankDataListItem dataListItem = (RankDataListItem) tag;
                    if(dataListItem != null && !TextUtils.isEmpty(dataListItem.itemID))
                        BookDetailActivity.switcToBookDetailFragment(activity, dataListItem.name, dataListItem.itemID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                }
            }
        }
    }
}
