/*
 * Binds one AppInfo into a row of an app list and handles the row's clicks. The adapter configures
 * the holder through the chained setters, and bind reads that configuration, so those setters,
 * setActivity above all, must run before bind. bind registers the item with DownloadStatusManager,
 * resets every view's visibility for the recycled row, and passes download-state display to
 * CommonUtils.checkStatusItemDisplay. Tapping the row opens the detail page unless
 * checkJumpToGooglePlay returns true. The download button pauses, resumes or starts a download
 * according to the item's observerStatus, and updateViewHolderProgressBar refreshes the progress
 * views as the download advances.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

/**
 * 通用app列表 ViewHolder
 *
 */
public class CommonSoftRecyclerViewHolder extends RecyclerView.ViewHolder{
	public View v_parent_top_divider;//top of parent divider
	public View v_parent_bottom_divider;//bottom of parent divider
	public View layout_size_and_download_count;
	public View layout_score_and_size;//size & rate
	public View empty_middle_donwloading_view;//shown while downloading
	public View v_child_divider;//content divider
	public ImageView iv_icon;
	public LinearLayout layout_download;
	public TextView tv_download;
	public TextView tv_price;
	public TextView tv_name;
	public TextView tv_download_count;
	public LinearLayout layout_downloading;
	public TextView tv_downloading_size_and_total_size;
	public TextView tv_downloading_speed;
	public ProgressBar progressbar_downloading;
	private TextView tvSourceSize;
	private TextView tvOrder;
	private View scoreLayout;
	private TextView tvScore;
	private ImageView ivNew;

	private PageParamInfo pageParamInfo;
	private String fromPage;
	protected Activity activity;
	private String searchText;
	private boolean showBottomDividerLine;// 底部分割线
	private boolean showTopDividerLine;// 顶部分割线
	/**
	 * Background applied on every bind; it stays this selector unless setItemBgResId replaces it.
	 */
	private int itemBgResId = R.drawable.selector_category_item_bg;// item 背景图片资源ID
	private boolean showOrder;// 是否显示排名
	/**
	 * Offset added to the row position to form the index passed to ImageLoader.loadImage.
	 */
	private int randomValue;//图片显示随机值
	private OnViewLocationInScreen onViewLocationInScreen;

	/**
	 * The row click handler set in bind always routes here. When checkJumpToGooglePlay returns
	 * true the detail page is not opened; a null appInfo skips both calls.
	 */
	private OnItemClickLitener onItemClickListener = new OnItemClickLitener() {

		@Override
		public void onItemClick(View itemView, CommonSoftRecyclerViewHolder holder, AppInfo appInfo) {
			boolean isGoogleTycon = false;
            if(appInfo != null){
                isGoogleTycon = DownloadDecorator.checkJumpToGooglePlay(activity,appInfo.outerUrl,appInfo.packageName,pageParamInfo,appInfo.itemID , appInfo.version, appInfo.verifyGoogle);
            }
			if (!isGoogleTycon){
				if (appInfo != null) {
                    AppDetailActivity.switcToAppDetailOptions(activity, appInfo.name, appInfo.itemID, fromPage, PageConstants.getCurPageStr(pageParamInfo), holder.iv_icon, appInfo.iconUrl);
				}
			}
		}
	};

    /**
     * Looks up every child view once. The ids must exist in the inflated layout, because bind
     * dereferences each one without null checks.
     */
    public CommonSoftRecyclerViewHolder(View view) {
        super(view);
        tvOrder = (TextView) view.findViewById(R.id.tv_order);// order number
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		layout_download = (LinearLayout) view.findViewById(R.id.layout_download);
		tv_download = (TextView) view.findViewById(R.id.tv_download);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		scoreLayout = view.findViewById(R.id.score_layout);
		tvScore = (TextView) view.findViewById(R.id.tv_score);
		tvSourceSize = (TextView) view.findViewById(R.id.tv_source_size); // source size
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		layout_size_and_download_count = view.findViewById(R.id.layout_size_and_download_count);
		// size & download count
		tv_download_count = (TextView) view.findViewById(R.id.tv_download_count);
		layout_downloading = (LinearLayout) view.findViewById(R.id.layout_downloading);
		tv_downloading_size_and_total_size = (TextView) view.findViewById(R.id.tv_downloading_size_and_total_size);
		tv_downloading_speed = (TextView) view.findViewById(R.id.tv_downloading_speed);
		progressbar_downloading = (ProgressBar) view.findViewById(R.id.progressbar_downloading);
		v_parent_top_divider = view.findViewById(R.id.v_parent_top_divider);// top divider
		v_parent_bottom_divider = view.findViewById(R.id.v_parent_bottom_divider);// bottom divider
		v_child_divider = view.findViewById(R.id.v_child_divider);// divider
		layout_score_and_size = view.findViewById(R.id.layout_score_and_size);
		empty_middle_donwloading_view = view.findViewById(R.id.empty_middle_donwloading_view);
		ivNew = (ImageView) view.findViewById(R.id.iv_new);
	}
	/**
	 * Needs activity set first, since several colors are read through activity.getResources(). The
	 * row is recycled, so each visibility is set on both branches rather than left from the
	 * previous item.
	 */
	public void bind(AppInfo appInfo, final int position, int imgRandomValue, int listSize){
		DownloadStatusManager.getInstance().registerInfoInstance(appInfo);

		//设置背景
		itemView.setBackgroundResource(itemBgResId);

		tvOrder.setVisibility(showOrder ? View.VISIBLE : View.GONE);
		// The text is the item's hotPosition, but the color and size below are chosen from the
		// adapter position.
		tvOrder.setText(String.valueOf(appInfo.hotPosition));
		// Positions 0, 1 and 2 get their own colors, and every later position shares the grey one.
		tvOrder.setTextColor(position == 0 ? activity.getResources().getColor(R.color.color_E83828) : //1st
				(position == 1 ? activity.getResources().getColor(R.color.color_f4b027) : //2nd
						(position == 2 ? activity.getResources().getColor(R.color.color_acd4f6) : //3rd
								activity.getResources().getColor(R.color.color_828282))));//4th and so on

		// The size shrinks as the number gets wider, for example position 5 gives 20, 42 gives 18
		// and 150 gives 16.
		tvOrder.setTextSize(position < 10 ? 20 :
				(position < 100 ? 18 : 16));//10->99  100->999 1000->

		// Zeroes the icon's left margin while ranks are shown. The cast only works when the icon's
		// parent lays it out with FrameLayout.LayoutParams.
		if(showOrder) {
			((FrameLayout.LayoutParams) iv_icon.getLayoutParams()).leftMargin = 0;
		}
		//新软件
		if (appInfo.isNew) {
			ivNew.setVisibility(View.VISIBLE);
			// getLayoutDirection exists only from API 17. In a right-to-left configuration the
			// "new" badge moves to the END edge.
			if (Build.VERSION.SDK_INT >= 17) {
				if (ivNew.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivNew.getLayoutParams();
					params.gravity = Gravity.END;
					ivNew.setLayoutParams(params);
				}
			}
		} else {
			ivNew.setVisibility(View.GONE);
		}

		// 底部分割线
		v_child_divider.setVisibility(View.VISIBLE);  // 底部分割线
		v_parent_top_divider.setVisibility(View.GONE);
		v_parent_bottom_divider.setVisibility(View.GONE);
		if (showTopDividerLine && position == 0) {
			v_parent_top_divider.setVisibility(View.VISIBLE);// 顶部分割线
		}

		if (showBottomDividerLine && position == listSize - 1) {
			v_child_divider.setVisibility(View.GONE);
			v_parent_bottom_divider.setVisibility(View.VISIBLE);
		}

		tv_name.setText(appInfo.name);
		// The price view is always hidden here.
		tv_price.setSelected(false);
		tv_price.setVisibility(View.GONE);

		ImageLoader.loadImage(appInfo.iconUrl, RankItemType.SOFT, randomValue+position, iv_icon);

		// Concatenation with an empty string turns the numeric score into text.
		tvScore.setText("" + appInfo.score);

		tvSourceSize.setText(FileUtils.getSizeName(appInfo.size));
		if (appInfo.isHideRate()) {
			scoreLayout.setVisibility(View.GONE);
		} else{
			scoreLayout.setVisibility(View.VISIBLE);
		}
		if ( appInfo.downloadCount!=null ){
			tv_download_count.setVisibility(View.VISIBLE);
			tv_download_count.setText(appInfo.downloadCount);
		}
		else
			tv_download_count.setVisibility(View.GONE);

		// While the item is downloading, paused or in error, the size and score rows give way to
		// the placeholder view. Otherwise they are shown again.
		if(FileDownloadInfo.isDownloading(appInfo.observerStatus) || FileDownloadInfo.isPauseOrError(appInfo.observerStatus)){
			layout_size_and_download_count.setVisibility(View.GONE);
			layout_score_and_size.setVisibility(View.GONE);
			empty_middle_donwloading_view.setVisibility(View.VISIBLE);

		}else{
			layout_size_and_download_count.setVisibility(View.VISIBLE);
			layout_score_and_size.setVisibility(View.VISIBLE);
			empty_middle_donwloading_view.setVisibility(View.GONE);
		}

		boolean isApp = DetailType.isApp(appInfo.cus_detailType);

		CommonUtils.checkStatusItemDisplay(activity,appInfo,layout_downloading,tv_download,progressbar_downloading,tv_downloading_speed,tv_downloading_size_and_total_size,isApp);

		// Runs after checkStatusItemDisplay, so for showPlay "T" this background and white text
		// replace whatever that call set on tv_download.
		if("T".equals(appInfo.showPlay)){
			tv_download.setBackgroundResource(R.drawable.selector_download_btn_blue);
			tv_download.setTextColor(tv_download.getContext().getResources().getColor(R.color.color_ffffff));
		}
		// The match ignores case, and only the first occurrence is colored. For name "Photo
		// Editor" and searchText "edit", index is 6 and the span covers characters 6 to 10.
		if(searchText != null && appInfo.name != null) {
			if(appInfo.name.toLowerCase().contains(searchText.toLowerCase())) {
				//高亮
				SpannableStringBuilder str = new SpannableStringBuilder(appInfo.name);
				int index = appInfo.name.toLowerCase().indexOf(searchText.toLowerCase());
				ForegroundColorSpan color = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_blue));
				//设置文本高亮
				str.setSpan(color, index, index + searchText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_name.setText(str);
			}
		}

        // Both click handlers read the AppInfo back from the view tag, so each click acts on the
        // item bound most recently.
        itemView.setTag(appInfo);
        layout_download.setTag(appInfo);
        // A new listener is attached on every bind. The earlier listener is replaced, not added
        // to.
        layout_download.setOnClickListener(new DownloadBtnOnClickListener(this));
        itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfo appInfo = (AppInfo)v.getTag();
				onItemClickListener.onItemClick(itemView, CommonSoftRecyclerViewHolder.this, appInfo);
			}
		});
	}
    /**
     * Delegates to CommonUtils with this row's progress views. The caller supplies the matching
     * FileDownloadInfo.
     */
    public void updateViewHolderProgressBar(final FileDownloadInfo info, final int position) {
		CommonUtils.updateViewHolderProgressBar(activity,info,position,layout_downloading,progressbar_downloading,tv_downloading_speed,tv_downloading_size_and_total_size);
	}

	/**
	 * Each setter stores one value and returns this so calls can be chained. None of them changes
	 * views until the next bind.
	 */
	public CommonSoftRecyclerViewHolder setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public CommonSoftRecyclerViewHolder setFromPage(String fromPage) {
		this.fromPage = fromPage;
		return this;
	}


	public CommonSoftRecyclerViewHolder setSearchText(String searchText) {
		this.searchText = searchText;
		return this;
	}

	public CommonSoftRecyclerViewHolder setShowBottomDividerLine(boolean showBottomDividerLine) {
		this.showBottomDividerLine = showBottomDividerLine;
		return this;
	}

	public CommonSoftRecyclerViewHolder setShowTopDividerLine(boolean showTopDividerLine) {
		this.showTopDividerLine = showTopDividerLine;
		return this;
	}

	public CommonSoftRecyclerViewHolder setItemBgResId(int itemBgResId) {
		this.itemBgResId = itemBgResId;
		return this;
	}

	public CommonSoftRecyclerViewHolder setShowOrder(boolean showOrder) {
		this.showOrder = showOrder;
		return this;
	}

	public CommonSoftRecyclerViewHolder setRandomValue(int randomValue) {
		this.randomValue = randomValue;
		return this;
	}

	public CommonSoftRecyclerViewHolder setPageParamInfo(PageParamInfo pageParamInfo){
		this.pageParamInfo = pageParamInfo;
		return this;
	}

	public CommonSoftRecyclerViewHolder setOnViewLocationInScreen(OnViewLocationInScreen onViewLocationInScreen) {
		this.onViewLocationInScreen = onViewLocationInScreen;
		return this;
	}

	/************************** inner interface or class ********************************************/
	public interface OnItemClickLitener {
		void onItemClick(View itemView, CommonSoftRecyclerViewHolder holder, AppInfo appInfo);
	}

	/**
	 * An inner class, so besides the passed holder it reads the enclosing holder's activity,
	 * fromPage, pageParamInfo and onViewLocationInScreen.
	 */
	public class DownloadBtnOnClickListener implements View.OnClickListener {
		private CommonSoftRecyclerViewHolder holder;

		public DownloadBtnOnClickListener(CommonSoftRecyclerViewHolder holder){
			this.holder = holder;
		}
		@Override
		public void onClick(View view) {
			if(view != null){
				Object infoObj = view.getTag();
                AppInfo info = null;
                if (infoObj != null && infoObj instanceof AppInfo) {
                    info = (AppInfo) infoObj;
				}
				// Acts only when the tag holds an AppInfo and the clicked view is this row's
				// download layout.
				if(info != null && view.getId() == holder.layout_download.getId()){
					// A downloading item is paused and a paused or failed one is resumed. Any
					// other state starts a new download unless checkJumpToGooglePlay returns true.
					if(FileDownloadInfo.isDownloading(info.observerStatus)){
						DownloadManager.getInstance().pauseDownload(info.itemID);
					}else if(FileDownloadInfo.isPauseOrError(info.observerStatus)){
						DownloadUtil.resumeDownload(activity,info.itemID);
					}else {
						boolean isNeedToInstall = DownloadDecorator.checkJumpToGooglePlay(activity,info.outerUrl,info.packageName,pageParamInfo,info.itemID,info.version,info.verifyGoogle);
						if(!isNeedToInstall){
							AppDetailAnimationUtil appDetailAnimationUtil = null;
							AnimationFactoryParams animParams = null;
							// The fly-to animation parameters are built only when a location
							// callback was set. Otherwise both arguments stay null.
							if(onViewLocationInScreen != null){

								appDetailAnimationUtil = AppDetailAnimationUtil.getInstance();
								animParams = new AnimationFactoryParams(activity,holder.iv_icon,onViewLocationInScreen,
										24);
							}
							DownloadDecorator.startDownloading(holder.tv_download, info, fromPage, pageParamInfo, appDetailAnimationUtil, animParams);
							// The analytics event is logged only when the current page equals
							// "Search_Soft_Result", ignoring case.
							if(pageParamInfo != null && "Search_Soft_Result".equalsIgnoreCase(pageParamInfo.getCurPage())){
								new FirebaseAnalyticsTools(activity).selectSearchContentEvent(info.itemID,info.name,info.size,info.versionName,info.version,info.packageName,info.downloadCount,info.star,info.score);
							}
						}
					}
				}
			}
		}
	}
}
