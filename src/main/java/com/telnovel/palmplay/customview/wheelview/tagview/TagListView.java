/*
 * Shows TagItem entries as clickable TagView labels in a wrapping layout, and keeps the items in a
 * list that matches the child views. addTag inflates one TagView per item, shortens long names
 * with an ellipsis, and applies state-dependent text color, background and padding. It sends
 * clicks to one shared listener. setTags clears and refills, and addTags appends.
 */
package com.telnovel.palmplay.customview.wheelview.tagview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;

import com.telnovel.palmplay.model.v6_0.TagItem;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A TagListView lays out multiple TagView instances in a flow-layout fashion.
 */
public class TagListView extends FlowLayout implements View.OnClickListener {
	/**
	 * This suffix is appended to shortened names, and its length is added to the input filter cap.
	 */
	private final String ellipsis = "...";
	private final List<TagItem> tags = new ArrayList<TagItem>();
	private OnTagClickListener tagClickListener;

	public TagListView(Context context) {
		super(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addTag(TagItem tag, boolean update) {
		tags.add(tag);
		// The layout_tag_view root must be a TagView, or this cast throws.
		com.telnovel.palmplay.customview.wheelview.tagview.TagView tagView = (com.telnovel.palmplay.customview.wheelview.tagview.TagView) inflate(getContext(), R.layout.layout_tag_view, null);
		addView(tagView);
		tagView.setTag(tag);
		// The full name is kept when limiting is off, when the limit is zero or less, or when the
		// name fits.
		if (!tag.isLimitLen || tag.limitLen <= 0 || tag.name.length() <= tag.limitLen) {
			tagView.setText(tag.name);
		} else {
			// For example, limitLen 6 and the name "Strategy Games" show "Strate..."; the cap is 6
			// + 3 = 9.
			int maxLength = tag.limitLen + ellipsis.length();
			tagView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			tagView.setText(tag.name.substring(0, tag.limitLen));
			tagView.append(ellipsis);
		}

		// The selector color list and the selector background change the look with the view's
		// pressed or selected state.
		tagView.setTextColor(getResources().getColorStateList(R.color.selector_color_search_tag_text));
		tagView.setBackgroundResource(R.drawable.selector_btn_search_tag);
		// The padding values are in pixels, not dp.
		tagView.setPadding(20,10,20,10);
		tagView.setOnClickListener(this);

		tagView.getMeasuredHeight();
	}

	public void addTags(List<TagItem> tags) {
		addTags(tags, false);
	}

	public void addTags(List<TagItem> tags, boolean update) {
		if (tags != null && tags.size() >0) {
			for (TagItem tag : tags) {
				addTag(tag, update);
			}
		}
	}

	@Override
	public int getHorizontalSpacing(int heightMeasureSpec) {
		return super.getHorizontalSpacing(heightMeasureSpec);
	}

	public List<TagItem> getTags() {
		return tags;
	}

	@Override
	public int getVerticalSpacing(int widthMeasureSpec) {
		return super.getVerticalSpacing(widthMeasureSpec);
	}
	
	@Override
	public void onClick(View v) {
		// The check also guards the cast, and clicks before a listener is set are ignored.
		if (v instanceof com.telnovel.palmplay.customview.wheelview.tagview.TagView && tagClickListener != null) {
			tagClickListener.onTagClick(((com.telnovel.palmplay.customview.wheelview.tagview.TagView) v));
		}
	}

	public void setOnTagClickListener(OnTagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

	public void setTags(List<? extends TagItem> tags) {
		setTags(tags, false);
	}

	public void setTags(List<? extends TagItem> tags, boolean update) {
		// Old views and items are removed first, so a null or empty argument leaves the view
		// empty.
		removeAllViews();
		this.tags.clear();
		if (tags != null && tags.size() >0) {
			for (TagItem tag : tags) {
				addTag(tag, update);
			}
		}
	}

	/**
	 * Interface definition for a callback to be invoked when a tag is clicked.
	 */
	public static interface OnTagClickListener {
		/**
		 * Called when a tag has been clicked.
		 * 
		 * @param tagView The tag view that was clicked.
		 */
		void onTagClick(com.telnovel.palmplay.customview.wheelview.tagview.TagView tagView);
	}

}
