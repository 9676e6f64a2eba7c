/*
 * Lays out a list of MusicSinger entries as rows of up to four inflated item views, each an image
 * plus a name, stacked inside this vertical LinearLayout, and tracks which singer is selected when
 * an item is tapped. setMusicSinger copies the list into musicSingers and calls
 * populateSingerViews, which rebuilds every row from scratch. The setters store a value and, when
 * their refresh flag is true, reapply this view's layout params through resetParams and rebuild
 * the rows. Dimension fields start in dp and are converted to px once per constructor, so values
 * passed later to setDistance or setWidth are used as px. A tap updates isSelected on the data,
 * clears the selected state on every leaf view, marks the tapped name and forwards the event to
 * the external listener.
 */
package com.telnovel.palmplay.customview;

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
import com.telnovel.palmplay.customview.v6_3.MarginType;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized item view for displaying a {@link MusicSinger} list in a grid layout.
 */
public class MusicTypeSingerSelfAdaptrionView extends LinearLayout {

    /**
     * Starts as MATCH_PARENT through initializeWidthAndHeight; populateSingerViews also reads it
     * to decide whether item widths are computed.
     */
    private int width;
    private int height;
    /**
     * Created lazily by getParams from the width and height current at that moment; later changes
     * reach it only through resetParams.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Each row boundary gets half of this value on each side, so adjacent rows end up rowSpacing
     * apart.
     */
    private int rowSpacing = 8;// dp (spacing between rows)
    public static final int LINE_LIMIT = 2;// a lines' limit is 2
    private int selectedBackgroundResourceId;
    private int backgroundResourceId;
    /**
     * Used both as the row stride over the data and as the number of item views inflated per row.
     */
    public static final int LINE_CHILD_LIMIT = 4;// Maximum items per row
    /**
     * Packed colour ints; these and the two background ids are applied only while styleEnabled is
     * true.
     */
    private int childSelectedTextColor = -15227409;
    private int childTextColor = -7960430;
    private int outerMarginLeft = 0;// dp
    private int outerMarginTop = 4; // dp
    private int outerMarginRight = 4; // dp
    private int outerMarginBottom = 4; // dp
    private int paddingLeft = 4;// dp
    private int paddingTop = 8;// dp
    private int paddingRight = 4;// dp
    private int paddingBottom = 8;// dp

    private int itemMarginLeft = 8;// dp
    private int itemMarginTop = 4;// dp
    private int itemMarginRight = 8;// dp
    private int itemMarginBottom = 4;// dp

    /**
     * No initial value, so these stay zero after dp conversion.
     */
    private int itemPaddingLeft;// dp
    private int itemPaddingTop;// dp
    private int itemPaddingRight;// dp
    private int itemPaddingBottom;// dp

    /**
     * A single list instance that is cleared and refilled, never replaced; getListMusicSinger
     * hands out this same live list.
     */
    private List<MusicSinger> musicSingers = new ArrayList<MusicSinger>(); // displayed data
    private MusicTypeSingerView.MusicTypeSingerItemOnClickListener itemClickListener; // click singer item event
    private boolean styleEnabled = false; // background drawable and text color automatic processing function state
    /**
     * Fixed when the view is created; setRandomValue can replace it.
     */
    private int randomValue = DefaultDrawables.nextColorIndex(); // offset added to the item index when loading singer images

    public MusicTypeSingerSelfAdaptrionView(Context context) {
        super(context);
        // Width and height are set before conversion; convertDimensionsToPx also sets the vertical
        // orientation the row stacking relies on.
        initializeWidthAndHeight();
        convertDimensionsToPx(context);
    }

    public MusicTypeSingerSelfAdaptrionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWidthAndHeight();
        convertDimensionsToPx(context);
    }

    public MusicTypeSingerSelfAdaptrionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeWidthAndHeight();
        convertDimensionsToPx(context);
    }

    public MusicTypeSingerSelfAdaptrionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeWidthAndHeight();
        convertDimensionsToPx(context);
    }

    /**
     * Convert related dimensions value in dp to corresponding px.
     */
    private void convertDimensionsToPx(Context context) {
        // Vertical so that each row layout added by populateSingerViews goes below the previous
        // one.
        setOrientation(LinearLayout.VERTICAL);

        // Each field is converted in place exactly once per constructor, so after construction
        // these fields hold px and must not be passed through dip2px again.
        rowSpacing = DisplayUtil.dip2px(context, rowSpacing);
        outerMarginLeft = DisplayUtil.dip2px(context, outerMarginLeft);
        outerMarginTop = DisplayUtil.dip2px(context, outerMarginTop);
        outerMarginRight = DisplayUtil.dip2px(context, outerMarginRight);
        outerMarginBottom = DisplayUtil.dip2px(context, outerMarginBottom);
        paddingLeft = DisplayUtil.dip2px(context, paddingLeft);
        paddingTop = DisplayUtil.dip2px(context, paddingTop);
        paddingRight = DisplayUtil.dip2px(context, paddingRight);
        paddingBottom = DisplayUtil.dip2px(context, paddingBottom);
        itemMarginLeft = DisplayUtil.dip2px(context, itemMarginLeft);
        itemMarginTop = DisplayUtil.dip2px(context, itemMarginTop);
        itemMarginRight = DisplayUtil.dip2px(context, itemMarginRight);
        itemMarginBottom = DisplayUtil.dip2px(context, itemMarginBottom);
        itemPaddingLeft = DisplayUtil.dip2px(context, itemPaddingLeft);
        itemPaddingTop = DisplayUtil.dip2px(context, itemPaddingTop);
        itemPaddingRight = DisplayUtil.dip2px(context, itemPaddingRight);
        itemPaddingBottom = DisplayUtil.dip2px(context, itemPaddingBottom);
    }

    /**
     * Return the list of displayed data.
     */
    public List<MusicSinger> getListMusicSinger() {
        // Returns the live backing list rather than a copy; edits made through it appear only
        // after the next rebuild.
        return musicSingers;
    }

    /**
     * Lazy creation uses the current width and height, so a width set before the first call is
     * picked up here.
     */
    public LinearLayout.LayoutParams getParams() {
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, height);
        }
        return params;
    }

    public void initializeWidthAndHeight() {
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Reset the parameters.
     */
    public void resetParams() {
        // Copies the current width, height and outer margins into the params before applying them,
        // then sets this view's own padding from the padding fields.
        getParams().width = width;
        getParams().height = height;
        getParams().setMargins(outerMarginLeft, outerMarginTop, outerMarginRight, outerMarginBottom);
        setLayoutParams(params);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        postInvalidate();
    }

    /**
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setBackgroundResourceId(int resourceid, boolean refresh) {
        // The new background only reaches existing names through a rebuild, because styling is
        // applied while rows are populated.
        this.backgroundResourceId = resourceid;
        if (refresh) {
            resetParams();
            populateSingerViews(musicSingers);
        }
    }

    /**
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setChildSelectedTextColor(int selectedTextColor, boolean refresh) {
        this.childSelectedTextColor = selectedTextColor;
        if (refresh) {
            resetParams();
            populateSingerViews(musicSingers);
        }
    }

    /**
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setChildTextColor(int textColor, boolean refresh) {
        this.childTextColor = textColor;
        if (refresh) {
            resetParams();
            populateSingerViews(musicSingers);
        }
    }

    /**
     * @param padding Indicates internal margins or external margins.True represents internal margins, and False represents external margins.
     * @param updateParam Whether update the params or not
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setDistance(int leftDis, int topDis, int rightDis, int bottomDis, MarginType margin, boolean padding, boolean updateParam, boolean refresh) {
        // Stays true for the five handled MarginType values and becomes false otherwise, including
        // for a null margin, in which case nothing is stored or refreshed.
        boolean needRefresh = true;
        if (margin == MarginType.LEFT) {
            // For a single side only the matching argument is read; for LEFT, topDis, rightDis and
            // bottomDis are ignored.
            if (padding) {// It's padding
                paddingLeft = leftDis;
            } else {
                outerMarginLeft = leftDis;
            }
        } else if (margin == MarginType.TOP) {
            if (padding) {// It's padding
                paddingTop = topDis;
            } else {
                outerMarginTop = topDis;
            }
        } else if (margin == MarginType.RIGHT) {
            if (padding) {// It's padding
                paddingRight = rightDis;
            } else {
                outerMarginRight = rightDis;
            }
        } else if (margin == MarginType.BOTTOM) {
            if (padding) {// It's padding
                paddingBottom = bottomDis;
            } else {
                outerMarginBottom = bottomDis;
            }
        } else if (margin == MarginType.ALL) {
            if (padding) {// It's padding
                paddingLeft = leftDis;
                paddingTop = topDis;
                paddingRight = rightDis;
                paddingBottom = bottomDis;
            } else {
                outerMarginLeft = leftDis;
                outerMarginTop = topDis;
                outerMarginRight = rightDis;
                outerMarginBottom = bottomDis;
            }
        } else {
            needRefresh = false;
        }

        // updateParam and refresh act independently, so margins can be reapplied without
        // rebuilding the rows, or the reverse.
        if (updateParam && needRefresh) {
            resetParams();
        }

        if (refresh && needRefresh) {
            populateSingerViews(musicSingers);
        }
    }

    /**
     * Show singer info
     */
    public boolean setMusicSinger(List<MusicSinger> singerList) {
        boolean isSuccess = true;
        // Copies before clearing because the caller may pass getListMusicSinger() itself; without
        // the copy, clear() would also empty the argument and nothing would be added back.
        List<MusicSinger> newSingers = (singerList != null) ? new ArrayList<MusicSinger>(singerList) : null;
        musicSingers.clear();
        if (newSingers != null) {
            musicSingers.addAll(newSingers);
        }
        populateSingerViews(musicSingers);
        // Returns true when zero or one row was built, that is for up to four singers; five
        // singers make two rows and return false.
        int childCount = getChildCount();// number of rows
        if (childCount > 1) {
            isSuccess = false;
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    public void setMusicTypeSingerItemOnClickListener(MusicTypeSingerView.MusicTypeSingerItemOnClickListener musicTypeSingerItemOnClickListener) {
        itemClickListener = musicTypeSingerItemOnClickListener;
    }

    /**
     * Set the offset added to the item index when loading singer images.
     */
    public void setRandomValue(int randomValue, boolean refresh) {
        // The new offset changes the index handed to ImageLoader for each item; layout params are
        // not reapplied here.
        this.randomValue = randomValue;
        if (refresh) {
            populateSingerViews(musicSingers);
        }
    }

    /**
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setSelectedBackgroundResourceId(int resourceid, boolean refresh) {
        this.selectedBackgroundResourceId = resourceid;
        if (refresh) {
            resetParams();
            populateSingerViews(musicSingers);
        }
    }

    /**
     * Set the width of MusicSinger in grid layout
     *
     * @param width width in px; item widths are calculated only when it is neither MATCH_PARENT nor WRAP_CONTENT
     * @param refresh Whether repopulate SingerViews or not
     */
    public void setWidth(int width, boolean refresh) {
        // Given in px. For example, width 1080 with paddings of 12px on each side, outer margins 0
        // and 12px and item margins of 24px gives 1080-12-12-0-12 = 1044 for each row, 1044/4 - 24
        // - 24 = 213 for each item.
        this.width = width;

        if (refresh) {
            resetParams();
            populateSingerViews(musicSingers);
        }
    }

    /**
     * Add the view into ViewGroup
     *
     * @param singerList List<MusicSinger>
     */
    private void populateSingerViews(List<MusicSinger> singerList) {
        // Clears previous rows first so repeated rebuilds do not stack duplicates.
        removeAllViews();
        if (null != singerList) {
            int size = singerList.size();
            setVisibility(View.VISIBLE);
            // For MATCH_PARENT or WRAP_CONTENT, itemWidth stays 0 and each row gets that same
            // constant as its width.
            boolean isWrapContent = width == ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean isMatchParent = width == ViewGroup.LayoutParams.MATCH_PARENT;
            int itemWidth = 0;
            int subjectLayoutWidth = width;
            if (!isWrapContent && !isMatchParent) {
                subjectLayoutWidth = subjectLayoutWidth - paddingLeft - paddingRight - outerMarginLeft - outerMarginRight;
                itemWidth = (subjectLayoutWidth / LINE_CHILD_LIMIT) - itemMarginLeft - itemMarginRight;
            }

            // Steps four singers at a time, so size singers produce size/4 rows rounded up.
            for (int i = 0; i < size; i = i + LINE_CHILD_LIMIT) {
                LinearLayout subjectLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(subjectLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                subjectLayout.setLayoutParams(p);
                subjectLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(subjectLayout);

                // Only the first row gets a bottom margin, only the last a top margin and middle
                // rows both; a single row gets neither. For 9 singers: i=0 bottom, i=4 both, i=8
                // top.
                if (i + LINE_CHILD_LIMIT >= size) {// last
                    if (i != 0) {
                        p.topMargin = rowSpacing / 2;
                    }
                } else if (i == 0) {
                    if (i + LINE_CHILD_LIMIT < size) {
                        p.bottomMargin = rowSpacing / 2;
                    }
                } else {// middle row
                    p.topMargin = rowSpacing / 2;
                    p.bottomMargin = rowSpacing / 2;
                }

                for (int columnIndex = 0; columnIndex < LINE_CHILD_LIMIT; columnIndex++) {
                    // Inflated with no root, so the item has no layout params until it is added to
                    // the row, which supplies LinearLayout defaults; the cast below depends on
                    // that order.
                    LinearLayout itemView = (LinearLayout) inflate(getContext(),
                            R.layout.layout_music_type_singer_view_item, null);
                    subjectLayout.addView(itemView);
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    LinearLayout.LayoutParams itemlayoutParams = (LayoutParams) layoutParams;
                    itemlayoutParams.width = itemWidth;
                    itemlayoutParams.setMargins(itemMarginLeft, itemMarginTop, itemMarginRight, itemMarginBottom);
                    itemView.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);

                    ImageView iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
                    {
                        ViewGroup.LayoutParams imgParams = iv_image.getLayoutParams();
                        LinearLayout.LayoutParams imgItemlayoutParams = (LayoutParams) imgParams;
                        // Makes the image square, sized to the item width minus the image's own
                        // horizontal margins from the item layout.
                        imgItemlayoutParams.width = itemlayoutParams.width - imgItemlayoutParams.leftMargin - imgItemlayoutParams.rightMargin;
                        imgItemlayoutParams.height = imgItemlayoutParams.width;
                    }

                    // On a last row with fewer than four singers, get throws for the first missing
                    // index, and the catch logs and leaves the column loop, ending that row.
                    int currentSubjectIndex = i + columnIndex;
                    MusicSinger musicSinger = null;
                    try {
                        musicSinger = singerList.get(currentSubjectIndex);
                    } catch (Exception e) {
                        LogUtils.e(e);
                        break;// index out of bounds on a partly filled last row
                    }
                    // The tag carries the singer to childClickListener, which reads it back on
                    // tap.
                    itemView.setTag(musicSinger);
                    itemView.setOnClickListener(childClickListener);

                    TextView tv_singer_name = (TextView) itemView.findViewById(R.id.tv_name);
                    {
                        ViewGroup.LayoutParams nameParams = tv_singer_name.getLayoutParams();
                        // Keeps the name exactly as wide as its item.
                        nameParams.width = itemlayoutParams.width;
                    }
                    // The index passed to ImageLoader is the singer's position in the list plus
                    // randomValue.
                    ImageLoader.loadImage(musicSinger.imgUrl,
                            RankItemType.SINGER,
                            currentSubjectIndex + randomValue,
                            false, iv_image);
                    // Selection comes from the data first, because setTextViewSelectedColorAndBg
                    // reads the view's selected state.
                    tv_singer_name.setSelected(musicSinger.isSelected);
                    setTextViewSelectedColorAndBg(tv_singer_name);
                    tv_singer_name.setText(musicSinger.name);
                }
            }
            // Hides the whole view when the list is empty; a null list leaves it emptied but with
            // its visibility unchanged.
            setVisibility((size > 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mark only the singer with the given id as selected.
     *
     * @param singerID id of the singer to select
     */
    private void setTagsSelected(String singerID) {
        // Entries with an empty singerID are never selected; every entry whose singerID equals the
        // given id is selected, so duplicate ids all become selected, and a null id selects none.
        for (MusicSinger musSinger : musicSingers) {
            if (musSinger != null) {
                musSinger.isSelected = TextUtils.isEmpty(musSinger.singerID) ? false : musSinger.singerID.equals(singerID) ? true : false;
            }
        }
    }

    /**
     * Apply text color and background for the selected state when styling is enabled.
     */
    private void setTextViewSelectedColorAndBg(TextView childView) {
        // Does nothing while styleEnabled is false, leaving the layout's own text colour and
        // background.
        if (styleEnabled) {
            childView.setTextColor(childView.isSelected() ? childSelectedTextColor : childTextColor);
            childView.setBackgroundResource(childView.isSelected() ? selectedBackgroundResourceId : backgroundResourceId);
        }
    }

    /**
     * Click item callback for child view
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Proceeds when there is no external listener or the listener reports that clicks are
            // allowed.
            if (v != null && (itemClickListener == null || itemClickListener.isCanClickable())) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof MusicSinger) {
                    MusicSinger curretMusicSinger = (MusicSinger) tag;

                    // set the tag selected
                    setTagsSelected(curretMusicSinger.singerID);
                    // clear all children's selected state
                    setChildrenSelected(MusicTypeSingerSelfAdaptrionView.this, false);

                    // Data is updated and every leaf view deselected before the tapped name is
                    // marked, so only the tapped item ends up styled as selected.
                    if (v instanceof LinearLayout) {
                        View childView = v.findViewById(R.id.tv_name);
                        childView.setSelected(true);
                        // Copies the view state back onto the singer so the data agrees with what
                        // is shown.
                        curretMusicSinger.isSelected = childView.isSelected();
                        if (childView instanceof TextView) {
                            setTextViewSelectedColorAndBg((TextView) childView);
                        }
                    }
                    // The external listener is notified after the internal selection and styling
                    // are done.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v, curretMusicSinger);
                    }
                }
            }
        }
    };

    /**
     * Set the selected state of all leaf children and refresh their text style.
     */
    private void setChildrenSelected(ViewGroup viewGroup, boolean selected) {
        // Recurses through nested groups and sets the state only on non-group views, restyling
        // each TextView it reaches.
        int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    setChildrenSelected(((ViewGroup) childView), selected);
                } else {
                    childView.setSelected(selected);
                    if (childView instanceof TextView) {
                        setTextViewSelectedColorAndBg((TextView) childView);
                    }
                }
            }
        }
    }
}
