/*
 * Serves as the base for pager tab fragments that read a soft type and subtype from their
 * arguments, build a request action and a key from them, and start or stop an ad banner's auto
 * sliding as the fragment is shown or hidden. Arguments are read in onCreate while the fragment is
 * not yet visible, and again each time setUserVisibleHint reports it visible. onCreateView
 * inflates a FrameLayout container and hands it to inflateContent, which subclasses override
 * together with loadData. Ad sliding follows onResume, onPause and the visibility hint.
 */
package com.telnovel.palmplay.main.fragment.v6_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.main.utils.LanguageChangeUIStateUtil;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

public abstract class BaseSoftFragment extends BaseFragment{

    /**是否对用户可见, false则为加载fragment的参数*/
    protected boolean userVisible;                                  //兼容viewpage预加载机制,获取visible状态
    protected FrameLayout containerLayout;
    /**
     * Subclasses assign this; while it is null, starting and stopping the slide do nothing.
     */
    protected AdNewCustomView adCustomView;             //广告控件, 用于控制自动滑动
    protected LanguageChangeUIStateUtil languageChangeUIStateUtil = new LanguageChangeUIStateUtil();
    /**软件类型soft type*/
    protected String softType;
    /**软件子类型soft subtype, 用于请求action*/
    protected String softSubType;

    /**
     * Sliding starts only when a banner exists and the tab is visible, so resuming a preloaded
     * off-screen page leaves it still.
     */
    private void startAdSliding(){
        if (adCustomView != null){
            if (userVisible == true){
                adCustomView.startAutoSliding();
            }
        }
    }
    /**读取软件类型及子类型参数*/
    protected void loadArguments(){
        // A missing bundle or a missing key throws, so the fragment must be created with both
        // strings in its arguments, as newInstance in subclasses does.
        Bundle bundle = getArguments();
        if (bundle == null){
            throw new NullPointerException("fragment getArguments() return null");
        }

        boolean isValid = bundle.containsKey(SoftType.class.getSimpleName()) &&
                bundle.containsKey(SoftSubType.class.getSimpleName());
        if (!isValid){
            throw new NullPointerException("param need is null");
        }

        softType = bundle.getString(SoftType.class.getSimpleName());
        softSubType = bundle.getString(SoftSubType.class.getSimpleName());
    }

    protected synchronized void inflateContent(LayoutInflater inflater, boolean isLoadedMore){
    }

    protected final String getTabItemAction(){
        // The type and subtype are appended in that order, e.g. softType "A" and softSubType "B"
        // give ACTION_HOME_TAB_ITEM followed by "AB"; a null field appears as the text "null".
        return NetworkActions.ACTION_HOME_TAB_ITEM + softType + softSubType;
    }

    protected final String getSoftType(){
        return softType;
    }

    protected final String getSoftSubType(){
        return softSubType;
    }

    protected final String getSoftKey(){
        return softType + softSubType;
    }

    protected synchronized void loadData(){

    }

    protected final void stopAdSliding(){
        if (adCustomView != null){
            adCustomView.stopAutoSliding();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the visibility hint came first, setUserVisibleHint has already read the arguments,
        // so they are read here only in the ordinary case.
        if (userVisible == false){//兼容viewpage预加载方式，平常加载调用此出方法
            loadArguments();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is not attached here; inflateContent fills it and the view system attaches
        // the returned layout.
        containerLayout = (FrameLayout) inflater.inflate(R.layout.layout_common_framelayout, container, false);
        inflateContent(inflater, false);
        return containerLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAdSliding();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdSliding();
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }
    protected OnViewLocationInScreen viewLocationInScreen;
    public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
        this.viewLocationInScreen = viewLocationInScreen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before acting so startAdSliding sees the new value; each visible hint
        // rereads the arguments.
        userVisible = isVisibleToUser;
        if (userVisible == true){
             loadArguments();
            startAdSliding();
        }else{
            stopAdSliding();
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

}
