package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of singer cells built as a vertical stack of horizontal rows, LINE_CHILD_LIMIT cells per
 * row. Tapping a cell selects it alone and reports it to the listener. The spacing fields are
 * written in dip and hold px once construction finishes.
 */
public class SingerSelfAdaptrionView extends LinearLayout
{
	public static final int LINE_CHILD_LIMIT = 4;
	private int rowSpacing = 8; // The spacing between rows
	private int containerLeftMargin = 0, containerTopMargin = 4, containerRightMargin = 4, containerBottomMargin = 4; // container margin distance
	private int paddingLeft = 12, paddingTop = 8, paddingRight = 12, paddingBottom = 8; // container of internal padding spacing
	private int itemLeftMargin = 8, itemTopMargin, itemRightMargin = 8, itemBottomMargin; // the items of the margin spacing
	private int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom; // the items of the padding spacing
	private LayoutParams layoutParams; // layout parameters of the container
	private int width; // width
	private int height; // height
	private int unselectedTextColor = 0xFF868892; // Unselected Text Color
	private int selectedTextColor = 0xFF17A5EF; // Selected text Color
	private int unselectedBackgroundResId; // Unselected background resource ID
	private int selectedBackgroundResId; // Selected background resource ID
	private List<RankDataListItem> dataList = new ArrayList<RankDataListItem>(); // The data source
	private MusicTypeSingerItemOnClickListener_v6_3 clickListener; // item click listener
	private boolean styleEnabled = false; // whether the selected colors and backgrounds are applied
	/**
	 * Added to each cell's index when its image is loaded. setRandomValue replaces it.
	 */
	private int randomValue = DefaultDrawables.nextColorIndex(); // random value
	private View.OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// With no listener, cells stay clickable. A listener whose isCanClickable returns
			// false blocks both the selection change and the callback.
			if(null != view && (null == clickListener || (null != clickListener && clickListener.isCanClickable())))
			{
				Object obj = view.getTag();
				if(null != obj && obj instanceof RankDataListItem)
				{
					RankDataListItem item = (RankDataListItem) obj;
					// The data flags are updated first. Then every leaf view in the grid is
					// deselected, and only the tapped cell's name is selected again, so one name
					// at most shows as selected.
					setTagsSelected(item.itemID);
					setChildrenSelected(SingerSelfAdaptrionView.this, false);
					if(view instanceof LinearLayout)
					{
						View viewChild = view.findViewById(R.id.tv_name);
						viewChild.setSelected(true);
						item.isSelected = viewChild.isSelected();
						if(viewChild instanceof TextView)
						{
							setTextViewSelectedColorAndBg((TextView) viewChild);
						}
					}
					// The callback runs after the selection state has changed, so the listener
					// sees the new choice.
					if(null != clickListener)
					{
						clickListener.onClick(view, item);
					}
				}
			}
		}
	};

	public SingerSelfAdaptrionView(Context context)
	{
		super(context);
		// Width and height must be set before any getParams call. applyDipDimensions must run
		// exactly once per instance, because a second call would scale the already converted px
		// values again.
		initializeWidthAndHeight();
		applyDipDimensions(context);
	}

	/**
	 * @param context
	 * @Description：convert the dip dimensions to px
	 */
	private void applyDipDimensions(Context context)
	{
		// Vertical orientation makes each row layout stack under the previous one.
		setOrientation(LinearLayout.VERTICAL);
		rowSpacing = DisplayUtil.dip2px(context, rowSpacing);
		containerLeftMargin = DisplayUtil.dip2px(context, containerLeftMargin);
		containerTopMargin = DisplayUtil.dip2px(context, containerTopMargin);
		containerRightMargin = DisplayUtil.dip2px(context, containerRightMargin);
		containerBottomMargin = DisplayUtil.dip2px(context, containerBottomMargin);
		paddingLeft = DisplayUtil.dip2px(context, paddingLeft);
		paddingTop = DisplayUtil.dip2px(context, paddingTop);
		paddingRight = DisplayUtil.dip2px(context, paddingRight);
		paddingBottom = DisplayUtil.dip2px(context, paddingBottom);
		itemLeftMargin = DisplayUtil.dip2px(context, itemLeftMargin);
		itemTopMargin = DisplayUtil.dip2px(context, itemTopMargin);
		itemRightMargin = DisplayUtil.dip2px(context, itemRightMargin);
		itemBottomMargin = DisplayUtil.dip2px(context, itemBottomMargin);
		itemPaddingLeft = DisplayUtil.dip2px(context, itemPaddingLeft);
		itemPaddingTop = DisplayUtil.dip2px(context, itemPaddingTop);
		itemPaddingRight = DisplayUtil.dip2px(context, itemPaddingRight);
		itemPaddingBottom = DisplayUtil.dip2px(context, itemPaddingBottom);
	}

	public SingerSelfAdaptrionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeWidthAndHeight();
		applyDipDimensions(context);
	}

	public SingerSelfAdaptrionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		initializeWidthAndHeight();
		applyDipDimensions(context);
	}

	public SingerSelfAdaptrionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeWidthAndHeight();
		applyDipDimensions(context);
	}

	/**
	 * @param viewGroup
	 * @Description：sets the selected state of all descendant leaf views
	 */
	private void setChildrenSelected(ViewGroup viewGroup, boolean enableCustomViewLeft)
	{
		// Recurses into nested groups. Only leaf views get the state, and each TextView is
		// restyled to match it.
		int count = viewGroup.getChildCount();
		if(count > 0)
		{
			for(int i = 0; i < count; i++)
			{
				View child = viewGroup.getChildAt(i);
				if(child instanceof ViewGroup)
				{
					ViewGroup viewChildGroup = (ViewGroup) child;
					setChildrenSelected(viewChildGroup, enableCustomViewLeft);
				}
				else
				{
					child.setSelected(enableCustomViewLeft);
					if(child instanceof TextView)
					{
						setTextViewSelectedColorAndBg((TextView) child);
					}
				}
			}
		}
	}

	/**
	 * @Description：To complete the operation layout
	 */
	private void populateItems(List<RankDataListItem> list)
	{
		// Each call rebuilds everything from scratch. A null list leaves the view empty and does
		// not change its visibility.
		removeAllViews(); // remove all the views
		if(null != list)
		{
			int length = list.size();
			setVisibility(View.VISIBLE); // visible by default while populating
			boolean wrap_content = width == LayoutParams.WRAP_CONTENT;
			boolean match_parent = width == LayoutParams.MATCH_PARENT;
			LinearLayout viewLine = null;// row
			ViewGroup.LayoutParams parentParams = null;
			LinearLayout.LayoutParams viewLineParams = null;
			LinearLayout viewItem = null; // item view of a row
			LinearLayout.LayoutParams viewItemParams = null;
			int viewLineWidth = width;
			int viewItemWidth = 0;
			// Only a fixed px width produces computed sizes. At density 1, a width of 400 minus
			// padding 12+12 and margins 0+4 leaves rows of 372. Then 372/4 = 93, and minus item
			// margins 8+8 gives cells 77 wide. For MATCH_PARENT or WRAP_CONTENT, each row takes
			// that constant and the item width stays 0.
			if(!wrap_content && !match_parent)
			{
				viewLineWidth = width - paddingLeft - paddingRight - containerLeftMargin - containerRightMargin; // the calculation is set to the width of the subview of each line
				viewItemWidth = viewLineWidth / LINE_CHILD_LIMIT - itemLeftMargin - itemRightMargin; // the calculation width is set to each item view of each line
			}

			// There is one row per LINE_CHILD_LIMIT items, so i is always a multiple of four. For
			// example, 9 items make rows starting at 0, 4 and 8.
			for(int i = 0; i < length; i = i + LINE_CHILD_LIMIT)
			{
				viewLine = new LinearLayout(getContext());
				viewLineParams = new LinearLayout.LayoutParams(viewLineWidth, LayoutParams.WRAP_CONTENT);
				viewLine.setLayoutParams(viewLineParams);
				viewLine.setOrientation(LinearLayout.HORIZONTAL);
				addView(viewLine);
				if(i + LINE_CHILD_LIMIT >= length)
				{ // last row: spacing above only
					if(i != 0)
					{
						viewLineParams.topMargin = rowSpacing / 2;
					}
				}
				else if(i == 0)
				{ // spacing below only
					if(i != length - 1)
					{
						viewLineParams.bottomMargin = rowSpacing / 2;
					}
				}
				else
				{
					// Half of rowSpacing goes on each side, so two neighbouring rows end up a full
					// rowSpacing apart. For example, 8 px becomes 4 above and 4 below.
					viewLineParams.topMargin = rowSpacing / 2; // calculated separately above and below the interval
					viewLineParams.bottomMargin = rowSpacing / 2;
				}
				for(int j = 0; j < LINE_CHILD_LIMIT; j++)
				{
					// The cell is added to the row before the list lookup. When the last row runs
					// out of items, one inflated cell with no tag or click listener stays in it.
					viewItem = (LinearLayout) inflate(getContext(), R.layout.layout_music_type_singer_view_item, null); // the item view of the row
					viewLine.addView(viewItem);
					viewItemParams = (LinearLayout.LayoutParams) viewItem.getLayoutParams();
					viewItemParams.width = viewItemWidth;
					viewItemParams.setMargins(itemLeftMargin, itemTopMargin, itemRightMargin, itemBottomMargin);
					viewItem.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
					ImageView imageView = (ImageView) viewItem.findViewById(R.id.iv_image);
					LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					// The image is square and fills the cell width minus the image's own side
					// margins.
					parmas.width = viewItemParams.width - parmas.leftMargin - parmas.rightMargin;
					parmas.height = parmas.width;
					RankDataListItem item = null;
					int index = i + j;
					try
					{
						// Reading past the end of the list throws here. The exception is logged
						// and ends the row, which is how a short last row stops.
						item = list.get(index);
					}
					catch(Exception e)
					{
						LogUtils.e(e);
						break;
					}
					viewItem.setTag(item);
					viewItem.setOnClickListener(itemClickListener);
					TextView textView = (TextView) viewItem.findViewById(R.id.tv_name);
					parentParams = textView.getLayoutParams();
					parentParams.width = viewItemParams.width;
					/** load pictures **/
					String url = null == item ? null : item.imgUrl;
					// Null items are tolerated: they load with a null url and show no name.
					ImageLoader.loadImage(url, RankItemType.SINGER, index + randomValue, true,
							imageView);

					// Selection is read from the item's flag, so a repopulate keeps the current
					// choice.
					textView.setSelected(null == item ? false : item.isSelected);
					setTextViewSelectedColorAndBg(textView);
					textView.setText(null == item ? null : item.name);
				}
			}
			// set display / Gone
			setVisibility(length > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @param appId
	 * @Description:Label is checked status
	 */
	private void setTagsSelected(String appId)
	{
		// Only items whose non-empty itemID equals appId are marked. Duplicates of that id are all
		// marked, and a null appId clears every flag.
		for(RankDataListItem item : dataList)
		{
			if(null != item)
			{
				item.isSelected = !TextUtils.isEmpty(item.itemID) && item.itemID.equals(appId) ? true : false;
			}
		}
	}

	/**
	 * @param textView
	 * @Description:Label is selected by settings into the color and selected the background
	 */
	private void setTextViewSelectedColorAndBg(TextView textView)
	{
		// When styleEnabled is false, the TextView keeps the colors and background from its
		// layout.
		if(styleEnabled)
		{
			textView.setTextColor(textView.isSelected() ? selectedTextColor : unselectedTextColor);
			textView.setBackgroundResource(textView.isSelected() ? selectedBackgroundResId : unselectedBackgroundResId);
		}
	}

	public List<RankDataListItem> getData()
	{
		// Returns the internal list itself. Edits to it appear only after a later repopulate.
		return dataList;
	}

	public LayoutParams getParams()
	{
		// Created lazily from the current width and height.
		if(null == layoutParams)
		{
			layoutParams = new LinearLayout.LayoutParams(width, height);
		}
		return layoutParams;
	}

	public void initializeWidthAndHeight()
	{
		width = LinearLayout.LayoutParams.MATCH_PARENT;
		height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * @Description:Parameters is reset
	 */
	public void resetParams()
	{
		setOrientation(LinearLayout.VERTICAL);
		// Dropping the cached params makes the next getParams call build fresh ones from the
		// current width and height. getParams must run before setLayoutParams reads the field;
		// otherwise null would be passed.
		layoutParams = null;
		getParams().width = width;
		getParams().height = height;
		getParams().setMargins(containerLeftMargin, containerTopMargin, containerRightMargin, containerBottomMargin);
		setLayoutParams(layoutParams);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		postInvalidate();
	}

	/**
	 * @param resId
	 * @param flag            whether the reset parameters and refresh the control layout
	 * @Description:The children is not selected by the background
	 */
	public void setBackgroundResourceId(int resId, boolean flag)
	{
		// With flag false, the value is only stored and takes effect at the next repopulate.
		unselectedBackgroundResId = resId;
		if(flag)
		{
			resetParams();
			populateItems(dataList);
		}
	}

	/**
	 * @param childSelectedTextColor
	 * @param flag            whether the reset parameters and refresh the control layout
	 * @Description:The children selected text color
	 */
	public void setChildSelectedTextColor(int childSelectedTextColor, boolean flag)
	{
		selectedTextColor = childSelectedTextColor;
		if(flag)
		{
			resetParams();
			populateItems(dataList);
		}
	}

	/**
	 * @param childTextColor
	 * @param flag            whether the reset parameters and refresh the control layout
	 * @Description:The children did not select the text color
	 */
	public void setChildTextColor(int childTextColor, boolean flag)
	{
		unselectedTextColor = childTextColor;
		if(flag)
		{
			resetParams();
			populateItems(dataList);
		}
	}

	/**
	 * @param list
	 * @return true if at most one row was added
	 * @Description: 配置数据源
	 */
	public boolean setData(List<RankDataListItem> list)
	{
		// Copies the items into the internal list, so later changes to the caller's list do not
		// reach the view. A null list just empties it.
		dataList.clear();
		if(null != list)
		{
			dataList.addAll(list);
		}
		populateItems(dataList);
		// Counts row layouts. From 0 to 4 items there is at most one row, so it returns true. 5
		// items make two rows and it returns false.
		return getChildCount() <= 1;
	}

	/**
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param marginType
	 * @param enableCustomViewLeft  true to set the padding, false to set the margin
	 * @param flag              whether the reset parameters and refresh the control layout
	 * @param relayout             whether can refresh the sub view layout
	 * @Description:To set the distance interface, a unified margins, paddings two properties can use the interface to set up the border
	 */
	public void setDistance(int left, int top, int right, int bottom, MarginType marginType, boolean enableCustomViewLeft, boolean flag, boolean relayout)
	{
		// Values are stored as given, in px, without the dip conversion applied to the defaults.
		// An unknown or null marginType changes nothing and skips both reset and relayout.
		boolean enableReset = false; // whether a known margin type was given
		if(marginType == MarginType.LEFT)
		{ // the left
			if(enableCustomViewLeft)
			{
				paddingLeft = left;
			}
			else
			{
				containerLeftMargin = left;
			}
			enableReset = true;
		}
		else if(marginType == MarginType.TOP)
		{ // the top
			if(enableCustomViewLeft)
			{
				paddingTop = top;
			}
			else
			{
				containerTopMargin = top;
			}
			enableReset = true;
		}
		else if(marginType == MarginType.RIGHT)
		{ // the right
			if(enableCustomViewLeft)
			{
				paddingRight = right;
			}
			else
			{
				containerRightMargin = right;
			}
			enableReset = true;
		}
		else if(marginType == MarginType.BOTTOM)
		{ // the bottom
			if(enableCustomViewLeft)
			{
				paddingBottom = bottom;
			}
			else
			{
				containerBottomMargin = bottom;
			}
			enableReset = true;
		}
		else if(marginType == MarginType.ALL)
		{ // all sides
			if(enableCustomViewLeft)
			{
				paddingLeft = left;
				paddingTop = top;
				paddingRight = right;
				paddingBottom = bottom;
			}
			else
			{
				containerLeftMargin = left;
				containerTopMargin = top;
				containerRightMargin = right;
				containerBottomMargin = bottom;
			}
			enableReset = true;
		}
		// flag and relayout act independently. flag reapplies the container params and padding;
		// relayout rebuilds the cells.
		if(flag && enableReset)
		{
			resetParams();
		}

		if(relayout && enableReset)
		{
			populateItems(dataList);
		}
	}

	/**
	 * @param listener
	 * @Description: add listeners
	 */
	public void setMusicTypeSingerItemOnClickListener(MusicTypeSingerItemOnClickListener_v6_3 listener)
	{
		clickListener = listener;
	}

	/**
	 * @param value
	 * @param flag
	 * @Description: set random value
	 */
	public void setRandomValue(int value, boolean flag)
	{
		// Only the images use this value, so the container params are not reset.
		randomValue = value;
		if(flag)
		{
			populateItems(dataList);
		}
	}

	/**
	 * @param resId
	 * @param flag                    whether the reset parameters and refresh the control layout
	 * @Description:The children is selected by the background
	 */
	public void setSelectedBackgroundResourceId(int resId, boolean flag)
	{
		selectedBackgroundResId = resId;
		if(flag)
		{
			resetParams();
			populateItems(dataList);
		}
	}

	/**
	 * @param width
	 * @param flag   whether the reset parameters and refresh the control layout
	 * @Description:width interface
	 */
	public void setWidth(int width, boolean flag)
	{
		// Pass a px value to get computed cell sizes. MATCH_PARENT or WRAP_CONTENT leave the cell
		// width at 0.
		this.width = width;
		if(flag)
		{
			resetParams();
			populateItems(dataList);
		}
	}

	public interface MusicTypeSingerItemOnClickListener_v6_3
	{
		public void onClick(View view, RankDataListItem item);

		/**
		 * Checked before each tap is handled. Returning false ignores the tap entirely.
		 */
		public boolean isCanClickable(); // whether you can click
	}
}
