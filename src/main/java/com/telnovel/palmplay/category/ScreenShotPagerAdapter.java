/*
 * Pager adapter showing app screenshots from a URL list; with two or more URLs it reports
 * Integer.MAX_VALUE pages and maps positions onto the list by modulo, so swiping never runs out.
 * Each page starts at screen width and a height of width divided by 1.125, over a placeholder
 * colour. ImageLoader loads the image; when it is ready, the placeholder colour is removed and
 * both views switch to match parent. The click listener is attached as each page is created.
 */
package com.telnovel.palmplay.category;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hzay.market.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * description:应用截图展示适配器
 */
public class ScreenShotPagerAdapter extends PagerAdapter {
    /**
     * Width-to-height ratio of a page; a 1080 px screen gives a 960 px item height.
     */
    private final float aspectRatio = 1.125f;
    private List<String> imageUrls;
    private int screenWidth;
    private int baseOffset;
    private View.OnClickListener shotClickListener;
    private int itemHeight;
    private Activity activity;

    public ScreenShotPagerAdapter(Activity activity,List<String> imageUrls) {
        // Taken once, so every page of this adapter uses the same placeholder colour index,
        // baseOffset + 1.
        baseOffset = DefaultDrawables.nextColorIndex();
        this.imageUrls = imageUrls;
        this.activity = activity;
        screenWidth = DisplayUtil.getScreenWidthPx(activity);
        // Divides to two decimals with half-up rounding, then intValue truncates: 720 / 1.125 =
        // 640.00 gives 640.
        BigDecimal divideBD = new BigDecimal(screenWidth).divide(new BigDecimal(aspectRatio), 2, BigDecimal.ROUND_HALF_UP);
        itemHeight = divideBD.intValue();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (imageUrls == null) {
            return 0;
        }
        // Three URLs give Integer.MAX_VALUE pages, and position 7 shows URL 7 % 3 = 1; one URL
        // gives one page, and a null or empty list gives none.
        if (imageUrls.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_screen_shot_pager_item, container, false);
        // The inflated root is both the page view and the key object, so isViewFromObject compares
        // by identity and destroyItem removes that same root.
        container.addView(root);
        final RelativeLayout contentLayout = (RelativeLayout) root.findViewById(R.id.layout_content);
        final ImageView imageView = (ImageView) root.findViewById(R.id.iv_img);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = itemHeight;
        DefaultDrawables.setDefaultBackgroundColor(contentLayout, baseOffset + 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setOnClickListener(shotClickListener);
        try{
            String url = "";
            if (imageUrls != null && position >= 0) {
                url = imageUrls.get(position % imageUrls.size());
            }
            ImageLoader.load(activity, url, new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation glideAnimation) {
                    final GlideDrawable resource = glideDrawable;
                    // The load can finish after the activity is closing, so the views are only
                    // changed while it is still active.
                    if (activity != null && !activity.isFinishing()) {
                        if (resource != null && imageView != null) {
                            try {
                                if (contentLayout != null) {
                                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                                    layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
                                }
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                params.width = ViewPager.LayoutParams.MATCH_PARENT;
                                params.height = ViewPager.LayoutParams.MATCH_PARENT;
                                imageView.setImageDrawable(resource);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
        }
        return root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Read in instantiateItem, so pages created before this call keep their earlier listener.
     */
    public void setOnShotImgOnClickListener(View.OnClickListener listener) {
        this.shotClickListener = listener;
    }
}
