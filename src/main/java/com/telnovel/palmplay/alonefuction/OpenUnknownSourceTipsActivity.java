/*
 * Shows the activity_unknown_source_tips2 layout, records the visit under the DownloadTips page
 * for statistics, and closes through onBackPressed on any touch that reaches the activity.
 */
package com.telnovel.palmplay.alonefuction;

import android.os.Bundle;
import android.view.MotionEvent;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.hzay.market.R;

public class OpenUnknownSourceTipsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unknown_source_tips2);

		pageParamInfo.deliverPageParamInfo(getIntent(), "DownloadTips");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
		
	}

	/**
	 * Any touch event that no view consumes, down or up, triggers back; returning true consumes
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onBackPressed();
		return true;
	}
}
