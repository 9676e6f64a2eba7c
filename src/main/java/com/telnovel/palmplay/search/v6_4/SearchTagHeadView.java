/*
 * A compound view that inflates the search head layout into itself and keeps the history and
 * top-search titles, icons and tag lists. startAnimation plays the search-change animation with a
 * linear interpolator on the top tag list and makes it unclickable. closeAnimation stops the
 * animation and makes the list clickable again.
 */
package com.telnovel.palmplay.search.v6_4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.customview.wheelview.tagview.TagListView;
import com.hzay.market.R;

public class SearchTagHeadView extends LinearLayout {
	/**
	 * Created lazily on the first startAnimation and reused afterwards. While it is null,
	 * closeAnimation does nothing.
	 */
	private Animation slideAnimation;

	private TextView historyTitle;
	private ImageView historyDeleteIcon;
	private TagListView historyTagList;

	private TextView topTitle;
	private ImageView topRefreshIcon;
	private TagListView topTagList;

	public SearchTagHeadView(Context context) {
		super(context);
		initViews(context);
	}

	public SearchTagHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SearchTagHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public SearchTagHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context) {

		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// the lookups below search its own subtree.
		View view = View.inflate(context, R.layout.layout_search_tag_headview, this);

		this.historyTitle = (TextView) view.findViewById(R.id.tv_history_search_tag_title_hint);
		this.historyDeleteIcon = (ImageView) view.findViewById(R.id.iv_history_search_tag_delete);
		this.historyTagList = (TagListView) view.findViewById(R.id.taglistview_history_search);

		this.topTitle = (TextView) view.findViewById(R.id.tv_top_search_tag_title_hint);
		this.topRefreshIcon = (ImageView) view.findViewById(R.id.iv_top_search_tag_refresh);
		this.topTagList = (TagListView) view.findViewById(R.id.taglistview_top_search);
	}

	public void startAnimation() {

		if (slideAnimation == null) {
			slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_search_change);
			LinearInterpolator lin = new LinearInterpolator();
			slideAnimation.setInterpolator(lin);
		}
		topTagList.startAnimation(slideAnimation);
		topTagList.setClickable(false);
	}

	public void closeAnimation() {
		// If startAnimation never ran, the list's clickable state is left as it is.
		if (slideAnimation != null) {
			topTagList.clearAnimation();
			topTagList.setClickable(true);
		}
	}

	public void notifyTagDataSetChange() {
	}
}
