/*
 * Shows search keyword TagItem entries as clickable labels in a wrapping layout, and keeps the
 * items in a list that matches the child views. Each addTag call inflates a frame that holds a
 * text view and a hot badge. It fills the text from term rather than name, shortens long terms
 * with an ellipsis, colors the text by selection state and sends clicks to one shared listener.
 * setTags clears and refills, and addTags appends.
 */
package com.telnovel.palmplay.customview.wheelview.tagview;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_0.TagItem;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out multiple search keyword views in a flow-layout fashion.
 */
public class SearchKeywordListView extends FlowLayout implements View.OnClickListener {

	private final List<TagItem> tags = new ArrayList<TagItem>();
	private OnTagClickListener tagClickListener;

	public SearchKeywordListView(Context context) {
		super(context);
	}

	public SearchKeywordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchKeywordListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addTag(TagItem tag, boolean update) {
		tags.add(tag);
		// The layout must have a FrameLayout root containing tv_name and img_hot, or the casts
		// fail.
		FrameLayout frameLayout = (FrameLayout) inflate(getContext(), R.layout.layout_search_keyword_view, null);
		TextView textView = (TextView)frameLayout.findViewById(R.id.tv_name);
		ImageView hotImg = (ImageView)frameLayout.findViewById(R.id.img_hot);
		addView(frameLayout);
		// Hot items show the badge, and other items hide it with GONE so it takes no space.
		if(tag.isHot()){
			hotImg.setVisibility(View.VISIBLE);
		}else{
			hotImg.setVisibility(View.GONE);
		}
		// The item goes on the inner TextView, because that view gets the click listener and is
		// the one passed to onTagClick.
		textView.setTag(tag);
		// The term is shown in full when limiting is off, when the limit is zero or less, or when
		// it already fits.
		if (!tag.isLimitLen || tag.limitLen <= 0 || tag.term.length() <= tag.limitLen) {
			textView.setText(tag.term);
		} else {
			// For example, limitLen 4 and the term "football" give "foot..."; the filter cap is 4
			// + 3 = 7, which is exactly that length.
			int maxLength = tag.limitLen + "...".length();
			textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			textView.setText(tag.term.substring(0, tag.limitLen));
			textView.append("...");
		}
		// Selected keywords get one fixed color and all others get a second one; both are set so
		// that neither depends on the layout default.
		if(tag.isSelection){
			textView.setTextColor(Color.parseColor("#0a9beb"));
		}else{
			textView.setTextColor(Color.parseColor("#161616"));
		}

		textView.setOnClickListener(this);

		textView.getMeasuredHeight();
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

	public void setTags(List<? extends TagItem> tags, boolean update) {
		removeAllViews();
		// Views and list are emptied before refilling, so a null or empty argument leaves no
		// keywords shown.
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
