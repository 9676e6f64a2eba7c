/*
 * Hosts a bottom RadioGroup of five tabs (home, game, app, video, fun) that swap child fragments
 * in one container. It also overlays three kinds of market event ads (banner, floating, prompt
 * dialog), an offline "go to install" strip and an auto-install tips bar. A tab change hides every
 * child fragment, lazily adds and shows the chosen one, logs a statistic node, then loads market
 * event JSON from a file cache younger than eight hours or from the network. Both sources come
 * back through onEventMainThread, which filters each ad by daily limit, hour list, minute interval
 * and download state (per-ad state is kept in ACache under imgUrl + id + targetPosition) before
 * showAdForCurrentTab displays it. hostActivity is set in onAttach and cleared in onDestroy, and
 * onCreateView must run before the tab and ad methods because they use the views it finds.
 */
package com.telnovel.palmplay.main.v6_3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_0.ACache;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.configs.v6_3.FeaturedType;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.dialog.AdDialog;
import com.telnovel.palmplay.main.utils.AdJumpToPageUtil;
import com.telnovel.palmplay.main.v6_7.NetworkChangeListener;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manage.dialog.OpenAccessibilityTipsDialog;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_5.MarketEventInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.DateHelper;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cunoraz.gifview.GifView;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the checked-change listener of tabGroup;
 * onCreateView wires both to this instance.
 */
public class MainTabFragment extends BaseEventFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onAttach and nulled in onDestroy; fragment transactions, Glide loads, dialogs and
     * page jumps all run against it, so those paths assume the fragment is attached.
     */
    FragmentActivity hostActivity;
    private RadioGroup tabGroup;

    /**
     * Child tab fragments are created lazily. Each stays null until its tab is first shown; after
     * that it is reused and only hidden or shown, never replaced. The game and app tabs share the
     * AppTabFragment type but are built with different SoftType values.
     */
    private HomeTabFragment homeTabFragment;
    private AppTabFragment gameTabFragment;
    private AppTabFragment appTabFragment;
    private VideoTabFragment videoTabFragment;
    private FunTabFragment funTabFragment;

    /**
     * Containers for the banner and floating ads; their visibility is also the "already showing"
     * test that keeps at most one of each on screen.
     */
    RelativeLayout bannerAdLayout;
    RelativeLayout floatingAdLayout;
    private ImageView bannerAdImage;
    private ImageView floatingAdImage;
    private ImageView bannerAdCloseButton;
    private ImageView floatingAdCloseButton;
    private RelativeLayout autoInstallTipsLayout;
    /**
     * The currently open prompt ad dialog. It is non-null while one is open and reset to null on
     * dismiss, which lets a later PROMPT event open a new one.
     */
    AdDialog promptAdDialog;
    private View videoRedPointLayer;
    /**
     * SharedPreferences key set to true the first time the video tab is opened; once true,
     * onCreateView keeps the red dot on that tab hidden.
     */
    private final String videoRedPointKey = "video_red_point";
    /**
     * Passed to HomeTabFragment only when that fragment is created, so it must be set through
     * setIHomeRecyclerMessenger before onCreateView or before the first home tab switch.
     */
    private HomeRecyclerViewAdapter.IHomeRecyclerMessenger homeRecyclerMessenger;

    /**
     * Radio button id of the tab the banner or floating ad belongs to, or 0 when none is showing.
     * onCheckedChanged compares these with the newly checked id, so an ad reappears only when the
     * user returns to its own tab.
     */
    int bannerTabId = 0;
    int floatingTabId = 0;

    private boolean fromNotify = false;
    /**
     * Index into tabIds of the tab to open first. The default -1 and the value 0 both open home
     * through the replace path in onCreateView; the location event in onEventMainThread also
     * overwrites it.
     */
    private int shareEntryTab = -1;

    /**
     * Offline strip and its parts; the fields stay null until onCreateView, and the strip field is
     * nulled again in onDestroy, so every use is null-checked.
     */
    private View noNetworkTipsView;
    private  TextView goToInstallText;
    private LinearLayout loadingLayout;

    public MainTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are mandatory: a fragment created without a Bundle fails here with a
        // NullPointerException and its message, instead of failing later.
        Bundle bundle = getArguments();
        if(bundle==null)
            throw new NullPointerException("fragment getArguments() return null");
        // Both values keep their field defaults (false and -1) when the keys are absent from the
        // arguments.
        fromNotify = bundle.getBoolean(FromPageType.Notify.getTypeName(), fromNotify);

        shareEntryTab = bundle.getInt("shareEntry", shareEntryTab);

        // Registered with this fragment as the key so onDestroy can remove it. It may fire before
        // onCreateView or after onDestroy, which is why updateNoNetworkTips null-checks its views.
        PalmplayApplication.getPalmplayApplicationInstance().putNetworkChangeListener(this,new NetworkChangeListener() {
            @Override
            public void onNetworkChange(boolean isNetLink) {
                updateNoNetworkTips();
            }
        });

    }

    /**
     * Shows the offline strip only when there is no network and at least one downloaded app is
     * still uninstalled; in every other case it slides the strip out through hideNoNetworkTips.
     */
    private void updateNoNetworkTips(){
        int uninstallNum = DownloadUtil.getAppUninstall().size();
        // Example: offline with 3 uninstalled downloads gives true; online, or offline with 0
        // uninstalled, gives false.
        boolean isShowTips = !PhoneDeviceInfo.netWorkIsConnected() && uninstallNum > 0;
        if (isShowTips) {
            if(goToInstallText!=null){
                // The {$targetNumber} placeholder gets the count, so with 3 pending apps the text
                // shows 3. The banner, floating ad and auto-install bar are hidden at the same
                // moment so they do not overlap the strip.
                String tips = CommonUtils.replace(getString(R.string.no_network_tips_install), "{$targetNumber}", String.valueOf(uninstallNum));
                goToInstallText.setText(tips);
                bannerAdLayout.setVisibility(View.GONE);
                floatingAdLayout.setVisibility(View.GONE);
                autoInstallTipsLayout.setVisibility(View.GONE);
            }
        }
        if(noNetworkTipsView!=null){
            if(isShowTips && (noNetworkTipsView.getVisibility()!=View.VISIBLE)){
                // record only when the tips are not visible yet
                ClientOperationStatisticCache.getInstance()
                        .putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"NonetTips"));
            }

            if (isShowTips){
                // Any running slide-out is cancelled first; otherwise its end listener would set
                // the view GONE right after it is made visible here.
                noNetworkTipsView.clearAnimation();
                noNetworkTipsView.setVisibility(View.VISIBLE);
                //设置移动动画
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
                // From-X is -1 parent width and to-X is 0, so over these 500 ms the strip slides
                // in from the left edge to its resting place.
                anim.setDuration(500);
                noNetworkTipsView.startAnimation(anim);
            }else{
                hideNoNetworkTips();
            }
        }
    }

    /**
     * Slides the strip one parent width to the left over 500 ms and marks it GONE when the
     * animation ends. It does nothing once onDestroy has nulled the view.
     */
    private void hideNoNetworkTips(){
        if(noNetworkTipsView!=null){
            noNetworkTipsView.clearAnimation();
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            anim.setDuration(500);
            // Without fill-after the view would jump back into place at the end; the end listener
            // sets it GONE at that moment, so the jump is never seen.
            anim.setFillAfter(false);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The field may have been nulled by onDestroy while the animation was still
                    // running.
                    if(noNetworkTipsView!=null){
                        noNetworkTipsView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            noNetworkTipsView.startAnimation(anim);
        }
    }

    /**
     * Finds every view the other methods use before any tab is selected. Selecting a tab below
     * runs onCheckedChanged synchronously, and that touches the ad layouts, the red dot and
     * hostActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_tab, container, false);
        tabGroup = (RadioGroup) view.findViewById(R.id.tabs);
        // The listener is attached before the initial check further down, so a shared entry tab
        // goes through the full onCheckedChanged path.
        tabGroup.setOnCheckedChangeListener(this);
        bannerAdLayout = (RelativeLayout) view.findViewById(R.id.bg_ad);
        floatingAdLayout = (RelativeLayout) view.findViewById((R.id.rl_floating_ad));
        bannerAdImage = (ImageView) view.findViewById(R.id.iv_ad);
        floatingAdImage = (ImageView) view.findViewById(R.id.iv_floating_ad);
        bannerAdCloseButton = (ImageView) view.findViewById(R.id.iv_close_ad);
        floatingAdCloseButton = (ImageView) view.findViewById(R.id.iv_floating_ad_close);
        view.findViewById(R.id.close_auto_install_tips).setOnClickListener(this);
        view.findViewById(R.id.btn_open_auto_install).setOnClickListener(this);
        autoInstallTipsLayout = (RelativeLayout)view.findViewById(R.id.bg_auto_install_tips);
        videoRedPointLayer = view.findViewById(R.id.red_point_layer);
        // Once the video tab has been opened (the flag is stored in onCheckedChanged), its red dot
        // stays hidden every time the view is created again.
        boolean b = SPManager.getInstance().getBoolean(videoRedPointKey, false);
        if(b){
            videoRedPointLayer.setVisibility(View.GONE);
        }
        noNetworkTipsView = view.findViewById(R.id.no_network_tips_install);

        goToInstallText = (TextView) view.findViewById(R.id.tv_go_to_install);
        view.findViewById(R.id.btn_go_to_install).setOnClickListener(this);

        loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading_gif);
        // The loading overlay plays this gif. setFragmentLoading shows it while the game or app
        // tab is being built, and setFragmentLoadComplete hides it.
        GifView loadingAnim = (GifView) loadingLayout.findViewById(R.id.gifView);
        loadingAnim.setGifResource(R.mipmap.loading_default);

        // A shareEntryTab of 0 or below opens home by replacing the container content directly,
        // bypassing onCheckedChanged, so this path logs no statistic node and loads no market
        // events. Any other value checks that tab's radio button, which runs the full tab switch.
        if(shareEntryTab <= 0){
            if ( null == homeTabFragment){
                homeTabFragment = HomeTabFragment.newInstance("", "", FromPageType.Home.getTypeName(),FeaturedType.HOME.getTypeName());
                homeTabFragment.setIHomeRecyclerMessenger(homeRecyclerMessenger);
            }

            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_fragment, homeTabFragment, getString(R.string.text_bottom_home));
            transaction.commit();
        }else{
            // shareEntryTab must be a valid tabIds index (1 to 4 on this branch); 5 or more throws
            // ArrayIndexOutOfBoundsException.
            tabGroup.check(tabIds[shareEntryTab]);
        }

        // Applies the current network state now that the views exist; earlier listener callbacks
        // could not set the text because goToInstallText was still null.
        updateNoNetworkTips();

        return view;
    }

    /**
     * Radio button ids in tab index order: 0 home, 1 game, 2 app, 3 video, 4 fun. showTabFragment
     * uses the same numbering, so a position from shareEntryTab or the location event selects the
     * matching tab.
     */
    private final static int[] tabIds = new int[]{R.id.main_tab_home, R.id.main_tab_game, R.id.main_tab_app, R.id.main_tab_video, R.id.main_tab_fun,};



    /**
     * Decides whether the auto-install tips bar appears. It stays hidden if accessibility is
     * already on, if the stored user_close flag is true (which is also its default when never
     * written), or if ApkInstallUtils reports the service available. Otherwise it is shown at most
     * once, because the popup flag is stored as soon as the bar is shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences preferences = getActivity().getSharedPreferences("shared_preferences_accessibility", Context.MODE_PRIVATE);
        boolean isUserClosePop = preferences.getBoolean("user_close", true);
        boolean accessibilityOpened = AutoInstallService.isAccessibilitySettingsOn(getActivity());
        if(accessibilityOpened || isUserClosePop || ApkInstallUtils.isServiceAvailable()){
            autoInstallTipsLayout.setVisibility(View.GONE);
        }else{
            boolean popHasShow = SPManager.getInstance().getBoolean("preference_key_accessibility_tips_popup_home", false);
            if(!popHasShow){
                autoInstallTipsLayout.setVisibility(View.VISIBLE);
                SPManager.getInstance().putBoolean("preference_key_accessibility_tips_popup_home", true);
            }
        }

        //check accessibility
        if (!AutoInstallService.isAccessibilitySettingsOn(getActivity())) {
            // The switch preference is forced to false whenever accessibility is off, so a stale
            // true from an earlier session does not survive. It is never set to true here.
            SPManager.getInstance().putBoolean("preference_key_accessibility_switch", false);
        }
    }

    /**
     * Maps the checked id to a tab label and logs a "Tips" statistic node carrying the ad's id,
     * its style and the message id "InMsgID_" + id. The label is returned so the page jump and the
     * dialog report the same tab. The video tab and any unknown id map to an empty label.
     */
    private static String recordTabEvent(MarketEventInfo infoItem, int checkedId){
        String tabName = "";
        if(checkedId == R.id.main_tab_home){
            tabName = "HOME";
        }else if(checkedId == R.id.main_tab_game){
            tabName = "GAME";
        } else if(checkedId == R.id.main_tab_app){
            tabName = "APP";
        } else if(checkedId == R.id.main_tab_fun){
            tabName = "FUN";
        }

        ClientOperationRecordNode node = new ClientOperationRecordNode("Tips",
                new ClientOperationRecordNode.OperationShareArgs(infoItem.id, infoItem.style, "InMsgID_" + infoItem.id,
                        tabName, null, null, null));
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);

        return tabName;
    }

    /**
     * Downloads the ad image first and decides what to show only once it is ready, so the
     * placement check runs against the tab checked at that moment. An ad whose position no longer
     * matches the checked tab is dropped without any effect. The memory cache is skipped and the
     * source file is kept in the disk cache.
     */
    private void showAdForCurrentTab(final MarketEventInfo infoItem){
        Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget() {
            @Override
            public void onResourceReady(final Object resource, GlideAnimation glideAnimation) {
                final GlideDrawable imageResource = (GlideDrawable) resource;
                // Read again inside the callback because the user may have switched tabs while the
                // image was loading.
                final int checkedId = tabGroup.getCheckedRadioButtonId();

                // HOME ads appear only while the home tab is checked. The APP, GAME and FUN
                // branches below repeat the same banner, prompt and floating steps against their
                // own tabs.
                if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.HOME.name()) && checkedId == R.id.main_tab_home){
                    if(hostActivity != null){
                        if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.BANNER.name())){
                            // Only one banner at a time: a second banner event is ignored while
                            // the layout is visible.
                            if(bannerAdLayout.getVisibility() != View.VISIBLE){
                                // Remembering the tab lets onCheckedChanged hide the banner on
                                // other tabs and show it again when this tab is checked.
                                bannerTabId = checkedId;
                                bannerAdLayout.setVisibility(View.VISIBLE);
                                // A .gif URL is loaded a second time straight into the ImageView
                                // instead of using the ready drawable; other images reuse the
                                // drawable that was just downloaded.
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerAdImage);
                                } else {
                                    bannerAdImage.setImageDrawable(imageResource);
                                }

                                // The statistic node is logged only when the banner is actually
                                // put on screen, not when the event arrives.
                                final String tabName = recordTabEvent(infoItem, checkedId);

                                bannerAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reads the cached copy under imgUrl + id +
                                        // targetPosition, the same key onEventMainThread writes.
                                        // The show time and limit stored here are therefore what
                                        // the next filter pass reads.
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            // A used-up or unset limit is refilled from the server
                                            // value before this view is counted. With a server
                                            // limit of 3 and a cached 0, the stored limit becomes
                                            // 3 - 1 = 2; with a cached 2 it becomes 1.
                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        // Clearing bannerTabId as well as hiding the layout keeps
                                        // onCheckedChanged from bringing the banner back on a
                                        // later return to this tab.
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;

                                        // The jump carries the same tab label that recordTabEvent
                                        // logged when the banner was shown.
                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                // Closing counts as a view in the same way as clicking: show time
                                // and limit are updated, but no page is opened.
                                bannerAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;
                                    }
                                });
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.PROMPT.name())){
                            // At most one prompt dialog: a new PROMPT event is ignored while the
                            // previous dialog is still showing.
                            if(promptAdDialog == null || !promptAdDialog.isShowing()){
                                // Dialogs need a live activity window, so the event is dropped
                                // when the host is gone or finishing.
                                if(hostActivity == null || hostActivity.isFinishing()){
                                    return;
                                }
                                final String tabName = recordTabEvent(infoItem, checkedId);
                                promptAdDialog = new AdDialog(hostActivity, infoItem, tabName, imageResource);
                                // Every dismissal, however the dialog closes, counts as one view.
                                // The field is cleared so the next PROMPT event can open a dialog,
                                // and the cached show time and limit are updated.
                                promptAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        promptAdDialog = null;
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                    }
                                });
                                promptAdDialog.show();
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.FLOAT.name())){
                            // Same one-at-a-time rule as the banner, tracked through floatingTabId
                            // instead of bannerTabId.
                            if(floatingAdLayout.getVisibility() != View.VISIBLE){
                                floatingTabId = checkedId;
                                floatingAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatingAdImage);
                                } else {
                                    floatingAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);
                                floatingAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        floatingAdLayout.setVisibility(View.GONE);
                                        floatingTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                // The close button is offered only when manualClose equals "T"
                                // ignoring case. For any other value, null included, the button is
                                // hidden and the floating ad can be dismissed only by clicking it.
                                if("T".equalsIgnoreCase(infoItem.manualClose)){
                                    floatingAdCloseButton.setVisibility(View.VISIBLE);

                                    floatingAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                            if(tmpInfo != null){
                                                tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                                if(tmpInfo.limit <= 0){
                                                    tmpInfo.limit = infoItem.limit;
                                                }
                                                tmpInfo.limit = tmpInfo.limit - 1;
                                                ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                            }
                                            floatingAdLayout.setVisibility(View.GONE);
                                            floatingTabId = 0;
                                        }
                                    });
                                }else{
                                    floatingAdCloseButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.APP.name()) && checkedId == R.id.main_tab_app){
                    if(hostActivity != null){
                        if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.BANNER.name())){
                            if(bannerAdLayout.getVisibility() != View.VISIBLE){
                                // bannerTabId becomes main_tab_app, so the banner stays hidden on
                                // other tabs and comes back when the app tab is checked again.
                                bannerTabId = checkedId;
                                bannerAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerAdImage);
                                } else {
                                    bannerAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);

                                bannerAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Three fields are concatenated into the key, for example
                                        // imgUrl "img.png", id 12 and targetPosition
                                        // "DOWNLOAD_ITEM". A change to any one of them gives a
                                        // separate cache entry, so the ad is treated as first
                                        // seen.
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                bannerAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;
                                    }
                                });
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.PROMPT.name())){
                            // promptAdDialog is a single field, so the one-dialog rule applies
                            // across all tabs, not per tab.
                            if(promptAdDialog == null || !promptAdDialog.isShowing()){
                                if(hostActivity == null || hostActivity.isFinishing()){
                                    return;
                                }
                                final String tabName = recordTabEvent(infoItem, checkedId);
                                promptAdDialog = new AdDialog(hostActivity, infoItem, tabName, imageResource);
                                promptAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        promptAdDialog = null;
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                    }
                                });
                                promptAdDialog.show();
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.FLOAT.name())){
                            // A floating ad already visible from an earlier event blocks this one;
                            // floatingTabId then still names the tab of the ad on screen.
                            if(floatingAdLayout.getVisibility() != View.VISIBLE){
                                floatingTabId = checkedId;
                                floatingAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatingAdImage);
                                } else {
                                    floatingAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);
                                floatingAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        floatingAdLayout.setVisibility(View.GONE);
                                        floatingTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                // Each new floating ad sets the close button's visibility again,
                                // so a hidden button from an earlier ad does not carry over.
                                if("T".equalsIgnoreCase(infoItem.manualClose)){
                                    floatingAdCloseButton.setVisibility(View.VISIBLE);

                                    floatingAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                            if(tmpInfo != null){
                                                tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                                if(tmpInfo.limit <= 0){
                                                    tmpInfo.limit = infoItem.limit;
                                                }
                                                tmpInfo.limit = tmpInfo.limit - 1;
                                                ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                            }
                                            floatingAdLayout.setVisibility(View.GONE);
                                            floatingTabId = 0;
                                        }
                                    });
                                }else{
                                    floatingAdCloseButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.GAME.name()) && checkedId == R.id.main_tab_game){
                    if(hostActivity != null){
                        if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.BANNER.name())){
                            if(bannerAdLayout.getVisibility() != View.VISIBLE){
                                // Example: a GAME banner sets bannerTabId to main_tab_game;
                                // switching to home hides it and switching back to game shows it
                                // again without going through the filter.
                                bannerTabId = checkedId;
                                bannerAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerAdImage);
                                } else {
                                    bannerAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);

                                bannerAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                bannerAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;
                                    }
                                });
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.PROMPT.name())){
                            if(promptAdDialog == null || !promptAdDialog.isShowing()){
                                if(hostActivity == null || hostActivity.isFinishing()){
                                    return;
                                }
                                final String tabName = recordTabEvent(infoItem, checkedId);
                                // The dialog gets the drawable that was already downloaded, along
                                // with the ad and the "GAME" label.
                                promptAdDialog = new AdDialog(hostActivity, infoItem, tabName, imageResource);
                                promptAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        promptAdDialog = null;
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                    }
                                });
                                promptAdDialog.show();
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.FLOAT.name())){
                            if(floatingAdLayout.getVisibility() != View.VISIBLE){
                                floatingTabId = checkedId;
                                floatingAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatingAdImage);
                                } else {
                                    floatingAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);
                                floatingAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        floatingAdLayout.setVisibility(View.GONE);
                                        floatingTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                if("T".equalsIgnoreCase(infoItem.manualClose)){
                                    floatingAdCloseButton.setVisibility(View.VISIBLE);

                                    floatingAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                            if(tmpInfo != null){
                                                tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                                if(tmpInfo.limit <= 0){
                                                    tmpInfo.limit = infoItem.limit;
                                                }
                                                tmpInfo.limit = tmpInfo.limit - 1;
                                                ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                            }
                                            floatingAdLayout.setVisibility(View.GONE);
                                            floatingTabId = 0;
                                        }
                                    });
                                }else{
                                    floatingAdCloseButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.FUN.name()) && checkedId == R.id.main_tab_fun){
                    if(hostActivity != null){
                        if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.BANNER.name())){
                            if(bannerAdLayout.getVisibility() != View.VISIBLE){
                                bannerTabId = checkedId;
                                bannerAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerAdImage);
                                } else {
                                    bannerAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);

                                bannerAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                bannerAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        bannerAdLayout.setVisibility(View.GONE);
                                        bannerTabId = 0;
                                    }
                                });
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.PROMPT.name())){
                            if(promptAdDialog == null || !promptAdDialog.isShowing()){
                                if(hostActivity == null || hostActivity.isFinishing()){
                                    return;
                                }
                                final String tabName = recordTabEvent(infoItem, checkedId);
                                promptAdDialog = new AdDialog(hostActivity, infoItem, tabName, imageResource);
                                promptAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        promptAdDialog = null;
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                    }
                                });
                                promptAdDialog.show();
                            }
                        }else if(infoItem.style.equalsIgnoreCase(MarketEventInfo.WindowStyle.FLOAT.name())){
                            if(floatingAdLayout.getVisibility() != View.VISIBLE){
                                floatingTabId = checkedId;
                                floatingAdLayout.setVisibility(View.VISIBLE);
                                if (infoItem.imgUrl.endsWith(".gif")) {
                                    Glide.with(hostActivity).load(infoItem.imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatingAdImage);
                                } else {
                                    floatingAdImage.setImageDrawable(imageResource);
                                }

                                final String tabName = recordTabEvent(infoItem, checkedId);
                                floatingAdImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                        if(tmpInfo != null){
                                            tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                            if(tmpInfo.limit <= 0){
                                                tmpInfo.limit = infoItem.limit;
                                            }
                                            tmpInfo.limit = tmpInfo.limit - 1;
                                            ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                        }
                                        floatingAdLayout.setVisibility(View.GONE);
                                        floatingTabId = 0;

                                        AdJumpToPageUtil.jumpToPage(hostActivity, infoItem, false, tabName);
                                    }
                                });

                                // manualClose is read from the event as it arrived, not from the
                                // cached copy.
                                if("T".equalsIgnoreCase(infoItem.manualClose)){
                                    floatingAdCloseButton.setVisibility(View.VISIBLE);

                                    floatingAdCloseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(hostActivity).getAsObject(infoItem.imgUrl + infoItem.id + infoItem.targetPosition);
                                            if(tmpInfo != null){
                                                tmpInfo.setLatestShowTime(System.currentTimeMillis());

                                                if(tmpInfo.limit <= 0){
                                                    tmpInfo.limit = infoItem.limit;
                                                }
                                                tmpInfo.limit = tmpInfo.limit - 1;
                                                ACache.get(hostActivity).put(tmpInfo.imgUrl + tmpInfo.id + tmpInfo.targetPosition, tmpInfo);
                                            }
                                            floatingAdLayout.setVisibility(View.GONE);
                                            floatingTabId = 0;
                                        }
                                    });
                                }else{
                                    floatingAdCloseButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only DOWNLOAD_ITEM targets can count as done. targetArgs is parsed as CommonInfo JSON and
     * registered with DownloadStatusManager, and the result is true only when observerStatus then
     * equals 6. Any other target, unparsable arguments or any other status give false, and the ad
     * is kept.
     */
    private boolean isDownloadItemDone(MarketEventInfo infoItem){
        boolean status = false;
        if("DOWNLOAD_ITEM".equalsIgnoreCase(infoItem.targetPosition)){
            final CommonInfo info = JsonUtil.parseJsonObject(infoItem.targetArgs,
                    CommonInfo.class);

            if (info != null) {
                DownloadStatusManager.getInstance().registerInfoInstance(info);
                if (info != null && info.observerStatus == 6) {
                    status = true;
                }
            }
        }
        return status;
    }

    /**
     * Expects a bracketed, comma-separated list of hours such as "[8, 12, 20]". The first and last
     * characters are cut off, each piece is trimmed and parsed, and the method returns true as
     * soon as one equals the hour value from DateHelper.getHH. Example: if getHH yields "12" the
     * list gives true, and if it yields "13" it gives false. Each entry must parse as an integer,
     * or Integer.valueOf throws NumberFormatException.
     */
    private static boolean isCurrentHourInRange(String hours){
        boolean status = true;
        Long dateLong = System.currentTimeMillis();
        String hoursStr = DateHelper.getHH(dateLong);
        int curHour = Integer.valueOf(hoursStr);
        String hourRange = hours.substring(1, hours.length() - 1);
        String[] hourArray = hourRange.split(",");
        for(String hour : hourArray){
            int temp = Integer.valueOf(hour.trim());
            if(temp == curHour){
                return status;
            }
        }
        return false;
    }

    public void setViewPagerAdapter() {
    }

    /**
     * Handles the three buttons wired in onCreateView. Both auto-install buttons hide the tips
     * bar, and only the second one opens the accessibility guide.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_auto_install_tips:
                autoInstallTipsLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_open_auto_install:
                autoInstallTipsLayout.setVisibility(View.GONE);
                OpenAccessibilityTipsDialog.openAccessibilityGuide(hostActivity);
                break;
            case R.id.btn_go_to_install:
                // Opens the download manager with the NonetTips page info and the scroll flag,
                // then slides the offline strip away so it is not still up on return.
                Intent intent = ManageDownloadActivity.getIntoIntent(hostActivity,true,
                        PageConstants.deliverPageParamInfo(pageParamInfo,"NonetTips"));
                intent.putExtra("key_scrollTo",true);
                startActivity(intent);
                hideNoNetworkTips();
                break;
        }
    }

    /**
     * Nulling the tips view stops late network callbacks and animation end listeners from touching
     * a destroyed view. hostActivity is cleared so the activity is not held after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hostActivity = null;
        PalmplayApplication.getPalmplayApplicationInstance().removeNetworkChangeListener(this);
        if(noNetworkTipsView!=null){
            noNetworkTipsView.clearAnimation();
            noNetworkTipsView = null;
        }
    }

    /**
     * Runs on every tab change, including those started by tabGroup.check. It hides all child
     * fragments in one transaction, shows the chosen one in a second, logs a statistic node and
     * then reloads market events for ad placement.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Example: a banner shown on home has bannerTabId = main_tab_home; switching to game hides
        // it and switching back shows it again.
        if(bannerTabId != checkedId){
            bannerAdLayout.setVisibility(View.GONE);
        }else{
            bannerAdLayout.setVisibility(View.VISIBLE);
        }

        if(floatingTabId != checkedId){
            floatingAdLayout.setVisibility(View.GONE);
        }else{
            floatingAdLayout.setVisibility(View.VISIBLE);
        }

        // All existing children are hidden first so that only the fragment shown by
        // showTabFragment stays visible. commitAllowingStateLoss avoids an exception if the switch
        // happens after the state was saved.
        FragmentTransaction fragmentTransaction = hostActivity.getSupportFragmentManager().beginTransaction();

        if ( null != homeTabFragment){
            fragmentTransaction.hide(homeTabFragment);
        }
        if ( null != gameTabFragment){
            fragmentTransaction.hide(gameTabFragment);
        }
        if ( null != appTabFragment){
            fragmentTransaction.hide(appTabFragment);
        }
        if ( null != videoTabFragment){
            fragmentTransaction.hide(videoTabFragment);
        }
        if ( null != funTabFragment){
            fragmentTransaction.hide(funTabFragment);
        }

        fragmentTransaction.commitAllowingStateLoss();

        // Stays null when checkedId matches none of the cases.
        ClientOperationRecordNode node = null;

        switch (checkedId){
            case R.id.main_tab_app:
                showTabFragment(2);
                node = new ClientOperationRecordNode(null, "App_Featured");
                break;
            case R.id.main_tab_fun:
                showTabFragment(4);
                node = new ClientOperationRecordNode(null, "Fun");
                break;
            case R.id.main_tab_game:
                showTabFragment(1);
                node = new ClientOperationRecordNode(null, "Game_Featured");
                break;
            case R.id.main_tab_home:
                showTabFragment(0);
                node = new ClientOperationRecordNode(null, "Home_Featured");
                break;
            case R.id.main_tab_video:
                // Opening the video tab hides its red dot for good by storing videoRedPointKey as
                // true.
                videoRedPointLayer.setVisibility(View.GONE);
                SPManager.getInstance().putBoolean(videoRedPointKey,true);
                showTabFragment(3);
                node = new ClientOperationRecordNode(null, "Video");
                break;
        }
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(node);

        // Market events are reloaded on every tab switch; the cache file name is built from the
        // hash code of "market_event_info".
        String activityCache = FilePathManager.getFileDirCacheData("" + "market_event_info".hashCode());
        long dateLong = 0l;

        // cached data is "<timestamp>@<json>"
        if(!TextUtils.isEmpty(activityCache)){
            dateLong = Long.valueOf(activityCache.substring(0, activityCache.indexOf("@")));
        }

        // Cache age is counted in whole hours. A timestamp 9.5 hours old gives 34,200,000 ms /
        // 3,600,000 = 9 by integer division, which is at least 8, so a network request is made. At
        // 7.9 hours the result is 7 and the cached JSON is used.
        if(TextUtils.isEmpty(activityCache) || (System.currentTimeMillis() - dateLong) / (1000 * 60 * 60) >= 8){
            NetworkClient.marketEventInfoRequest(NetworkActions.ACTION_MARKET_EVENT_INFO, null);
        }else{
            // The JSON after the first "@" is posted as a CACHE event, so onEventMainThread
            // handles it the same way as a network reply.
            activityCache = activityCache.substring(activityCache.indexOf("@") + 1, activityCache.length());
            EventMainThreadEntity threadEntity = new EventMainThreadEntity();
            threadEntity.setAction(NetworkActions.ACTION_MARKET_EVENT_INFO_CACHE);
            threadEntity.put("result", activityCache);
            threadEntity.isSuccess = true;
            EventBus.getDefault().post(threadEntity);
        }
    }

    /**
     * If every downloaded app was installed while the user was away, the offline strip slides out
     * on return; the network state is not checked again here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(DownloadUtil.getAppUninstall().size()<=0 && noNetworkTipsView!=null && noNetworkTipsView.getVisibility()!=View.GONE){
            hideNoNetworkTips();
        }
    }

    /**
     * Handles three actions: a request to jump to a tab, a market event list from the network or
     * the cache, and a notice that auto-install was turned on.
     */
    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION)) {
            // -1 is the default when the position is missing, and any negative position is
            // ignored. A position above 4 would overflow tabIds.
            int mainActivityPosition = event.getInt(Constant.ACTION_LOCTION_MIANACTIVITY_POSTION, -1);
            if (mainActivityPosition < 0)
                return;
            String funTabType = event.getString(Constant.ACTION_LOCTION_FUNTAB_TYPE);
            String funTabExtraPara = event.getString(Constant.ACTION_LOCTION_FUNTAB_EXTAR_PARA);
            shareEntryTab = mainActivityPosition;
            // The fun-tab type and extra parameter are handed to MainActivity before the tab is
            // checked, because checking starts the tab switch at once.
            if (getActivity() != null && getActivity() instanceof MainActivity) {

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.onCloseDrawer(false);
                mainActivity.setEnryFunType(funTabType);
                mainActivity.setEnryExtraPara(funTabExtraPara);
            }
            tabGroup.check(tabIds[mainActivityPosition]);
        } else if(event.getAction().equalsIgnoreCase(NetworkActions.ACTION_MARKET_EVENT_INFO) || event.getAction().equalsIgnoreCase(NetworkActions.ACTION_MARKET_EVENT_INFO_CACHE)){
            // Ads are processed only for a successful result and only while this fragment's
            // user-visible hint is set.
            boolean isAdShow = event.isSuccess && this.getUserVisibleHint();
            if(isAdShow){
                // A null or empty list shows nothing.
                List<MarketEventInfo> eventInfos = JsonUtil.parseJsonArray(event.getString("result"), MarketEventInfo.class);
                if(eventInfos != null && !eventInfos.isEmpty()){
                    for(int i = 0; i < eventInfos.size(); i++){
                        // Looks up the per-ad state kept across runs under imgUrl + id +
                        // targetPosition.
                        MarketEventInfo tmpInfo = (MarketEventInfo) ACache.get(getActivity()).getAsObject(eventInfos.get(i).imgUrl + eventInfos.get(i).id + eventInfos.get(i).targetPosition);
                        if(tmpInfo != null){
                            String currentDay = DateHelper.getDD(System.currentTimeMillis());
                            String latestDay = DateHelper.getDD(tmpInfo.getLatestShowTime());
                            // A known ad is skipped when it has used up its limit today:
                            // DateHelper.getDD gives the same day for now and for the last show,
                            // and the limit is 0 or below. On another day such an ad passes, and
                            // the next click or close refills its limit from the server value.
                            if(currentDay.equalsIgnoreCase(latestDay) && tmpInfo.limit <= 0){
                                continue;
                            }

                            // The hour list is taken from the fresh event rather than the cached
                            // copy, so a server change to the hours takes effect at once.
                            if(!isCurrentHourInRange(eventInfos.get(i).hours)){
                                continue;
                            }

                            // Minimum gap between shows, in minutes. With interval 30 and the last
                            // show 10 minutes ago, 600,000 ms / 60,000 = 10 < 30, so the ad is
                            // skipped; from 30 minutes on it passes.
                            if((System.currentTimeMillis() - tmpInfo.getLatestShowTime()) / (1000 * 60) < tmpInfo.interval){
                                continue;
                            }

                            if(isDownloadItemDone(tmpInfo)){
                                continue;
                            }
                        }else{
                            // A first-seen ad is stored as received, with its server limit, and
                            // skips the day-limit and interval checks, so it can appear
                            // immediately.
                            ACache.get(getActivity()).put(eventInfos.get(i).imgUrl + eventInfos.get(i).id + eventInfos.get(i).targetPosition, eventInfos.get(i));
                            if(!isCurrentHourInRange(eventInfos.get(i).hours)){
                                continue;
                            }
                            if(isDownloadItemDone(eventInfos.get(i))){
                                continue;
                            }
                        }

                        final MarketEventInfo infoItem = eventInfos.get(i);
                        // Each remaining ad is matched against the checked tab here and again
                        // after its image loads. Several ads can pass, but the visibility checks
                        // in showAdForCurrentTab keep at most one banner, one floating ad and one
                        // dialog on screen.
                        int checkedId = tabGroup.getCheckedRadioButtonId();
                        if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.HOME.name()) && checkedId == R.id.main_tab_home){
                            showAdForCurrentTab(infoItem);
                        }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.APP.name()) && checkedId == R.id.main_tab_app){
                            showAdForCurrentTab(infoItem);
                        }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.GAME.name()) && checkedId == R.id.main_tab_game) {
                            showAdForCurrentTab(infoItem);
                        }else if(infoItem.position.equalsIgnoreCase(MarketEventInfo.Position.FUN.name()) && checkedId == R.id.main_tab_fun){
                            showAdForCurrentTab(infoItem);
                        }

                    }
                }
            }
        }else if(event.getAction().equals("action.auto.install.open")){
            // Auto-install was turned on elsewhere, so the tips bar is no longer needed.
            autoInstallTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The index follows tabIds order. A child is created and added only on first use and then
     * shown; later calls only show the existing instance, so each tab keeps its state across
     * switches. An unknown index commits an empty transaction.
     */
    private void showTabFragment(int index) {

        FragmentTransaction fragmentTransaction = hostActivity.getSupportFragmentManager().beginTransaction();
        switch (index) {

            case 0:
                if ( null == homeTabFragment){
                    homeTabFragment = HomeTabFragment.newInstance("", "", FromPageType.Home.getTypeName(),FeaturedType.HOME.getTypeName());
                    homeTabFragment.setIHomeRecyclerMessenger(homeRecyclerMessenger);
                    // If home was already put in by the replace in onCreateView, the field is set
                    // and the fragment is only shown here.
                    fragmentTransaction.add(R.id.container_fragment, homeTabFragment, getString(R.string.text_bottom_home));
                }
                fragmentTransaction.show(homeTabFragment);
                break;
            case 1:
                if ( null == gameTabFragment){
                    // The game and app tabs show the loading overlay while they build, and they
                    // get this fragment so they can call setFragmentLoadComplete when done.
                    setFragmentLoading();
                    gameTabFragment = AppTabFragment.newInstance(SoftType.getTypeGame());
                    gameTabFragment.setMainTabFragment(MainTabFragment.this);
                    fragmentTransaction.add(R.id.container_fragment, gameTabFragment, getString(R.string.text_bottom_game));
                }
                fragmentTransaction.show(gameTabFragment);
                break;
            case 2:
                if ( null == appTabFragment){
                    setFragmentLoading();
                    appTabFragment = AppTabFragment.newInstance(SoftType.getTypeApp());
                    appTabFragment.setMainTabFragment(MainTabFragment.this);
                    fragmentTransaction.add(R.id.container_fragment, appTabFragment, getString(R.string.text_bottom_app));
                }
                fragmentTransaction.show(appTabFragment);
                break;
            case 3:
                if ( null == videoTabFragment){
                    videoTabFragment = VideoTabFragment.newInstance("", "");
                    fragmentTransaction.add(R.id.container_fragment, videoTabFragment, getString(R.string.text_bottom_video));
                }
                fragmentTransaction.show(videoTabFragment);
                break;
            case 4:
                if ( null == funTabFragment){
                    funTabFragment = FunTabFragment.newInstance("", "");
                    fragmentTransaction.add(R.id.container_fragment, funTabFragment, getString(R.string.text_bottom_fun));
                }
                fragmentTransaction.show(funTabFragment);
                break;

            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Null-checked because the overlay exists only after onCreateView.
     */
    public void setFragmentLoadComplete(){
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void setFragmentLoading(){
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context must be a FragmentActivity; any other host throws ClassCastException here.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        hostActivity = (FragmentActivity)activity;
    }

    /**
     * Only stores the messenger; it reaches HomeTabFragment when that fragment is next created,
     * not an instance that already exists.
     */
    public void setIHomeRecyclerMessenger(HomeRecyclerViewAdapter.IHomeRecyclerMessenger iHomeRecyclerMessenger) {
        homeRecyclerMessenger = iHomeRecyclerMessenger;
    }

}
