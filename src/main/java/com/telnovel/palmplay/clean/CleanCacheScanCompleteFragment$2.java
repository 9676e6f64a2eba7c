package com.telnovel.palmplay.clean;

import android.view.View;
import android.widget.AdapterView;

import com.hzay.market.R;

final class CleanCacheScanCompleteFragment$2 implements AdapterView.OnItemClickListener {
	final CleanCacheScanCompleteFragment fragment;

	CleanCacheScanCompleteFragment$2(CleanCacheScanCompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// A tap anywhere on the row is passed to the row's rl_bg view, so its click handler runs.
		view.findViewById(R.id.rl_bg).performClick();
	}
}
