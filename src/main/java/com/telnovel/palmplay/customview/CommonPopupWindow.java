/*
 * Builds and shows a popup menu of up to three rows beside an anchor view. setData must run first:
 * it inflates the menu layout, fills rows from the resource id arrays, wires each row to a click
 * listener and fixes the window size to the layout's measured size. onShow then asks
 * calculatePopWindowPos for screen coordinates, which also swaps the content background for an
 * arrow variant, and shows the window there. A row click dismisses the popup, then reports the
 * stored itemData and that row's label text to the listener given to setData.
 */
package com.telnovel.palmplay.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovel.util.PhoneDeviceInfo;
import com.hzay.market.R;

public class CommonPopupWindow extends PopupWindow {

	private Activity activity;
   
    private PopMenuItemSelectedListener itemSelectedListener;
    /**
     * Handed back unchanged to the listener on every row click; it may be any object, including
     * null.
     */
    private Object itemData;

	public CommonPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
	}

    /**
     * 菜单项被点击时的监听器
     */
    private final class MenuItemClickListener implements View.OnClickListener {
        private TextView label;

        public MenuItemClickListener(TextView label) {
            this.label = label;
        }

        @Override
        public final void onClick(View v) {
            // The popup is dismissed before the callback runs. The row is identified by its label
            // text, not an index, so rows with equal titles report the same string.
            dismiss();
            if (itemSelectedListener != null) {
            	itemSelectedListener.onItemClicked(itemData, label.getText().toString());
            }
        }
    }
    
    /**
     * Row count follows titleResIds: length 0 shows no rows, and lengths above three still show
     * only three. An icon array shorter than the title array leaves the later icons INVISIBLE,
     * which keeps their space. Example: two titles and one icon show rows one and two, put an icon
     * only on row one, and leave row three GONE. Both arrays must be non-null because their length
     * is read. Each call inflates a fresh layout and returns this for chaining.
     */
    public CommonPopupWindow setData(int[] titleResIds,int[] iconResIds,Object itemData,PopMenuItemSelectedListener itemSelectedListener){
    	this.itemSelectedListener = itemSelectedListener;
    	this.itemData = itemData;
    	
    	final View menuView = LayoutInflater.from(activity).inflate(R.layout.layout_operation_popwin, null);
    	setContentView(menuView);

    	View parentLine1 = null;
    	View parentLine2 = null;
    	View parentLine3 = null;
    	
    	TextView label1 = null;
    	TextView label2 =null;
    	TextView label3 =null;
    	
    	ImageView iconLine1 = null;
    	ImageView iconLine2 = null;
    	ImageView iconLine3 = null;
    	
    	View contentView = getContentView();
    	
    	parentLine1 = contentView.findViewById(R.id.layout_line1);
    	parentLine2 = contentView.findViewById(R.id.layout_line2);
    	parentLine3 = contentView.findViewById(R.id.layout_line3);
    	
    	label1 = (TextView)contentView.findViewById(R.id.name_line1);
    	label2 = (TextView)contentView.findViewById(R.id.name_line2);
    	label3 = (TextView)contentView.findViewById(R.id.name_line3);
    	
    	iconLine1 = (ImageView)contentView.findViewById(R.id.icon_line1);
    	iconLine2 = (ImageView)contentView.findViewById(R.id.icon_line2);
    	iconLine3 = (ImageView)contentView.findViewById(R.id.icon_line3);
    	
 
        parentLine1.setOnClickListener(new MenuItemClickListener(
				label1));
    	
    	parentLine2.setOnClickListener(new MenuItemClickListener(
				label2));
    	
    	parentLine3.setOnClickListener(new MenuItemClickListener(
				label3));
    	 
    	//init view
    	parentLine1.setVisibility(View.GONE);
    	// Rows start GONE and are made visible below only when a title exists for them.
    	parentLine2.setVisibility(View.GONE);
    	parentLine3.setVisibility(View.GONE);
    	
    	if(titleResIds.length > 0){
    		parentLine1.setVisibility(View.VISIBLE);
    		label1.setText(titleResIds[0]);
    		if(iconResIds.length > 0){
    			iconLine1.setVisibility(View.VISIBLE);
        		iconLine1.setImageResource(iconResIds[0]);
        	}else{
        		iconLine1.setVisibility(View.INVISIBLE);
        	}
    	}
    	if(titleResIds.length > 1){
    		parentLine2.setVisibility(View.VISIBLE);
    		label2.setText(titleResIds[1]);
    		if(iconResIds.length > 1){
    			iconLine2.setVisibility(View.VISIBLE);
    			iconLine2.setImageResource(iconResIds[1]);
        	}else{
        		iconLine2.setVisibility(View.INVISIBLE);
        	}
    	}
    	if(titleResIds.length > 2){
    		parentLine3.setVisibility(View.VISIBLE);
    		label3.setText(titleResIds[2]);
    		if(iconResIds.length > 2){
    			iconLine3.setVisibility(View.VISIBLE);
    			iconLine3.setImageResource(iconResIds[2]);
        	}else{
        		iconLine3.setVisibility(View.INVISIBLE);
        	}
    	}
    	
        setOnDismissListener(new OnDismissListener() {//当PopupWindow消失时，恢复窗口透明度
        	
            public void onDismiss() {
                final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        setOutsideTouchable(true);    // 点击外部关闭。
        // Focus lets the popup receive key events, so the back key can dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());    // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        // With no size limit in either axis the layout reports its natural size, which becomes the
        // fixed window size.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));	//计算View大小
        int mHeight = menuView.getMeasuredHeight();    //获取计算后的View的高    
        int width=menuView.getMeasuredWidth();//获取计算后的View的宽
        setWidth(width);
        setHeight(mHeight);
        
        return this;
    }
    

	
	/**
	 * Returns screen x and y for the popup's top-left corner. If the space below the anchor's
	 * bottom is smaller than the content height, the popup opens upward. Example: screen height
	 * 1920, anchor top 1700, anchor height 100, content 300: 1920 - 1700 - 100 = 120 < 300, so y =
	 * 1700 - 300 + 50 = 1450 and the popup's bottom meets the anchor's vertical middle. Otherwise
	 * y is also the anchor's middle (top + 101 - 50 for an odd height of 101).
	 */
	public static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
	    final int windowPos[] = new int[2];
	    final int anchorLoc[] = new int[2];
	    // 获取锚点View在屏幕上的左上角坐标位置
	    anchorView.getLocationOnScreen(anchorLoc);
	    final int anchorHeight = anchorView.getHeight();
	    // 获取屏幕的高宽
	    final int screenHeight = CommonPopupWindow.getScreenHeight(anchorView.getContext());
	    final int screenWidth = CommonPopupWindow.getScreenWidth(anchorView.getContext());
	    // measure(0, 0) is an UNSPECIFIED spec of size 0 in both axes, so contentHeight is the
	    // content's natural height.
	    contentView.measure(0,0);
	    int contentHeight = contentView.getMeasuredHeight();
	    // 判断需要向上弹出还是向下弹出显示
	    
	    final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < contentHeight);
	    
	    if (isNeedShowUp) {
	        windowPos[1] = anchorLoc[1] - contentHeight + anchorHeight/2;
	        // Both branches pin x to a screen edge rather than to the anchor: 0 for right-to-left
	        // layouts, otherwise the content's right edge meets the screen's right edge, e.g. 1080
	        // - 400 = 680.
	        if(PhoneDeviceInfo.checkIsR2LLayout()){
				windowPos[0] = 0;
	        	contentView.setBackgroundResource(R.drawable.bg_download_manage_bounced_arr_down_r2l);
			}else{
				 windowPos[0] = screenWidth-contentView.getMeasuredWidth();
	        	 contentView.setBackgroundResource(R.drawable.bg_download_manage_bounced_arr_down);
			} 
	    } else {
	        windowPos[1] = anchorLoc[1] + anchorHeight - anchorHeight/2;
	        if(PhoneDeviceInfo.checkIsR2LLayout()){
				windowPos[0] = 0;
				contentView.setBackgroundResource(R.drawable.bg_download_manage_bounced_r2l);
			}else{
				windowPos[0] = screenWidth-contentView.getMeasuredWidth();
				contentView.setBackgroundResource(R.drawable.bg_download_manage_bounced);
			} 
	    }

	    return windowPos;
	}
	
	/**
	 * Screen size in pixels from the context's display metrics; both helpers read the same
	 * DisplayMetrics.
	 */
	public static int getScreenHeight(Context c){
	      DisplayMetrics dm = c.getResources().getDisplayMetrics();
	      int screenHeight = dm.heightPixels;
	      return screenHeight;
	}

	public static int getScreenWidth(Context c) {
	      DisplayMetrics dm = c.getResources().getDisplayMetrics();
	      int screenWidth = dm.widthPixels;
	      return screenWidth;
	}
	public void onShow(View v){
		int mHeight = v.getMeasuredHeight();
		
		// The content view must already have been set by setData; this call also changes its
		// background.
		int []xy = CommonPopupWindow.calculatePopWindowPos(v, this.getContentView());
		
		showAtLocation(v, Gravity.TOP | Gravity.START, xy[0], xy[1]);
		
	}
	
	public PopupWindow getPopMenuWindow(){
		return this;
	}
	
}
