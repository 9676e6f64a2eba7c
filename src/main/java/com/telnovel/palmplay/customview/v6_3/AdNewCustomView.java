/*
 * Shows a swipeable banner strip made of three parts: a ViewPager whose pages come from
 * AdNewViewPagerAdapter, a row of dots marking the current banner, and a Handler that advances one
 * page 3000 ms after each start. The banner list is one ArrayList shared by reference with the
 * adapter. setAdInfoList refills that list in place, then notifies the adapter, resizes the pager,
 * rebuilds the dots and can start sliding. Touches pause sliding until the finger lifts, and
 * detaching from the window stops it until the next attach. A tap either goes to a registered
 * AdCustomViewItemClickListener or opens a screen chosen by the banner's type.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.configs.v6_3.BannerType;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播
 */

public class AdNewCustomView extends LinearLayout {

    /**
     * Handed to the adapter at construction and afterwards only cleared and refilled, never
     * reassigned, so the adapter always reads this same list.
     */
    private List<BannerModel> adInfoList = new ArrayList<>();
    private Context context;
    private RelativeLayout pagerLayout;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private AdCustomViewItemClickListener itemClickListener;

    /**
     * Source-page name passed along when a banner tap opens a detail or rank screen.
     */
    private String fromPage = FromPageType.Banner.getTypeName();

    private Handler handler;
    private Runnable autoSlideRunnable;

    private AdNewViewPagerAdapter pagerAdapter;

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. While it is set, the slide runnable
     * reschedules itself instead of moving the pager.
     */
    private boolean touching;
    /**
     * Set on detach so that the next attach knows to restart sliding.
     */
    private boolean detached;

    /**
     * Only a value above 0 lets setAdInfoList show or hide the v_divider view; at 0 the divider is
     * left alone.
     */
    private int dividerMode = 0;
    private int screenWidth, pagerWidth, pagerHeight;
    private boolean loopEnabled = true;

    public AdNewCustomView(Context context) {
        this(context, null);

    }

    /**
     * heightRatio sets the pager height from the screen width through ImageConfig.getImageHeight;
     * loop is passed on to the adapter.
     */
    public AdNewCustomView(Context context, float heightRatio, boolean loop) {
        super(context);
        initView(context, heightRatio, loop);
    }

    public AdNewCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML: uses a fixed height ratio and turns the adapter's loop flag off.
        initView(context, 2.5714285F, false);
    }

    /**
     * The pager width is the full screen width, so its height depends only on the ratio and the
     * screen width.
     */
    private void initView(Context context, float heightRatio, boolean loop) {
        this.context = context;
        screenWidth = getScreenWidthPx(this.context);
        pagerWidth = screenWidth;
        loopEnabled = loop;

        pagerHeight = ImageConfig.getImageHeight(pagerWidth, heightRatio);

        View view = View.inflate(context, R.layout.layout_home_fragment_new_advert_header, this);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.layout_pager);
        viewPager = (ViewPager) view.findViewById(R.id.home_ads);
        dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);

        // An initial offscreen limit; setAdInfoList replaces it with the banner count.
        viewPager.setOffscreenPageLimit(3);
        dotLayout.setVisibility(GONE);

        // The adapter's loop flag only picks which ImageLoader call it uses; its page count does
        // not depend on it.
        pagerAdapter = new AdNewViewPagerAdapter(this.context, pagerWidth, pagerHeight, adInfoList, new BannerClickListener(), loopEnabled);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pagerLayout != null) {
                    pagerLayout.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions run over the adapter's huge virtual count, and the modulo maps
                // them back to a banner index. For example, position 7 with 3 banners selects dot
                // 1.
                int pos = position % adInfoList.size();
                setDotsState(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posted 3000 ms after each startAutoSliding call. While a finger is down it only
        // reschedules itself. Otherwise it moves to the next page and schedules the next step, and
        // with one banner or none it stops.
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                if (touching) {
                    startAutoSliding();
                } else {
                    int pos = viewPager.getCurrentItem();
                    int count = adInfoList.size();
                    pos++;
                    if (count > 1) {
                        viewPager.setCurrentItem(pos);
                        startAutoSliding();
                    }
                }
            }
        };
        // Created without a Looper argument, so it posts to the looper of the thread that built
        // the view.
        handler = new Handler();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeightPx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();

        return dm.heightPixels;
    }

    /**
     * Width in pixels from the display metrics of the context's resources; the pager is made this
     * wide.
     */
    public static int getScreenWidthPx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * ACTION_MOVE stops sliding again in case it was restarted. Every event is still passed to
     * super, so the pager keeps handling the swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                stopAutoSliding();
                break;

            case MotionEvent.ACTION_MOVE:
                stopAutoSliding();
                break;

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                startAutoSliding();
                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                startAutoSliding();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * A registered item listener takes precedence and receives the banner index. Only when none is
     * registered does the tap open a screen based on the banner's type and typeArgs.
     */
    class BannerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int position = viewPager.getCurrentItem();
            // Turns the virtual pager position into a banner index, the same way onPageSelected
            // does.
            position = position % adInfoList.size();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
                return;
            }

            if (adInfoList == null || position >= adInfoList.size()) {
                return;
            }

            BannerModel bannerModel = adInfoList.get(position);
            if (bannerModel == null) {
                return;
            }

            // Outer URLs open WebViewActivity with typeArgs as the address.
            if (BannerType.isTypeOuterUrl(bannerModel.type)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("WebSite", bannerModel.typeArgs);
                intent.putExtra("lastPage", "None");
                intent.putExtra("curPage", "Banner");
                context.startActivity(intent);
            } else if (BannerType.isTypeInnerItem(bannerModel.type)) {
                // Detail codes 0, 6 and 7 open the app detail screen, 3 opens the video screen and
                // 11 opens the book screen; any other code does nothing.
                switch (DetailType.getType(bannerModel.detailType)) {
                    case 0:
                    case 6:
                    case 7:
                        AppDetailActivity.switcToAppDetailFragment(context, "", bannerModel.typeArgs, fromPage, "Banner");
                        break;
                    case 3:
                        VideoDetailActivity.switcToVideoDetailFragment(context, bannerModel.typeArgs, fromPage, "Banner");
                        break;
                    case 11:
                        BookDetailActivity.switcToBookDetailFragment(context, "", bannerModel.typeArgs, fromPage, "Banner");
                        break;
                    default:
                        break;
                }
            } else if (BannerType.isTypeInnerSinger(bannerModel.type)) {
                AppDetailActivity.switchToMusicSongFragment(context, "", bannerModel.typeArgs, "Banner");
            } else if (BannerType.isTypeInnerRank(bannerModel.type)) {
                // The rank screen also receives the banner's detailType.
                HomeTypeMoreActivity.switcToRankFragmentByType(context, bannerModel.detailType,"", bannerModel.typeArgs, fromPage, "Banner");
            }
        }
    }

    /**
     * Returns the live list shared with the adapter. Changing it directly skips the notify and the
     * dot rebuild that setAdInfoList performs.
     */
    public List<BannerModel> getAdInfoList() {
        return adInfoList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sliding stopped at detach starts again when the view is attached again, e.g. a list
        // header scrolled back into view. The first attach starts nothing.
        if (detached) {
            detached = false;
            startAutoSliding();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        handler.removeCallbacks(autoSlideRunnable);
        viewPager.destroyDrawingCache();
    }

    /**
     * Null or empty input leaves the list empty, hides the pager and dots, and schedules nothing.
     * Pending slides are always removed here, so sliding resumes only if isStart is true or
     * startAutoSliding is called later.
     */
    public void setAdInfoList(List<BannerModel> adModelList, boolean isStart) {
        adInfoList.clear();
        if (adModelList != null && adModelList.size() > 0) {
            adInfoList.addAll(adModelList);
        }
        // 清空数据后刷新Adapter
        pagerAdapter.notifyDataSetChanged();

        if (adInfoList.size() > 0) {
            // Fixes the container height and makes the adapter size each new page to screen width
            // by pagerHeight.
            pagerLayout.getLayoutParams().height = pagerHeight;
            pagerAdapter.setOverrideAttr(true, screenWidth, pagerHeight);
            if(viewPager.getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) viewPager.getLayoutParams()).setMargins(0, 0, 0, 0);
                viewPager.requestLayout();
            }
        }

        int visibleAd = adInfoList.size() > 0 ? VISIBLE : GONE;
        pagerLayout.setVisibility(visibleAd);
        updateDotImage();

        if (viewPager != null) {
            // Keeps as many pages on each side of the current one as there are banners.
            viewPager.setOffscreenPageLimit(adInfoList.size());
        }
        handler.removeCallbacks(autoSlideRunnable);
        // Dots appear only when there are two or more banners.
        if (adInfoList.size() > 1) {
            dotLayout.setVisibility(VISIBLE);
            if (dividerMode > 0) {
                findViewById(R.id.v_divider).setVisibility(GONE);
            }
        } else {
            dotLayout.setVisibility(GONE);
            if (dividerMode > 0) {
                findViewById(R.id.v_divider).setVisibility(VISIBLE);
            }

        }

        if (isStart) {
            startAutoSliding();
        }

    }

    /**
     * num must be a banner index, not a pager position. The dot at that index is enabled and the
     * rest are disabled, and an out-of-range index leaves every dot disabled.
     */
    public void setDotsState(int num) {
        int count = dotLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            ImageView dot = (ImageView) dotLayout.getChildAt(i);
            dot.setEnabled(i == num);
        }
    }

    public void setOnItemClickListner(AdCustomViewItemClickListener lst) {
        itemClickListener = lst;
    }

    public interface AdCustomViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Removing before posting keeps at most one pending slide however often this is called. With
     * fewer than two banners nothing is posted.
     */
    public void startAutoSliding() {
        if (adInfoList.size() > 1) {
            handler.removeCallbacks(autoSlideRunnable);
            handler.postDelayed(autoSlideRunnable, 3000);
        }
    }

    public void stopAutoSliding() {
        handler.removeCallbacks(autoSlideRunnable);
        // Also clears any other callbacks or messages queued on this Handler.
        handler.removeCallbacksAndMessages(null);
        viewPager.destroyDrawingCache();
    }

    /**
     * Rebuilds one dot per banner with 3 dp of horizontal padding. The selector drawable lets the
     * enabled state mark the current dot, and a lone dot is made INVISIBLE.
     */
    public void updateDotImage() {
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (3 * scale);
        dotLayout.removeAllViews();
        int count = adInfoList.size();
        for (int i = 0; i < count; ++i) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.selector_banner_dot);
            dot.setPadding(padding, 0, padding, 0);
            dot.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
            dotLayout.addView(dot);
        }

        int pos = viewPager.getCurrentItem();

        // A negative position is clamped to 0 and the pager is set to that page. The dot index is
        // then the position modulo count; with no banners, setDotsState finds no dots to change.
        if (count > 0) {
            if(pos<=0){
                pos = 0;
            }
            viewPager.setCurrentItem(pos);
            pos = pos % count;
        }

        setDotsState(pos);
    }
}
