/*
 * Adapter that keeps its own copy of a RankDataListItem list and creates a holder from
 * layout_home_sdk_list_item for each position. getItemViewType returns the position, so each
 * position has its own view type, and RecyclerView never gives a holder made for one position to
 * another. The chainable setters store page and display settings. Each new holder records its
 * download text's padding into padding fields shared across the adapter.
 */
package com.telnovel.palmplay.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class SdkRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Never null: setData replaces the list's contents rather than the reference.
     */
    private List<RankDataListItem> dataList = new ArrayList<>();

    private Activity activity;
    private String fromPage;
    private PageParamInfo pageParamInfo;
    private OnViewLocationInScreen viewLocationListener;

    private int randomValue;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public SdkRecyclerViewAdapter(Activity activity, List<RankDataListItem> dataList) {
        this.activity = activity;
        // Loads the first list without notifying, since the adapter cannot yet be attached to a
        // RecyclerView during its own construction.
        setData(dataList, false);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        return new SdkItemViewHolder(from.inflate(R.layout.layout_home_sdk_list_item, null, false));
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's list are not
     * seen. Null or empty input leaves the adapter empty. Passing notify as true refreshes the
     * whole list.
     */
    public SdkRecyclerViewAdapter setData(List<RankDataListItem> dataList, boolean notify) {
        this.dataList.clear();
        if (dataList != null && dataList.size() > 0) {
            this.dataList.addAll(dataList);
        }
        if (notify) {
            notifyDataSetChanged();
        }
        return this;
    }

    public SdkRecyclerViewAdapter setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public SdkRecyclerViewAdapter setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationListener = viewLocationInScreen;
        return this;
    }


    public SdkRecyclerViewAdapter setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }

    public SdkRecyclerViewAdapter setRandomValue(int randomValue) {
        this.randomValue = randomValue;
        return this;
    }

    private final class SdkItemViewHolder extends RecyclerView.ViewHolder {
        private TextView downloadView;
        private TextView nameView;
        private ImageView iconView;
        private LinearLayout downloadLayout;

        public SdkItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.layout_download);
            downloadView = (TextView) itemView.findViewById(R.id.tv_download);
            // Each new holder overwrites the four adapter padding fields, so they hold the padding
            // of the most recently created holder's download text.
            paddingLeft = downloadView.getPaddingLeft();
            paddingTop = downloadView.getPaddingTop();
            paddingRight = downloadView.getPaddingRight();
            paddingBottom = downloadView.getPaddingBottom();
        }


    }


}
