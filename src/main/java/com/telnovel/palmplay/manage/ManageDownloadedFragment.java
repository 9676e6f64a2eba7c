/*
 * A menu screen with four clickable rows; each row opens its own management activity for
 * downloaded apps, video, music or e-books. newInstance stores the page parameter info in the
 * fragment's arguments. onCreate copies it back into the inherited pageParamInfo. onCreateView
 * registers the fragment as the click listener for every row, and onClick forwards the restored
 * info on each Intent it starts.
 */
package com.telnovel.palmplay.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.hzay.market.R;

public class ManageDownloadedFragment extends BaseEventFragment implements View.OnClickListener {
	
	private View rootView;

	/**
	 * The info goes into the arguments Bundle rather than a field because the framework keeps
	 * arguments when it recreates a fragment.
	 */
	public static ManageDownloadedFragment newInstance(PageParamInfo pageParamInfo) {
		ManageDownloadedFragment fragment = new ManageDownloadedFragment();
		Bundle bundle = new Bundle();
		PageConstants.putPageParamInfo(bundle, pageParamInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onClick(View v) {
		// The view id picks the target activity, and every case passes the same pageParamInfo
		// along on the Intent. Any other id falls to default and does nothing, so a new row needs
		// both a case here and a listener in onCreateView.
		switch (v.getId()) {
		case R.id.layout_downloaded:
		{
			Intent intent = new Intent(getActivity(), ManageDownloadedActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			startActivity(intent);
		}
			break;
		case R.id.layout_video:
		{
			Intent intent = new Intent(getActivity(), ManageVideoActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			startActivity(intent);
		}
			break;
		case R.id.layout_music:
		{
			Intent intent = new Intent(getActivity(), ManageMusicActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			startActivity(intent);
		}
			break;
		case R.id.layout_ebook:
		{
			Intent intent = new Intent(getActivity(), ManageEBookActivity.class);
			PageConstants.putPageParamInfo(intent, pageParamInfo);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are null when the fragment was built without setArguments; pageParamInfo then
		// keeps whatever the base class holds.
		if (null != bundle) {
			pageParamInfo.resetPageParamInfo(bundle);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_manage_downloaded, container, false);
		// All four rows share this one listener, and onClick tells them apart by id.
		rootView.findViewById(R.id.layout_downloaded).setOnClickListener(this);
		rootView.findViewById(R.id.layout_video).setOnClickListener(this);
		rootView.findViewById(R.id.layout_music).setOnClickListener(this);
		rootView.findViewById(R.id.layout_ebook).setOnClickListener(this);
		return rootView;
	}

}
