/*
 * Draws a vertical column of keys supplied by the caller and turns a finger's position on it into
 * a selected key. setKeys stores the keys, widens the view to fit the widest key, and asks for a
 * redraw. onDraw spaces the keys over at least eight equal slots and fits the text size once.
 * dispatchTouchEvent maps the touch y to a slot and highlights it, shows a centred popup with the
 * key while dragging, and reports the key to the listener on release. Keys, listener and drawing
 * share one lock, and with no keys the view draws nothing and declines touches.
 */
package com.telnovel.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hzay.market.R;

/**
 * 根据触摸位置显示item
 */
public class MusicSingerSlideView extends View {

	/**
	 * Only its length is used: it sets a minimum of eight slots, so a short key list keeps the
	 * same row spacing as an eight-key list.
	 */
	private final String[] defaultKeys = new String[] {
		"A","B","C","D","E","F","G","H"
	};
	
	/**
	 * Null or empty means nothing is drawn and touches are not consumed.
	 */
	private String[] keys;
	private final int defaultWidthDp = 68;
	private final float startPaddingDp = 4;
	private final float endPaddingDp = 4;
	/**
	 * minWidth, topPadding and bottomPadding are pixel forms of the dp constants, computed once in
	 * each constructor; the two paddings are subtracted from the height before it is split into
	 * slots.
	 */
	private final int minWidth;
	private final float topPadding;
	private final float bottomPadding;
	/**
	 * -1 means no key is highlighted; it is reset to -1 on every release or cancel.
	 */
	int selectedIndex = -1;
	Paint paint = new Paint();
	/**
	 * Set once a touch lands on a valid key; it gates both the popup and the click callback.
	 */
	boolean pressed;
	boolean touching = false;

	private PopupWindow popup;
	private TextView popupText;
	
	private OnSlideItemClickListener listener;
	private Handler handler = new Handler();
	
	/**
	 * Holds the size from the first fitting pass in onDraw, reused while textSizeFitted is true so
	 * the shrink loop runs once.
	 */
	private float fittedTextSize;

	private boolean textSizeFitted = false;
	/**
	 * A zero-length array used only as the monitor shared by touch handling, drawing, setKeys and
	 * the listener setter.
	 */
	private byte[] lock = new byte[0];
	
	public MusicSingerSlideView(Context context) {
		super(context);
		minWidth = dpToPx(context, defaultWidthDp);
		topPadding = dpToPx(context, startPaddingDp);
		bottomPadding = dpToPx(context, endPaddingDp);
	}
	
	public MusicSingerSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		minWidth = dpToPx(context, defaultWidthDp);
		topPadding = dpToPx(context, startPaddingDp);
		bottomPadding = dpToPx(context, endPaddingDp);
	}
	
	public MusicSingerSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minWidth = dpToPx(context, defaultWidthDp);
		topPadding = dpToPx(context, startPaddingDp);
		bottomPadding = dpToPx(context, endPaddingDp);
	}
	
	/**
	 * Rounds to the nearest pixel: 4dp at density 1.4 is 5.6, plus 0.5 gives 6.1, truncated to 6.
	 */
	private static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * 获取最大长度和默认长度比较
	 * @return
	 */
	private int getKeysLenWithCustom() {
		// Slot count for touch mapping: 0 with no keys, otherwise at least eight, so 5 keys give 8
		// and 12 keys give 12.
		if(keys == null || keys.length ==0) return 0;
		int keysLen = 0;
		if(keys != null) {
			keysLen = Math.max(keys.length, defaultKeys.length);
		}
		return keysLen;
		
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		// Holding the lock keeps keys from changing between the length checks and the array reads
		// below.
		synchronized (lock) {
			// Returning false with no keys lets the touch pass on to views underneath.
			if(keys == null || keys.length == 0) {
				return result;
			}
			
			int action = event.getAction();
			float y = event.getY();
			// The new index is y over the height minus both paddings, times the slot count: with
			// 400px height, 8px paddings and 5 keys, y=100 gives 100/384*8 = 2.08, so index 2;
			// indexes past the last key are ignored below.
			int oldSelectedIndex = selectedIndex;
			
			//在自定义标签时，和默认总数比较，取较大数
			int newSelectedIndex = (int) (y / (getHeight() - topPadding - bottomPadding) * getKeysLenWithCustom());
			result = true;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A DOWN only highlights a key; the popup first appears on a MOVE.
				touching = true;
				//滑动显示item
				if (oldSelectedIndex != newSelectedIndex) {
					if (newSelectedIndex >= 0 && newSelectedIndex < keys.length) {
						pressed = true;
						selectedIndex = newSelectedIndex;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				//显示item对应header
				if (pressed) {
					// The popup shows the key selected before this move's own position is applied
					// below, so it trails the highlight by one event.
					int index = selectedIndex;
					
					if (keys != null && keys.length != 0
							&& index>= 0 && index < keys.length) {
						// Cancels a dismissal queued by an earlier release so the popup stays up
						// during a new drag.
						handler.removeCallbacks(dismissRunnable);
						// The popup and its text view are built on first use and reused; the popup
						// is square, sized from the popup-height dimension.
						if (popup == null) {
							
					        LayoutInflater layoutInflater = 
					        		LayoutInflater.from(getContext());
					        View popupView = 
					        		layoutInflater.inflate(R.layout.layout_slideview_spinner_popup, null);
					        popupText = (TextView)popupView.findViewById(R.id.tv_popup);
					        int popupHeight = getResources().getDimensionPixelSize(R.dimen.slideview_popup_height);
					        popup = new PopupWindow(
					        		popupView, 
					        		popupHeight, 
					        		popupHeight);
					        
						}
						
						String text = keys[index];
						popupText.setText(text);
						if (popup.isShowing()) {
							popup.update();
						} else {
							popup.showAtLocation(
									getRootView(), 
					        		Gravity.CENTER, 
					        		0, 
					        		0);
						}
					}
				}
				if (oldSelectedIndex != newSelectedIndex) {
					if (newSelectedIndex >= 0 && newSelectedIndex < keys.length) {
						pressed = true;
						selectedIndex = newSelectedIndex;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A cancel clears state like a release but never reports a key.
				if (pressed && action == MotionEvent.ACTION_UP) {
					int index = selectedIndex;
					
					if (listener != null && keys != null && keys.length > 0
							&& index >= 0 && index < keys.length) {
						String key = keys[index];
						listener.onItemClick(key);
					}
				}
				pressed=false;
				touching = false;
				selectedIndex=-1;
				// The popup lingers one second after the finger lifts; a drag within that time
				// removes this dismissal.
				handler.postDelayed(dismissRunnable, 1000);
				invalidate();
				break;

			default:
				result = true;
				break;
	        }
		}
		return result;
	}

	Runnable dismissRunnable= new Runnable() {
		
		@Override
		public void run() {
			// Does nothing when the popup was never created or is already hidden.
			if(popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		synchronized (lock) {
			if(keys == null || keys.length ==0) {
				return;
			}
			
			float height = getHeight();
			int width = getWidth();
			int singleHeight = 0;
			// With fewer than eight keys the slot count is eight: 400px high with 8px paddings
			// gives 384/8 = 48px per slot.
			if(keys != null && keys.length != 0) {
				//在自定义标签时，中间部分和默认总数比较，取较大数
				singleHeight = (int) ((height - topPadding - bottomPadding) / Math.max(keys.length, defaultKeys.length));
			}
			
			//如果设置的标签数小于默认，中间部分使用最大数。否侧就使用自定义总数
			if(keys.length < defaultKeys.length) {
				singleHeight = (int) ((height - topPadding - bottomPadding) / defaultKeys.length);
			} 
			
			int minTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_small);
	        paint.reset();
	        paint.setTextSize(minTextSize);
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);
	        
	        // Fitting runs once; later draws use the smaller of the small-font size and the fitted
	        // size.
	        if(!textSizeFitted || (fittedTextSize <=0)) {
		        Paint p = paint;
		        if(keys != null && keys.length > 0) {
		        	Rect bound = new Rect();
		        	p.getTextBounds(keys[0], 0, keys[0].length(), bound);
		        	int height2 = bound.height();
		        	// About 1sp in pixels, rounded to the nearest pixel.
		        	int step = (int) (1 * getResources().getDisplayMetrics().scaledDensity + 0.5f);
		        	// Shrinks by about 1sp per step until the first key's glyph height is below
		        	// the slot height, or until one more step would leave no size. Only keys[0] is
		        	// measured.
		        	while (height2 >= singleHeight && p.getTextSize() > step) {
		        		p.setTextSize(p.getTextSize() - step);
		        		bound = new Rect();
			        	p.getTextBounds(keys[0], 0, keys[0].length(), bound);
			        	height2 = bound.height();
					}
		        }
		        
		        textSizeFitted = true;
		        fittedTextSize = p.getTextSize();
	        } else {
	        	int textSize = (int) Math.min(minTextSize, fittedTextSize);
	        	paint.setTextSize(textSize);
	        }

			for (int i = 0; i < keys.length; i++) {
				paint.setColor(Color.parseColor("#ff939393"));
				if (i == selectedIndex) {
					paint.setColor(Color.parseColor("#3399ff"));
				}

				// Keys are centred horizontally, with the baseline half a slot below the slot top:
				// with 48px slots and 8px top padding, key 2 draws at 8 + 96 + 24 + 0.5 = 128.5.
				float xPos = width / 2 - paint.measureText(keys[i]) / 2;
				float yPos = topPadding + singleHeight * i + (singleHeight/2)
						+ 0.5f;
				canvas.drawText(keys[i], xPos, yPos, paint);
			}
			paint.reset();
		}
	}
	
	/**
	 * The framework never calls this here, because dispatchTouchEvent above handles every event
	 * without calling super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设置字符
	 * @param keys
	 */
	public void setKeys(String[] keys) {
		synchronized (lock) {
			this.keys = keys;
			
			//设置字号
			Paint p = paint;
			// Widths are measured at the small-font size, the same starting size onDraw uses
			// before shrinking.
			int minTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_small);
	        p.reset();
	        p.setTextSize(minTextSize);
			p.setFakeBoldText(true);
			p.setAntiAlias(true);
			
			float maxWitdth = 0f;
			if(this.keys != null && this.keys.length > 0) {
				// 获取所有字符的最宽宽度
				for (int i = 0; i < this.keys.length; i++) {
					String k = this.keys[i];
					float measureWidth = p.measureText(k);
					if (measureWidth > maxWitdth) {
						maxWitdth = measureWidth;
					}
				}
				//文本宽度和默认宽度比较，取较大数
				maxWitdth = Math.max(maxWitdth, minWidth);
				
				//宽度加上边距
				maxWitdth += dpToPx(getContext(), (startPaddingDp + endPaddingDp));
				// Width is the widest key or minWidth, whichever is larger, plus 8dp: at density 2
				// with short keys that is 136 + 16 = 152px. Layout params must already be set when
				// this is called.
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = (int) maxWitdth;
			}
			
			postInvalidate();
		}
	}

	/**
	 * 滑动item点击监听
	 *
	 */
	public interface OnSlideItemClickListener {
		/**
		 * Receives the key under the finger when a press ends with a release, not a cancel.
		 */
		public void onItemClick(String key);
	}

	public void setOnSlideItemClickListener(OnSlideItemClickListener l) {
		synchronized (lock) {
			this.listener = l;
		}
	}

}
