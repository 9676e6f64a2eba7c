/*
 * Supplies the banner pages. Each page is a new ImageView showing the banner at position modulo
 * list size, with the shared click listener attached. The list is the owner's list and is read
 * live on every call. With more than one banner the count is Integer.MAX_VALUE, so the pager can
 * keep advancing through repeated banners.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.List;

public class AdNewViewPagerAdapter extends PagerAdapter {

    private Context context;

    private List<BannerModel> bannerList;
    private View.OnClickListener clickListener;

    private int width;
    private int height;

    private boolean overrideSize = false;
    private boolean loopEnabled = true;

    public AdNewViewPagerAdapter(Context context, int width, int height, List<BannerModel> list, View.OnClickListener listener, boolean loop) {
        this.context = context;
        bannerList = list;
        this.width = width;
        this.height = height;
        loopEnabled = loop;

        clickListener = listener;
    }

    @Override
    public int getCount() {
        // Zero or one banner gives the real size, so a single banner cannot be swiped.
        return bannerList.size() > 1 ? Integer.MAX_VALUE : bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
        LogUtils.v("TELNOVEL_DEBUG", "destroyItem :" + position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageview = new ImageView(context);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageview);

        // Done after addView, because the container supplies default layout params when the view
        // is added.
        if (overrideSize) {
            imageview.getLayoutParams().width = width;
            imageview.getLayoutParams().height = height;
        }

        // For example, position 1000 with 3 banners shows banner 1.
        BannerModel model = bannerList.get(position % bannerList.size());

        // Sized loads need both sizes to be positive; loopEnabled picks the call that uses the
        // default banner placeholder.
        if (width > 0 && height > 0) {
            if (loopEnabled) {
                ImageLoader.loadImage(model.imgUrl, width, height, R.drawable.img_banner_default, imageview, null);
            } else {
                ImageLoader.loadImage(model.imgUrl, width, height, imageview);
            }

        } else {
            ImageLoader.loadImage(model.imgUrl, R.drawable.img_banner_default, imageview);
        }

        imageview.setOnClickListener(clickListener);

        return imageview;
    }

    /**
     * By default PagerAdapter keeps existing pages on notify, so the new size reaches only pages
     * created afterwards.
     */
    public void setOverrideAttr(boolean override, int width, int height) {
        overrideSize = override;
        this.width = width;
        this.height = height;

        notifyDataSetChanged();
    }
}
