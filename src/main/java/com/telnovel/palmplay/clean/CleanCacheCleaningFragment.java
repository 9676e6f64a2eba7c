/*
 * Runs the cleaning screen as a timed chain of animations, then swaps to a result view with
 * recommended apps and an optional ad. onCreateView formats the size passed to setCacheSize,
 * requests recommendations and loads the ad. onStart starts the ring and star animations, and
 * after 3000 ms finishRunnable calls onCleanComplete. That method plays a rocket animation, and
 * its end queues showFinishRunnable at 2000 ms and animateRunnable at 2500 ms, so the copy header
 * is sized before the shrink reads its height. Recommendations arrive on the event bus and show as
 * one item at first, then in full once the shrink ends.
 */
package com.telnovel.palmplay.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FlyingStar.FlyingStarView;
import com.telnovel.palmplay.configs.v6_3.RankStyleType;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class CleanCacheCleaningFragment extends BaseEventFragment {

	private Activity activity;

	private TextView sizeText, sizeCopyText;
	private TextView unitText, unitCopyText;

	private FlyingStarView flyingStarView;

	private ImageView roundFirstView;
	private ImageView roundSecondView;
	private ImageView roundThirdView;
	private ImageView roundFifthView;

	private ImageView rocketView;
	private ImageView shieldView;

	private FrameLayout animContainer;

	private RelativeLayout cleanBgLayout;
	private RelativeLayout sizeLayout, cleanBgCopyLayout, sizeCopyLayout;

	private LinearLayout recommendContainer, recommendZone;
	private RecyclerView recommendRecycler;
	private HomeRecyclerViewAdapter recommendAdapter;

	/**
	 * Header size value; it is formatted only once in onCreateView, so setCacheSize must be called
	 * before the view is created.
	 */
	private long cacheSize;

	/**
	 * One RankModel per recommended app, built by initRecommendList; stays null until the
	 * recommend request returns at least one item.
	 */
	private List<RankModel> recommendList;

	private LinearLayout adContainer;
	private AdsLoadSingleProxy adsProxy;

	public static CleanCacheCleaningFragment newInstance() {
		return new CleanCacheCleaningFragment();
	}

	/**
	 * Posted 3000 ms after onStart starts the ring animations, and ends the cleaning phase; onStop
	 * and onDestroyView remove it so it cannot run on a stopped or destroyed view.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			onCleanComplete(0);
		}
	};

	private Runnable startStarsRunnable = new Runnable() {
		@Override
		public void run() {
			flyingStarView.start();
		}
	};

	/**
	 * Kept so onDestroyView can strip its listeners and cancel it mid-run.
	 */
	private ValueAnimator shrinkAnimator;

	/**
	 * Runs 2000 ms after the rocket animation ends. It sets the copy header 45 dp shorter than the
	 * live header and reads that height before cleanBgLayout is hidden; animateRunnable, posted
	 * 500 ms later, starts its shrink from this height.
	 */
	private Runnable showFinishRunnable = new Runnable() {
		@Override
		public void run() {
			ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

			//set clean bg copy layout height
			cleanBgCopyLayout.getLayoutParams().height = cleanBgLayout.getHeight() - DisplayUtil.dip2px(activity, 45);
			//copy size texts
			sizeCopyText.setText(sizeText.getText());
			unitCopyText.setText(unitText.getText());
			recommendContainer.setVisibility(View.VISIBLE);

			cleanBgLayout.setVisibility(View.GONE);

			// Shows only the first recommendation for now; does nothing if the list has not
			// arrived yet.
			showRecommendList(false);
		}
	};

	/**
	 * Builds a new vertical adapter over recommendList on every call; isScrolled chooses the full
	 * list or just subList(0, 1). It returns early with the zone still hidden when no
	 * recommendations are loaded.
	 */
	private void showRecommendList(boolean isScrolled) {
		if (recommendList == null || recommendList.size() <= 0)
			return;
		recommendZone.setVisibility(View.VISIBLE);
		recommendRecycler.setVisibility(View.VISIBLE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recommendRecycler.setNestedScrollingEnabled(false);
		recommendRecycler.setLayoutManager(layoutManager);
		recommendAdapter = new HomeRecyclerViewAdapter(activity, recommendRecycler, layoutManager, null, pageParamInfo.getLastPage(), pageParamInfo, false);
		recommendAdapter.onCreateView();
		recommendAdapter.setFragment(this);
		if (isScrolled)
			recommendAdapter.setData(recommendList, false, true);
		else
			recommendAdapter.setData(recommendList.subList(0, 1), false, true);
		recommendRecycler.setAdapter(recommendAdapter);
	}

	/**
	 * Posted 2500 ms after the rocket ends, when showFinishRunnable has already set the copy
	 * header height; animates that height down to 151 dp (about 302 px at density 2) over 1000 ms.
	 */
	private Runnable animateRunnable = new Runnable() {
		@Override
		public void run() {
			ValueAnimator animator = ValueAnimator.ofInt(cleanBgCopyLayout.getLayoutParams().height, DisplayUtil.dip2px(activity, 151));
			shrinkAnimator = animator;
			animator.setDuration(1000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The params object is edited in place, and requestLayout is needed because
					// changing the params alone does not start a new layout pass.
					cleanBgCopyLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					cleanBgCopyLayout.requestLayout();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Once the header has shrunk, the size block moves from the header's bottom
					// edge to 35 dp below its top.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sizeCopyLayout.getLayoutParams();
					// removeRule exists only from API 17; older devices keep ALIGN_PARENT_BOTTOM
					// and get a 35 dp bottom margin instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layoutParams.bottomMargin = 0;
						layoutParams.topMargin = DisplayUtil.dip2px(activity, 35);
					} else {
						layoutParams.bottomMargin = DisplayUtil.dip2px(activity, 35);
					}
					// If the single-item list is already shown, the adapter only gets the full
					// list. If the recommendations arrived after showFinishRunnable ran, no
					// adapter exists yet and the full list is built here. If they never arrived,
					// nothing is shown.
					if (recommendAdapter != null) {
						recommendAdapter.setData(recommendList, false, true);
					} else {
						showRecommendList(true);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}
			});
			animator.start();
		}
	};

	/**
	 * Stops the star effect and the four looping ring animations; called from onStop and at the
	 * start of onCleanComplete.
	 */
	private void stopAnimations() {
		flyingStarView.cancel();
		roundFirstView.clearAnimation();
		roundSecondView.clearAnimation();
		roundThirdView.clearAnimation();
		roundFifthView.clearAnimation();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context is cast to Activity and used for dp conversion, animation loading and
		// the adapter.
		activity = (Activity) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_clean_up_cleaning, container, false);

		cleanBgLayout = (RelativeLayout) root.findViewById(R.id.rl_clean_bg);
		sizeText = (TextView) root.findViewById(R.id.tv_size);
		unitText = (TextView) root.findViewById(R.id.tv_unit);
		// Splits the formatted size into a number and a unit by suffix. KB, MB and GB are tested
		// before the bare B because each also ends in B. For "12.5MB" the number is "12.5" and the
		// unit "MB". A string with none of these suffixes leaves both texts as inflated.
		String sizeStr = ProcessAndMemoryUtil.formatSizeKbMbGb(cacheSize, 1);
		if (sizeStr.endsWith("KB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("KB")));
			unitText.setText("KB");
		} else if (sizeStr.endsWith("MB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("MB")));
			unitText.setText("MB");
		} else if (sizeStr.endsWith("GB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("GB")));
			unitText.setText("GB");
		} else if (sizeStr.endsWith("B")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("B")));
			unitText.setText("B");
		}
		flyingStarView = (FlyingStarView) root.findViewById(R.id.flyingStarView);
		// Star destination x is half the screen width.
		flyingStarView.setDestX(DisplayUtil.getScreenWidthPx(activity) / 2);
		flyingStarView.setDrawableResource(R.drawable.img_accelerate_dot2);

		roundFirstView = (ImageView) root.findViewById(R.id.round_first);
		roundSecondView = (ImageView) root.findViewById(R.id.round_second);
		roundThirdView = (ImageView) root.findViewById(R.id.round_third);
		roundFifthView = (ImageView) root.findViewById(R.id.round_fifth);

		rocketView = (ImageView) root.findViewById(R.id.iv_rocket);
		animContainer = (FrameLayout) root.findViewById(R.id.container_anim_view);
		shieldView = (ImageView) root.findViewById(R.id.iv_shield);

		sizeLayout = (RelativeLayout) root.findViewById(R.id.rl_size);

		cleanBgCopyLayout = (RelativeLayout) root.findViewById(R.id.rl_clean_bg_copy);
		sizeCopyLayout = (RelativeLayout) root.findViewById(R.id.rl_size_copy);

		recommendContainer = (LinearLayout) root.findViewById(R.id.ll_recommend_container);
		sizeCopyText = (TextView) root.findViewById(R.id.tv_size_copy);
		unitCopyText = (TextView) root.findViewById(R.id.tv_unit_copy);

		recommendZone = (LinearLayout) root.findViewById(R.id.ll_recommend_zone);
		recommendRecycler = (RecyclerView) root.findViewById(R.id.recommend_recyle);

		adContainer = (LinearLayout) root.findViewById(R.id.container_ad);

		// Page names are set before the request and the ad load that take pageParamInfo;
		// showFinishRunnable later records this same object.
		pageParamInfo.setLastPage("Deep_Clean");
		pageParamInfo.setCurPage("Deep_Clean_Finish");
		// The reply is handled in onEventMainThread.
		NetworkClient.getCleanCacheRecommend(NetworkActions.ACTION_GET_CLEAN_CACHE_RECOMMEND, pageParamInfo);

		AdsInfoBean adsInfo = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.CLEAN_FINISH_RECOMMEND);
		// The ad proxy is created only when ad info for this location is already cached; otherwise
		// adsProxy stays null and onDestroyView skips it.
		if (adsInfo != null) {
			adsProxy = new AdsLoadSingleProxy(adsInfo, null, null, adContainer, true, true, pageParamInfo);
			adsProxy.showAdsNext();
		}

		return root;
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		// Other actions and failed replies are ignored; only a parsed reply with at least one item
		// replaces recommendList.
		if (event.getAction().equals(NetworkActions.ACTION_GET_CLEAN_CACHE_RECOMMEND)) {
			if (event.isSuccess) {
				CleanCacheRecommend rankList = JsonUtil.parseJsonObject((String) event.get("result"), CleanCacheRecommend.class);
				if (rankList != null && rankList.itemList != null && rankList.itemList.size() > 0) {
					initRecommendList(rankList);
				}
			}
		}
	}

	/**
	 * Wraps each app in its own RankModel that holds a single-item V_NO_TITLE list, so each app is
	 * a separate element of recommendList and subList(0, 1) holds exactly one app.
	 */
	public void initRecommendList(CleanCacheRecommend rankList) {
		recommendList = new ArrayList<>();
		for (RankDataListItem rankDataListItem : rankList.itemList) {
			RankModel rankModel = new RankModel();
			rankModel.rankType = "LIST";
			RankDataModel rankDataModel = new RankDataModel();
			rankDataModel.style = RankStyleType.V_NO_TITLE.getTypeName();
			rankDataModel.itemType = "SOFT";
			rankDataModel.name = "";
			rankDataModel.rankID = "-1";
			rankDataModel.itemList = new ArrayList<>();
			rankDataModel.itemList.add(rankDataListItem);
			rankModel.rankData = rankDataModel;
			recommendList.add(rankModel);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs only while the star view is visible; onCleanComplete sets it GONE, so returning to
		// the screen after cleaning neither replays the animations nor posts finishRunnable again.
		if (flyingStarView.getVisibility() == View.VISIBLE) {
			flyingStarView.postDelayed(startStarsRunnable, 300);

			Animation roundFirstAnimate = AnimationUtils.loadAnimation(activity, R.anim.anim_clean_up_round_first);
			// Each ring pulses back and forth without end at its own duration (1000, 1500, 1300
			// and 1600 ms), so the rings run out of step until stopAnimations clears them.
			roundFirstAnimate.setRepeatCount(Animation.INFINITE);
			roundFirstAnimate.setDuration(1000);
			roundFirstAnimate.setRepeatMode(Animation.REVERSE);
			roundFirstView.startAnimation(roundFirstAnimate);

			Animation roundSecondAnimate = AnimationUtils.loadAnimation(activity, R.anim.anim_clean_up_round_second);
			roundSecondAnimate.setRepeatCount(Animation.INFINITE);
			roundSecondAnimate.setDuration(1500);
			roundSecondAnimate.setRepeatMode(Animation.REVERSE);
			roundSecondView.startAnimation(roundSecondAnimate);

			Animation roundThirdAnimate = AnimationUtils.loadAnimation(activity, R.anim.anim_clean_up_round_third);
			roundThirdAnimate.setRepeatCount(Animation.INFINITE);
			roundThirdAnimate.setDuration(1300);
			roundThirdAnimate.setRepeatMode(Animation.REVERSE);
			roundThirdView.startAnimation(roundThirdAnimate);

			Animation roundFifthAnimate = AnimationUtils.loadAnimation(activity, R.anim.anim_clean_up_round_fifth);
			roundFifthAnimate.setRepeatCount(Animation.INFINITE);
			roundFifthAnimate.setDuration(1600);
			roundFifthAnimate.setRepeatMode(Animation.REVERSE);
			roundFifthView.startAnimation(roundFifthAnimate);

			// After three seconds of animation, the cleaning phase ends through
			// onCleanComplete(0).
			flyingStarView.postDelayed(finishRunnable, 3000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// If the screen stops before the 3000 ms are up, both runnables are dropped, and the next
		// onStart reposts them and restarts the rings from zero.
		stopAnimations();
		flyingStarView.removeCallbacks(startStarsRunnable);
		flyingStarView.removeCallbacks(finishRunnable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// showFinishRunnable and animateRunnable were posted on shieldView, so they must be
		// removed from that same view.
		flyingStarView.removeCallbacks(finishRunnable);
		shieldView.removeCallbacks(showFinishRunnable);
		shieldView.removeCallbacks(animateRunnable);
		// Listeners go before cancel because cancel also delivers onAnimationEnd, which would
		// otherwise move layouts and touch the adapter after the view is gone.
		if (shrinkAnimator != null) {
			shrinkAnimator.removeAllListeners();
			shrinkAnimator.removeAllUpdateListeners();
			shrinkAnimator.cancel();
		}
		if (recommendAdapter != null)
			recommendAdapter.onDestroy();
		if (adsProxy != null)
			adsProxy.onDestroy();
	}

	/**
	 * Hides the stars and the ring container and flies the rocket; when the rocket ends, the
	 * shield appears and the result screen is scheduled.
	 */
	public void onCleanComplete(long cleanedSize) {
		stopAnimations();
		flyingStarView.setVisibility(View.GONE);
		animContainer.setVisibility(View.GONE);

		rocketView.setVisibility(View.VISIBLE);
		final Animation rocketAnimateSet = AnimationUtils.loadAnimation(activity, R.anim.anim_rocket);
		rocketAnimateSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rocketView.setVisibility(View.GONE);
				shieldView.setVisibility(View.VISIBLE);
				shieldView.postDelayed(showFinishRunnable, 2000);
				shieldView.postDelayed(animateRunnable, 2500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rocketView.startAnimation(rocketAnimateSet);
		rocketAnimateSet.start();
	}

	/**
	 * Must be called before onCreateView; later calls do not update the shown texts.
	 */
	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * Shape of the recommend reply parsed by JsonUtil; only itemList is read.
	 */
	public class CleanCacheRecommend {
		public String itemType;
		public List<RankDataListItem> itemList;
	}
}
