/*
 * Fills a home video card with up to four items in two rows of two, plus a title bar whose more
 * link opens the full video category list. bind first hides every item and row, then reveals slots
 * 0 to 3 from the category. A lone item's partner is kept INVISIBLE so it holds its place, and the
 * title is hidden when neither row shows. Click handlers read fromPage, lastPage, tabType, tabId
 * and offline when clicked, so the fluent setters may be called any time before a click.
 * setTitleShowMore only takes effect on the next bind.
 */
package com.telnovel.palmplay.main.adapter;

import android.view.View;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.v6_1.VideoCategoryListInfo;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class VideoFunViewHolder extends BaseVideoRecyclerViewHolder {
    private String fromPage;
    private String tabType;
    private String tabId;
    private String lastPage;
    private boolean offline;
    private boolean titleShowMore = true;

    public VideoFunViewHolder(View v) {
        super(v);
        // The title layout is put in the selected state once for the holder's life.
        titleLayout.setSelected(true);
    }

    /**
     * Slots 0 and 1 form row one (line01Layout), and slots 2 and 3 form row two (line02Layout).
     */
    public void bind(VideoCategoryListInfo category, int position, int offset) {
        moreText.setVisibility(titleShowMore ? View.VISIBLE : View.GONE);
        // Every slot and row starts GONE, so a recycled holder shows nothing left over from a
        // longer previous category.
        line01Layout.setVisibility(View.GONE);
        item01Layout.setVisibility(View.GONE);
        item02Layout.setVisibility(View.GONE);

        line02Layout.setVisibility(View.GONE);
        item03Layout.setVisibility(View.GONE);
        item04Layout.setVisibility(View.GONE);

        titleIcon.setImageResource(R.drawable.ic_home_movie);
        titleName.setText(category.name);
        int size = category.getItemListSize();
        if (size>0) {
            contentTopDivider.setVisibility(View.VISIBLE);
            this.contentBottomDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            // A null entry keeps slot 0 and row one hidden here; slot 1 below can still reveal the
            // row.
            VideoItem videoItem = category.getItem(0);
            if (null == videoItem) {
                item01Layout.setVisibility(View.GONE);
            } else {
                item01Layout.setVisibility(View.VISIBLE);
                line01Layout.setVisibility(View.VISIBLE);
                // Image indices continue from offset + position: slot k loads with offset +
                // position + k.
                ImageLoader.load(videoItem.iconUrl, RankItemType.VIDEO, offset + position, image01);
                name01.setText(videoItem.name);
            }
            item01Layout.setOnClickListener(new VideoDetailClickListener(videoItem));
        } else {
            line01Layout.setVisibility(View.GONE);
            line02Layout.setVisibility(View.GONE);
        }
        if (size>1) {
            VideoItem videoItem = category.getItem(1);
            // With slot 1 missing, row one stays visible only if slot 0 is.
            if (null == videoItem) {
                item02Layout.setVisibility(View.GONE);
                if(item01Layout.getVisibility()==View.VISIBLE){
                    line01Layout.setVisibility(View.VISIBLE);
                }else{
                    line01Layout.setVisibility(View.GONE);
                }
            } else {
                item02Layout.setVisibility(View.VISIBLE);
                line01Layout.setVisibility(View.VISIBLE);
                ImageLoader.load(videoItem.iconUrl, RankItemType.VIDEO, offset + position + 1, image02);
                name02.setText(videoItem.name);
            }
            item02Layout.setOnClickListener(new VideoDetailClickListener(videoItem));
        } else {
            item02Layout.setVisibility(View.GONE);
        }
        // When exactly one slot in row one is visible, the other becomes INVISIBLE so it keeps its
        // space in the row instead of disappearing.
        if(item01Layout.getVisibility()==View.VISIBLE && item02Layout.getVisibility()!=View.VISIBLE){
            item02Layout.setVisibility(View.INVISIBLE);
        }else if(item01Layout.getVisibility()!=View.VISIBLE && item02Layout.getVisibility()==View.VISIBLE){
            item01Layout.setVisibility(View.INVISIBLE);
        }

        if (size>2) {
            VideoItem videoItem = category.getItem(2);
            if (null == videoItem) {
                item03Layout.setVisibility(View.GONE);
            } else {
                item03Layout.setVisibility(View.VISIBLE);
                line02Layout.setVisibility(View.VISIBLE);
                ImageLoader.load(videoItem.iconUrl, RankItemType.VIDEO, offset + position + 2, image03);
                name03.setText(videoItem.name);
            }
            item03Layout.setOnClickListener(new VideoDetailClickListener(videoItem));
        } else {
            line02Layout.setVisibility(View.GONE);
        }
        if (size>3) {
            VideoItem videoItem = category.getItem(3);
            if (null == videoItem) {
                item04Layout.setVisibility(View.GONE);
                if(item03Layout.getVisibility()==View.VISIBLE){
                    line02Layout.setVisibility(View.VISIBLE);
                }else{
                    line02Layout.setVisibility(View.GONE);
                }
            } else {
                item04Layout.setVisibility(View.VISIBLE);
                line02Layout.setVisibility(View.VISIBLE);
                ImageLoader.load(videoItem.iconUrl, RankItemType.VIDEO, offset + position + 3, image04);
                name04.setText(videoItem.name);
            }
            item04Layout.setOnClickListener(new VideoDetailClickListener(videoItem));
        } else {
            item04Layout.setVisibility(View.GONE);
        }
        // Same balancing for row two. A category of three items leaves slot 3 GONE after its
        // branch, and this step turns it INVISIBLE beside slot 2.
        if(item03Layout.getVisibility()==View.VISIBLE && item04Layout.getVisibility()!=View.VISIBLE){
            item04Layout.setVisibility(View.INVISIBLE);
        }else if(item03Layout.getVisibility()!=View.VISIBLE && item04Layout.getVisibility()==View.VISIBLE){
            item03Layout.setVisibility(View.INVISIBLE);
        }
        // The title bar shows only when at least one row is visible.
        if(line01Layout.getVisibility()==View.VISIBLE || line02Layout.getVisibility()==View.VISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            titleLayout.setVisibility(View.GONE);
        }
        // The category travels as the tag and is read back in the click handler below.
        moreText.setTag(category);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (null == v)
                    return;
                Object tag = v.getTag();
                if (null != tag && tag instanceof VideoCategoryListInfo) {
                    VideoCategoryListInfo videoCategoryListInfo = null;
                    try {
                        videoCategoryListInfo = (VideoCategoryListInfo) tag;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    if (null != videoCategoryListInfo) {
                        // Opens the list screen for this category, using the tab fields and
                        // offline flag as they stand at click time.
                        CategoryListActivity.switcToVideoListFragment(itemView.getContext(), tabType, tabId, videoCategoryListInfo.categoryID, videoCategoryListInfo.name, lastPage,offline);
                    }
                }
            }
        });
    }

    /**
     * Keeps the item it was created with. Each bind installs new listeners, so recycled slots
     * point at the current items.
     */
    private final class VideoDetailClickListener implements View.OnClickListener {
        private VideoItem video;

        public VideoDetailClickListener(VideoItem videoItem) {
            video = videoItem;
        }

        @Override
        public final void onClick(View v) {
            // Passes the item's itemID with fromPage and lastPage, read from the holder when
            // clicked.
            VideoDetailActivity.switcToVideoDetailFragment(itemView.getContext(), video.itemID, fromPage,lastPage);
        }
    }

    public VideoFunViewHolder isOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    public VideoFunViewHolder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public VideoFunViewHolder setLastPage(String lastPage) {
        this.lastPage = lastPage;
        return this;
    }

    public VideoFunViewHolder setTabID(String tabID) {
        this.tabId = tabID;
        return this;
    }

    public VideoFunViewHolder setTabType(String tabType) {
        this.tabType = tabType;
        return this;
    }

    /**
     * Read at the start of bind to show or hide the more text.
     */
    public VideoFunViewHolder setTitleShowMore(boolean titleShowMore) {
        this.titleShowMore = titleShowMore;
        return this;
    }
}
