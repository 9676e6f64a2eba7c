/*
 * Lays out a list of singers as tiles, each an image above a name, inside a vertical LinearLayout
 * that packs the tiles into horizontal rows sized to a fixed pixel width. setMusicSinger copies
 * the list into musicSingers and calls addSingerViews, which rebuilds every tile from those models
 * and the spacing fields, then calls doExpand so a collapsed view shows only its first row.
 * Clicking a tile marks that singer selected in the models and in the views, then forwards the
 * click to the optional listener. Spacing, color and size setters only store a value unless asked
 * to reset, in which case they reapply the layout params and rebuild all tiles.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each tile is tagged with its MusicSinger model, which the click handler reads back to update
 * selection.
 */
public class MusicTypeSingerView extends LinearLayout {
    // image size in dp, converted to px in initialize()
    private static final int IMG_DP_SIZE = 64;
    /**
     * Static, so every instance shares it; each call to initialize overwrites it with IMG_DP_SIZE
     * converted to pixels, e.g. 128 px at density 2.
     */
    public static  int IMG_DP_WIDTH_HEIGHT = 64;
    private int selectedBackgroundResourceId;
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int layoutGravity = Gravity.LEFT | Gravity.TOP;
    private int gravity = Gravity.CENTER;
    private int childPaddingLeft;
    private int childPaddingTop;
    private int childPaddingRight;
    private int childPaddingBottom;
    private int childMarginLeft;
    private int childMarginTop;
    private int childMarginRight;
    private int childMarginBottom;
    private int childLayoutGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private int childGravity = Gravity.CENTER;
    /**
     * Zero only until initialize, which replaces both text colors with the attribute or resource
     * defaults.
     */
    private int childTextColor = 0;
    private int childSelectedTextColor = 0;
    private int backgroundResourceId;
    /**
     * Passed to TextView.setTextSize(float), so it is read in sp.
     */
    private int childTextSize = 14;
    /**
     * Created lazily by getParams from width and height at the first call, then reused and updated
     * by resetParams.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Owned list, cleared and refilled by setMusicSinger; getListMusicSinger hands out this same
     * instance.
     */
    private List<MusicSinger> musicSingers = new ArrayList<>();
    private MusicTypeSingerItemOnClickListener onItemClickListener;
    /**
     * When false, doExpand keeps only the first direct child's content visible.
     */
    private boolean isExpand=true;
    /**
     * Added to each tile's index and passed to ImageLoader, so tiles in one view get consecutive
     * values.
     */
    private int randomValue= DefaultDrawables.randomIndex();

    /**
     * isCanClickable gates the whole click handler: when it returns false, neither selection nor
     * onClick happens.
     */
    public interface MusicTypeSingerItemOnClickListener {
        void onClick(View v, final MusicSinger musicSinger);
        boolean isCanClickable();
    }

    /**
     * Width starts as MATCH_PARENT, and addSingerViews builds no tiles for MATCH_PARENT or
     * WRAP_CONTENT, so a fixed width must be set before tiles appear.
     */
    public MusicTypeSingerView(Context context) {
        super(context);
        initializeWidthAndHeight();
        initialize(context, null);
    }

    /**
     * Skips initializeWidthAndHeight; width and height must be assigned before initialize because
     * getParams captures them when it first builds the layout params.
     */
    public MusicTypeSingerView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        initialize(context, null);
    }

    public MusicTypeSingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    public MusicTypeSingerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    public MusicTypeSingerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeWidthAndHeight();
        initialize(context, attrs);
    }

    private View.OnClickListener itemClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs when no listener is set, or when a set listener allows clicks.
            if (v != null && (onItemClickListener == null || onItemClickListener.isCanClickable())) {
                Object tag=v.getTag();
                if (tag!=null && tag instanceof MusicSinger){
                    MusicSinger musicSinger = (MusicSinger) tag;
                    // Updates the models first so every singer sharing the clicked singerID
                    // becomes selected and all others are cleared.
                    setTagsSelected(musicSinger.singerID);
                    // Clears every leaf view before selecting the clicked name; reversing the
                    // order would clear the new selection too.
                    setChildrenSelected(MusicTypeSingerView.this,false);
                    if (v instanceof LinearLayout) {
                        View nameView = v.findViewById(R.id.tv_name);
                        nameView.setSelected(true);
                        // Writes the view's state back to the model so a later rebuild in
                        // addSingerViews shows the same selection.
                        musicSinger.isSelected = nameView.isSelected();
                        if (nameView instanceof TextView){
                            setTextViewSelectedColorAndBg((TextView)nameView);
                        }
                    }
                    // The listener is called only after models and views are updated, so it sees
                    // the new selection.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, musicSinger);
                    }
                }
            }
        }
    };


    /**
     * set the visibility of children views
     *
     * @param viewGroup child container
     * @param visibility children views visibility
     */
    private void setChildrenVisibility(ViewGroup viewGroup,int visibility) {
        // Recurses through nested groups and changes only leaf views; the row and tile containers
        // keep their own visibility.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenVisibility((ViewGroup) child,visibility);
            } else {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * set the selected of children views
     *
     * @param viewGroup child container
     * @param isSeleced children views selected
     */
    private void setChildrenSelected(ViewGroup viewGroup,boolean isSeleced) {
        int childCount = viewGroup.getChildCount();
        // An empty container needs no work, so the loop is skipped.
        if (childCount<=0){
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenSelected((ViewGroup) child,isSeleced);
            } else {
                child.setSelected(isSeleced);
                if (child instanceof TextView){
                    setTextViewSelectedColorAndBg((TextView)child);
                }
            }
        }
    }

    /**
     * If one row can't add one item,we adjust the LayoutParams
     * @param tags
     */
    private void addSingerViews(List<MusicSinger> tags){
        // Only a null list returns early; an empty list still clears the views and hides this
        // view.
        if (tags == null) {
            return;
        }
        // Every call rebuilds all tiles from scratch, so tile views are never reused between
        // calls.
        removeAllViews();
        int tagsCount = tags.size();
        // An empty list leaves the view GONE and takes no space.
        setVisibility(tagsCount>0?VISIBLE:GONE);

        boolean isWrapContent=width==LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean isMatchParent=width==LinearLayout.LayoutParams.MATCH_PARENT;
        int availableWidth=width;
        // Padding and margins are removed only from a fixed width, e.g. 500 with 10 padding and 0
        // margin on each side leaves 480 for tiles.
        if (!isWrapContent && !isMatchParent){
            availableWidth=availableWidth-paddingLeft-paddingRight-marginLeft-marginRight;
        }
        // Width still free in the current row, reset to availableWidth whenever a row ends.
        float anchorWidth=availableWidth;

        LinearLayout ll=null;

        for (int i = 0; i < tagsCount; i++) {
            final MusicSinger musicSinger = tags.get(i);
            // With MATCH_PARENT or WRAP_CONTENT no tile is created, so the loop adds nothing.
            if (!isWrapContent && !isMatchParent) {
                LinearLayout tagView = (LinearLayout) inflate(getContext(), R.layout.layout_music_type_singer_view_item, null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Tile width is the image size plus horizontal child padding, so image and name
                // fit exactly inside it.
                layoutParams.width=IMG_DP_WIDTH_HEIGHT+childPaddingLeft+childPaddingRight;
                tagView.setOrientation(VERTICAL);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                tagView.setLayoutParams(layoutParams);
                layoutParams.gravity = childLayoutGravity;
                tagView.setGravity(childGravity);
                layoutParams.setMargins(childMarginLeft, childMarginTop, childMarginRight, childMarginBottom);
                tagView.setPadding(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);

                // The tag lets the shared click listener find the model for the tapped tile.
                tagView.setTag(musicSinger);
                tagView.setOnClickListener(itemClickListener);

                //init imageview
                ImageView imageView= (ImageView) tagView.findViewById(R.id.iv_image);
                // Image and name share the static pixel size, so every tile in every instance has
                // the same width.
                imageView.getLayoutParams().width=IMG_DP_WIDTH_HEIGHT;
                imageView.getLayoutParams().height=IMG_DP_WIDTH_HEIGHT;
                // The index is added so each tile passes a different value to the loader.
                ImageLoader.loadImage(musicSinger.imgUrl, RankItemType.SINGER,randomValue+i,false,imageView);

                //init text view
                TextView tv= (TextView) tagView.findViewById(R.id.tv_name);
                tv.getLayoutParams().width=IMG_DP_WIDTH_HEIGHT;
                tv.setTextSize(childTextSize);
                // Selection is restored from the model, so singers selected earlier stay
                // highlighted after a rebuild.
                tv.setSelected(musicSinger.isSelected);
                setTextViewSelectedColorAndBg(tv);
                tv.setText(musicSinger.name);


                // Space taken per tile, e.g. tile width 192 with margins 8 and 8 gives 192 + 0.5 +
                // 8 + 8 = 208.5.
                float finalValue=layoutParams.width+0.5f+childMarginLeft;
                float margin=finalValue+childMarginRight;

                // A tile as wide as the whole row goes directly into this view on a line of its
                // own, and the next tile starts a fresh row.
                if (margin>=availableWidth){
                    anchorWidth=availableWidth;
                    ll=null;
                    addView(tagView);
                    continue;
                }

                // A row filled exactly to zero ends; this tile is added directly to this view, not
                // inside a row, and the next tile opens a new row.
                if (anchorWidth<=0){
                    anchorWidth=availableWidth;
                    ll=null;
                    addView(tagView);
                }else if (anchorWidth>0){
                    // With 500 available and 208.5 per tile, the first two tiles fit (500, then
                    // 291.5 left) and the third, with 83 left, opens a new row.
                    if (margin<=anchorWidth){
                        // A row container is created only when a tile needs it, so no empty row is
                        // added.
                        if (ll==null){
                            ll=new LinearLayout(getContext());
                            ll.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
                            ll.setOrientation(HORIZONTAL);
                            addView(ll);
                        }

                        ll.addView(tagView);
                        // Can reach exactly zero on a perfect fit, which the check above handles
                        // on the next tile.
                        anchorWidth=anchorWidth-margin;

                    }else{
                        // This tile does not fit in the current row, so that row ends here.
                        anchorWidth=availableWidth;
                        ll=null;

                        // Already handled by the check before the row logic, so the new-row branch
                        // below is the one taken.
                        if (margin>=availableWidth){
                            addView(tagView);
                        }else{
                            //create new linearLayout
                            ll=new LinearLayout(getContext());
                            ll.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
                            ll.setOrientation(HORIZONTAL);
                            addView(ll);

                            //add tagView to LinearLayout
                            ll.addView(tagView);

                            //set ll  final width
                            anchorWidth=availableWidth-margin;

                        }
                    }
                }

            }
        }

        // Applies the current expand state to the new tiles, so a collapsed view stays collapsed
        // after a rebuild.
        doExpand();
    }

    private void setTagsSelected(String tagId){
        for (MusicSinger musicSinger : musicSingers) {
            if (musicSinger!=null) {
                // Singers with an empty or null ID are never selected, even if tagId is also
                // empty.
                musicSinger.isSelected = !TextUtils.isEmpty(musicSinger.singerID)?musicSinger.singerID.equals(tagId):false;
            }
        }
    }

    /**
     * Returns the live list, so changes by the caller affect later rebuilds.
     */
    public List<MusicSinger> getListMusicSinger() {
        return musicSingers;
    }

    public LayoutParams getParams() {
        // Created once; later width or height changes reach it only through resetParams.
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
        }
        return layoutParams;
    }

    private void setTextViewSelectedColorAndBg(TextView textView){
        // Chooses color and background from the view's current selected state, so call it after
        // setSelected.
        textView.setTextColor(textView.isSelected() ? childSelectedTextColor :childTextColor);
        textView.setBackgroundResource(textView.isSelected()?selectedBackgroundResourceId:backgroundResourceId);
    }

    public void initialize(Context context, AttributeSet attrs) {
        // Runs for each new instance and resets the shared static size for all of them.
        IMG_DP_WIDTH_HEIGHT= DisplayUtil.dip2px(getContext(),IMG_DP_SIZE);
        //get attributeSet from xml
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagLinearLayout);
        // Attributes are read by position in the TagLinearLayout styleable, defaulting to the
        // current field values; dimensions are cut to whole pixels.
        paddingLeft = (int) typedArray.getDimension(26, paddingLeft);
        paddingTop = (int) typedArray.getDimension(29, paddingTop);
        paddingRight = (int) typedArray.getDimension(27, paddingRight);
        paddingBottom = (int) typedArray.getDimension(24, paddingBottom);
        marginLeft = (int) typedArray.getDimension(19, marginLeft);
        marginTop = (int) typedArray.getDimension(22, marginTop);
        marginRight = (int) typedArray.getDimension(20, marginRight);
        marginBottom = (int) typedArray.getDimension(17, marginBottom);
        childPaddingLeft = (int) typedArray.getDimension(9, childPaddingLeft);
        childPaddingTop = (int) typedArray.getDimension(12, childPaddingTop);
        childPaddingRight = (int) typedArray.getDimension(10, childPaddingRight);
        childPaddingBottom = (int) typedArray.getDimension(7, childPaddingBottom);
        childMarginLeft = (int) typedArray.getDimension(3, childMarginLeft);
        childMarginTop = (int) typedArray.getDimension(6, childMarginTop);
        childMarginRight = (int) typedArray.getDimension(4, childMarginRight);
        childMarginBottom = (int) typedArray.getDimension(1, childMarginBottom);
        // Unset text colors fall back to the two resource colors, and unset backgrounds to the
        // transparent drawable.
        childTextColor = typedArray.getColor(15, context.getResources().getColor(R.color.color_palmplay_17a5ef));
        childSelectedTextColor = typedArray.getColor(14, context.getResources().getColor(R.color.color_palmplay_white));
        backgroundResourceId = typedArray.getResourceId(0, R.drawable.transparent);
        selectedBackgroundResourceId = typedArray.getResourceId(13, R.drawable.transparent);
        // Read as a plain integer, not a dimension, so it is not scaled by screen density here.
        childTextSize = typedArray.getInteger(16, childTextSize);
        typedArray.recycle();

        //set self attribute
        setOrientation(VERTICAL);
        // getParams builds the params on this first call, which also makes the field non-null for
        // setLayoutParams.
        getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
        getParams().gravity = layoutGravity;
        setGravity(gravity);
        setLayoutParams(layoutParams);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void initializeWidthAndHeight() {
        // Defaults used by every constructor except the one taking explicit width and height.
        width = LayoutParams.MATCH_PARENT;
        height = LayoutParams.WRAP_CONTENT;
    }

    public boolean isExpand(){
        return isExpand;
    }

    public void resetParams() {
        // Pushes the stored width, height, margins and gravity into the same params object, then
        // reapplies it and this view's padding.
        getParams().width = width;
        getParams().height = height;
        getParams().setMargins(marginLeft, marginTop, marginRight, marginBottom);
        getParams().gravity = layoutGravity;
        setLayoutParams(layoutParams);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        postInvalidate();
    }

    /**
     * Every setter with isResetView follows one pattern: store the field, then, if asked, reapply
     * params and rebuild all tiles; otherwise the value waits for the next rebuild.
     */
    public void setBackgroundResourceId(int backgroundResourceId, boolean isResetView) {
        this.backgroundResourceId = backgroundResourceId;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setChildGravity(int childGravity, boolean isResetView) {
        this.childGravity = childGravity;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setChildLayoutGravity(int childLayoutGravity, boolean isResetView) {
        this.childLayoutGravity = childLayoutGravity;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Any DistanceType other than the four sides, including null, sets all four margins at once.
     */
    public void setChildMargin(int childMargin, TagLinearLayout.DistanceType distanceType, boolean isResetView) {
        if (distanceType == TagLinearLayout.DistanceType.LEFT) {
            childMarginLeft = childMargin;
        } else if (distanceType == TagLinearLayout.DistanceType.TOP) {
            childMarginTop = childMargin;
        } else if (distanceType == TagLinearLayout.DistanceType.RIGHT) {
            childMarginRight = childMargin;
        } else if (distanceType == TagLinearLayout.DistanceType.BOTTOM) {
            childMarginBottom = childMargin;
        } else {
            childMarginLeft = childMargin;
            childMarginTop = childMargin;
            childMarginRight = childMargin;
            childMarginBottom = childMargin;
        }

        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setChildPadding(int childPadding, TagLinearLayout.DistanceType distanceType, boolean isResetView) {
        if (distanceType == TagLinearLayout.DistanceType.LEFT) {
            childPaddingLeft = childPadding;
        } else if (distanceType == TagLinearLayout.DistanceType.TOP) {
            childPaddingTop = childPadding;
        } else if (distanceType == TagLinearLayout.DistanceType.RIGHT) {
            childPaddingRight = childPadding;
        } else if (distanceType == TagLinearLayout.DistanceType.BOTTOM) {
            childPaddingBottom = childPadding;
        } else {
            childPaddingLeft = childPadding;
            childPaddingTop = childPadding;
            childPaddingRight = childPadding;
            childPaddingBottom = childPadding;
        }

        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setChildSelectedTextColor(int childSelectedTextColor, boolean isResetView) {
        this.childSelectedTextColor = childSelectedTextColor;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setChildTextColor(int childTextColor, boolean isResetView) {
        this.childTextColor = childTextColor;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * The new size reaches existing tiles only after a rebuild.
     */
    public void setChildTextSize(int childTextSize, boolean isResetView) {
        this.childTextSize = childTextSize;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setGravity(int gravity, boolean isResetView) {
        this.gravity = gravity;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Affects only this view's layout params, not row packing.
     */
    public void setHeight(int height, boolean isResetView) {
        this.height = height;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Applies at once without rebuilding tiles.
     */
    public void setIsExpand(boolean isExpand){
        this.isExpand=isExpand;
        doExpand();
    }

    public void setLayoutGravity(int layoutGravity, boolean isResetView) {
        this.layoutGravity = layoutGravity;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public void setMargin(int margin, TagLinearLayout.DistanceType distanceType, boolean isResetView) {
        if (distanceType == TagLinearLayout.DistanceType.LEFT) {
            marginLeft = margin;
        } else if (distanceType == TagLinearLayout.DistanceType.TOP) {
            marginTop = margin;
        } else if (distanceType == TagLinearLayout.DistanceType.RIGHT) {
            marginRight = margin;
        } else if (distanceType == TagLinearLayout.DistanceType.BOTTOM) {
            marginBottom = margin;
        } else {
            marginLeft = margin;
            marginTop = margin;
            marginRight = margin;
            marginBottom = margin;
        }

        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    public boolean setMusicSinger(List<MusicSinger> musicSinger) {
        // Copying first matters when the caller passes the list from getListMusicSinger, which is
        // the same instance that the clear would otherwise empty.
        List<MusicSinger> newSingers = (musicSinger != null) ? new ArrayList<MusicSinger>(musicSinger) : null;
        this.musicSingers.clear();
        if (newSingers != null) {
            this.musicSingers.addAll(newSingers);
        }
        addSingerViews(musicSingers);
        // True when everything fits in at most one direct child, e.g. a single row, or when the
        // list is empty.
        return getChildCount()<=1;
    }

    public void setMusicTypeSingerItemOnClickListener(MusicTypeSingerItemOnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setPadding(int padding, TagLinearLayout.DistanceType distanceType, boolean isResetView) {
        if (distanceType == TagLinearLayout.DistanceType.LEFT) {
            paddingLeft = padding;
        } else if (distanceType == TagLinearLayout.DistanceType.TOP) {
            paddingTop = padding;
        } else if (distanceType == TagLinearLayout.DistanceType.RIGHT) {
            paddingRight = padding;
        } else if (distanceType == TagLinearLayout.DistanceType.BOTTOM) {
            paddingBottom = padding;
        } else {
            paddingLeft = padding;
            paddingTop = padding;
            paddingRight = padding;
            paddingBottom = padding;
        }

        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Rebuilds without resetting layout params, since only image loading depends on this value.
     */
    public void setRandomValue(int randomValue,boolean isResetView){
        this.randomValue=randomValue;
        if (isResetView){
            addSingerViews(musicSingers);
        }
    }

    public void setSelectedBackgroundResourceId(int selectedBackgroundResourceId, boolean isResetView) {
        this.selectedBackgroundResourceId = selectedBackgroundResourceId;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Width drives row packing, so a fixed pixel value is needed for tiles to be built.
     */
    public void setWidth(int width, boolean isResetView) {
        this.width = width;
        if (isResetView) {
            resetParams();
            addSingerViews(musicSingers);
        }
    }

    /**
     * Flips the state and reapplies visibility to the current tiles.
     */
    public void toggleExpand(){
        isExpand=!isExpand;
        doExpand();
    }

    public void doExpand(){
        // Expanded shows every leaf view again, including ones hidden by an earlier collapse.
        if (isExpand){
            setChildrenVisibility(this, VISIBLE);
        }else{
            // Collapsed keeps the first direct child, a row or a lone tile, and hides the leaf
            // views of all others.
            int childCount=getChildCount();
            if (childCount>0){
                View childView0=getChildAt(0);
                if (childView0 instanceof  ViewGroup){
                    setChildrenVisibility((ViewGroup) childView0, VISIBLE);
                }else {
                    childView0.setVisibility(VISIBLE);
                }

                // Starts at one because the first child was made visible above.
                for (int i=1;i<childCount;i++){
                    View childView=getChildAt(i);
                    if (childView instanceof  ViewGroup){
                        setChildrenVisibility((ViewGroup) childView,GONE);
                    }else {
                        childView.setVisibility(GONE);
                    }
                }
            }
        }

        // Requests a redraw on the UI thread, so it may also be called from other threads.
        postInvalidate();
    }

}
