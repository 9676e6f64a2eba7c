/*
 * Shows a bottom-sheet style screen of recommended apps from RecommendInstallCache, in a
 * four-column grid where each app can be checked for a one-click install. onCreate picks how many
 * apps to show, builds adapter entities and slides the content in; check changes flow through
 * checkChangeListener to the adapter and then to updateInstallButton, which keeps the install
 * button's text, state and click handler in step with the checked count. Closing by button or back
 * press slides the content out before finishing, while the install button downloads the selection
 * and finishes at once.
 */
package com.telnovel.palmplay.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.cache.v6_3.RecommendInstallCache;
import com.telnovel.palmplay.main.adapter.MustHaveAdapter;
import com.telnovel.palmplay.main.adapter.MustHaveViewHolder;
import com.telnovel.palmplay.main.utils.MainPopType;
import com.telnovel.palmplay.main.utils.MainPopUtil;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MustHaveActivity extends BaseEventFragmentActivity implements View.OnClickListener {
	/**
	 * The grid shows either exactly MIN_SHOW_COUNT apps (one row) or MAX_SHOW_COUNT apps (two
	 * rows); fewer than MIN_SHOW_COUNT usable apps closes the screen.
	 */
	public final static int    MAX_SHOW_COUNT   = 8;
	public final static int    MIN_SHOW_COUNT   = 4;

	private RecyclerView	   recyclerView;
	private MustHaveAdapter	   adapter;
	private ImageView		   closeButton;
	private TextView		   titleDescView;
	private TextView		   oneClickInstallButton;
	/**
	 * Forwards each checkbox change to the adapter first, so the count read by updateInstallButton
	 * already includes it.
	 */
	private MustHaveViewHolder.OnCheckChangeListener checkChangeListener = new MustHaveViewHolder.OnCheckChangeListener() {

		@Override
		public void onCheckChange(boolean isChecked, int position) {
			if (adapter != null) {
				adapter.onCheckedChange(isChecked, position);
			}
			updateInstallButton();
		}
	};
	private LinearLayout contentLayout;

	/**
	 * Without a cached title, the template's placeholder is filled with the highlight string and
	 * the last occurrence of that string is colored; a cached title is shown as plain text.
	 */
	private void updateTitleDesc() {
		if (TextUtils.isEmpty(RecommendInstallCache.getInstance().getTitle())) {
			String targetName = getString(R.string.text_percent_90);
			String descText = CommonUtils.replace(getString(R.string.must_have_title_desc),
					"{$targetName}", targetName);
			SpannableStringBuilder builder = new SpannableStringBuilder(descText);
			int start = descText.lastIndexOf(targetName);
			int end = start + targetName.length();
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0a9beb)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleDescView.setText(builder);
		}else {
			titleDescView.setText(RecommendInstallCache.getInstance().getTitle());
		}

		oneClickInstallButton.setText(R.string.one_click_install);
	}

	private void updateInstallButton() {
		int selectedCount = 0;
		if (adapter != null) {
			selectedCount = adapter.getCheckedCount();
		}
		if (oneClickInstallButton != null) {
			// With nothing checked the button is marked selected and disabled and loses its click
			// handler; with e.g. 3 checked it is enabled and shows the count 3 in its label.
			oneClickInstallButton.setSelected(selectedCount == 0);
			oneClickInstallButton.setEnabled(selectedCount != 0);
			if (selectedCount > 0) {
				oneClickInstallButton.setOnClickListener(this);
				oneClickInstallButton.setText(CommonUtils.replace(getText(R.string.one_click_install_count).toString(),
						"{$targetName}", String.valueOf(selectedCount)));
			} else {
				oneClickInstallButton.setOnClickListener(null);
				oneClickInstallButton.setText(getText(R.string.one_click_install));
			}
		}
	}

	/**
	 * The content is hidden and the activity finished only when the slide-out animation ends, so
	 * the exit is animated.
	 */
	private void dismissWithAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		animation.setInterpolator(new AccelerateInterpolator(2));
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				contentLayout.setVisibility(View.INVISIBLE);
				finish();
			}
		});
		contentLayout.startAnimation(animation);
	}

	@Override
	public void onBackPressed() {
		dismissWithAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismissWithAnimation();
			break;
		case R.id.tv_one_click_install:
			if (adapter != null) {
				adapter.downloadSelectedItem(v, c);
			}
			// Finishes right away after starting the downloads, without the slide-out animation.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen without a title and a transparent window background, so only the content
		// layout is drawn over the screen beneath.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setGravity(0x77);
		setContentView(R.layout.activity_must_have);
		// The popup is reported completed and its preference flag set before the data check, so
		// this happens even when the screen closes at once for lack of data.
		MainPopUtil.notifyCompleted(MainPopType.RecommendInstall);
		SPManager.getInstance().putBoolean("sp.key.must_have.recommend_install", true);
		boolean isOpened = false;
		if (c != null) {
			c.setCurPage("RecommendInstall");
		}
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		titleDescView = (TextView) findViewById(R.id.tv_title_desc);
		oneClickInstallButton = (TextView) findViewById(R.id.tv_one_click_install);
		updateInstallButton();
		updateTitleDesc();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		int showItemCount = 0;
		// A do-while(false) block whose breaks exit early after finish(); isOpened stays false on
		// those paths.
		do {
			final List<AppInfo> dataList = RecommendInstallCache.getInstance().getData();
			if (dataList == null || dataList.size() < MIN_SHOW_COUNT) {
				finish();
				break;
			}
			// Clamps to 8 and then drops counts 4 to 7 down to 4: 10 apps give 8, 8 give 8, 6 give
			// 4.
			showItemCount = dataList.size() > MAX_SHOW_COUNT ? MAX_SHOW_COUNT : dataList.size();
			if (showItemCount >= MIN_SHOW_COUNT && showItemCount < MAX_SHOW_COUNT) {
				showItemCount = MIN_SHOW_COUNT;
			}

			List<MustHaveAdapter.MustHaveUIEntity> uiEntityList = new ArrayList<>();
			// Only the first showItemCount apps are scanned; entries that are null or lack a
			// package name are skipped, not replaced, so 4 apps with one null give 3 entities and
			// the screen closes.
			for (int i = 0; i < showItemCount; i++) {
				AppInfo app = dataList.get(i);
				if (app == null || TextUtils.isEmpty(app.packageName)) {
					continue;
				}
				MustHaveAdapter.MustHaveUIEntity uiEntity = new MustHaveAdapter.MustHaveUIEntity();
				uiEntity.appInfo = app;
				// The server flag "T" (any case) pre-checks the app; any other value leaves it
				// unchecked.
				if ("T".equalsIgnoreCase(app.isSelect)) {
					uiEntity.isSelected = true;
				} else {
					uiEntity.isSelected = false;
				}
				uiEntityList.add(uiEntity);
			}

			if (uiEntityList.size() < MIN_SHOW_COUNT) {
				finish();
				break;
			}

			float[] iconAttr = MustHaveViewHolder.getMustHaveIconAttr(DisplayUtil.getScreenWidthPx(this));
			recyclerView.setLayoutManager(new GridLayoutManager(this, MIN_SHOW_COUNT));
			// Half of the first icon attribute is added on each side of every cell, and 20 dp
			// above every row after the first.
			recyclerView.addItemDecoration(new ItemSpacingDecoration(iconAttr[0] / 2, DisplayUtil
					.dip2px(this, 20)));

			adapter = new MustHaveAdapter(this, uiEntityList);
			adapter.setOnCheckChangeListener(checkChangeListener);
			recyclerView.setAdapter(adapter);
			// Run again now that the adapter exists, so the button reflects the pre-checked apps.
			updateInstallButton();
			
			// Kept invisible while the slide-in runs and made visible when it ends.
			contentLayout.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
			animation.setInterpolator(new AccelerateInterpolator(2));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentLayout.setVisibility(View.VISIBLE);
				}
			});
			contentLayout.startAnimation(animation);
			isOpened = true;
		} while (false);

		// The open is recorded in the operation statistics only when the grid was actually shown.
		if (isOpened) {
			ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(c);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter on destroy releases its views and the listener held by it.
		recyclerView.setAdapter(null);
		recyclerView.destroyDrawingCache();
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		// A language change rebuilds the title text and the install button text.
		if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
			updateTitleDesc();
			updateInstallButton();
		}
	}

	private final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		private float sideSpacing;
		private float topSpacing;

		public ItemSpacingDecoration(float sideSpacing, float topSpacing) {
			this.sideSpacing = sideSpacing;
			this.topSpacing = topSpacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Positions below MIN_SHOW_COUNT fill the first grid row and get no top offset; later
			// positions, and NO_POSITION (-1) for a view being removed, get topSpacing.
			int position = parent.getChildAdapterPosition(view);
			outRect.left = (int) sideSpacing;
			outRect.right = outRect.left;
			if (position >= 0 && position < MIN_SHOW_COUNT) {
				outRect.top = 0;
			} else {
				outRect.top = (int) topSpacing;
			}
		}
	}
}
