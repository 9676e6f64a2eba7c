/*
 * Feeds a RecyclerView of home-page sections, where each RankModel in rankList becomes one row
 * whose view type comes from its rankType and, for list ranks, its rankData.itemType and
 * rankData.style. getItemViewType maps a model to a type value, onCreateViewHolder inflates the
 * matching holder for that value, and onBindViewHolder casts the holder back to that class and
 * fills it from adapter state through chained setters. A download-status listener from
 * loaderInterfaceStatusChange copies download and install events into rankList through
 * DownloadStatusManager, then redraws everything or, for progress ticks, patches only the visible
 * rows. Setters for messengers, listeners, music progress and page info must run before binding,
 * since bind reads those fields as they stand at that moment.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.main.adapter.V6_7.AdMobAppRecyclerViewHolder;
import com.telnovel.palmplay.main.adapter.v6_3.AppSubscribeViewHolder;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.BannerThirdAdModel;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T1 and T2 keep the concrete RecyclerView and LayoutManager types handed in by the caller; the
 * download progress path only patches rows directly when T2 is a LinearLayoutManager.
 */
public class HomeRecyclerViewAdapter<T1 extends RecyclerView, T2 extends RecyclerView.LayoutManager> extends PalmBaseDownloadRecyclerViewAdapter {
    private android.support.v4.app.Fragment fragment;


    public static final int MAX_H_LINE_COUNT = 3;
    /**
     * Playback position handed to music V and R holders on each bind; setCurrentProgress changes
     * it and may redraw.
     */
    private long currentProgress;
    /**
     * Preview source size handed to music V and R holders on each bind; set through
     * setTryListenSourceSize.
     */
    private long tryListenSourceSize;
    /**
     * Click callback passed on to MusicVRecyclerViewHolder and MusicRRecyclerViewHolder; it may be
     * null if never set.
     */
    private MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener;
    private Activity activity;
    /**
     * Passed to most holders so they can report on-screen positions of their views; may stay null.
     */
    private OnViewLocationInScreen viewLocationListener;
    /**
     * Supplies the banner request observer and the bottom background resource per view type; when
     * null, binding skips both calls.
     */
    private IHomeRecyclerMessenger homeRecyclerMessenger;
    /**
     * Pinged at the start of every download and package event, and also handed to music holders;
     * each use is null-checked before the ping.
     */
    private IMessenger messenger;
    /**
     * Used to scroll back to the top, to look up holders for progress updates and to drop its
     * drawing cache on destroy.
     */
    private T1 recyclerView;
    /**
     * Read only in onDownloadProgressUpdate to find which adapter positions have attached views.
     */
    private T2 layoutManager;
    private String fromPage;
    private PageParamInfo pageParamInfo;
    private String selectedItemId;
    /**
     * Owned by the adapter: the constructor makes a new list and setData copies the caller's items
     * into it, so later changes to the caller's list do not show here.
     */
    private List<RankModel> rankList;
    /**
     * Forwarded to banner, singer and update holders and used to choose which update list
     * IndividualCenterUpdateManageUtils returns.
     */
    private boolean offline;
    /**
     * Handed only to the AdMob and CPM holders while binding.
     */
    private String featuredType;
    /**
     * Copy of pageParamInfo whose current page is renamed for image ads; only banner rows receive
     * it.
     */
    private PageParamInfo adsPageParamInfo;
    /**
     * Copy of pageParamInfo whose current page is renamed for image sliders; software R rows and
     * music R rows receive it.
     */
    private PageParamInfo sliderPageParamInfo;

    /**
     * Single listener shared by holders so they can read the adapter's item count, items and view
     * types without a reference to the adapter itself; getItemObj returns the same RankModel as
     * getItem.
     */
    private ItemViewStateListener itemViewStateListener = new ItemViewStateListener() {
        @Override
        public final int getDataSize() {
            return HomeRecyclerViewAdapter.this.getItemCount();
        }

        @Override
        public final RankModel getItem(int position) {
            return HomeRecyclerViewAdapter.this.getAdapterItem(position);
        }

        @Override
        public final Object getItemObj(int position) {
            return HomeRecyclerViewAdapter.this.getAdapterItem(position);
        }

        @Override
        public final int getItemViewType(int position) {
            return HomeRecyclerViewAdapter.this.getItemViewType(position);
        }
    };


    /**
     * Order matters here: rankList must exist before setData copies into it, and the derived ads
     * and slider page infos are built last from the pageParamInfo already stored.
     */
    public HomeRecyclerViewAdapter(Activity activity, T1 recyclerView, T2 layoutManager, List<RankModel> rankList, String fromPage, PageParamInfo pageParamInfo, boolean offline) {
        this.rankList = new ArrayList<RankModel>();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.fromPage = fromPage;
        this.pageParamInfo = pageParamInfo;
        this.offline = offline;
        // preventChange false clears first and isNotify false skips notifyDataSetChanged; a null
        // or empty list leaves rankList empty.
        setData(rankList, false, false);


        // With no pageParamInfo both derived infos stay null, and banner or R-row holders are then
        // bound with null page info.
        if(this.pageParamInfo !=null){

            //image ad
            adsPageParamInfo = new PageParamInfo();
            sliderPageParamInfo = new PageParamInfo();

            // Both copies keep the previous page of the original so page tracking still points to
            // where the user came from.
            adsPageParamInfo.setLastPage(this.pageParamInfo.getLastPage());
            sliderPageParamInfo.setLastPage(this.pageParamInfo.getLastPage());

            // Example: curPage "Home_Featured" yields "Home_Image_ads" and "Home_Image_slider";
            // any curPage other than the three featured names leaves the curPage of both copies
            // unset.
            if(this.pageParamInfo.getCurPage().equals("Home_Featured")){
                adsPageParamInfo.setCurPage("Home_Image_ads");
                sliderPageParamInfo.setCurPage("Home_Image_slider");
            }else if(this.pageParamInfo.getCurPage().equals("App_Featured")){
                adsPageParamInfo.setCurPage("App_Image_ads");
                sliderPageParamInfo.setCurPage("App_Image_slider");

            }else if(this.pageParamInfo.getCurPage().equals("Game_Featured")){
                adsPageParamInfo.setCurPage("Game_Image_ads");
                sliderPageParamInfo.setCurPage("Game_Image_slider");
            }
        }
    }

    /**
     * Redraws every row and, when the ad sits at position 0, scrolls back to the top so it comes
     * into view.
     */
    public void addAdmob(View convertView, int position){

        notifyDataSetChanged();

        if ( position == 0 )
            recyclerView.scrollToPosition(0);


    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Out-of-range positions, negative or past the end, return null instead of throwing, so
     * holders can ask through the shared listener without checking bounds.
     */
    public RankModel getAdapterItem(int position) {
        return (position < 0 || position >= getItemCount()) ? null : rankList.get(position);
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same bounds rule as getAdapterItem; an out-of-range position ends in the EMPTY type
        // below.
        RankModel rankModel = (position < 0 || rankList.size() <= position) ? null : rankList.get(position);
        return getItemViewType(rankModel);
    }

    /**
     * The same method is used for creating, binding and progress patching, so onCreateViewHolder
     * and onBindViewHolder must test for exactly the values it can return, or a row would get a
     * holder of the wrong class.
     */
    public int getItemViewType(RankModel rankModel) {
        // A null model or an empty rankType skips every branch and falls through to EMPTY.
        if (rankModel != null && !TextUtils.isEmpty(rankModel.rankType)) {
            // BANNER, SDK, LIST, UPDATE and ADMOB are matched case-sensitively, while SUSCRIBE,
            // CPM_AD, NEW_TITLE and NEW_SEE_MORE ignore case.
            if (RankType.BANNER.getTypeName().equals(rankModel.rankType)) {
                return RankType.BANNER.getTypeValue();  //轮播图
            } else if (RankType.SDK.getTypeName().equals(rankModel.rankType)) {
                return RankType.SDK.getTypeValue();     //SDK管理列表
            } else if (RankType.LIST.getTypeName().equals(rankModel.rankType) && rankModel.rankData != null
                    && !TextUtils.isEmpty(rankModel.rankData.itemType) && !TextUtils.isEmpty(rankModel.rankData.style)) {
                // For LIST ranks the type value is getTypeSetValue of the item type combined with
                // the style; example: a SOFT rank with style V_TITLE returns
                // RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE).
                if (rankModel.rankData.itemType.equals(RankItemType.SOFT.getTypeName())) {
                    if (rankModel.rankData.style.equals(RankStyleType.H_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.H_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.H_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_RECOMMEND_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.H_RECOMMEND_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.V_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.R_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.R_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.R_NO_TITLE.getTypeName())) {
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.R_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.SOFT_NEW_RANK.getTypeName())) {
                        // SOFT_NEW_RANK and H_RECOMMEND_TITLE are tested only under SOFT, so a
                        // VIDEO or MUSIC rank with those styles ends as EMPTY.
                        return RankItemType.SOFT.getTypeSetValue(RankStyleType.SOFT_NEW_RANK);
                    }
                } else if (rankModel.rankData.itemType.equals(RankItemType.VIDEO.getTypeName())) {
                    if (rankModel.rankData.style.equals(RankStyleType.H_TITLE.getTypeName())) {
                        return RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                        return RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_TITLE.getTypeName())) {
                        return RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                        return RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_NO_TITLE);
                    }
                } else if (rankModel.rankData.itemType.equals(RankItemType.MUSIC.getTypeName())) {
                    if (rankModel.rankData.style.equals(RankStyleType.H_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.R_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.R_NO_TITLE.getTypeName())) {
                        return RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_NO_TITLE);
                    }
                } else if (rankModel.rankData.itemType.equals(RankItemType.SINGER.getTypeName())) {
                    if (rankModel.rankData.style.equals(RankStyleType.H_TITLE.getTypeName())) {
                        return RankItemType.SINGER.getTypeSetValue(RankStyleType.H_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                        return RankItemType.SINGER.getTypeSetValue(RankStyleType.H_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_TITLE.getTypeName())) {
                        return RankItemType.SINGER.getTypeSetValue(RankStyleType.V_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                        return RankItemType.SINGER.getTypeSetValue(RankStyleType.V_NO_TITLE);
                    }
                } else if (rankModel.rankData.itemType.equals(RankItemType.EBOOK.getTypeName())) {
                    if (rankModel.rankData.style.equals(RankStyleType.H_TITLE.getTypeName())) {
                        return RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.H_NO_TITLE.getTypeName())) {
                        return RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_NO_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_TITLE.getTypeName())) {
                        return RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_TITLE);
                    } else if (rankModel.rankData.style.equals(RankStyleType.V_NO_TITLE.getTypeName())) {
                        return RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_NO_TITLE);
                    }
                }
            } else if (RankType.UPDATE.getTypeName().equals(rankModel.rankType)) {
                return RankType.UPDATE.getTypeValue();
            } else if (RankType.SUSCRIBE.getTypeName().equalsIgnoreCase(rankModel.rankType)){
                    return RankType.SUSCRIBE.getTypeValue();
            } else if(RankType.ADMOB.getTypeName().equals(rankModel.rankType)){
                return RankType.ADMOB.getTypeValue();
            }else if(RankType.CPM_AD.getTypeName().equalsIgnoreCase(rankModel.rankType)){
                return RankType.CPM_AD.getTypeValue();
            } else if(RankType.NEW_TITLE.getTypeName().equalsIgnoreCase(rankModel.rankType)){
                return RankType.NEW_TITLE.getTypeValue();
            } else if(RankType.NEW_SEE_MORE.getTypeName().equalsIgnoreCase(rankModel.rankType)){
                return RankType.NEW_SEE_MORE.getTypeValue();
            }
        }
        // Reached for unknown rank types, LIST ranks lacking rankData, itemType or style, and
        // known item types paired with a style not tested above.
        return RankType.EMPTY.getTypeValue();   //空白type
    }

    /**
     * Full redraw only; any AdMob rows already in rankList are rebound through the ADMOB branch of
     * onBindViewHolder.
     */
    public void insertAdMobView() {

        notifyDataSetChanged();

    }

    /**
     * Every event except progress follows one pattern: ping the messenger, let
     * DownloadStatusManager copy the new state into the matching items of rankList, then redraw
     * all rows so holders rebind from the updated models.
     */
    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChange() {
            @Override
            public void onDownloadStart(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();
                // The messenger ping comes before the state copy, so the messenger runs before
                // rankList reflects this event.
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo downloadInfo, long bytesWritten, long totalSize, int taskProgress) {
                // Progress ticks skip notifyDataSetChanged and edit attached row views in place;
                // with no layout manager or no info nothing is redrawn.
                if (downloadInfo != null && layoutManager != null) {
                    // Percentage of the file received; example: 512 bytes of 2048 gives 25, later
                    // cast to int for the holders.
                    float progress = (downloadInfo.downloadedSize * 100) / downloadInfo.sourceSize;
                    // Any other LayoutManager type gets no in-place progress update.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                        // Partly visible rows count too, since these are the visible rather than
                        // completely visible positions despite the variable names.
                        int firstCompletelyVisibleItemPosition = lm.findFirstVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition = lm.findLastVisibleItemPosition();
                        for (int i = firstCompletelyVisibleItemPosition; i <= lastCompletelyVisibleItemPosition; i++) {
                            // Positions without an attached view return null and are skipped.
                            View child = lm.findViewByPosition(i);
                            if (child != null) {
                                Object tag = child.getTag();
                                // Rows are recognised through the RankModel stored as the row
                                // view's tag; a row with another tag or none is left alone.
                                if (tag != null && tag instanceof RankModel) {
                                    RankModel rankModel = (RankModel) tag;
                                    // The type is worked out again from the tagged model, so the
                                    // patch matches the holder layout chosen for that model.
                                    int itemViewType = getItemViewType(rankModel);
                                    // H rows get the package name and the int percent; the static
                                    // helper finds the matching item inside the row itself.
                                    if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_TITLE)
                                            ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_NO_TITLE)){
                                        AppHRecyclerViewHolder.updateItemProgress(child, downloadInfo.packageName, (int)progress);
                                    }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_RECOMMEND_TITLE)){
                                        AppPRecyclerViewHolder.updateItemProgress(child, downloadInfo.packageName, (int)progress);
                                    }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE)
                                            ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_NO_TITLE)){
                                        // 软件竖版
                                        if (!TextUtils.isEmpty(downloadInfo.packageName)
                                                && rankModel.rankData != null && rankModel.rankData.itemList != null && rankModel.rankData.itemList.size() > 0) {
                                            // A vertical software row shows one app, so only the
                                            // first item is compared with the download's package
                                            // name before its holder is fetched.
                                            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(0);
                                            if (rankDataListItem != null && !TextUtils.isEmpty(rankDataListItem.packageName) && rankDataListItem.packageName.equals(downloadInfo.packageName)) {
                                                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                                                if (viewHolder != null && viewHolder instanceof AppVRecyclerViewHolder) {
                                                    AppVRecyclerViewHolder appVRecyclerViewHolder = (AppVRecyclerViewHolder) recyclerView.getChildViewHolder(child);
                                                    // Unlike the other rows, this holder gets the whole
                                                    // FileDownloadInfo and the raw taskProgress instead
                                                    // of the computed percent.
                                                    appVRecyclerViewHolder.updateViewHolderProgressBar(downloadInfo, taskProgress);
                                                }
                                            }
                                        }
                                    }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_TITLE)
                                            ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_NO_TITLE)){
                                        AppRRecyclerViewAdapter.updateItemProgress(child, downloadInfo.packageName, (int)progress);
                                    }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.SOFT_NEW_RANK)){
                                        // The new-rank row also gets the full info and
                                        // taskProgress rather than the percent.
                                        SoftNewRankRecyclerViewHolder.updateItemProgress(child, downloadInfo, taskProgress);
                                    }else if(itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_TITLE)
                                            ||itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_NO_TITLE)){
                                        // 音乐竖版
                                        if (!TextUtils.isEmpty(downloadInfo.itemID)
                                                && rankModel.rankData != null && rankModel.rankData.itemList != null  && rankModel.rankData.itemList.size() > 0) {
                                            // Vertical music rows match on item ID rather than
                                            // package name, again looking only at the first item
                                            // in the list.
                                            RankDataListItem rankDataListItem = rankModel.rankData.itemList.get(0);
                                            if (null != rankDataListItem &&!TextUtils.isEmpty(rankDataListItem.itemID) && rankDataListItem.itemID.equals(downloadInfo.itemID)) {
                                                // An empty detailType string falls back to the
                                                // numeric cus_detailType; otherwise
                                                // DetailType.getType turns the string into a type
                                                // code, which decides whether the item counts as an
                                                // app.
                                                int detail = TextUtils.isEmpty(rankDataListItem.detailType) ? rankDataListItem.cus_detailType : DetailType.getType(rankDataListItem.detailType);
                                                boolean isApp = DetailType.isApp(detail);
                                                // The item's own observerStatus is passed with the
                                                // percent so the holder can pick its button state.
                                                MusicVRecyclerViewHolder.updateItemProgress(child,(int)progress,rankDataListItem.observerStatus,isApp);
                                            }
                                        }
                                    }else if(itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_TITLE)
                                            ||itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_NO_TITLE) ){
                                        // Music R rows match by item ID inside the row, so the
                                        // percent goes with downloadInfo.itemID.
                                        MusicRRecyclerViewAdapter.updateItemProgress(child, downloadInfo.itemID, (int)progress);
                                    }  else if(itemViewType==RankType.SDK.getTypeValue()){
                                        // SDK and subscribe rows match by package name inside the
                                        // row view.
                                        SdkListRecyclerViewHolder.updateItemProgress(child, downloadInfo.packageName, (int)progress);
                                    }else if(itemViewType==RankType.SUSCRIBE.getTypeValue()){
                                        AppSubscribeViewHolder.updateItemProgress(child, downloadInfo.packageName, (int)progress);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDownloadError(FileDownloadInfo fileDownloadInfo) {
                // Errors redraw every row so holders rebuild their buttons from the updated model
                // state.
                if (messenger != null)
                    messenger.onMessenger();
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();

                // State is copied and rows redrawn before the SDK rank scan below.
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();

                //sdk管理列表
                if (fileDownloadInfo != null && !TextUtils.isEmpty(fileDownloadInfo.packageName)) {
                    // Only the first rank of SDK type is visited, because the break below ends the
                    // outer loop after its items are walked.
                    for (RankModel sdkItem : rankList) {
                        if (sdkItem != null && !TextUtils.isEmpty(sdkItem.rankType)
                                && RankType.SDK.getTypeName().equals(sdkItem.rankType)
                                && sdkItem.rankData != null && sdkItem.rankData.itemList != null && sdkItem.rankData.itemList.size()>0 ){

                            for (RankDataListItem item : sdkItem.rankData.itemList){
                                if(item!=null && !TextUtils.isEmpty(item.packageName)){
                                    item.packageName.equals(fileDownloadInfo.packageName);
                                }
                            }
                            break;
                        }
                    }
                }

            }

            @Override
            public void onDownloadPause(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();
                // Pause, resume, delete and activation events are handled the same way as start
                // and error.
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadResume(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadDelete(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onActivated(FileDownloadInfo fileDownloadInfo) {
                if (messenger != null)
                    messenger.onMessenger();
                DownloadStatusManager.registerInfoInstance(rankList, fileDownloadInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onAppPackageAdded(String packageName, int versionCode) {
                if (messenger != null)
                    messenger.onMessenger();
                // Package events carry no FileDownloadInfo, so the package-name overload of
                // registerInfoInstance updates the matching items.
                DownloadStatusManager.registerInfoInstance(rankList, packageName);
                notifyDataSetChanged();
            }

            @Override
            public void onAppPackageRemoved(String packageName, int versionCode) {
                if (messenger != null)
                    messenger.onMessenger();
                // Removal uses the same overload as install; the version code is not read.
                DownloadStatusManager.registerInfoInstance(rankList, packageName);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The adapter instance is the key under which its status listener is kept.
     */
    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    /**
     * Positions past the end of rankList bind nothing; each cast below depends on
     * onCreateViewHolder having built that holder class for the same type value.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (rankList.size() > position) {
            RankModel rankModel = rankList.get(position);
            // Type is worked out from the model at this position; software R rows get
            // sliderPageParamInfo while other list rows get pageParamInfo.
            int itemViewType = getItemViewType(position);
            if(itemViewType == RankType.BANNER.getTypeValue()){
                BannerRecyclerViewHolder bannerRecyclerViewHolder = (BannerRecyclerViewHolder) holder;
                // The banner observer is set only when the home messenger exists; the banner is
                // then bound with adsPageParamInfo.
                if (homeRecyclerMessenger != null)
                    bannerRecyclerViewHolder.setIBannerRequestOberver(homeRecyclerMessenger.getIBannerRequestOberver());
                bannerRecyclerViewHolder.isOffline(offline).setActivity(activity).setFromPage(fromPage).setPageParamInfo(adsPageParamInfo).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankType.SDK.getTypeValue()){
                ((SdkListRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setItemViewStateListener(itemViewStateListener).setOnViewLocationInScreen(viewLocationListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_TITLE)
                    ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_NO_TITLE)){
                AppHRecyclerViewHolder appHRecyclerViewHolder = (AppHRecyclerViewHolder) holder;
                // The bottom background comes from the home messenger per view type, so H and
                // H-recommend rows can differ; without a messenger the holder keeps its own
                // default.
                if (homeRecyclerMessenger != null)
                appHRecyclerViewHolder.setLayoutBottomBgResId(homeRecyclerMessenger.getItemBottomBgResId(itemViewType));
                appHRecyclerViewHolder.setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_RECOMMEND_TITLE)){
                // H-recommend rows use the P holder class even though the local name says H.
                AppPRecyclerViewHolder appHRecyclerViewHolder = (AppPRecyclerViewHolder) holder;
                if (homeRecyclerMessenger != null)
                    appHRecyclerViewHolder.setLayoutBottomBgResId(homeRecyclerMessenger.getItemBottomBgResId(itemViewType));
                appHRecyclerViewHolder.setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE)
                    ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_NO_TITLE)){
                ((AppVRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_TITLE)
                    ||itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_NO_TITLE)){
                ((AppRRecyclerViewHolder) holder).setFromPage(fromPage).setPageParamInfo(sliderPageParamInfo).setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.SOFT_NEW_RANK)){
                ((SoftNewRankRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_TITLE)
                    ||itemViewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_NO_TITLE)){
                ((VideoHRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_TITLE)
                    ||itemViewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_NO_TITLE)){
                //未实现
            }else if(itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_TITLE)
                    ||itemViewType ==RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_NO_TITLE)){
                //未实现
            }else if(itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_TITLE)
                    ||itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_NO_TITLE)){
                MusicVRecyclerViewHolder musicVRecyclerViewHolder = (MusicVRecyclerViewHolder) holder;
                // Music V rows also get the messenger, click listener, preview size and playback
                // position as they stand at this bind, so later changes need a redraw to appear.
                musicVRecyclerViewHolder.setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setIMessenger(messenger).setOnViewLocationInScreen(viewLocationListener).
                        setOnMusicPlayClickListener(musicPlayClickListener).setItemViewStateListener(itemViewStateListener).setTryListenSourceSize(tryListenSourceSize).setCurrentProgress(currentProgress).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_TITLE)
                    ||itemViewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_NO_TITLE)){
                MusicRRecyclerViewHolder musicRRecyclerViewHolder = (MusicRRecyclerViewHolder) holder;
                // Music R rows use the slider page info, like software R rows.
                musicRRecyclerViewHolder.setIMessenger(messenger).setOnMusicPlayClickListener(musicPlayClickListener).
                        setTryListenSourceSize(tryListenSourceSize).setCurrentProgress(currentProgress).setActivity(activity).setFromPage(fromPage).setPageParamInfo(sliderPageParamInfo).
                        setOnViewLocationInScreen(viewLocationListener).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.H_TITLE)
                    ||itemViewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.H_NO_TITLE) ){
                ((SingerHRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).isOffline(offline).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            }else if(itemViewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.V_TITLE)
                    ||itemViewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.V_NO_TITLE) ){
                //未实现
            }else if(itemViewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_TITLE)
                    ||itemViewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_NO_TITLE) ){
                ((EbookHRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setItemViewStateListener(itemViewStateListener).bind(rankModel, position,instanceId);
            } else if (itemViewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_TITLE)
                    || itemViewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_NO_TITLE)) {
                //未实现
            } else if (itemViewType == RankType.UPDATE.getTypeValue()) {//软件更新
                UpdateRecyclerViewHolder updateRecyclerViewHolder = (UpdateRecyclerViewHolder) holder;
                // The update list is fetched again on every bind instead of coming from rankModel,
                // so the row always shows the current list for the offline flag.
                List<ClientVersion.UpdateItem> mUpdateList = IndividualCenterUpdateManageUtils.getUpdateList(offline);
                // This is the only branch whose holder is bound with the update list instead of
                // the model, position and instanceId.
                updateRecyclerViewHolder.setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo).isOffline(offline).bind(mUpdateList);
            }else if(itemViewType == RankType.SUSCRIBE.getTypeValue()){ //订阅
                ((AppSubscribeViewHolder) holder).setFromPage(fromPage).setPageParamInfo(pageParamInfo).setActivity(activity).bind(rankModel,position,instanceId);
            } else if (itemViewType == RankType.ADMOB.getTypeValue()) {
                // admob广告
                ((AdMobAppRecyclerViewHolder) holder).setActivity(activity).setFromPage(fromPage).setFeaturedType(featuredType)
                        .setPageParamInfo(pageParamInfo).bind(rankModel,position,instanceId);
            } else if(itemViewType == RankType.CPM_AD.getTypeValue()){
                ((CpmAdViewHolder) holder).setActivity(activity).setPageParamInfo(pageParamInfo).setFeatureType(featuredType).bind(rankModel,position);
            }  else if(itemViewType == RankType.NEW_TITLE.getTypeValue()){
                ((NewTitleViewHolder) holder).bind(rankModel,position);
            } else if(itemViewType == RankType.NEW_SEE_MORE.getTypeValue()){
                ((NewSeeMoreViewHolder) holder).setPageParamInfo(pageParamInfo).bind(rankModel);
            }else {
                /**占位,不显示*/
            }
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, and every layout is inflated with
        // attachToRoot false so RecyclerView can attach it itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == RankType.BANNER.getTypeValue()) {
            //轮播图
            return new BannerRecyclerViewHolder(inflater.inflate(R.layout.layout_home_banner_item, parent, false));
        } else if (viewType == RankType.SDK.getTypeValue()) {
            //SDK管理列表
            return new SdkListRecyclerViewHolder(inflater.inflate(R.layout.layout_home_sdk_item, parent, false), activity);
        } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_TITLE)
                || viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_NO_TITLE)) {
            // H_TITLE and H_NO_TITLE share one holder and layout; the style only changes what bind
            // shows.
            return new AppHRecyclerViewHolder(inflater.inflate(R.layout.layout_home_app_h_item, parent, false));
        } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.H_RECOMMEND_TITLE)) {
            return new AppPRecyclerViewHolder(inflater.inflate(R.layout.layout_home_app_p_item, parent, false));
        } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_TITLE)
                || viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.V_NO_TITLE)) {
            return new AppVRecyclerViewHolder(inflater.inflate(R.layout.layout_home_app_v_item, parent, false));
        } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_TITLE)
                || viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.R_NO_TITLE)) {
            // The R holders for software and music also get the activity at creation time.
            return new AppRRecyclerViewHolder(inflater.inflate(R.layout.layout_home_app_r_item, parent, false), activity);
        } else if (viewType == RankItemType.SOFT.getTypeSetValue(RankStyleType.SOFT_NEW_RANK)) {
            return new SoftNewRankRecyclerViewHolder(inflater.inflate(R.layout.layout_soft_new_item, parent, false));
        } else if (viewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_TITLE)
                || viewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.H_NO_TITLE)) {
            return new VideoHRecyclerViewHolder(inflater.inflate(R.layout.layout_home_video_h_item, parent, false));
        } else if (viewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_TITLE)
                || viewType == RankItemType.VIDEO.getTypeSetValue(RankStyleType.V_NO_TITLE)) {
            // Styles that bind leaves empty get the placeholder layout here, so their rows take
            // the place of an item without content.
            return new EmptyRecyclerViewHolder(inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false));
        } else if (viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_TITLE)
                || viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.H_NO_TITLE)) {
            return new EmptyRecyclerViewHolder(inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false));
        } else if (viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_TITLE)
                || viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.V_NO_TITLE)) {
            return new MusicVRecyclerViewHolder(inflater.inflate(R.layout.layout_home_music_v_item, parent, false));
        } else if (viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_TITLE)
                || viewType == RankItemType.MUSIC.getTypeSetValue(RankStyleType.R_NO_TITLE)) {
            return new MusicRRecyclerViewHolder(inflater.inflate(R.layout.layout_home_music_r_item, parent, false),activity);
        } else if (viewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.H_TITLE)
                || viewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.H_NO_TITLE) ) {
            return new SingerHRecyclerViewHolder(inflater.inflate(R.layout.layout_home_singer_h_item, parent, false));
        } else if (viewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.V_TITLE)
                || viewType == RankItemType.SINGER.getTypeSetValue(RankStyleType.V_NO_TITLE) ) {
            return new EmptyRecyclerViewHolder(inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false));

        } else if (viewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_TITLE)
                || viewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.H_NO_TITLE) ) {
            return new EbookHRecyclerViewHolder(inflater.inflate(R.layout.layout_home_ebook_h_item, parent, false));
        } else if (viewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_TITLE)
                || viewType == RankItemType.EBOOK.getTypeSetValue(RankStyleType.V_NO_TITLE) ) {
            return new EmptyRecyclerViewHolder(inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false));

        }  else if (viewType == RankType.UPDATE.getTypeValue()) {
            //软件更新
            return new UpdateRecyclerViewHolder(inflater.inflate(R.layout.layout_home_app_update_item, parent, false));
        } else if(viewType == RankType.SUSCRIBE.getTypeValue()){
            //订阅
            return new AppSubscribeViewHolder(activity,inflater.inflate(R.layout.layout_app_subscribe,parent,false),pageParamInfo != null ? pageParamInfo.getCurPage() : null);
        } else if (viewType == RankType.ADMOB.getTypeValue()) {
            return new AdMobAppRecyclerViewHolder(inflater.inflate(R.layout.layout_home_admob_app, parent, false));
        } else if (viewType == RankType.CPM_AD.getTypeValue()) {
            return new CpmAdViewHolder(inflater.inflate(R.layout.layout_cpm_ad_item, parent, false));
        } else if(viewType == RankType.NEW_TITLE.getTypeValue()) {
            return new NewTitleViewHolder(inflater.inflate(R.layout.layout_new_title, parent, false));
        } else if(viewType == RankType.NEW_SEE_MORE.getTypeValue()){
            return  new NewSeeMoreViewHolder(inflater.inflate(R.layout.layout_new_see_more,parent,false));
        }else {
            // EMPTY and any type value not listed above get the placeholder, which matches the
            // empty else branch in onBindViewHolder.
            return new EmptyRecyclerViewHolder(inflater.inflate(R.layout.layout_home_typeempty_list_item, parent, false));
        }
    }

    /**
     * The list is cleared before the redraw so RecyclerView sees zero items and lets go of its
     * rows, and after that the RecyclerView's drawing cache is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rankList.clear();
        notifyDataSetChanged();
        recyclerView.destroyDrawingCache();
    }

    /**
     * Only these six holder types free view memory when recycled; other holders are handed back
     * unchanged.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof AppRRecyclerViewHolder){
            ((AppRRecyclerViewHolder)holder).trimViewMemory();
        }else if(holder instanceof BannerRecyclerViewHolder){
            ((BannerRecyclerViewHolder)holder).trimViewMemory();
        }else if(holder instanceof AppHRecyclerViewHolder){
            ((AppHRecyclerViewHolder)holder).trimViewMemory();
        }else if(holder instanceof AppVRecyclerViewHolder){
            ((AppVRecyclerViewHolder)holder).trimViewMemory();
        }else if(holder instanceof MusicRRecyclerViewHolder){
            ((MusicRRecyclerViewHolder)holder).trimViewMemory();
        }else if(holder instanceof SoftNewRankRecyclerViewHolder){
            ((SoftNewRankRecyclerViewHolder)holder).trimViewMemory();
        }
    }

    /**
     * Marks at most the items whose itemID equals singerID as selected and clears the flag on all
     * other items across every rank; items with an empty itemID keep their old flag. Example: IDs
     * "a" and "b" with singerID "b" leave only "b" selected, and a null singerID clears every item
     * with an ID.
     */
    public void setCurSelectedItemID(String singerID, boolean isNotify) {
        selectedItemId = singerID;
        for (RankModel rankModel : rankList) {
            if (rankModel != null && rankModel.rankData != null && rankModel.rankData.itemList != null) {
                for (RankDataListItem oRankDataListItem : rankModel.rankData.itemList) {
                    if (oRankDataListItem != null) {
                        if (!TextUtils.isEmpty(oRankDataListItem.itemID)) {
                            oRankDataListItem.isSelected = oRankDataListItem.itemID.equals(selectedItemId);
                        }
                    }
                }
            }
        }

        // Callers that change several things can pass false and redraw once later.
        if (isNotify)
            notifyDataSetChanged();
    }

    /**
     * Redraws only when the value really changes, so repeated ticks with the same position cause
     * no work even when isNotify is true.
     */
    public void setCurrentProgress(long currentProgress, boolean isNotify) {
        if(this.currentProgress != currentProgress) {
            this.currentProgress = currentProgress;
            if(isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty list is ignored and keeps the current rows. preventChange true appends
     * instead of replacing; example: 3 rows plus a list of 2 gives 5 rows, while false gives 2.
     */
    public void setData(List<RankModel> rankList, boolean preventChange, boolean isNotify) {
        if (rankList != null && rankList.size() != 0) {
            if(!preventChange) {
                this.rankList.clear();
            }
            this.rankList.addAll(rankList);
            if (isNotify)
                notifyDataSetChanged();
        }
    }

    /**
     * Read at bind time, so it should be set before the AdMob or CPM rows are bound or redrawn.
     */
    public void setFeaturedType(String featuredType){
        this.featuredType = featuredType;
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }

    public void setIHomeRecyclerMessenger(IHomeRecyclerMessenger homeRecyclerMessenger) {
        this.homeRecyclerMessenger = homeRecyclerMessenger;
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    public void setOnMusicPlayClickListener(MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener) {
        this.musicPlayClickListener = musicPlayClickListener;
    }

    public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationListener){
        this.viewLocationListener = viewLocationListener;
    }

    /**
     * Replaces only the main page info; the ads and slider copies stay as the constructor built
     * them.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo){
        this.pageParamInfo = pageParamInfo;
    }

    /**
     * Unlike setCurrentProgress it stores the value even when unchanged and redraws whenever
     * isNotify is true.
     */
    public void setTryListenSourceSize(long tryListenSourceSize, boolean isNotify) {
        this.tryListenSourceSize = tryListenSourceSize;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Callback supplied by the hosting screen, read in onBindViewHolder for banner and H or
     * H-recommend rows.
     */
    public interface IHomeRecyclerMessenger {
        BannerRecyclerViewHolder.IBannerRequestOberver getIBannerRequestOberver();

        /**
         * Given the row's view type, returns the background resource for the bottom of that row.
         */
        int getItemBottomBgResId(int itemViewType);
    }



    //更新appSubscribe 订阅人数
    public long updateAppSubscribeUsers(String suscribeId) {

        // Returns 0 when no subscribe rank has a matching suscribeID; otherwise raises the first
        // match by one and returns the new count, example 41 becomes 42.
        long  user= 0;
        for (RankModel mRankModel :rankList) {
            if (RankType.SUSCRIBE.getTypeName().equalsIgnoreCase(mRankModel.rankType)
                &&suscribeId.equals(mRankModel.rankData.suscribeID)) {
                    mRankModel.rankData.suscribeUser += 1;
                    user = mRankModel.rankData.suscribeUser;
                // Only the first matching subscribe rank is changed.
                break;
            }
        }
        // The redraw runs whether or not a match was found.
        notifyDataSetChanged();
        return user;
    }

    /**
     * Every banner rank whose rankData.serverUrl equals rankKey gets the new third-party ad, not
     * just the first; a null ad is replaced by one from createBannerThirdAD. Nothing happens for
     * an empty key.
     */
    public void updateBannerThirdAd(String rankKey, BannerThirdAdModel bannerThirdAD, boolean isUpdate){
        if(!TextUtils.isEmpty(rankKey)){
            boolean needUpdate = false;
            for (RankModel rankModel : rankList) {
                if(rankModel != null && !TextUtils.isEmpty(rankModel.rankType)
                        && RankType.BANNER.getTypeName().equals(rankModel.rankType)
                        && rankModel.rankData != null && rankKey.equals(rankModel.rankData.serverUrl)){
                    if(bannerThirdAD != null){
                        rankModel.rankData.thirdAd = bannerThirdAD;
                    }else {
                        rankModel.rankData.thirdAd = rankModel.rankData.createBannerThirdAD();
                    }
                    needUpdate = true;

                }
            }
            // Redraws only when the caller asks and at least one banner was changed.
            if(isUpdate && needUpdate){
                notifyDataSetChanged();
            }
        }
    }
}
