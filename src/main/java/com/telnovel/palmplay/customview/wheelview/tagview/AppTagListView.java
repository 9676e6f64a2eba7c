/*
 * Shows TagItem entries as clickable text labels in a wrapping layout, and keeps the items in a
 * list that matches the child views. setTags replaces both the list and the views, and addTags
 * appends. Both go through addTag, which picks the hot or plain layout, shortens long names and
 * sends clicks to one shared listener.
 */
package com.telnovel.palmplay.customview.wheelview.tagview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_0.TagItem;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out multiple tag text views in a flow-layout fashion.
 */
public class AppTagListView extends FlowLayout implements View.OnClickListener {

	private final List<TagItem> tags = new ArrayList<TagItem>();
	private OnTagClickListener tagClickListener;

	public AppTagListView(Context context) {
		super(context);
	}

	public AppTagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppTagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addTag(TagItem tag, boolean update) {
		tags.add(tag);
		TextView hotTagView;
		if (tag.isHot()) {
			hotTagView = (TextView) inflate(getContext(), R.layout.layout_app_hot_tag_view, null);
		} else {
			hotTagView = (TextView) inflate(getContext(), R.layout.layout_app_tag_view, null);
		}
		addView(hotTagView);
		// The item is stored as the view's tag, so a click handler can read it back from the
		// TextView it receives.
		hotTagView.setTag(tag);
		// The full name is shown when limiting is off, when the limit is zero or less, or when the
		// name already fits.
		if (!tag.isLimitLen || tag.limitLen <= 0 || tag.name.length() <= tag.limitLen) {
			hotTagView.setText(tag.name);
		} else {
			// The filter cap fits the kept characters plus the ellipsis. For example, limitLen 5
			// and the name "Adventure" give "Adven..." with a cap of 5 + 3 = 8.
			int maxLength = tag.limitLen + "...".length();
			hotTagView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			hotTagView.setText(tag.name.substring(0, tag.limitLen));
			hotTagView.append("...");
		}

		hotTagView.setOnClickListener(this);

		hotTagView.getMeasuredHeight();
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

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TagItem> getTags() {
		return tags;
	}

	@Override
	public int getVerticalSpacing(int widthMeasureSpec) {
		return super.getVerticalSpacing(widthMeasureSpec);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (v instanceof TextView && tagClickListener != null) {
			tagClickListener.onTagClick(((TextView) v));
		}
	}

	public void setOnTagClickListener(OnTagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

	public void setTags(List<? extends TagItem> tags) {
		setTags(tags, false);
	}

	/**
	 * Views and list are emptied first, so a null or empty argument leaves the view blank.
	 */
	public void setTags(List<? extends TagItem> tags, boolean update) {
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
		void onTagClick(TextView tagView);
	}

}
