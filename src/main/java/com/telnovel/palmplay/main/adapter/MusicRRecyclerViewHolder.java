/*
 * Binds one home-page row that shows a titled horizontal strip of music cards. The constructor
 * sets up a horizontal LinearLayoutManager, the spacing decoration and a
 * MusicRRecyclerViewAdapter. bind then loads the row's rank items into the adapter, pushes this
 * holder's page and listener state into it, and either shows the row with its title, more link and
 * background or collapses it to zero height. The setters store values on the holder and forward
 * them to the adapter at once, and bind pushes them again, so the adapter stays current whatever
 * the call order. trimViewMemory detaches the adapter, and the next bind builds a new one.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

public class MusicRRecyclerViewHolder extends BaseRecyclerViewHolder {
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView titleName;
    private TextView moreView;
    private BVRecyclerView recyclerView;
    private MusicRRecyclerViewAdapter adapter;
    private long tryListenSourceSize;
    private View dividerView;
    private LinearLayoutManager layoutManager;
    private SpacingItemDecoration itemDecoration;
    private boolean showMore = true;
    private boolean translateTitle=true;
    private boolean defaultTextSize=true;
    private float textSize = 14;
    private MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener;
    private IMessenger messenger;
    private long currentProgress;

    public MusicRRecyclerViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_title);
        titleLayout.setSelected(true);
        titleIcon = (ImageView)itemView.findViewById(R.id.iv_title_icon);
        titleName = (TextView) itemView.findViewById(R.id.tv_title_name);
        moreView = (TextView) itemView.findViewById(R.id.tv_more);
        recyclerView = (BVRecyclerView) itemView.findViewById(R.id.bv_home_music_recycleview);
        dividerView = itemView.findViewById(R.id.v_item_bottom_divider);
        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // One dimension serves as both the gap between cards and the extra leading edge in
        // SpacingItemDecoration.
        float size = itemView.getContext().getResources().getDimension(R.dimen.dp_home_r_item_card_margin_default);
        itemDecoration = new SpacingItemDecoration(size,size);
        recyclerView.addItemDecoration(itemDecoration);
        // The strip starts with an adapter that holds no items, so it stays empty until bind
        // supplies data.
        if (adapter == null) {
            adapter = new MusicRRecyclerViewAdapter(activity, null);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void bind(final RankModel rankModel, int roomId, int randomValue) {
        super.bind(rankModel,roomId,randomValue);

        int size = 0;
        String bgUrl = null;
        if (rankModel != null && rankModel.rankData != null && rankModel.rankData.itemList!=null) {
            // Reuses the attached adapter when it is of this type. After trimViewMemory the strip
            // has no adapter, so the else branch creates a fresh one and attaches it. Either way
            // the count includes the placeholder, so 3 items give a size of 4.
            if (recyclerView.getAdapter()!=null&&recyclerView.getAdapter() instanceof MusicRRecyclerViewAdapter ) {
                ((MusicRRecyclerViewAdapter) recyclerView.getAdapter()).setRankModel(rankModel).setRandomValue(randomValue).setData(rankModel.rankData.itemList,false);
                size = recyclerView.getAdapter().getItemCount();
            }else {
                adapter = new MusicRRecyclerViewAdapter(activity, null);
                adapter.setData(rankModel.rankData.itemList,false).setRankModel(rankModel).setRandomValue(randomValue);
                recyclerView.setAdapter(adapter);
                size = recyclerView.getAdapter().getItemCount();
            }
            bgUrl = rankModel.rankData.bgUrl;
        }

        // These calls run even when rankModel is missing, so the adapter always carries the latest
        // listeners and page info.
        adapter.setItemViewStateListener(itemViewStateListener);
        adapter.setOnViewLocationInScreen(viewLocationListener);
        adapter.setFromPage(fromPage);
        adapter.setPageParamInfo(pageParamInfo);
        adapter.setIMessenger(messenger);
        adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        adapter.setTryListenSourceSize(tryListenSourceSize);
        adapter.setCurrentProgress(currentProgress);
        // size is positive only when rankModel, its rankData and its itemList were non-null, so
        // the dereferences below depend on this check.
        if (size > 0) {
            // Restores WRAP_CONTENT, because the empty branch sets the height of a recycled view
            // to 0.
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);

            titleIcon.setImageResource(R.drawable.ic_home_music);

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rankModel != null && rankModel.rankData != null && !TextUtils.isEmpty(rankModel.rankData.rankID)) {
                        HomeTypeMoreActivity.switcToRankFragmentByType(activity,rankModel.rankData.itemType, rankModel.rankData.name, rankModel.rankData.rankID,fromPage, PageConstants.getCurPageStr(pageParamInfo));
                    }
                }
            });

            // While translateTitle holds, which it does from construction, the name is translated
            // through StartUpTabsCache for the current language.
            if (translateTitle){
                String title = StartUpTabsCache.getInstance().translateStr(rankModel.rankData.name, LanguageManager.getInstance().getCurrentLanguage());
                titleName.setText(title);
            }else {
                titleName.setText(rankModel.rankData.name);
            }

            if (!defaultTextSize){
                titleName.setTextSize(textSize);
            }

            // The title, icon and more link show only for the R_TITLE style, and the more link
            // also needs showMore.
            if (rankModel.rankData.style.equals(RankStyleType.R_TITLE.getTypeName())) {
                titleName.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                moreView.setVisibility(showMore?View.VISIBLE:View.GONE);
            }else{
                titleName.setVisibility(View.GONE);
                titleIcon.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }

            // The data was loaded with notify false, so this single refresh redraws the cards
            // after all adapter state is set.
            recyclerView.getAdapter().notifyDataSetChanged();
            dividerView.setVisibility(View.VISIBLE);

            ImageLoader.load(bgUrl, recyclerView,randomValue);

        } else {
            itemView.setVisibility(View.GONE);
            // Hiding the view alone would still reserve its space, so the height is set to 0 as
            // well.
            itemView.getLayoutParams().height = 0;
        }
    }

    /**
     * The adapter only stores the value, so it reaches cards at their next bind.
     */
    public MusicRRecyclerViewHolder setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
        if (adapter!=null){
            adapter.setCurrentProgress(currentProgress);
        }
        return this;
    }

    public MusicRRecyclerViewHolder setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
        if (adapter!=null){
            adapter.setIMessenger(messenger);
        }
        return this;
    }

    public MusicRRecyclerViewHolder setOnMusicPlayClickListener(MusicVRecyclerViewHolder.OnMusicPlayClickListener musicPlayClickListener) {
        this.musicPlayClickListener = musicPlayClickListener;
        if (adapter!=null){
            adapter.setOnMusicPlayClickListener(musicPlayClickListener);
        }
        return this;
    }

    public MusicRRecyclerViewHolder setTryListenSourceSize(long tryListenSourceSize) {
        this.tryListenSourceSize = tryListenSourceSize;
        if (adapter!=null){
            adapter.setTryListenSourceSize(tryListenSourceSize);
        }
        return this;
    }

    /**
     * Detaching the adapter makes the next bind take its else branch and attach a new adapter.
     */
    @Override
    public void trimViewMemory() {
        recyclerView.setAdapter(null);
        recyclerView.destroyDrawingCache();
    }



    private final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private float spacingBetween;
        private float edgeSpacing;

        public SpacingItemDecoration(float spacing,float edgeSpacing) {
            this.edgeSpacing = edgeSpacing;
            this.spacingBetween = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        	// Worked example with a spacing of 8: the first position gets left 8 + 8*2 = 24, later
        	// positions get left 8, and the last also gets right 8. Position 0 is the adapter's
        	// placeholder, so the wider leading edge sits before it.
        	int itemPosition = parent.getChildAdapterPosition(view);
        	int space = (int) spacingBetween;
        	if (itemPosition == 0) {
                outRect.left = (int) (edgeSpacing+ spacingBetween*2);
            }else{
            	outRect.left = space;
            }
        	
        	// A list with a single entry is both first and last, so it gets both offsets.
        	if(itemPosition == parent.getAdapter().getItemCount()-1){
        		outRect.right = space;
        	}
        	
        }
    }

}
