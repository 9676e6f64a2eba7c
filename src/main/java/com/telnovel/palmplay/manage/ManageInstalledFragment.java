/*
 * Shows installed apps through a ManagerInstalledAdapter over a ListView, with an empty-state view
 * whose button goes to the home page. newInstance stores the page info in the arguments, and
 * onCreate restores it. onCreateView builds the adapter with the empty view, calls its onCreate
 * and hands it the page info. onDestroy forwards to the adapter, which therefore must have been
 * created in onCreateView.
 */
package com.telnovel.palmplay.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.manage.adapter.ManagerInstalledAdapter;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.hzay.market.R;

public class ManageInstalledFragment extends BaseEventFragment implements View.OnClickListener{
	
	private ManagerInstalledAdapter adapter;

	public static Fragment newInstance(PageParamInfo pageParamInfo) {
		ManageInstalledFragment fragment = new ManageInstalledFragment();
		Bundle bundle = new Bundle();
		PageConstants.putPageParamInfo(bundle, pageParamInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * This fragment never asks for the network-disconnected toast.
	 */
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_contents_btn:
			//点击去首页
			CommonUtils.goToHomePage(getActivity(), false);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			 
		Bundle bundle = getArguments();
		if (null != bundle) {
			pageParamInfo.resetPageParamInfo(bundle);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_manage_installed,container, false);
		View goHome = view.findViewById(R.id.no_contents_btn);
		goHome.setOnClickListener(this);
		
		View emptyView = view.findViewById(R.id.no_contents_layout);
		// The empty view starts visible and is then handed to the adapter together with the list.
		emptyView.setVisibility(View.VISIBLE);
		
		adapter = new ManagerInstalledAdapter(getActivity(), (ListView)view.findViewById(R.id.manage_install_list_view), emptyView);
		adapter.onCreate();
		adapter.setPageParamInfo(pageParamInfo);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
}
