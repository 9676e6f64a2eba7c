/*
 * Binds one row of up to three books. bind takes the full list and a row position, fills three
 * fixed slots from index position*3 onward, and makes unused slots INVISIBLE. Cover sizes are
 * fixed once in the constructor from the screen width, so each cover is a third of the width left
 * after the side margin. The setters must run before bind, because bind reads the ad flag and the
 * four background ids. The click listener reads the activity and page names when a slot is tapped.
 * bind also picks the row background and bottom padding from whether the row is first, last, both
 * or neither.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.main.adapter.ItemUIStyleType;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.List;

public class EBookViewHolder extends RecyclerView.ViewHolder{
    /**
     * Slots per row; the adapter also divides the item count by this value to get its row count.
     */
    public static final int LINE_ITEM_COUNT = 3;


    private int itemBottomMargin = 0;
    /**
     * Holds a dp value until the constructor overwrites it with the dip2px result, so it is in
     * pixels only after construction.
     */
    private int sideMarginPx=40;
    private int screenWidth=0;
    private int itemWidth=0;//item宽度
    private int itemHeight=0;//item高度
    private Activity activity;
    private String fromPage;
    private String lastPage;
    private boolean dispAd;//显示广告区域

    /**
     * Transparent until the adapter pushes its own ids; bind always draws one of these four.
     */
    private int normalBgResId= android.R.color.transparent;
    private int upBgResId= android.R.color.transparent;
    private int downBgResId= android.R.color.transparent;
    private int noDividerBgResId= android.R.color.transparent;
    /**
     * Base for the image tags passed to the loader; each holder gets its own base, and the book's
     * list index is added to it in bindItem.
     */
    private final int imageTagBase = DefaultDrawables.nextColorIndex();


    private View topPlaceholder;
    private View topMarginView;
    private LinearLayout bottomRoot;
    private LinearLayout lineRoot;
    private RelativeLayout item1Layout;
    private ImageView item1Icon;
    private TextView item1Name;
    private TextView item1Author;
    private TextView item1Format;
    /**
     * The row's bottom padding as inflated, saved so bind can restore it on last rows after
     * setting zero on the others.
     */
    private int bottomPadding;

    private RelativeLayout item2Layout;
    private ImageView item2Icon;
    private TextView item2Name;
    private TextView item2Author;
    private TextView item2Format;

    private RelativeLayout item3Layout;
    private ImageView item3Icon;
    private TextView item3Name;
    private TextView item3Author;
    private TextView item3Format;

    public EBookViewHolder(View itemView) {
        super(itemView);
        screenWidth= DisplayUtil.getScreenWidthPx(itemView.getContext());
        sideMarginPx=DisplayUtil.dip2px(itemView.getContext(),sideMarginPx);
        // Requires the item view to already carry RecyclerView.LayoutParams, which holds because
        // the adapter inflates against the RecyclerView.
        itemBottomMargin = ((RecyclerView.LayoutParams)itemView.getLayoutParams()).bottomMargin;

        this.topPlaceholder =itemView.findViewById(R.id.v_top_placeholder);
        this.topMarginView =itemView.findViewById(R.id.first_margin_top);
        this.bottomRoot=(LinearLayout)itemView.findViewById(R.id.layout_bottom_root);
        this.lineRoot=(LinearLayout)itemView.findViewById(R.id.layout_line_root);
        this.item1Layout=(RelativeLayout)itemView.findViewById(R.id.layout_itme1);
        this.item1Icon=(ImageView)item1Layout.findViewById(R.id.iv_book_icon);
        this.item1Name=(TextView)item1Layout.findViewById(R.id.tv_book_name);
        this.item1Author=(TextView)item1Layout.findViewById(R.id.tv_book_author);
        this.item1Format=(TextView)item1Layout.findViewById(R.id.tv_book_format);

        this.item2Layout=(RelativeLayout)itemView.findViewById(R.id.layout_itme2);
        this.item2Icon=(ImageView)item2Layout.findViewById(R.id.iv_book_icon);
        this.item2Name=(TextView)item2Layout.findViewById(R.id.tv_book_name);
        this.item2Author=(TextView)item2Layout.findViewById(R.id.tv_book_author);
        this.item2Format=(TextView)item2Layout.findViewById(R.id.tv_book_format);

        this.item3Layout=(RelativeLayout)itemView.findViewById(R.id.layout_itme3);
        this.item3Icon=(ImageView)item3Layout.findViewById(R.id.iv_book_icon);
        this.item3Name=(TextView)item3Layout.findViewById(R.id.tv_book_name);
        this.item3Author=(TextView)item3Layout.findViewById(R.id.tv_book_author);
        this.item3Format=(TextView)item3Layout.findViewById(R.id.tv_book_format);

        // For example, on a 1080 px screen with a margin that converts to 120 px, each cover is
        // (1080-120)/3 = 320 px wide.
        itemWidth= (screenWidth-sideMarginPx)/LINE_ITEM_COUNT;
        // Height is the width divided by 0.8484849, so a 320 px cover becomes (int)377.14, which
        // is 377 px tall.
        itemHeight= (int)(itemWidth/0.8484849f);

        // The layout params are edited in place before the first layout, and these sizes stay
        // fixed for the holder's whole life.
        this.item1Icon.getLayoutParams().width=itemWidth;
        this.item1Icon.getLayoutParams().height=itemHeight;
        this.item2Icon.getLayoutParams().width=itemWidth;
        this.item2Icon.getLayoutParams().height=itemHeight;
        this.item3Icon.getLayoutParams().width=itemWidth;
        this.item3Icon.getLayoutParams().height=itemHeight;

        this.bottomPadding=this.lineRoot.getPaddingBottom();
    }

    public EBookViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EBookViewHolder setFromPage(String pageName) {
        this.fromPage = pageName;
        return this;
    }

    public EBookViewHolder setLastPage(String pageName) {
        this.lastPage = pageName;
        return this;
    }

    public EBookViewHolder setDispAd(boolean dispAd) {
        this.dispAd = dispAd;
        return this;
    }

    public EBookViewHolder setLayoutBottomBgResId(int resId,ItemUIStyleType type){
        if(type==ItemUIStyleType.Normal){
            normalBgResId=resId;
        }else if(type==ItemUIStyleType.Up){
            upBgResId=resId;
        }else if(type==ItemUIStyleType.Down){
            downBgResId=resId;
        }else if(type==ItemUIStyleType.NoDivider){
            noDividerBgResId=resId;
        }
        return this;
    }

    /**
     * Fills one slot when index falls inside the list; a null list counts as empty. Otherwise the
     * slot becomes INVISIBLE rather than GONE, so it still takes its space in a partial last row.
     * The book is stored as the slot's tag, which the click listener reads back.
     */
    private void bindItem(List<BookItme> datas, int index,RelativeLayout item,ImageView icon, TextView name,TextView author,TextView format){
        int dataCount=datas==null?0:datas.size();
        if(index<dataCount) {
            item.setVisibility(View.VISIBLE);
            BookItme dataItem = datas.get(index);
            item.setTag(dataItem);
            // A new listener is set on each bind, but it reads the tag only at click time, so it
            // opens whichever book the slot shows when it is tapped.
            item.setOnClickListener(new BookItemClickListener());
            ImageLoader.loadImage(dataItem.iconUrl, RankItemType.EBOOK ,imageTagBase+index,icon);
            name.setText(dataItem.name);
            author.setText(dataItem.author);
            final String formatStr=dataItem.format;
            int resId=DetailType.getBookFormatBg(formatStr);
            // Txt-format books get no badge. Any other format shows its text on the background
            // from getBookFormatBg, with 4 dp of side padding. The padding is set after the
            // background because setBackgroundResource can replace padding with the drawable's
            // own.
            if(DetailType.isBookTxtFormat(formatStr)){
                format.setVisibility(View.GONE);
            }else{
                format.setBackgroundResource(resId);
                format.setText(formatStr);
                format.setVisibility(View.VISIBLE);
                int padding=DisplayUtil.dip2px(PalmplayApplication.getAppInstance(),4.0f);
                format.setPadding(padding,0,padding,0);

            }
        }else{
            item.setVisibility(View.INVISIBLE);
        }
    }


    public EBookViewHolder bind(List<BookItme> datas, int position, int totalCount){
        // Only the first row with the ad area shown swaps the placeholder for the top margin view.
        // Both branches set both views, because a recycled holder may carry the other state.
        if(position ==0 && dispAd){
            topPlaceholder.setVisibility(View.GONE);
            topMarginView.setVisibility(View.VISIBLE);
        }else{
            topPlaceholder.setVisibility(View.VISIBLE);
            topMarginView.setVisibility(View.GONE);
        }

        // For example, row 2 covers list indices 6, 7 and 8.
        final int firstIndex=position* LINE_ITEM_COUNT;
        bindItem(datas,firstIndex,item1Layout,item1Icon,item1Name,item1Author,item1Format);
        bindItem(datas,firstIndex+1,item2Layout,item2Icon,item2Name,item2Author,item2Format);
        bindItem(datas,firstIndex+2,item3Layout,item3Icon,item3Name,item3Author,item3Format);

        // With 4 rows, row 0 gets the up background, rows 1 and 2 get no-divider, and row 3 gets
        // the down background with the saved bottom padding. A single row gets the normal
        // background plus padding. Every row that is not last gets zero bottom padding.
        int mPaddingBottom=0;
        int bgResId=normalBgResId;
        if(position==0){
            if(position==totalCount-1){
                bgResId=normalBgResId;
                mPaddingBottom=bottomPadding;
            }else{
                bgResId=upBgResId;
                mPaddingBottom=0;
            }
        }else{
            if(position==totalCount-1){
                bgResId=downBgResId;
                mPaddingBottom=bottomPadding;
            }else{
                bgResId=noDividerBgResId;
                mPaddingBottom=0;
            }
        }

        this.bottomRoot.setBackgroundResource(bgResId);
        // Only the bottom padding changes; the other three sides are read back so they stay as
        // inflated.
        this.lineRoot.setPadding(lineRoot.getPaddingLeft(),lineRoot.getPaddingTop(),lineRoot.getPaddingRight(),mPaddingBottom);
        return this;
    }


    /**
     * Inner class, so onClick reads the holder's current activity and page names. It acts only on
     * views tagged with a BookItme whose itemID is not empty.
     */
    public class BookItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v!=null&&v.getTag()!=null&&v.getTag() instanceof BookItme){
                BookItme dataItem=(BookItme)v.getTag();
                if(dataItem!=null&&!TextUtils.isEmpty(dataItem.itemID)){
                    BookDetailActivity.switcToBookDetailFragment(activity,dataItem.name,dataItem.itemID,fromPage,lastPage);
                }
            }
        }
    }
}
