/*
 * Binds to a loading layer already present in root rather than inflating one. It sizes its GIF to
 * a square one eighth of the screen width, so 1080 px gives 135 px. Call create().inflate(...)
 * first: until then getRootView returns null and setVisibility does nothing.
 */
package com.telnovel.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cunoraz.gifview.GifView;
import com.hzay.market.R;

public class UILoadingGifUtil {
    private ViewGroup rootView;
    private Context mContext;
    private LinearLayout layout_loading;
    private GifView gifView;
    
    public static UILoadingGifUtil create(){
        return new UILoadingGifUtil();
    }

    public View getRootView(){
        return layout_loading;
    }
    
    public UILoadingGifUtil inflate(Context context, ViewGroup root) {
        mContext = context;
        rootView = root;
        int widthGifView = DisplayUtil.getScreenWidthPx(mContext) / 8;
        
        // The cast and the lookups below throw if root lacks these ids.
        layout_loading = (LinearLayout) rootView.findViewById(R.id.layout_loading_gif);
        // swallow clicks so they don't reach views underneath the loading layer
        layout_loading.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
        gifView = (GifView) rootView.findViewById(R.id.gifView);
        gifView.getLayoutParams().width = widthGifView;
        gifView.getLayoutParams().height = widthGifView;
        gifView.setGifResource(R.mipmap.loading_default);
        return this;
    }
    
	public void setVisibility(int visible) {
		if (layout_loading != null) {
			layout_loading.setVisibility(visible);
		}
	}

}
