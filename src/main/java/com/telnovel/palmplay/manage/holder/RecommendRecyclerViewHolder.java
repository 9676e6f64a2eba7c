/*
 * Hosts a vertical nested list of recommended items inside a download-management row, reusing
 * HomeRecyclerViewAdapter to draw them. The constructor sets up the inner RecyclerView, its
 * LinearLayoutManager and the adapter. setData hands models to the adapter, and bind asks it to
 * redraw. setActivity and setPageParamInfo only replace fields after construction, so the adapter
 * keeps the activity and page info it was built with.
 */
package com.telnovel.palmplay.manage.holder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.hzay.market.R;

import java.util.List;

public class RecommendRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;

    private View recommendLayout;
    private RecyclerView recommendRecycler;

    private LinearLayout changeLayout;
    private ImageView changeIcon;
    private TextView changeText;

    private HomeRecyclerViewAdapter adapter;

    private Activity activity;

    /**
     * The constructor reads it only for getCurPage, so the PageParamInfo passed to the constructor
     * must not be null.
     */
    private PageParamInfo pageParamInfo;

    private String pageTag;

    public RecommendRecyclerViewHolder(View itemView,Activity activity,PageParamInfo pageParamInfo) {
        super(itemView);

        rootView = itemView;

        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommend_recyle);
        recommendLayout = rootView.findViewById(R.id.recommend_layout);
        changeIcon = (ImageView) rootView.findViewById(R.id.iv_recommend_change);
        changeLayout = (LinearLayout) rootView.findViewById(R.id.layout_recommend_change);
        changeText = (TextView) rootView.findViewById(R.id.recommend_change);

        changeLayout.setOnClickListener(this);

        this.activity = activity;
        this.pageParamInfo = pageParamInfo;

        LinearLayoutManager layout = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);

        recommendRecycler.setLayoutManager(layout);

        // The adapter gets its own page info instead of the outer one. For example, if the outer
        // current page is "X", the adapter sees last page "X" and current page "My_Download".
        PageParamInfo adapterPageParamInfo = new PageParamInfo();

        adapterPageParamInfo.setLastPage(this.pageParamInfo.getCurPage());
        adapterPageParamInfo.setCurPage("My_Download");

        adapter = new HomeRecyclerViewAdapter(activity,recommendRecycler,layout,null,pageTag,adapterPageParamInfo,false);

        adapter.onCreateView();

        recommendRecycler.setAdapter(adapter);

    }

    public void bind() {
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_recommend_change:
                break;
            default:
                break;

        }
    }

    public RecommendRecyclerViewHolder setActivity(Activity mActivity) {
        this.activity = mActivity;
        return this;
    }


    public RecommendRecyclerViewHolder setData(List<RankModel> mRecommendModels) {

        // A null list leaves the adapter's previous data in place, so a recycled holder keeps
        // showing its old items.
        if(adapter!=null&&mRecommendModels!=null){
            adapter.setData(mRecommendModels,false,true);

        }

        return this;
    }

    /**
     * This replaces the stored field only. The adapter's page info, which was built in the
     * constructor, does not change.
     */
    public RecommendRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {

        this.pageParamInfo = pageParamInfo;

        return this;
    }
}
