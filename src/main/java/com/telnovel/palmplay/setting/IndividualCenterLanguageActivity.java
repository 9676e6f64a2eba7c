/*
 * Hosts the language selection fragment only when the intent extra keyed by this class's simple
 * name names that fragment, and finishes otherwise. A language change event swaps in a fresh
 * fragment. Key presses go to the fragment first and reach the default handling only when the
 * fragment does not consume them.
 */
package com.telnovel.palmplay.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telnovel.palmplay.base.BaseEventContainerNoTitleFragmentActivity;
import com.telnovel.palmplay.setting.fragment.IndividualCenterLanguageFragment;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;

/**
 * Language
 */
public class IndividualCenterLanguageActivity extends BaseEventContainerNoTitleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String fragmentName = getIntent().getStringExtra(IndividualCenterLanguageActivity.class.getSimpleName());
		if (!TextUtils.isEmpty(fragmentName) && fragmentName.equals(IndividualCenterLanguageFragment.class.getSimpleName())) {
			replaceContentFragment(new IndividualCenterLanguageFragment());
		} else {
			finish();
		}
	}

	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		super.onEventMainThread(event);
		if(event.getAction().equals(IAction.Action_Settings_Language_change)){
			replaceContentFragment(new IndividualCenterLanguageFragment());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean doneBackPress = false;
		Fragment fragment = getContentFragment();
		if(fragment!=null && fragment instanceof IndividualCenterLanguageFragment){
			doneBackPress = ((IndividualCenterLanguageFragment)fragment).fragmentOnKeyDown(keyCode,event);
		}
		// Uses the base handling when no language fragment is present or the fragment returns
		// false.
		return doneBackPress ? true : super.onKeyDown(keyCode, event);
	}
}
