/*
 * Header view for a software category list. It inflates one layout that holds an ad carousel, a
 * sub-category tag area and a bottom divider. Every constructor ends in initView, which starts the
 * tag area hidden. Callers then pass ads through setAdInfoList and sub-categories through
 * setAppSubCategoryInfo, which shows the tag area only when it ends up holding items. The
 * divider's visibility always copies the tag area's, and the click-listener and width setters just
 * forward to the tag area.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.customview.v6_3.SoftCategorySelfAdaptrionView;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.hzay.market.R;

import java.util.List;

public class SoftCategoryTypeHeadView extends LinearLayout {

    private AdNewCustomView adCustomView;

    private SoftCategorySelfAdaptrionView selfAdaptionView;

    private LinearLayout bottomDivider;

    private int itemType = 0;

    private int bgResId = android.R.color.transparent;

    private int marginValue = 0;

    private String categoryName;

    private String categoryCode;


    public SoftCategoryTypeHeadView(Context context) {
        // The null argument can only match the AttributeSet constructor, so this path also runs
        // initView.
        this(context, null);

    }

    public SoftCategoryTypeHeadView(Context context, int itemType) {
        super(context);
        this.itemType = itemType;
        initView(context);

    }

    public SoftCategoryTypeHeadView(Context context, int bgResId, int marginValue) {
        super(context);
        this.bgResId = bgResId;
        this.marginValue = marginValue;
        initView(context);
    }

    public SoftCategoryTypeHeadView(Context context, int bgResId, int marginValue, int itemType) {
        super(context);
        this.bgResId = bgResId;
        this.marginValue = marginValue;
        this.itemType = itemType;
        initView(context);
    }

    public SoftCategoryTypeHeadView(Context context, int ItemType, String categoryName, String categoryCode) {
        super(context);
        itemType = ItemType;
        this.categoryName = categoryName;
        this.categoryCode = categoryCode;
        initView(context);
    }

    public SoftCategoryTypeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent and then inserted at index 0, so it sits before
        // any children added later.
        View mainContentView = inflate(context, R.layout.layout_soft_category_head_view, null);

        addView(mainContentView, 0);

        adCustomView = (AdNewCustomView) mainContentView.findViewById(R.id.layout_ad);

        bottomDivider = (LinearLayout) mainContentView.findViewById(R.id.layout_bottom_divider);

        selfAdaptionView = (SoftCategorySelfAdaptrionView) mainContentView.findViewById(R.id.tag_layout_self_adaption);

        // The tag area stays hidden until setAppSubCategoryInfo gives it data, and the divider
        // copies that state so it never shows under an empty tag area.
        selfAdaptionView.setVisibility(View.GONE);

        bottomDivider.setVisibility(selfAdaptionView.getVisibility());
    }

    /**
     * 获取广告控件
     *
     * @return AdNewCustomView
     */
    public AdNewCustomView getAdCustomView() {
        return adCustomView;
    }

    /**
     * 设置广告数据
     *
     * @param list            广告数据列表
     * @param isFragmentShown 当前fragment是否可见
     */
    public void setAdInfoList(List<BannerModel> list, boolean isFragmentShown) {
        // Null-checked because the field comes from findViewById in initView.
        if (adCustomView != null) {
            adCustomView.setAdInfoList(list, isFragmentShown);
        }
    }

    /**
     * The tag area is shown before it receives the list, and then the list it actually kept is
     * checked. A null or empty result hides it again, and the divider follows at both steps. For
     * example, an empty list leaves both the tag area and the divider GONE.
     */
    public void setAppSubCategoryInfo(List<AppSubCategoryInfo> list) {
        if (selfAdaptionView != null) {
            selfAdaptionView.setVisibility(View.VISIBLE);
            selfAdaptionView.setAppSubCategoryInfo(list);
            bottomDivider.setVisibility(selfAdaptionView.getVisibility());
            List<AppSubCategoryInfo> listAppSubCategoryInfo = selfAdaptionView.getListAppSubCategoryInfo();
            if (listAppSubCategoryInfo == null || listAppSubCategoryInfo.size() == 0) {
                selfAdaptionView.setVisibility(View.GONE);
            } else {
                selfAdaptionView.setVisibility(View.VISIBLE);
            }
            bottomDivider.setVisibility(selfAdaptionView.getVisibility());
        }
    }

    public void setSoftSubCategoryItemOnClickListener(
            SoftCategorySelfAdaptrionView.SoftSubCategoryItemOnClickListener listener) {
        if (selfAdaptionView != null) {
            selfAdaptionView.setSoftSubCategoryItemOnClickListener(listener);
        }
    }

    /**
     * Passes the width and the RTL flag straight to the tag area's setWidth; nothing happens if
     * the tag area was not found.
     */
    public void setSoftSubCategoryViewWidth(int softSubCategoryViewWidth, boolean isLayoutDirectionRtl) {
        if (selfAdaptionView != null) {
            selfAdaptionView.setWidth(softSubCategoryViewWidth, isLayoutDirectionRtl);
        }
    }

}
