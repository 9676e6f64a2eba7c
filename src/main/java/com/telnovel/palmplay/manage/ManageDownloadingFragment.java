/*
 * Shows in-progress downloads through a ManagerDownloadingAdapter bound to a RecyclerView, with a
 * task-count label and one button that toggles between pause-all and start-all. onCreateView
 * builds the adapter, and every lifecycle callback from onStart to onDestroy is then forwarded to
 * it when it exists. A force-refresh event on the event bus also calls the adapter's onResume to
 * reload. The adapter reports changes through internalMessenger, which relabels the count and the
 * button and passes the item count to the outer messenger given by setIMessenger.
 */
package com.telnovel.palmplay.manage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manage.adapter.ManagerDownloadingAdapter;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.Constant;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

public class ManageDownloadingFragment extends BaseEventFragment implements
        View.OnClickListener {

    private IMessenger messenger;
    private ManagerDownloadingAdapter adapter;
    private LinearLayout downloadingLayout;
    private TextView taskCountView;
    private TextView allButton;

    /**
     * The result comes from adapter.isExistDownloading(). It is false until onCreateView has
     * created the adapter.
     */
    public boolean isToastNetworkDisConnectedWhenResume() {
        if (adapter != null)
            return adapter.isExistDownloading();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_downloading_all:
            // An empty list ignores the click. The button's current text is the toggle state,
            // compared against the localized start_all and pause_all strings. Only the pause
            // branch sets the label itself; otherwise internalMessenger sets it.
            if (adapter.getItemCount() > 0) {
                if (allButton.getText().equals(
                        getResources().getString(R.string.start_all))) {
                    ClientOperationStatisticCache.getInstance().
                        putOneOperationRecordNode(PageConstants.deliverPageParamInfo(
                                pageParamInfo, "Download_Soft_Allcontinue"));
                    adapter.resumeDownloadAll();
                } 
                else if (allButton.getText().equals(getResources().getString(R.string.pause_all))) {
                    ClientOperationStatisticCache.getInstance().
                    putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Download_Soft_Allpause"));
                    adapter.pauseAll();
                    allButton.setText(getResources().getString(
                            R.string.start_all));
                }
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_manage_downloading, container, false);
        downloadingLayout = (LinearLayout) view.findViewById(R.id.layout_downloading);
        taskCountView = (TextView) view.findViewById(R.id.tv_downloading_task);
        allButton = (TextView) view.findViewById(R.id.tv_downloading_all);
        allButton.setOnClickListener(this);
        // The adapter is handed the RecyclerView and the downloadingLayout container, so it drives
        // what those views show.
        adapter = new ManagerDownloadingAdapter(getActivity(), 
        		(RecyclerView) view.findViewById(R.id.manage_downloading_recycler_view), null, downloadingLayout);
        // internalMessenger is a field initializer, so it is already non-null when it is handed
        // over here.
        adapter.setIMessenger(internalMessenger);
        adapter.setPageParamInfo(pageParamInfo);

        Bundle bundle = getArguments();
        pageParamInfo.resetPageParamInfo(bundle);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.onDestroy();
    }
    
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // A forced redownload refresh reuses the adapter's onResume path to reload its items.
        if (event.getAction().equals(Constant.ACTION_REDOWNLOAD_FORCE_REFRESH)) {
            if (adapter != null)
                adapter.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != adapter) {
            adapter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adapter) {
            adapter.onStop();
        }
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Called by the adapter; it recomputes the header from the adapter's current state.
     */
    private IMessenger internalMessenger = new IMessenger() {

        @Override
        public void onMessenger(Object... params) {
            if (taskCountView != null)
                taskCountView.setText(getString(R.string.text_downloading)
                        + String.format("(%d)", adapter.getItemCount()));
            // The label reads "pause all" only when no item is paused and none waits for a retry.
            // For example, three items all downloading show "(3)" and pause all; if one of them is
            // paused, the label becomes start all.
            if (!adapter.isExistPause() && !adapter.isExistRetry())
                allButton.setText(R.string.pause_all);
            else
                allButton.setText(R.string.start_all);
            // The outer messenger is used without a null check, so setIMessenger must be called
            // before the adapter first fires this callback.
            messenger.onMessenger(adapter.getItemCount());
        }

    };
    
    /**
     * super stores the info first, and then this.pageParamInfo is pushed to the adapter. Before
     * onCreateView the adapter is null; it picks the info up when it is created.
     */
    @Override
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
    	super.setPageParamInfo(pageParamInfo);
    	if (null != adapter) {
    		adapter.setPageParamInfo(this.pageParamInfo);
		}
    }
}
