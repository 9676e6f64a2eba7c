/*
 * Offers a clean: "no thanks" finishes the screen, while "clean up" opens
 * CleanNativeMemoryActivity without finishing this one, so it stays on the back stack.
 */
package com.telnovel.palmplay.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.hzay.market.R;

public class CleanTipsActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_tips);
		findViewById(R.id.no_thanks).setOnClickListener(this);
		findViewById(R.id.clean_up).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_thanks:
				finish();
				break;
			case R.id.clean_up:
				Intent intent = new Intent(this, CleanNativeMemoryActivity.class);
				startActivity(intent);
				break;
		}
	}
}
