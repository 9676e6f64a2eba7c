/*
 * Shows the "already at best state" screen, records the page visit, requests clean recommendations
 * over the network and loads an optional ad. The network reply arrives on onEventMainThread, and
 * initRecommendList turns it into rankModels. At 2000 ms a runnable swaps the original layout for
 * its copy inside the scroll view and shows the first recommendation, but only if the reply came
 * in time. At 2500 ms a second runnable shrinks the copy layout and moves and scales the shield.
 * When the shrink ends, the full recommendation list is loaded. onDestroyView cancels both
 * runnables.
 */
package com.telnovel.palmplay.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CleanPerfectStateFragment extends BaseEventFragment{

    /**
     * perfectCopyLayout takes the measured height of perfectLayout and is then animated down,
     * while the original is hidden.
     */
    private LinearLayout perfectLayout,perfectCopyLayout,recommendZone;
    private TextView perfectText,perfectCopyText;
    private ImageView shieldImage, shieldCopyImage;
    private Activity hostActivity;
    private NestedScrollView scrollView;
    private RecyclerView recommendList;
    private HomeRecyclerViewAdapter recommendAdapter;
    /**
     * Null until a non-empty recommendation reply is parsed.
     */
    private List<RankModel> rankModels ;
    private LinearLayout adContainer;
    private AdsLoadSingleProxy adProxy;

    public CleanPerfectStateFragment() {
    }

    public static CleanPerfectStateFragment newInstance() {
        return new CleanPerfectStateFragment();
    }


    /**
     * Wraps each received item in its own single-item RankModel ("LIST" type, V_NO_TITLE style,
     * "SOFT" items, rankID "-1"), so three items give three models. rankModels is replaced on
     * every call.
     */
    public void initRecommendList(CleanCacheCleaningFragment.CleanCacheRecommend rankRecommend ){

        rankModels = new ArrayList<>();
        Iterator iterator = rankRecommend.itemList.iterator();
        while (iterator.hasNext()){

            RankDataListItem rankDataListItem = (RankDataListItem) iterator.next();
            RankModel currentModel = new RankModel();
            currentModel.rankType = "LIST";

            RankDataModel rankData = new RankDataModel();
            rankData.style = RankStyleType.V_NO_TITLE.getTypeName();
            rankData.itemType = "SOFT";
            rankData.name = "";
            rankData.rankID = "-1";
            rankData.itemList = new ArrayList<RankDataListItem>();
            rankData.itemList.add(rankDataListItem);
            currentModel.rankData = rankData;
            rankModels.add(currentModel);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the context given to onAttach is an Activity; the cast fails otherwise.
        hostActivity= (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageParamInfo.setLastPage("Deep_Clean");
        pageParamInfo.setCurPage("Deep_Clean_Finish");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

        View view=inflater.inflate(R.layout.fragment_clean_perfect_state,container,false);
        perfectLayout=(LinearLayout)view.findViewById(R.id.ll_perfect);
        perfectCopyLayout=(LinearLayout)view.findViewById(R.id.ll_perfect_copy);
        recommendZone=(LinearLayout)view.findViewById(R.id.ll_recommend_zone);
        perfectText=(TextView)view.findViewById(R.id.tv_perfect);
        perfectCopyText=(TextView)view.findViewById(R.id.tv_perfect_copy);
        shieldImage=(ImageView) view.findViewById(R.id.iv_shield);
        shieldCopyImage=(ImageView) view.findViewById(R.id.iv_shield_copy);
        scrollView=(NestedScrollView)view.findViewById(R.id.scrollView);
        recommendList=(RecyclerView)view.findViewById(R.id.recommend_recyle);
        adContainer=(LinearLayout) view.findViewById(R.id.container_ad);
        // The reply is delivered through onEventMainThread under this same action.
        NetworkClient.getCleanCacheRecommend(NetworkActions.ACTION_GET_CLEAN_CACHE_RECOMMEND, pageParamInfo);
        AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.CLEAN_FINISH_RECOMMEND);
        if (adsInfo != null) {
            adProxy = new AdsLoadSingleProxy(adsInfo, null, null, adContainer, true, true, pageParamInfo);
            adProxy.showAdsNext();
        }

        // Both runnables run on the view's handler relative to this call: setup at 2 s, animation
        // 0.5 s later.
        recommendList.postDelayed(setupRecommendRunnable, 2000);
        recommendList.postDelayed(animateRunnable, 2500);


        return  view;
    }

    private Runnable setupRecommendRunnable =new Runnable() {
        @Override
        public void run() {
            // Matching heights keeps the swap from jumping, and the shrink animation starts from
            // this height.
            perfectCopyLayout.getLayoutParams().height = perfectLayout.getHeight();
            scrollView.setVisibility(View.VISIBLE);
            perfectLayout.setVisibility(View.GONE);

            // Recommendations appear only if the reply arrived before this runs; a later reply
            // fills rankModels, but no adapter is created for it.
            if (rankModels != null && rankModels.size() > 0) {
                recommendZone.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
                recommendList.setNestedScrollingEnabled(false);
                recommendList.setLayoutManager(linearLayoutManager);
                recommendAdapter = new HomeRecyclerViewAdapter<>(hostActivity, recommendList,
                        linearLayoutManager, null, pageParamInfo.getLastPage(), pageParamInfo,false);
                recommendAdapter.onCreateView();
                // Only the first model is shown until the shrink animation ends.
                recommendAdapter.setData(rankModels.subList(0,1), false, true);
                recommendList.setAdapter(recommendAdapter);
            }

        }
    };

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        String action = event.getAction();
        // A null action would throw here.
        if (action.equals(NetworkActions.ACTION_GET_CLEAN_CACHE_RECOMMEND)){
            if (event.isSuccess){
                // The result string is parsed into the recommendation type; an empty or missing
                // item list leaves rankModels untouched.
                CleanCacheCleaningFragment.CleanCacheRecommend rankRecommend = JsonUtil.parseJsonObject((String) event.get("result"),CleanCacheCleaningFragment.CleanCacheRecommend.class);
                if(rankRecommend !=null && rankRecommend.itemList!=null && rankRecommend.itemList.size() >0) {
                    initRecommendList(rankRecommend);
                }
            }
        }

    }

    private Runnable animateRunnable =new Runnable() {
        @Override
        public void run() {
            // Shrinks the copy layout from its current height to 151 dp over 1000 ms, requesting
            // layout on each frame.
            ValueAnimator scaleAnimator =ValueAnimator.ofInt(perfectCopyLayout.getLayoutParams().height,DisplayUtil.dip2px(hostActivity,151));
            scaleAnimator.setDuration(1000);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    perfectCopyLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    perfectCopyLayout.requestLayout();
                }
            });
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The adapter exists only if the setup runnable found models; this replaces
                    // the one-item subList with every model.
                    if(recommendAdapter !=null){
                        recommendAdapter.setData(rankModels, false, true);
                    }
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)shieldCopyImage.getLayoutParams();
                    params.bottomMargin = DisplayUtil.dip2px(hostActivity,0);
                    shieldCopyImage.requestLayout();
                }
            });
            scaleAnimator.start();

            // Runs alongside the shrink, moving the shield's top margin from 135 dp to 0 over the
            // same 1000 ms.
            ValueAnimator moveAnimator =ValueAnimator.ofInt(DisplayUtil.dip2px(hostActivity,135),DisplayUtil.dip2px(hostActivity,0));
            moveAnimator.setDuration(1000);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)shieldCopyImage.getLayoutParams();
                    params.topMargin = (Integer) animation.getAnimatedValue();
                    shieldCopyImage.requestLayout();
                }
            });
            moveAnimator.start();

            // The shield scales to 60% over the same second, so all three motions finish together.
            shieldCopyImage.animate().setDuration(1000).scaleX(0.6f).scaleY(0.6f);

        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recommendAdapter != null) {
            recommendAdapter.onDestroy();
        }
        recommendList.removeCallbacks(setupRecommendRunnable);
        recommendList.removeCallbacks(animateRunnable);
        if (adProxy != null) {
            adProxy.onDestroy();
        }
    }

}
