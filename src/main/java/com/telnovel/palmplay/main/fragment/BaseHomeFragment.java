/*
 * Base for home tab fragments. It reads the tab's FunTabItem from the arguments, builds the
 * tab-specific action and cache names from its tabType, and starts or stops the ad view's auto
 * sliding as the fragment resumes, pauses or changes visibility. onCreateView inflates a shared
 * FrameLayout and then calls initContentView, which, like requestData, is an empty hook here.
 * adView stays null unless a subclass sets it, and the sliding calls skip a null adView.
 */
package com.telnovel.palmplay.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.palmplay.network.NetworkActions;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

public abstract class BaseHomeFragment extends BaseFragment {
    protected boolean userVisible;

    protected FunTabItem funTabItem;
    protected FrameLayout frameLayout;
    protected AdNewCustomView adView;
    protected LanguageChangeUIStateUtil languageChangeUtil;

    public BaseHomeFragment()
    {
        languageChangeUtil = new LanguageChangeUIStateUtil();
    }

    protected static String getPlaceholderKey() {
        return "123";
    }

    /**
     * Throws when no arguments were set. The FunTabItem is read under this class's simple name as
     * the key.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null)
            throw new NullPointerException("fragment getArguments() return null");

        funTabItem = bundle.getParcelable(BaseHomeFragment.class.getSimpleName());
    }

    private void resumeAutoSliding() {
        // Sliding resumes only when the fragment is both resumed and visible to the user, so a
        // resumed tab that is off screen keeps its carousel still.
        if (adView != null && userVisible) {
            adView.startAutoSliding();
        }
    }

    protected final String getTabActionName() {
        return NetworkActions.ACTION_HOME_TAB_ITEM + getTabType() + "123";
    }

    protected synchronized void initContentView(LayoutInflater inflater, boolean isLanguageChange) {

    }

    protected final String getTabType() {
        // Returns an empty string both when funTabItem is missing and when its tabType is empty,
        // so the derived action and cache names never contain "null".
        return funTabItem == null ? "" : TextUtils.isEmpty(funTabItem.tabType) ? "" : funTabItem.tabType;
    }

    protected final String getTabCacheKey() {
        return getTabType() + "123";
    }

    protected synchronized void requestData() {

    }

    protected final void pauseAutoSliding() {
        if (adView != null)
            adView.stopAutoSliding();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was already marked visible, setUserVisibleHint has already parsed the
        // arguments, so parsing is skipped here.
        if (!userVisible) {
            parseArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        initContentView(inflater, false);
        return frameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAutoSliding();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAutoSliding();
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // Becoming visible re-reads the arguments and restarts sliding. Becoming hidden stops
        // sliding, separately from onPause.
        if (isVisibleToUser) {
            parseArguments();
            resumeAutoSliding();
        } else {
            pauseAutoSliding();
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

}
