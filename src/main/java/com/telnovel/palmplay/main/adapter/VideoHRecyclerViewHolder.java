/*
 * Binds a ranked section of up to four videos into two rows of two cells, with a title and a
 * "more" link, using views inherited from BaseVideoRecyclerViewHolder. Each bind first resets
 * every cell and row to GONE, then shows only what the item list fills, because holders are
 * reused. It then reads the neighbouring models through ItemViewStateListener, so that consecutive
 * sections with the same rankID share one title and show no dividers between them. The chained
 * setters supply activity, fromPage and page info, which the inner click listener reads when the
 * user taps to open the more-list screen or a video's detail screen.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

public class VideoHRecyclerViewHolder extends BaseVideoRecyclerViewHolder {
    /**
     * When true, the section name is passed through the start-up tabs translation for the current
     * language before display.
     */
    private boolean translateName = true;
    private boolean moreVisible = true;
    /**
     * textSize is applied only when this is false.
     */
    private boolean fixedTextSize = true;
    private PageParamInfo pageParamInfo;
    private String fromPage;
    private float textSize = 14.0f;
    private Activity activity;
    /**
     * Applied to bottomRoot at the start of every bind. Transparent unless setLayoutBottomBgResId
     * changes it.
     */
    private int layoutBottomBgResId = android.R.color.transparent;
    private ItemViewStateListener itemViewStateListener;
    public VideoHRecyclerViewHolder(View itemView) {
        super(itemView);
        titleLayout.setSelected(true);

    }

    /**
     * The image index for each cell is lastSize + position plus the cell offset 0 to 3. For
     * example, lastSize 10 and position 2 give indices 12, 13, 14 and 15.
     */
    public void bind(RankModel rankModel, int position, int lastSize) {
        bottomRoot.setBackgroundResource(layoutBottomBgResId);
        titleIcon.setImageResource(R.drawable.ic_home_movie);
        titleName.setOnClickListener(null);
        if (translateName) {
            titleName.setText(StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage()));
        } else {
            titleName.setText(rankModel.rankData.name);
        }
        if (!fixedTextSize) {
            titleName.setTextSize(textSize);
        }

        titleLayout.setVisibility(View.VISIBLE);
        // Sections styled H_NO_TITLE hide the header. The style must not be null, because equals
        // is called on it.
        if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
            titleLayout.setVisibility(View.GONE);
        }
        moreText.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
        // The listener gets a null item because this click path only uses the rank model.
        moreText.setOnClickListener(new ViewItemClickListener(VideoHRecyclerViewHolder.this, rankModel, null));
        // Every cell and row starts GONE, so a recycled holder shows nothing left over from its
        // previous section.
        line01Layout.setVisibility(View.GONE);
        item01Layout.setVisibility(View.GONE);
        item02Layout.setVisibility(View.GONE);
        line02Layout.setVisibility(View.GONE);
        item03Layout.setVisibility(View.GONE);
        item04Layout.setVisibility(View.GONE);
        int size = 0;
        if (rankModel.rankData.itemList != null) {
            size = rankModel.rankData.itemList.size();
        }
        int count = size;
        // An empty or null item list collapses the whole row to zero height, the same way an empty
        // ad row is handled.
        if (count > 0) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(0);
            if (rankDataListItem == null) {
                item01Layout.setVisibility(View.GONE);
            } else {
                item01Layout.setVisibility(View.VISIBLE);
                line01Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(rankDataListItem.iconUrl, RankItemType.VIDEO, lastSize + position, image01);
                name01.setText(rankDataListItem.name);
            }
            // The listener is attached even when the item is null. In that case the cell stays
            // GONE.
            item01Layout.setOnClickListener(new ViewItemClickListener(VideoHRecyclerViewHolder.this, rankModel, rankDataListItem));
        } else {
            line01Layout.setVisibility(View.GONE);
            line02Layout.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
        }

        if (count > 1) {
            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(1);
            if (rankDataListItem == null) {
                item02Layout.setVisibility(View.GONE);
                // A null second item keeps the first row visible only if the first cell is
                // showing.
                if (item01Layout.getVisibility() == View.VISIBLE) {
                    line01Layout.setVisibility(View.VISIBLE);
                } else {
                    line01Layout.setVisibility(View.GONE);
                }
            } else {
                item02Layout.setVisibility(View.VISIBLE);
                line01Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(rankDataListItem.iconUrl, RankItemType.VIDEO, lastSize + position + 1, image02);
                name02.setText(rankDataListItem.name);
            }
            item02Layout.setOnClickListener(new ViewItemClickListener(VideoHRecyclerViewHolder.this, rankModel, rankDataListItem));
        } else {
            item02Layout.setVisibility(View.GONE);
        }
        // A lone visible cell makes its partner INVISIBLE rather than GONE, so the partner still
        // takes layout space and the row keeps two slots. With a count of 1, item02 goes from GONE
        // to INVISIBLE.
        if (item01Layout.getVisibility() == View.VISIBLE && item02Layout.getVisibility() != View.VISIBLE) {
            item02Layout.setVisibility(View.INVISIBLE);
        } else if (item01Layout.getVisibility() != View.VISIBLE && item02Layout.getVisibility() == View.VISIBLE) {
            item01Layout.setVisibility(View.INVISIBLE);
        }

        // With two items or fewer, the second row is never shown.
        if (count > 2) {
            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(2);
            if (rankDataListItem == null) {
                item03Layout.setVisibility(View.GONE);
            } else {
                item03Layout.setVisibility(View.VISIBLE);
                line02Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(rankDataListItem.iconUrl, RankItemType.VIDEO, lastSize + position + 2, image03);
                name03.setText(rankDataListItem.name);
            }
            item03Layout.setOnClickListener(new ViewItemClickListener(VideoHRecyclerViewHolder.this, rankModel, rankDataListItem));
        } else {
            line02Layout.setVisibility(View.GONE);
        }
        if (count > 3) {
            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(3);
            if (rankDataListItem == null) {

                item04Layout.setVisibility(View.GONE);
                if (item03Layout.getVisibility() == View.VISIBLE) {
                    line02Layout.setVisibility(View.VISIBLE);
                } else {
                    line02Layout.setVisibility(View.GONE);
                }
            } else {
                item04Layout.setVisibility(View.VISIBLE);
                line02Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(rankDataListItem.iconUrl, RankItemType.VIDEO, lastSize + position + 3, image04);
                name04.setText(rankDataListItem.name);
            }
            item04Layout.setOnClickListener(new ViewItemClickListener(VideoHRecyclerViewHolder.this, rankModel, rankDataListItem));
        } else {
            item04Layout.setVisibility(View.GONE);
        }
        // This applies the same pairing to the second row. With a count of 3, item04 becomes
        // INVISIBLE beside item03.
        if (item03Layout.getVisibility() == View.VISIBLE && item04Layout.getVisibility() != View.VISIBLE) {
            item04Layout.setVisibility(View.INVISIBLE);
        } else if (item03Layout.getVisibility() != View.VISIBLE && item04Layout.getVisibility() == View.VISIBLE) {
            item03Layout.setVisibility(View.INVISIBLE);
        }
        // If neither row ended up visible, for example when all items are null, the title is
        // hidden along with the content area.
        if (line01Layout.getVisibility() == View.VISIBLE || line02Layout.getVisibility() == View.VISIBLE) {
            bottomRoot.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            bottomRoot.setVisibility(View.GONE);
        }
        // 相邻模块 rankID 相同时，折叠多余的标题和分割线，只显示一个

        if (count > 0) {


            // 顶部分割线处理
            contentTopDivider.setVisibility(View.VISIBLE);
            childTopDivider.setVisibility(View.VISIBLE);
            contentBottomDivider.setVisibility(View.VISIBLE);
            // This holds the state for bottomDivider, which is applied once all the neighbour
            // checks have run.
            int bottomDividerVisiable = View.VISIBLE;

            if (null != itemViewStateListener) {
                int size1 = itemViewStateListener.getDataSize();
                // Neighbours are requested at position - 1 and position + 1, so the listener
                // receives -1 or getDataSize() at the edges. A null model or null rankData leaves
                // the ID empty. Example with rankIDs "A", "A", "B" at positions 3, 4 and 5:
                // position 3 hides its bottom dividers, and position 4 hides its title and top
                // dividers but keeps its bottom one.
                RankModel leftModel = itemViewStateListener.getItem(position - 1);
                RankModel rightModel = itemViewStateListener.getItem(position + 1);

                // Empty neighbour IDs never cause a merge, because every comparison below first
                // requires this section's own rankID to be non-empty.
                String leftID = "", rightID = "";

                if (null != leftModel && null != leftModel.rankData) {
                    leftID = leftModel.rankData.rankID;
                }

                if (null != rightModel && null != rightModel.rankData) {
                    rightID = rightModel.rankData.rankID;
                }


                if (position == 0) {
                    // 第一个模块的 item

                    childTopDivider.setVisibility(View.VISIBLE);

                    // The first item can only merge downward. The size check keeps a one-item list
                    // from comparing against a neighbour that does not exist.
                    if (position != size1 - 1 && !TextUtils.isEmpty(rankModel.rankData.rankID) && rankModel.rankData.rankID.equals(rightID)) {

                        contentBottomDivider.setVisibility(View.GONE);
                        bottomDividerVisiable = View.GONE;
                    }

                } else if (position == size1 - 1) {
                    // 末尾模块的 item

                    if (!TextUtils.isEmpty(rankModel.rankData.rankID) && rankModel.rankData.rankID.equals(leftID)) {

                        // The last item can only merge upward, dropping its title and top dividers
                        // when it continues the section before it.
                        contentTopDivider.setVisibility(View.GONE);
                        childTopDivider.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }


                } else {
                    // 中间模块的 item
                    if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {

                        // 与左侧不同组：右侧同组时隐藏底部分隔线
                        if (!rankModel.rankData.rankID.equals(leftID)) {

                            // This section starts a group, so it keeps its title. Only the bottom
                            // divider goes if the next section continues it.
                            if (rankModel.rankData.rankID.equals(rightID)) {
                                contentBottomDivider.setVisibility(View.GONE);
                                bottomDividerVisiable = View.GONE;
                            }

                        } else {
                            // 与左侧同组：隐藏标题和顶部分隔线

                            titleLayout.setVisibility(View.GONE);
                            // This section continues the one above, so the title and top dividers
                            // would repeat and are removed.
                            contentTopDivider.setVisibility(View.GONE);
                            childTopDivider.setVisibility(View.GONE);

                            // 右侧同组时隐藏底部分隔线
                            if (rankModel.rankData.rankID.equals(rightID)) {

                                contentBottomDivider.setVisibility(View.GONE);
                                bottomDividerVisiable = View.GONE;
                            }
                        }


                    }

                }
            }

            bottomDivider.setVisibility(bottomDividerVisiable);

        }

    }

    /**
     * This is an inner class, so it reads activity, fromPage and pageParamInfo from the holder
     * when the click happens, not when bind runs. The clicked view's id picks the action.
     */
    public class ViewItemClickListener implements View.OnClickListener {
        private RankModel rankModel;
        private RankDataListItem item;
        private VideoHRecyclerViewHolder holder;

        public ViewItemClickListener(VideoHRecyclerViewHolder holder, RankModel rankModel, RankDataListItem item) {
            this.holder = holder;
            this.rankModel = rankModel;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == holder.moreText.getId()) {
                if (!TextUtils.isEmpty(rankModel.rankData.rankID)) {
                    // The more link opens the rank list only when the section has a rankID.
                    // Otherwise the tap does nothing.
                    HomeTypeMoreActivity.switcToRankFragmentByType(activity, rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
                }
            } else if (v.getId() == item01Layout.getId() || v.getId() == item02Layout.getId() || v.getId() == item03Layout.getId() || v.getId() == item04Layout.getId()) {
                // Any of the four cells opens the detail screen for the item captured when this
                // listener was made.
                VideoDetailActivity.switcToVideoDetailFragment(activity, item.itemID, fromPage, PageConstants.getCurPageStr(pageParamInfo));
            }
        }
    }

    public VideoHRecyclerViewHolder setLayoutBottomBgResId(int layoutBottomBgResId) {
        this.layoutBottomBgResId = layoutBottomBgResId;
        return this;
    }

    public VideoHRecyclerViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public VideoHRecyclerViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public VideoHRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    /**
     * The listener supplies the data size and neighbouring models that bind uses to merge adjacent
     * sections with the same rankID.
     */
    public VideoHRecyclerViewHolder setItemViewStateListener(ItemViewStateListener itemViewStateListener) {
        this.itemViewStateListener = itemViewStateListener;
        return this;
    }
}
