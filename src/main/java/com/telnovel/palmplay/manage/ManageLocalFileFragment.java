/*
 * Container for the local-file page; it hosts a downloaded-files menu and a recommendation list as
 * child fragments, plus an ad slot. onCreate derives this page's info, labelled "Local_File", from
 * the arguments. onActivityCreated adds the children with that info, and a language-change event
 * rebuilds them. setPageParamInfo derives the info again and pushes it to children that already
 * exist. An ad is loaded each time the fragment becomes visible to the user, replacing the
 * previous proxy, and onDestroy releases it.
 */
package com.telnovel.palmplay.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

public class ManageLocalFileFragment extends BaseEventFragment {

	private ManageDownloadedFragment downloadedFragment;
	private ManageRecommendFragment recommendFragment;
	
	private AdsResouceContainer resourceContainer = new AdsResouceContainer();
	private LinearLayout adContainer;
	private AdsLoadSingleProxy adsProxy;

	/**
	 * Fresh child instances are created on every call. Because replace targets the same container
	 * ids, a rebuild swaps out the old children instead of stacking new ones.
	 */
	private void initChildFragments() {
		
		//下载中心→本地文件→历史下载
		downloadedFragment = new ManageDownloadedFragment();
		Bundle bundle = new Bundle();
		PageConstants.putPageParamInfo(bundle, pageParamInfo);
		downloadedFragment.setArguments(bundle);
		replaceChildFragment(R.id.layout_localfile_downloaded, downloadedFragment, ManageDownloadedFragment.class.getSimpleName());

		//下载中心→本地文件→推荐给你
		recommendFragment = new ManageRecommendFragment();
		bundle = new Bundle();
		// Only the recommendation child is told to load its content on creation.
		bundle.putBoolean("isNeedLoad", true);
		PageConstants.putPageParamInfo(bundle, pageParamInfo);
		recommendFragment.setArguments(bundle);
		replaceChildFragment(R.id.layout_localfile_recommend, recommendFragment, ManageRecommendFragment.class.getSimpleName());
	}

	private void replaceChildFragment(final int containerId, Fragment fragment, String tag) {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (null != fragmentManager) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// commitAllowingStateLoss does not throw if the state is already saved, but the change
			// can then be lost when the fragment is restored.
			ft.replace(containerId, fragment, tag).commitAllowingStateLoss();
		}
	}
	
	public static ManageLocalFileFragment newInstance(PageParamInfo pageParamInfo) {
		ManageLocalFileFragment fragment = new ManageLocalFileFragment();
		Bundle bundle = new Bundle();
		PageConstants.putPageParamInfo(bundle, pageParamInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// At this point onCreateView has created the containers and onCreate has already derived
		// pageParamInfo.
		initChildFragments();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (null != bundle) {
			// Without arguments, pageParamInfo keeps the base class's value.
			pageParamInfo.deliverPageParamInfo(PageConstants.getPageParamInfo(bundle), "Local_File");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_file, container, false);
		adContainer = (LinearLayout) view.findViewById(R.id.container_ad);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// resourceContainer is created with the field, while adsProxy exists only after an ad has
		// been shown.
		if (null != resourceContainer) {
			resourceContainer.onDestroy();
		}
		if (null != adsProxy) {
			adsProxy.onDestroy();
		}
	}
	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		// Rebuilding the children makes them inflate again with strings in the new language.
		if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
			//update string
			initChildFragments();
		}
	}

	@Override
	public void setPageParamInfo(PageParamInfo pageParamInfo) {
		// A null argument is ignored. Children are updated only if initChildFragments has already
		// created them.
		if (null != pageParamInfo) {
			this.pageParamInfo.deliverPageParamInfo(pageParamInfo, "Local_File");
			if (null != downloadedFragment) {
				this.downloadedFragment.setPageParamInfo(this.pageParamInfo);
			}
			if (null != recommendFragment) {
				this.recommendFragment.setPageParamInfo(this.pageParamInfo);
			}
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView; adContainer is then null and no ad loads. When
		// info is cached for the local-file slot, each visible call destroys the old proxy before
		// creating the new one, so only one proxy feeds the container.
		if (getUserVisibleHint() && null != adContainer) {
			AdsInfoBean adsInfoBean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.LOCAL_FILE);
			if (null != adsInfoBean) {
				if (null != adsProxy) {
					adsProxy.onDestroy();
				}
				adsProxy = new AdsLoadSingleProxy(adsInfoBean, null, null, adContainer, false, true, pageParamInfo);
				adsProxy.showAdsNext();
			}
		}
	}


}
