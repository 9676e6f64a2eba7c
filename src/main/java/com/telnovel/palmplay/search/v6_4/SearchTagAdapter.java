/*
 * Drives a search screen's RecyclerView from one untyped list that mixes SearchTagEntity sections,
 * AppInfo rows, TagItem rows and AdsInfoBean ad slots. getItemViewType(Object) maps each element's
 * class, or an entity's own tagType, to a SearchTagType value. onCreateViewHolder uses that value
 * to pick a layout and holder, and onBindViewHolder uses it again to cast the element and bind it.
 * Shared settings such as the activity, messenger, page info, title and hide flag are pushed into
 * holders only at bind time, so a change reaches the screen only after a notify. Download and
 * package events re-register list items with DownloadStatusManager and redraw, while progress
 * ticks update visible app rows in place.
 */
package com.telnovel.palmplay.search.v6_4;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.main.adapter.EmptyRecyclerViewHolder;
import com.telnovel.palmplay.main.adapter.ItemViewStateListener;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.search.v6_4.v6_7_2.SearchRecommendAdMobHolder;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T1 and T2 keep the caller's concrete RecyclerView and LayoutManager types; progress updates only
 * take effect when T2 is a LinearLayoutManager.
 */
public class SearchTagAdapter<T1 extends RecyclerView, T2 extends RecyclerView.LayoutManager> extends PalmBaseDownloadRecyclerViewAdapter {

    /**
     * The top-search section is expected at list position 0: getSearchTagIndex reports it there
     * and insertSearchTag inserts it there.
     */
    public static final int INDEX_TOP_SEARCH = 0;

    /**
     * A section row in the list; tagType decides its view type, listTagItem stays null until
     * setSearchTagItemList fills it, and strID supplies the text for Res rows.
     */
    public static class SearchTagEntity {
        public SearchTagType tagType = SearchTagType.Empty;
        public SearchTagSubType subType = SearchTagSubType.Normal;
        public List<? extends TagItem> listTagItem;
        public boolean isExpand = false;
        /**
         * Left at 0 by the three-argument constructor; a Res row built that way gets no text from
         * its holder's lookup.
         */
        public int strID;

        public SearchTagEntity(SearchTagType type, SearchTagSubType sub, List<? extends TagItem> list) {
            tagType = type;
            subType = sub;
            listTagItem = list;
        }

        public SearchTagEntity(SearchTagType type, SearchTagSubType sub, List<? extends TagItem> list, int strID) {
            tagType = type;
            subType = sub;
            listTagItem = list;
            this.strID = strID;
        }
    }

    /**
     * Handed to the top-tag and tag-item holders on every bind; it can be swapped later with
     * setSearchIMessenger.
     */
    public interface SearchIMessenger {
        void onTagClickListener(BaseTagItem searchHotTagItem, SearchTagType tagType);

        void onRefreshClickListener(SearchTagType tagType);

        boolean isTopSearchTagRequesting();
    }

    private Activity activity;

    private SearchIMessenger searchIMessenger;
    private OnViewLocationInScreen viewLocationInScreen;
    private PageParamInfo pageParamInfo;
    private String fromPage = null;
    private String titleName;
    private boolean enabled = false;
    private T1 recyclerView;
    private T2 layoutManager;
    /**
     * Raw list of mixed element types that backs every position; getData returns this same list,
     * so outside edits skip any notify.
     */
    private List items = new ArrayList();
    private boolean hideTitle = false;
    /**
     * Stays -1 until checkFirstAppPostion finds an AppInfo, and that method only writes it on a
     * match, so an earlier index is kept when no app is present.
     */
    private int firstAppPosition = -1;

    /**
     * Passed to the AdMob recommend view holder.
     */
    private Fragment fragment;

    /**
     * Copies the given elements into this adapter's own list; a null or empty list leaves the
     * adapter empty, and no notify is sent.
     */
    public SearchTagAdapter(Activity activity, T1 recyclerView, T2 layoutManager, List items, String fromPage, PageParamInfo pageInfo, boolean enabled) {
    	this.activity = activity;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.fromPage = fromPage;
        this.pageParamInfo = pageInfo;
        this.enabled = enabled;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    /**
     * Passed to each app holder so it can query this adapter; getItem always returns null, while
     * the other three methods answer from the live list.
     */
    private ItemViewStateListener itemViewStateListener = new ItemViewStateListener() {
		@Override
		public RankModel getItem(int adaterItemPosition) {
			return null;
		}

		@Override
		public int getDataSize() {
			return getItemCount();
		}

		@Override
		public Object getItemObj(int position) {
			return getAdapterItem(position);
		}

		@Override
		public int getItemViewType(int position) {
			return SearchTagAdapter.this.getItemViewType(position);
		}
	};

    /**
     * Linear scan that stops at the first AppInfo; for [entity, ad, app, app] it records 2. Call
     * it after the data changes and before binding so app holders see the current value.
     */
    public void checkFirstAppPostion(){
    	for (int i = 0; i < items.size(); i++) {
			if(items.get(i) instanceof AppInfo)
			{
				firstAppPosition = i;
				break;
			}
		}
    }
    /**
     * Animates only when the row at the top-search index is laid out; an off-screen row gives a
     * null view and nothing happens. It also requires the view's tag to be a TopSearchTag entity,
     * so a different row at position 0 is left alone.
     */
    public void excuteAnimation(boolean isTopSearchTagRequesting){
        int tagIndex = getSearchTagIndex(SearchTagType.TopSearchTag);
        if (tagIndex >= 0) {
            View topSearchTagView = layoutManager.findViewByPosition(tagIndex);
            if (topSearchTagView != null) {
                Object obj = topSearchTagView.getTag();
                if (obj != null && obj instanceof SearchTagEntity && ((SearchTagEntity) obj).tagType.getTypeValue() == SearchTagType.TopSearchTag.getTypeValue()) {
                    if (isTopSearchTagRequesting) {
                        SearchTopTagViewHolder.startAnimation(topSearchTagView);
                    }else {
                        SearchTopTagViewHolder.closeAnimation(topSearchTagView);
                    }
                }
            }
        }
    }

    /**
     * The flag is read only when app rows are bound, so passing isNotify false defers the change
     * until the next redraw.
     */
    public void isHideTitle(boolean isHideTitle, boolean isNotify) {
        hideTitle = isHideTitle;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * isFooterProgress true appends, which fits paging: 10 rows plus a page of 5 gives 15. False
     * replaces the contents; a null or empty list then leaves the adapter empty.
     */
    public void setData(List items, boolean isFooterProgress, boolean isNotify) {
        if (!isFooterProgress) {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an out-of-range index or for an element that is not a section entity.
     */
    public SearchTagEntity getSearchTagObj(int nIndex) {
        int nSize = items.size();
        if (nIndex >= 0 && nIndex < nSize) {
            Object obj = items.get(nIndex);
            if (obj instanceof SearchTagEntity) {
                return (SearchTagEntity) obj;
            }
        }
        return null;
    }

    /**
     * Only TopSearchTag has a fixed position; any other type returns SearchTagType.Empty's value,
     * which insertSearchTag uses only when it is zero or more.
     */
    public int getSearchTagIndex(SearchTagType tagType) {
        if (tagType.getTypeValue() == SearchTagType.TopSearchTag.getTypeValue()) {
            return INDEX_TOP_SEARCH;
        }
        return SearchTagType.Empty.getTypeValue();
    }

    /**
     * Looks up by the type's fixed index, so a missing or different element at that index yields
     * null.
     */
    public SearchTagEntity getSearchTagObj(SearchTagType tagType) {
        int tagIndex = getSearchTagIndex(tagType);
        return getSearchTagObj(tagIndex);
    }

    /**
     * Bounds-checked access that gives null instead of throwing; used by the item-state listener.
     */
    public Object getAdapterItem(int position) {
        Object object = null;
        int itemCount = getItemCount();
        if (position >= 0 && position < itemCount) {
            object = items.get(position);
        }
        return object;
    }

    public List getData() {
        return items;
    }

    /**
     * SEARCH_FINISH ads go after the first element and all other locations go to the front.
     * ArrayList.add(1, x) needs at least one element already present. No notify is sent, so the
     * caller must refresh.
     */
    public void insertAdsInfo(AdsInfoBean.AdsLocation location) {
        AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(location);
        if (adsInfo != null) {
            if (location == AdsInfoBean.AdsLocation.SEARCH_FINISH) {
                items.add(1, adsInfo);
            } else {
                items.add(0, adsInfo);
            }
        }
    }

    /**
     * Adds no element; it only redraws, so any AdMob row must already be an AdsInfoBean in the
     * list.
     */
    public void insertSearchRecommendAdMobView() {
        notifyDataSetChanged();
    }

    /**
     * Either resets an existing top-search entity at its index or inserts a new one there,
     * shifting later rows down by one. Other tag types only lead to the optional notify.
     */
    public void insertSearchTag(SearchTagType tagType, boolean isNotify) {
        int tagIndex = getSearchTagIndex(tagType);
        if (tagIndex >= 0) {
            SearchTagEntity oldTagEntity = null;
            int nSize = items.size();
            if (tagIndex < nSize) {
                Object obj = items.get(tagIndex);
                if (obj != null && obj instanceof SearchTagEntity) {
                    try {
                        oldTagEntity = (SearchTagEntity) obj;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    // An existing entity of the same type is reused: its tag list is cleared and
                    // it is marked SupportExpand, so no duplicate section is added.
                    if (oldTagEntity != null && oldTagEntity.tagType.getTypeValue() == tagType.getTypeValue()) {
                        oldTagEntity.listTagItem = null;
                        oldTagEntity.subType = SearchTagSubType.SupportExpand;
                    }
                }
            }

            if (tagType.getTypeValue() == SearchTagType.TopSearchTag.getTypeValue()) {
                // Nothing usable at index 0, such as an empty list or an app row there, so a fresh
                // Normal entity is inserted ahead of it.
                if (oldTagEntity == null || oldTagEntity.tagType.getTypeValue() != tagType.getTypeValue()) {
                    SearchTagEntity tagEntity = new SearchTagEntity(tagType, SearchTagSubType.Normal, null);
                    items.add(tagIndex, tagEntity);
                } else {
                    new SearchTagEntity(tagType, SearchTagSubType.Normal, null);
                }
            }
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the updated entity, or null when no entity sits at the type's index, in which case
     * the list is dropped and no notify happens.
     */
    public SearchTagEntity setSearchTagItemList(SearchTagType tagType, List<? extends TagItem> listTagItem, boolean isNotify) {
        SearchTagEntity tagEntity = getSearchTagObj(tagType);
        if (tagEntity != null) {
            tagEntity.listTagItem = listTagItem;
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
        return tagEntity;
    }

    /**
     * Positions outside the list map to the Empty type, which binds to the placeholder holder.
     */
    @Override
    public int getItemViewType(int position) {
        int nSize = items.size();
        if (position >= 0 && position < nSize) {
            Object obj = items.get(position);
            return getItemViewType(obj);
        }
        return SearchTagType.Empty.getTypeValue();
    }

    /**
     * The entity check comes first so a section's own tagType, such as TopSearchTag or Res,
     * decides its view type. Null or unknown objects fall back to Empty.
     */
    public int getItemViewType(Object obj) {
        if (obj != null) {
            if (obj instanceof SearchTagEntity) {
                return ((SearchTagEntity) obj).tagType.getTypeValue();
            } else if (obj instanceof AppInfo) {
                return SearchTagType.App.getTypeValue();
            } else if (obj instanceof TagItem) {
                return SearchTagType.Tag.getTypeValue();
            } else if (obj instanceof AdsInfoBean) {
                return SearchTagType.AdMob.getTypeValue();
            }
        }
        return SearchTagType.Empty.getTypeValue();
    }

    /**
     * Every callback except progress follows one pattern: ignore a null info or empty package
     * name, pass each CommonInfo element to DownloadStatusManager.registerInfoInstance, then
     * redraw the whole list. No callback filters by the item or package it received.
     */
    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChange() {
            @Override
            public void onActivated(FileDownloadInfo fileDownloadInfo) {
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        // Elements that are not CommonInfo, such as section entities and ads, are
                        // skipped.
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    // A full redraw, so every visible app row rebinds against the state just
                    // registered.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadStart(FileDownloadInfo fileDownloadInfo) {
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadResume(FileDownloadInfo fileDownloadInfo) {
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo fileDownloadInfo, long downloadSoFar, long fileTotalSize, int percent) {
                // Avoids a full redraw on every tick by touching only visible rows; with any other
                // layout manager the tick is dropped.
                if (fileDownloadInfo != null && layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int nFirstVisiableIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    int nLastVisableIndex = linearLayoutManager.findLastVisibleItemPosition();
                    // When nothing is visible both ends are NO_POSITION, findViewByPosition
                    // returns null, and the loop only skips.
                    for (int nRecycleViewIndex = nFirstVisiableIndex;
                         nRecycleViewIndex <= nLastVisableIndex;
                         nRecycleViewIndex++) {
                        View tempView = linearLayoutManager.findViewByPosition(nRecycleViewIndex);
                        if (tempView == null) {
                            continue;
                        }
                        // Matches on the view's tag rather than its adapter position, so it
                        // depends on the app holder tagging its view with the bound AppInfo.
                        if (getItemViewType(tempView.getTag()) == SearchTagType.App.getTypeValue()) {
                            Object obj = tempView.getTag();
                            if (obj != null && obj instanceof AppInfo) {
                                AppInfo tempInfo = (AppInfo) obj;
                                // Rows or downloads with no itemID cannot be matched and are
                                // skipped.
                                if (tempInfo.itemID == null || fileDownloadInfo.itemID == null) {
                                    continue;
                                }
                                if (tempInfo.itemID.equals(fileDownloadInfo.itemID)) {
                                    // Only SearchAppViewHolder can show progress; the percent goes
                                    // straight to its bar without rebinding the row.
                                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(tempView);
                                    if (viewHolder != null && viewHolder instanceof SearchAppViewHolder) {
                                        SearchAppViewHolder appViewHolder = (SearchAppViewHolder) recyclerView.getChildViewHolder(tempView);
                                        appViewHolder.updateViewHolderProgressBar(fileDownloadInfo, percent);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDownloadError(FileDownloadInfo fileDownloadInfo) {
                // Same pattern as onActivated: re-register the list's items, then redraw.
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadDelete(FileDownloadInfo fileDownloadInfo) {
                // Same pattern; a deleted download also redraws every row.
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadPause(FileDownloadInfo fileDownloadInfo) {
                // Same pattern, so paused rows redraw from the registered state.
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {
                // Same pattern; completed rows pick up their new state on the following redraw.
                if (fileDownloadInfo != null) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onAppPackageAdded(String appPackage, int versioncode) {
                // Install events are ignored only when the package name is empty; otherwise every
                // item is re-registered, not just the installed package.
                if (!TextUtils.isEmpty(appPackage)) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onAppPackageRemoved(String appPackage, int versioncode) {
                // Same handling as onAppPackageAdded for removals.
                if (!TextUtils.isEmpty(appPackage)) {
                    int nSize = items.size();
                    int nDataIndex = 0;
                    while (nDataIndex < nSize) {
                        Object item = items.get(nDataIndex);
                        if (item != null && item instanceof CommonInfo) {
                            CommonInfo info = null;
                            try {
                                info = (CommonInfo) item;
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                            DownloadStatusManager.getInstance().registerInfoInstance(info);
                        }
                        nDataIndex++;
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * This adapter instance serves as the key for its status listener.
     */
    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    /**
     * Each SearchTagType value gets its own layout; any unknown type falls back to an empty
     * placeholder holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SearchTagType.TopSearchTag.getTypeValue()) {
            return new SearchTopTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_type_top_tag_item_view, parent, false));
        } else if (viewType == SearchTagType.App.getTypeValue()) {
            return new SearchAppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_type_app_item_view, parent, false));
        } else if (viewType == SearchTagType.Tag.getTypeValue()) {
            return new SearchTagItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_type_tag_item_view, parent, false));
        } else if (viewType == SearchTagType.Res.getTypeValue()) {
            return new SearchResItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_search_type_res_item_view, parent, false));
        } else if (viewType == SearchTagType.AdMob.getTypeValue()) {
            // The fragment is whatever setFragment last stored, so call setFragment before the
            // first ad row is created.
            return new SearchRecommendAdMobHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_recommend_admob, parent, false), fragment);
        }
        return new EmptyRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_typeempty_list_item, parent, false));
    }

    /**
     * The type is recomputed from the element, so each cast below matches the holder that
     * onCreateViewHolder made for that type; Empty rows are left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int nSize = items.size();
        if (position >= 0 && position < nSize) {
            Object obj = items.get(position);
            int itemViewType = getItemViewType(obj);
            if (itemViewType == SearchTagType.TopSearchTag.getTypeValue()) {
                SearchTopTagViewHolder topTagViewHolder = ((SearchTopTagViewHolder) holder);
                topTagViewHolder.setSearchIMessenger(searchIMessenger).bind((SearchTagEntity) obj);
            } else if (itemViewType == SearchTagType.App.getTypeValue()) {
                SearchAppViewHolder appViewHolder = ((SearchAppViewHolder) holder);
                // App rows receive every shared setting on each bind; instanceId comes from the
                // base class and firstAppPosition from checkFirstAppPostion.
                appViewHolder.setActivity(activity).setFromPage(fromPage).setTitleName(titleName).setPageParamInfo(pageParamInfo).isHideTitle(hideTitle).setOnViewLocationInScreen(viewLocationInScreen).setItemViewStateListener(itemViewStateListener)
                        .setFirstAppPostion(firstAppPosition).bind((AppInfo) obj, position, instanceId);
            } else if (itemViewType == SearchTagType.Tag.getTypeValue()) {
                SearchTagItemViewHolder tagItemViewHolder = ((SearchTagItemViewHolder) holder);
                tagItemViewHolder.setActivity(activity).setSearchIMessenger(searchIMessenger).bind((TagItem) obj, position);
            } else if (itemViewType == SearchTagType.Res.getTypeValue()) {
                SearchResItemViewHolder resItemViewHolder = ((SearchResItemViewHolder) holder);
                // Res rows only come from section entities, so the cast to SearchTagEntity
                // matches.
                resItemViewHolder.bind((SearchTagEntity) obj);
            } else if (itemViewType == SearchTagType.AdMob.getTypeValue()) {
                SearchRecommendAdMobHolder recommendAdMobHolder = (SearchRecommendAdMobHolder) holder;
                recommendAdMobHolder.bind();
            }
        }
    }

    /**
     * Top-tag and tag holders read the messenger only on bind, so rows already shown keep the old
     * one unless isNotify is true.
     */
    public void setSearchIMessenger(boolean isNotify, SearchIMessenger searchIMessenger) {
        this.searchIMessenger = searchIMessenger;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Read only when an AdMob holder is created, so holders built earlier keep their earlier
     * fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reaches app holders only on their next bind, since no notify is sent here.
     */
    public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationInScreen = viewLocationInScreen;
    }

    /**
     * Counts every element, including sections and ads, not just app rows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used only by app rows; with isNotify false the new title shows as rows rebind.
     */
    public void setTitleName(String titleName, boolean isNotify) {
        this.titleName = titleName;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }
}
