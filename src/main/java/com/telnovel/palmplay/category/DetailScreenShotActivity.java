/*
 * Shows screenshot images full screen in a pager, with URLs and the starting position taken from
 * the intent, and a row of dots marking the current page. Any tap closes the activity.
 * dispatchTouchEvent treats a touch as a tap when the finger moved no more than the system touch
 * slop between down and up, then calls performClick on the pager. The pager's click listener,
 * which is also handed to ScreenShotPagerAdapter for the images, finishes the activity.
 */
package com.telnovel.palmplay.category;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.hzay.market.R;

import java.util.List;

/**
 * 功能描述 :截图activity
 */

public class DetailScreenShotActivity extends BaseEventFragmentActivity {

    private int startPosition = 0;

    /**
     * Coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
     */
    private int touchDownY;

    private int touchDownX;

    private ViewPager picturePager;

    /**
     * System distance in pixels below which movement still counts as a tap; read once in onCreate.
     */
    private int touchSlop;

    private List<String> imageUrls;

    private LinearLayout dotLayout;

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DetailScreenShotActivity.this.finish();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the child views see the event. super is still called for every event, so
        // swiping between pages keeps working.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int)ev.getX();
                touchDownY = (int)ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                int currentX = (int)ev.getX();
                int currentY = (int)ev.getY();

                int xDelta = Math.abs(currentX - touchDownX);
                int yDelta = Math.abs(currentY - touchDownY);
                boolean isClick = true;
                // For example, with a slop of 16 px, a 10 px drift is a tap and a 20 px drift on
                // either axis is not.
                if (xDelta > touchSlop || yDelta > touchSlop) {
                    isClick = false;
                }
                if (isClick) {
                    picturePager.performClick();
                }
                break;
        }
        final boolean superResult = super.dispatchTouchEvent(ev);
        return superResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        startPosition = getIntent().getIntExtra("position", 0);
        imageUrls = getIntent().getStringArrayListExtra("ImageUrlList");
        // Without a URL list the activity closes. The return keeps the rest of onCreate from using
        // the null list.
        if (imageUrls == null) {
            //如果没有图片直接关闭activity
            finish();
            return;
        }
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        picturePager = (ViewPager) findViewById(R.id.picture_pager);

        ScreenShotPagerAdapter shotAdapter = new ScreenShotPagerAdapter(this, imageUrls);
        shotAdapter.setOnShotImgOnClickListener(finishClickListener);
        picturePager.setAdapter(shotAdapter);
        // The start page is set before the page listener is attached, so updateDotImage marks
        // startPosition itself instead of relying on onPageSelected.
        picturePager.setCurrentItem(startPosition);
        updateDotImage();
        picturePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index within the dot count.
                setDotsState(position % imageUrls.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        picturePager.setOnClickListener(finishClickListener);
    }

    /**
     * 设置选中状态
     */
    public void setDotsState(int selectIndex) {
        // Enables only the dot at selectIndex, leaving the others disabled for the selector
        // drawable. An index outside the range leaves every dot disabled.
        int count = dotLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) dotLayout.getChildAt(i);
            imageView.setEnabled(i == selectIndex);
        }
    }

    /**
     * 更新点的数量
     */
    public void updateDotImage() {
        // Builds one dot per URL with 5 dp of side padding. For example, density 2.0 gives 10 px
        // on each side.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);
        dotLayout.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView dotImage = new ImageView(this);
            dotImage.setImageResource(R.drawable.selector_landingpage_dot);
            dotImage.setPadding(padding, 0, padding, 0);
            dotLayout.addView(dotImage);
        }
        setDotsState(startPosition);
    }
}
