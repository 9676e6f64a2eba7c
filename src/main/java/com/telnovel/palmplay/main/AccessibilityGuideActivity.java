/*
 * Shows the permission guide layout and closes itself on the first touch on its background view.
 */
package com.telnovel.palmplay.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.hzay.market.R;

public class AccessibilityGuideActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_permission_guide);
		findViewById(R.id.rl_bg).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Returning true consumes the touch so no other handler receives it.
				return true;
			}
		});
	}

}
