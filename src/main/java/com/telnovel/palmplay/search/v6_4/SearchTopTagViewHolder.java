/*
 * Binds the top-search block, which holds a title, a refresh icon and a TagLinearLayout of tags
 * sized to the screen width. Tag clicks and refresh clicks go to the messenger, and a refresh
 * click also starts spinning the icon. Each bind starts or stops the spin according to
 * messenger.isTopSearchTagRequesting. That keeps the icon in step with the owner's request flag
 * across the rebinds a notifyDataSetChanged causes. The static animation helpers find the icon by
 * id, so any view that contains it can be passed.
 */
package com.telnovel.palmplay.search.v6_4;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmplay.customview.TagLinearLayout;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

public class SearchTopTagViewHolder extends RecyclerView.ViewHolder {
	private int screenWidth;
	private TextView titleView;
	private ImageView refreshIcon;
	private TagLinearLayout tagLayout;
	private SearchTagAdapter.SearchIMessenger messenger;

	public SearchTopTagViewHolder(View itemView) {
		super(itemView);
		this.screenWidth = DisplayUtil.getScreenWidthPx(itemView.getContext());
		titleView = (TextView) itemView.findViewById(R.id.tv_top_search_tag_title_hint);
		refreshIcon = (ImageView) itemView.findViewById(R.id.iv_top_search_tag_refresh);
		tagLayout = (TagLinearLayout) itemView.findViewById(R.id.tag_layout);

		// The icon stays unclickable until closeAnimation enables it, which bind does when no
		// request is running.
		refreshIcon.setClickable(false);
	}

	public SearchTopTagViewHolder setSearchIMessenger(SearchTagAdapter.SearchIMessenger messenger){
		this.messenger = messenger;
		return this;
	}

	public void bind(final SearchTagAdapter.SearchTagEntity entity) {
		//start the refresh animation on click
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startAnimation(itemView);
				if(messenger != null){
					messenger.onRefreshClickListener(SearchTagType.TopSearchTag);
				}
			}
		});

		tagLayout.setTagOnClickListener(new TagLinearLayout.TagOnClickListener() {
			@Override
			public void onClick(View view, BaseTagItem baseTagItem) {
				if (messenger != null){
					messenger.onTagClickListener(baseTagItem, SearchTagType.TopSearchTag);
				}
			}

			@Override
			public boolean isCanClickable() {
				return true;
			}
		});

		tagLayout.setIsControlShowLineNum(false, false);
		tagLayout.setWidth(screenWidth, false);
		// A null entity passes null tags to the layout.
		tagLayout.setTags(entity == null ? null : entity.listTagItem);

		// With no messenger, the icon is stopped and made clickable.
		if (messenger != null && messenger.isTopSearchTagRequesting()){
			startAnimation(itemView);
		} else{
			closeAnimation(itemView);
		}
	}

	public static void startAnimation(View view){
		if (view != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.iv_top_search_tag_refresh);
			// Each call loads a new Animation instead of reusing one; the icon is unclickable
			// while it spins, which blocks repeat refresh clicks.
			Animation slideAnimation = AnimationUtils.loadAnimation(icon.getContext(), R.anim.anim_search_change);
			LinearInterpolator lin = new LinearInterpolator();
			slideAnimation.setInterpolator(lin);
			icon.startAnimation(slideAnimation);
			icon.setClickable(false);
		}
	}

	public static void closeAnimation(View view){
		if (view != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.iv_top_search_tag_refresh);
			icon.clearAnimation();
			icon.setClickable(true);
		}
	}
}
