/*
 * Shows the system message list and a delete mode as two fragments in R.id.layout_content,
 * switching between them through IMessenger callbacks that each fragment invokes. The list
 * fragment is created once with lastPage and curPage arguments, and afterwards only hidden and
 * shown. The delete fragment is created fresh each time delete mode opens and is removed when it
 * closes. Key presses go first to whichever fragment getContentFragment returns.
 */
package com.telnovel.palmplay.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.telnovel.palmplay.base.BaseEventContainerTitleFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.setting.fragment.SystemMessagesDeleteFragment;
import com.telnovel.palmplay.setting.fragment.SystemMessagesFragment;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

public class SystemMessagesActivity extends BaseEventContainerTitleFragmentActivity {

    private SystemMessagesFragment        messagesFragment;
    private SystemMessagesDeleteFragment  messagesDeleteFragment;

    /**
     * All changes run in one transaction committed with commitAllowingStateLoss. That commit does
     * not throw after the state is saved, but the change can be lost if the activity is restored.
     */
    private void switchFragment(boolean isDeleteFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isDeleteFragment) {
            if (messagesDeleteFragment == null) {
                messagesDeleteFragment = new SystemMessagesDeleteFragment();
                transaction.add(R.id.layout_content, messagesDeleteFragment, SystemMessagesDeleteFragment.class.getSimpleName());
                messagesDeleteFragment.setIMessenger(new IMessenger() {
                    @Override
                    public void onMessenger(Object... object) {
                        switchFragment(false);
                    }
                });
            } else {
                // Reached when delete mode is requested while its fragment still exists, so the
                // existing instance is refreshed instead of being added again.
                messagesDeleteFragment.fragmentReplaceUpdate();
            }

            if (messagesFragment != null) {
                transaction.hide(messagesFragment);
            }
            transaction.show(messagesDeleteFragment);

        } else {
            if (messagesFragment == null) {
                messagesFragment = new SystemMessagesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("lastPage",pageParamInfo.getLastPage());
                bundle.putString("curPage",pageParamInfo.getCurPage());
                messagesFragment.setArguments(bundle);
                transaction.add(R.id.layout_content, messagesFragment, SystemMessagesDeleteFragment.class.getSimpleName());
                messagesFragment.setIMessenger(new IMessenger() {
                    @Override
                    public void onMessenger(Object... object) {
                        switchFragment(true);
                    }
                });
            } else {
                messagesFragment.fragmentReplaceUpdate();
            }

            if (messagesDeleteFragment != null) {
                // Dropping the reference after removal means the next delete request builds a new
                // fragment.
                transaction.remove(messagesDeleteFragment);
                messagesDeleteFragment = null;
            }
            transaction.show(messagesFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.main_toolbar).setVisibility(View.GONE);
        // Must come before switchFragment, which copies these page values into the list fragment's
        // arguments.
        pageParamInfo.deliverPageParamInfo(getIntent(), "My_Message");
        switchFragment(false);

        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            // A language change returns to the list, refreshing it and discarding any delete mode.
            switchFragment(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment=getContentFragment();
        if(fragment!=null){
            if(fragment instanceof SystemMessagesFragment){
                // A fragment that returns true has handled the key, so super.onKeyDown is skipped.
                if(((SystemMessagesFragment ) fragment).fragmentOnKeyDown( keyCode,  event)){
                    return true;
                }
            }else if(fragment instanceof SystemMessagesDeleteFragment){
                if(((SystemMessagesDeleteFragment ) fragment).fragmentOnKeyDown(keyCode,event)){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
