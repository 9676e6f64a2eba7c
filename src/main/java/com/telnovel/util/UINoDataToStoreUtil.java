package com.telnovel.util;

import android.view.View;
import android.view.ViewGroup;

import com.hzay.market.R;

/**
 * Finds the list empty view in root and gives its image the empty-folder drawable. setVisibility
 * chains and does nothing before inflate.
 */
public class UINoDataToStoreUtil {
    private View mView;

    public static UINoDataToStoreUtil create(){
        return new UINoDataToStoreUtil();
    }
    
    public UINoDataToStoreUtil inflate(ViewGroup root) {
    	mView = root.findViewById(R.id.layout_listview_emptyview);
    	// If this id is missing, the next line throws NullPointerException.
    	View iv_listview_emptyview = root.findViewById(R.id.iv_listview_emptyview);
    	iv_listview_emptyview.setBackgroundResource(R.drawable.img_no_content_folder);
    	return this;
    }
    
	public UINoDataToStoreUtil setVisibility(int visible) {
		if (mView != null) {
			mView.setVisibility(visible);
		}
		return this;
	}
}
