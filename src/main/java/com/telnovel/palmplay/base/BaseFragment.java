/*
 * Base fragment that ties EventBus registration to its lifecycle through hooks, keeps page
 * navigation parameters, and offers helpers for status bar colour and RecyclerView edge scrolling.
 * registerEventBus is called from onCreate and unregisterEventBus from onDestroy. Both are empty
 * here, so a subclass that wants onEventMainThread events overrides both as a pair.
 */
package com.telnovel.palmplay.base;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.EdgeScrollListener;

public abstract class BaseFragment extends Fragment {

    /**
     * Starts as a fresh object so readers never see null; setPageParamInfo leaves it unchanged
     * when given null.
     */
    public PageParamInfo pageParamInfo=new PageParamInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * EventBus事件注册与注销，由子类按需实现
     */
    public void registerEventBus(){}
    public void unregisterEventBus(){}

    /**
     * EventBus事件响应方法
     * @param event
     */
    public void onEventMainThread(EventMainThreadEntity event){}

    /**
     * 设置用户页面跳转数据
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo){
        if(pageParamInfo!=null){
            this.pageParamInfo=pageParamInfo;
        }
    }

    protected final void setStatusBarColor2(int color) {
        // Window.setStatusBarColor exists from API 21 on, so older devices skip the call; a
        // fragment that is not attached also returns without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getActivity()== null) return;
            Window window = getActivity().getWindow();
            window.setStatusBarColor(color);
        }
    }
    protected final void attachScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager, final AppBarLayout appBarLayout) {
        EdgeScrollListener scrollListener = new EdgeScrollListener(linearLayoutManager, appBarLayout, new EdgeScrollListener.Callback() {
            @Override
            public void onEndReachedWithNoMore(long lastClickTime) {
                // The toast appears only if more than 3 seconds have passed since lastClickTime;
                // reaching the end again after 2 seconds shows nothing.
                if (System.currentTimeMillis() - lastClickTime > 3 * 1000) {
                    ToastManager.getInstance().showS(getActivity(), getActivity().getResources().getString(R.string.no_more_contents));
                }
            }

            @Override
            public void onTopReached(AppBarLayout appBarLayout) {
                // Reaching the top of the list expands the app bar so the collapsed header shows
                // again.
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }
}
