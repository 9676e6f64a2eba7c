/*
 * Builds a wrapped list of clickable tag labels: one TextView is created and measured per data
 * item, and tags are packed left to right into horizontal row layouts stacked vertically inside
 * this container. Styling values come from XML attributes or the public setters and feed both the
 * container's own layout params and every tag view. A setter called with layout true rebuilds all
 * tag views from the stored items. Collapsing hides lines beyond minShowLineNum and expanding
 * shows them again, without a rebuild. A click selects one tag, clears the others, restyles them
 * and reports the item to a TagOnClickListener.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.palmplay.model.v6_1.BaseTagItem;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical container whose direct children are the lines of tags. Each line is either a horizontal
 * LinearLayout holding several tag TextViews or a single TextView added directly. Children are
 * placed by the custom onLayout, not by LinearLayout's own placement.
 */
public class TagLinearLayout extends LinearLayout {

    /**
     * Chooses which side a margin or padding setter changes. ALL, and any value that matches none
     * of the four sides (null included), sets all four.
     */
    public static enum DistanceType {
        LEFT, TOP, RIGHT, BOTTOM, ALL
    }


    /**
     * Margins of this container. They are written into its own layout params and subtracted from
     * tagWidth to get the width left for tags. onLayout also adds marginLeft and marginTop to the
     * start position of the first line.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    /**
     * Padding of this container. Like the margins, it is applied to the view, subtracted from the
     * available width and added to the start position in onLayout.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Margins applied to every tag TextView; they count toward each tag's width when lines are
     * packed.
     */
    private int childMarginLeft;
    private int childMarginTop;
    private int childMarginRight;
    private int childMarginBottom;

    /**
     * Padding inside every tag TextView; it also counts toward each tag's width.
     */
    private int childPaddingLeft;
    private int childPaddingTop;
    private int childPaddingRight;
    private int childPaddingBottom;

    /**
     * Layout params of this container, created lazily by getParams from tagWidth and tagHeight and
     * reused afterwards; resetParams rewrites their fields.
     */
    private LayoutParams params;

    /**
     * Size of the container. Tags are laid out only when tagWidth is a fixed pixel value; with
     * WRAP_CONTENT or MATCH_PARENT, layoutTags adds no views. tagWidth is also the width given to
     * every row layout.
     */
    private int tagWidth;
    private int tagHeight;

    /**
     * Gravity stored in the container's own layout params, which positions it in its parent.
     */
    private int layoutGravity = Gravity.LEFT | Gravity.TOP;
    private int containerGravity = Gravity.CENTER;
    /**
     * layout_gravity of each tag view inside its row.
     */
    private int childLayoutGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * Gravity of the text inside each tag view.
     */
    private int childGravity = Gravity.CENTER;

    /**
     * Drawable ids that setTextViewSelectedColorAndBg swaps on each tag according to its selected
     * state. If no attribute is given, both default to a transparent drawable in initialize.
     */
    private int backgroundResourceId;
    private int selectedBackgroundResourceId;
    /**
     * Text colors for unselected and selected tags; initialize replaces these zero defaults with
     * attribute or resource colors.
     */
    private int childTextColor = 0;
    private int childSelectedTextColor = 0;
    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
     */
    private int childTextSize = 14;

    /**
     * Copy of the items last given to setTags. layoutTags builds views from it and the click
     * handler updates its selected flags, so a rebuild restores the selection from the data.
     */
    private List<BaseTagItem> tags = new ArrayList<>();

    private TagOnClickListener tagOnClickListener;

    //默认显示的行数
    private int minShowLineNum = 0;
    //最多显示的行数
    private int maxShowLineNum = Integer.MAX_VALUE - 1;

    /**
     * When false, neither the line cap nor the collapsed line count applies: every line is built
     * and every line stays visible.
     */
    private boolean controlShowLineNum = false;

    /**
     * When false and controlShowLineNum is set, only the first minShowLineNum lines stay visible.
     */
    private boolean expanded = false;

    /**
     * Appended to names cut down to TagItem.limitLen characters.
     */
    private final String ellipsis = "...";
    /**
     * Width removed from the budget at the start of every line, so each line holds at most
     * maxWidth - offsetWidth of tags.
     */
    private int offsetWidth = 0;

    /**
     * Start and end margins and relative padding exist from API 17, so they are used only on those
     * versions.
     */
    boolean relativePaddingSupported = Build.VERSION.SDK_INT >= 17;

    /**
     * One handler shared by all tag views. The order matters: first the data items are updated,
     * then all views are deselected and restyled, then the clicked view is selected and restyled.
     * As a result, only one tag view looks selected when the listener is called.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // The listener can veto clicks; when it does, no selection state changes at all.
            if (tagOnClickListener != null && !tagOnClickListener.isCanClickable()) {
                return;
            }

            // Each tag view carries its item as the view tag, set in layoutTags.
            Object obj = v.getTag();
            if (obj == null || !(obj instanceof BaseTagItem)) {
                return;
            }

            BaseTagItem tagItem = (BaseTagItem) obj;

            // Sets every stored item's flag to true only if its non-empty id equals the clicked
            // one, so items sharing that id are all marked.
            setTagsSelected(tagItem.getIdValue());
            // Deselects and restyles every tag view, including those inside row layouts, before
            // the clicked one is selected.
            setChildrenSelected(TagLinearLayout.this, false);

            v.setSelected(true);

            // Marks the clicked item even when its id is empty and setTagsSelected just cleared
            // it.
            tagItem.setSelectedValue(v.isSelected());

            if (v instanceof TextView) {
                setTextViewSelectedColorAndBg(((TextView) v));
            }

            if (tagOnClickListener != null) {
                tagOnClickListener.onClick(v, tagItem);
            }
        }
    };

    /**
     * Each constructor calls initializeWidthAndHeight before initialize, because initialize builds
     * the layout params from tagWidth and tagHeight through getParams.
     */
    public TagLinearLayout(Context context) {
        super(context);
        initializeWidthAndHeight();
        initialize(context, null);
    }

    /**
     * Sets the size fields in place of the defaults, so the params created in initialize use these
     * values. A fixed width passed here is what lets layoutTags place tags.
     */
    public TagLinearLayout(Context context, int width, int height) {
        super(context);
        this.tagWidth = width;
        this.tagHeight = height;
        initialize(context, null);
    }

    public TagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    public TagLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    public TagLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    /**
     * Sets visibility on leaf views only, recursing into nested groups; the groups themselves,
     * such as row layouts, keep their own visibility.
     */
    private void setChildrenVisibility(ViewGroup group, int visibility) {
        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                setChildrenVisibility((ViewGroup) v, visibility);
            } else {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * Recursively sets the selected state on every leaf view and restyles each TextView to match.
     */
    private void setChildrenSelected(ViewGroup group, boolean selected) {
        int childCount = group.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = group.getChildAt(i);
                if (view instanceof ViewGroup) {
                    setChildrenSelected(((ViewGroup) view), selected);
                } else {
                    view.setSelected(selected);
                    if (view instanceof TextView) {
                        setTextViewSelectedColorAndBg(((TextView) view));
                    }
                }
            }
        }
    }

    /**
     * Discards all child views and builds one TextView per item, packing them into lines no wider
     * than maxWidth. A line is added only while isLineLimitReached allows it; the first refusal
     * ends the loop, and the remaining items get no view.
     */
    private void layoutTags(List<? extends BaseTagItem> tags) {
        if (tags == null) {
            return;
        }
        removeAllViews();

        int maxWidth = tagWidth;

        int viewCount = tags.size();

        // An empty list hides the whole container; a non-empty one shows it again.
        setVisibility(viewCount > 0 ? View.VISIBLE : View.GONE);

        LinearLayout rowLayout = null;

        // Only a fixed pixel width gives a budget to pack against; for either of these two
        // constants the loop below creates nothing.
        boolean wrapContentSupported = tagWidth == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean matchParentSupported = tagWidth == ViewGroup.LayoutParams.MATCH_PARENT;

        if (!wrapContentSupported && !matchParentSupported) {
            // Example: tagWidth 300 with padding 10 on each side and no margins gives maxWidth
            // 280.
            maxWidth = tagWidth - paddingLeft - paddingRight - marginLeft - marginRight;
        }

        // Budget of the current line. With offsetWidth 20, the example above starts each line at
        // 260.
        float widthLeftOnLine = maxWidth - offsetWidth;

        for (BaseTagItem tagData : tags) {

            if (!wrapContentSupported && !matchParentSupported) {//非WRAP_CONTENT和MATCH_PARENT
                TextView textView = new TextView(getContext());


                final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(lp);

                lp.gravity = childLayoutGravity;
                textView.setTextSize(childTextSize);
                textView.setGravity(childGravity);
                // Selection comes from the item, so rebuilding keeps which tag is selected.
                textView.setSelected(tagData.getSelectedValue());

                setTextViewSelectedColorAndBg(textView);

                // Start and end margins are set along with left and right, so the spacing also
                // holds under relative layout.
                if (relativePaddingSupported) {
                    lp.setMargins(childMarginLeft, childMarginTop, childMarginRight, childMarginBottom);
                    lp.setMarginStart(childMarginLeft);
                    lp.setMarginEnd(childMarginRight);
                    textView.setPaddingRelative(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);
                } else {
                    lp.setMargins(childMarginLeft, childMarginTop, childMarginRight, childMarginBottom);
                    textView.setPadding(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);
                }

                textView.setTag(tagData);
                textView.setOnClickListener(onTagClickListener);
                if (tagData instanceof TagItem) {
                    TagItem tagItem = null;
                    try {
                        tagItem = (TagItem) tagData;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    // Names longer than limitLen are cut and given the ellipsis. Example: limitLen
                    // 5 and the name Adventure show Adven..., eight characters, which the length
                    // filter of 5 + 3 just allows.
                    if (tagItem != null
                            && tagItem.isLimitLen
                            && tagItem.limitLen > 0
                            && tagItem.name.length() > tagItem.limitLen) {
                        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tagItem.limitLen + ellipsis.length())});
                        textView.setText(tagItem.name.substring(0, tagItem.limitLen));
                        textView.append(ellipsis);
                    } else {
                        textView.setText(tagData.getNameValue());
                    }
                } else {
                    textView.setText(tagData.getNameValue());
                }

                // Measures the text actually shown, ellipsis included, with the view's own paint,
                // which already carries the text size set above.
                TextPaint textPaint = textView.getPaint();
                String temp = textView.getText().toString();
                if (temp == null) {
                    temp = "";
                }
                float width = 0;
                try {
                    width = textPaint.measureText(temp) + 0.5f;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                // Full horizontal space the tag takes: the text plus child padding and margins on
                // both sides. Example: 100 px of text with padding 10 and margin 5 on each side
                // gives 130.
                float widthLeft = width + childPaddingLeft + childPaddingRight + childMarginLeft + childMarginRight;//标签占用宽度

                //剩余宽度不够 或者 换行后宽度不够，新建行
                if (widthLeft >= maxWidth || widthLeftOnLine <= 0) {

                    //检测new View时，是否超过了显示行数，不能超过
                    if (isLineLimitReached()) {
                        // Ends the whole build: once maxShowLineNum lines exist, this item and all
                        // later ones get no view.
                        break;
                    }


                    // Two cases land here. A tag at least as wide as a full line, or any tag that
                    // follows a line whose budget fell to zero, is added straight to the container
                    // as a line by itself. Example with a 260 budget: two 130-wide tags bring the
                    // row to 0, so a third goes here.
                    addView(textView);
                    // Forgets the current row, so the next tag that fits opens a fresh one.
                    rowLayout = null;

                    //恢复到每一行开始的宽度
                    widthLeftOnLine = maxWidth - offsetWidth;

                }
                //行剩余宽度大于0
                else if (widthLeftOnLine > 0) {

                    //如果余下宽度还够，不用新建行
                    if (widthLeft <= widthLeftOnLine) {

                        //行布局为空则创建，并添加到容器
                        if (rowLayout == null) {
                            // A row is created lazily for the first tag of a line; its width is
                            // tagWidth, not maxWidth.
                            rowLayout = new LinearLayout(getContext());

                            final LayoutParams lp1 = new LayoutParams(tagWidth, LayoutParams.WRAP_CONTENT);
                            rowLayout.setLayoutParams(lp1);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                            //检测new View时，是否超过了显示行数，不能超过
                            if (isLineLimitReached()) {
                                // The new row is dropped when the line cap is reached, and the
                                // loop stops.
                                break;
                            }

                            addView(rowLayout);

                        }

                        //添加到行
                        rowLayout.addView(textView);

                        // Example: a 260 budget minus a 130 tag leaves 130, so one more 130-wide
                        // tag still fits on this row.
                        widthLeftOnLine -= widthLeft;


                    }
                    //余下的宽度不够
                    else {

                        // The tag does not fit in what is left of the line, so the current row is
                        // closed and the budget reset before the tag is placed.
                        rowLayout = null;

                        //恢复到每一行开始的宽度
                        widthLeftOnLine = maxWidth - offsetWidth;

                        //单行也不够 ，new到新行
                        if (widthLeft >= maxWidth) {

                            //检测new View时，是否超过了显示行数，不能超过
                            if (isLineLimitReached()) {
                                break;
                            }


                            addView(textView);

                        }
                        //能满足单行
                        else {

                            //恢复到每一行开始的宽度
                            widthLeftOnLine = maxWidth - offsetWidth;


                            //行布局为空则创建，并添加到容器
                            if (rowLayout == null) {
                                // Always a new row at this point, since rowLayout was cleared
                                // above; the tag becomes its first child.
                                rowLayout = new LinearLayout(getContext());

                                final LayoutParams lp1 = new LayoutParams(tagWidth, LayoutParams.WRAP_CONTENT);
                                rowLayout.setLayoutParams(lp1);
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                                //检测new View时，是否超过了显示行数，不能超过
                                if (isLineLimitReached()) {
                                    break;
                                }

                                addView(rowLayout);

                            }

                            //添加到行
                            rowLayout.addView(textView);

                            // Charges the tag against the fresh line's budget, for example 260 -
                            // 130 leaves 130.
                            widthLeftOnLine -= widthLeft;

                        }


                    }


                }

            }

        }

        // Applies the collapsed or expanded visibility to the newly built lines.
        doExpand();
    }

    /**
     * 是否达到行数限制
     */
    private boolean isLineLimitReached() {
        // Counts direct children, each of which is one line. Because it is checked before a line
        // is added, building stops at exactly maxShowLineNum lines. It is never true unless
        // controlShowLineNum is set.
        return controlShowLineNum && getChildCount() >= maxShowLineNum;

    }

    /**
     * Clears every item except those whose non-empty id equals idValue; a null or empty idValue
     * selects none.
     */
    private void setTagsSelected(String idValue) {
        for (BaseTagItem tag : tags) {
            tag.setSelectedValue((!TextUtils.isEmpty(tag.getIdValue()) && tag.getIdValue().equals(idValue)));
        }
    }

    /**
     * 设置选中状态下的TextView的文字和背景颜色
     */
    private void setTextViewSelectedColorAndBg(TextView tagTextView) {
        // Relies on the view's selected state being set first; it picks both the text color and
        // the background from the selected or unselected pair.
        tagTextView.setTextColor(tagTextView.isSelected() ? childSelectedTextColor : childTextColor);
        tagTextView.setBackgroundResource(tagTextView.isSelected() ? selectedBackgroundResourceId : backgroundResourceId);
    }

    public void doExpand() {

        if (expanded) {
            setChildrenVisibility(this, View.VISIBLE);
        } else {

            int childCount = getChildCount();
            int checkNum = childCount;
            if (controlShowLineNum) {
                checkNum = Math.min(childCount, minShowLineNum);
            }

            for (int i = 0; i < checkNum; i++) {
                View view = getChildAt(i);
                // For a row, visibility is set on the tags inside it, so the row itself stays
                // VISIBLE.
                if (view instanceof ViewGroup) {
                    setChildrenVisibility((ViewGroup) view, View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }


            for (int i = checkNum; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof ViewGroup) {
                    setChildrenVisibility((ViewGroup) view, View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }

        postInvalidate();

    }

    /**
     * Creates the params once from the current size fields; later size changes reach them only
     * through resetParams.
     */
    public LayoutParams getParams() {
        if (params == null) {
            params = new LayoutParams(tagWidth, tagHeight);
        }
        return params;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<? extends BaseTagItem> getTags() {
        return tags;
    }

    /**
     * 得到显示行数
     */
    public int getVisibleLineNum() {
        // Counts direct children whose own visibility is VISIBLE; doExpand changes the tags inside
        // a row, not the row view itself.
        int result = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == VISIBLE) {
                result++;
            }
        }

        return result;
    }

    /**
     * Reads the styleable attributes, each defaulting to the field's current value, then applies
     * orientation, params, gravity and padding to this view. With null attrs, as from the
     * code-only constructors, every default is used.
     */
    public void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagLinearLayout);


        // Dimensions are read in pixels and truncated to int by the cast.
        paddingLeft = (int) typedArray.getDimension(R.styleable.TagLinearLayout_paddingLeft, paddingLeft);
        paddingTop = (int) typedArray.getDimension(R.styleable.TagLinearLayout_paddingTop, paddingTop);
        paddingRight = (int) typedArray.getDimension(R.styleable.TagLinearLayout_paddingRight, paddingRight);
        paddingBottom = (int) typedArray.getDimension(R.styleable.TagLinearLayout_paddingBottom, paddingBottom);

        marginLeft = (int) typedArray.getDimension(R.styleable.TagLinearLayout_marginLeft, marginLeft);
        marginTop = (int) typedArray.getDimension(R.styleable.TagLinearLayout_marginTop, marginTop);
        marginRight = (int) typedArray.getDimension(R.styleable.TagLinearLayout_marginRight, marginRight);
        marginBottom = (int) typedArray.getDimension(R.styleable.TagLinearLayout_marginBottom, marginBottom);
        offsetWidth = (int) typedArray.getDimension(R.styleable.TagLinearLayout_offsetWidth, offsetWidth);


        childPaddingLeft = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childPaddingLeft, childPaddingLeft);
        childPaddingTop = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childPaddingTop, childPaddingTop);
        childPaddingRight = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childPaddingRight, childPaddingRight);
        childPaddingBottom = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childPaddingBottom, childPaddingBottom);

        childMarginLeft = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childMarginLeft, childMarginLeft);
        childMarginTop = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childMarginTop, childMarginTop);
        childMarginRight = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childMarginRight, childMarginRight);
        childMarginBottom = (int) typedArray.getDimension(R.styleable.TagLinearLayout_childMarginBottom, childMarginBottom);

        // If the attribute is absent, the default colors come from the app's color resources.
        childTextColor = typedArray.getColor(R.styleable.TagLinearLayout_childTextColor, context.getResources().getColor(R.color.color_palmplay_17a5ef));
        childSelectedTextColor = typedArray.getColor(R.styleable.TagLinearLayout_childSelectedTextColor, context.getResources().getColor(R.color.color_palmplay_white));

        backgroundResourceId = typedArray.getResourceId(R.styleable.TagLinearLayout_childBackgroundResourceId, R.drawable.transparent);
        selectedBackgroundResourceId = typedArray.getResourceId(R.styleable.TagLinearLayout_childSelectedBackgroundResourceId, R.drawable.transparent);
        // Read as a plain integer rather than a dimension, and later used as a size in scaled
        // pixels.
        childTextSize = typedArray.getInteger(R.styleable.TagLinearLayout_childTextSize, childTextSize);

        // The typed array must be recycled once all values are read.
        typedArray.recycle();

        // Lines are stacked top to bottom.
        this.setOrientation(LinearLayout.VERTICAL);

        // Up to API 17 only left and right margins are set; later versions also get start and end
        // margins.
        if (Build.VERSION.SDK_INT <= 17) {//Build.VERSION_CODES.JELLY_BEAN_MR1
            getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
        } else {
            getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
            getParams().setMarginStart(marginLeft);
            getParams().setMarginEnd(marginRight);
        }
        getParams().gravity = layoutGravity;
        this.setGravity(containerGravity);

        // params was created by getParams just above, so it is not null here.
        this.setLayoutParams(params);
        if (Build.VERSION.SDK_INT <= 17) {
            this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            this.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }

    /**
     * Defaults to the full parent width and content height. With MATCH_PARENT, layoutTags places
     * no tags until setWidth gives a fixed width.
     */
    public void initializeWidthAndHeight() {
        tagWidth = LayoutParams.MATCH_PARENT;
        tagHeight = LayoutParams.WRAP_CONTENT;
    }

    public boolean isExpand() {
        return expanded;
    }

    /**
     * Replaces LinearLayout's placement. Every non-GONE child is stacked at the same left edge,
     * starting at marginLeft + paddingLeft and marginTop + paddingTop and shifted by the child's
     * own left and top margins. Each next child starts exactly measuredHeight lower. Sizes come
     * from LinearLayout's measuring.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // ---- the initial left and top position ----

        int tempLeft = marginLeft + paddingLeft;
        int tempTop = marginTop + paddingTop;
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            // Hidden lines take no vertical space.
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            final ViewGroup.LayoutParams lp = childView.getLayoutParams();
            int childLeft = tempLeft;
            int childRight = 0;
            int childTop = tempTop;
            int childBottom = 0;

            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) lp;
                childLeft += params.leftMargin;
                childTop += params.topMargin;
                childRight = childLeft + measuredWidth;
                childBottom = childTop + measuredHeight;

            } else {
                childRight = childLeft + measuredWidth;
                childBottom = childTop + measuredHeight;

            }

            childView.layout(childLeft, childTop, childRight, childBottom);
            // Example: starting at 10, a 40-high line with topMargin 5 is placed from 15 to 55,
            // and the next one starts at 50.
            tempTop += measuredHeight;

        }
    }

    /**
     * Copies the current size, margins and gravity into the shared params, reassigns them so the
     * parent lays out again, and re-applies padding. On API 17 and later the params are also set
     * to left-to-right direction before the start and end margins are written.
     */
    public void resetParams() {
        getParams().width = tagWidth;
        getParams().height = tagHeight;

        if (relativePaddingSupported) {//Build.VERSION_CODES.JELLY_BEAN_MR1
            getParams().setLayoutDirection(LAYOUT_DIRECTION_LTR);
            getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
            getParams().setMarginStart(marginLeft);
            getParams().setMarginEnd(marginRight);
        } else {
            getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        getParams().gravity = layoutGravity;

        this.setLayoutParams(params);
        if (relativePaddingSupported) {
            this.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        postInvalidate();
    }

    /**
     * Same pattern for every setter with a layout flag: with false, the value is only stored and
     * takes effect at the next rebuild; with true, the params are re-applied and all tag views are
     * rebuilt from tags.
     */
    public void setBackgroundResourceId(int backgroundResourceId, boolean layout) {
        this.backgroundResourceId = backgroundResourceId;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildGravity(int gravity, boolean layout) {
        this.childGravity = gravity;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildLayoutGravity(int gravity, boolean layout) {
        this.childLayoutGravity = gravity;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * A null or ALL distanceType sets all four child margins.
     */
    public void setChildMargin(int px, DistanceType distanceType, boolean layout) {
        if (distanceType == DistanceType.LEFT) {
            this.childMarginLeft = px;
        } else if (distanceType == DistanceType.TOP) {
            this.childMarginTop = px;
        } else if (distanceType == DistanceType.RIGHT) {
            this.childMarginRight = px;
        } else if (distanceType == DistanceType.BOTTOM) {
            this.childMarginBottom = px;
        } else {
            this.childMarginLeft = px;
            this.childMarginTop = px;
            this.childMarginRight = px;
            this.childMarginBottom = px;
        }
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildPadding(int px, DistanceType distanceType, boolean layout) {
        if (distanceType == DistanceType.LEFT) {
            this.childPaddingLeft = px;
        } else if (distanceType == DistanceType.TOP) {
            this.childPaddingTop = px;
        } else if (distanceType == DistanceType.RIGHT) {
            this.childPaddingRight = px;
        } else if (distanceType == DistanceType.BOTTOM) {
            this.childPaddingBottom = px;
        } else {
            this.childPaddingLeft = px;
            this.childPaddingTop = px;
            this.childPaddingRight = px;
            this.childPaddingBottom = px;
        }
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildSelectedTextColor(int textColor, boolean layout) {
        this.childSelectedTextColor = textColor;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildTextColor(int textColor, boolean layout) {
        this.childTextColor = textColor;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setChildTextSize(int size, boolean layout) {
        this.childTextSize = size;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setGravity(int gravity, boolean layout) {
        this.containerGravity = gravity;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Height reaches the params through resetParams; it plays no part in packing tags.
     */
    public void setHeight(int px, boolean layout) {
        this.tagHeight = px;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * When off, the next rebuild and doExpand ignore both the line cap and the collapsed line
     * count.
     */
    public void setIsControlShowLineNum(boolean controlShowLineNum, boolean layout) {
        this.controlShowLineNum = controlShowLineNum;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Changes visibility only; no views are rebuilt.
     */
    public void setIsExpand(boolean expand) {
        this.expanded = expand;
        doExpand();
    }

    public void setLayoutGravity(int gravity, boolean layout) {
        this.layoutGravity = gravity;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setMargin(int px, DistanceType distanceType, boolean layout) {
        if (distanceType == DistanceType.LEFT) {
            this.marginLeft = px;
        } else if (distanceType == DistanceType.TOP) {
            this.marginTop = px;
        } else if (distanceType == DistanceType.RIGHT) {
            this.marginRight = px;
        } else if (distanceType == DistanceType.BOTTOM) {
            this.marginBottom = px;
        } else {
            this.marginLeft = px;
            this.marginTop = px;
            this.marginRight = px;
            this.marginBottom = px;
        }
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Caps the lines built at the next rebuild; lines beyond the cap are never created, even when
     * expanded.
     */
    public void setMaxShowLineNum(int num, boolean layout) {
        this.maxShowLineNum = num;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Number of lines kept visible while collapsed; setTags also compares the line count against
     * it.
     */
    public void setMinShowLineNum(int num, boolean layout) {
        this.minShowLineNum = num;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Affects packing only, by shrinking every line's budget at the next rebuild.
     */
    public void setOffsetWidth(int offsetWidth, boolean layout) {
        this.offsetWidth = offsetWidth;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Overload taking a side. Unlike View.setPadding, it only stores the values unless layout is
     * true.
     */
    public void setPadding(int px, DistanceType distanceType, boolean layout) {
        if (distanceType == DistanceType.LEFT) {
            this.paddingLeft = px;
        } else if (distanceType == DistanceType.TOP) {
            this.paddingTop = px;
        } else if (distanceType == DistanceType.RIGHT) {
            this.paddingRight = px;
        } else if (distanceType == DistanceType.BOTTOM) {
            this.paddingBottom = px;
        } else {
            this.paddingLeft = px;
            this.paddingTop = px;
            this.paddingRight = px;
            this.paddingBottom = px;
        }

        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    public void setSelectedBackgroundResourceId(int selectedBackgroundResourceId, boolean layout) {
        this.selectedBackgroundResourceId = selectedBackgroundResourceId;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * isCanClickable is asked on each click, so the listener can be set or replaced at any time.
     */
    public void setTagOnClickListener(TagOnClickListener tagOnClickListener) {
        this.tagOnClickListener = tagOnClickListener;
    }

    /**
     * Copies the items into the internal list (null just clears it) and rebuilds. Returns true
     * when the built line count is at most minShowLineNum, so collapsing would hide nothing. For
     * example, 3 lines with minShowLineNum 2 return false.
     */
    public boolean setTags(List<? extends BaseTagItem> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        layoutTags(this.tags);
        return getChildCount() <= this.minShowLineNum;
    }

    /**
     * A fixed pixel width is needed for layoutTags to place tags; it also sets the width of every
     * row.
     */
    public void setWidth(int width, boolean layout) {
        this.tagWidth = width;
        if (layout) {
            resetParams();
            layoutTags(tags);
        }

    }

    /**
     * Flips the state and re-applies visibility without a rebuild.
     */
    public void toggleExpand() {
        this.expanded = !this.expanded;
        doExpand();
    }

    /**
     * isCanClickable is checked before any selection change; onClick receives the clicked view and
     * its item after the selection has been updated.
     */
    public static interface TagOnClickListener {
        boolean isCanClickable();

        void onClick(View v, BaseTagItem tagItem);
    }


}
