/*
 * Runs a one-shot memory clean screen: it logs a statistics record, takes a memory snapshot, plays
 * a windmill animation with flying stars, then frees memory, shows the percentage gained and
 * closes itself five seconds later. onStart schedules the sequence once, 300 ms after the first
 * start; the windmill's end callback does the clean, computes the result and starts the finish
 * animation, whose end schedules finish(). Every delayed post goes through one Handler that
 * onDestroy clears. A link opens CleanNativeMemoryActivity, putting MainActivity beneath it when
 * AtyManager tracks none.
 */
package com.telnovel.palmplay.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FlyingStar.FlyingStarView;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.hzay.market.R;

public class CleanMemoryActivity extends Activity {
    FlyingStarView flyingStarView;
    LinearLayout resultLayout;

    LinearLayout finishLayout;
    TextView finishText;
    ImageView windmillImage;
    TextView tipsText;
    TextView resultText;
    private TextView cleanEntryText;
    /**
     * Snapshot taken in onCreate before any clean; index 0 is used as the total and index 1 as the
     * value compared against after cleaning.
     */
    long[] memoryInfo;
    PageParamInfo pageParamInfo;
    private final Handler handler = new Handler();
    /**
     * Stops the animation sequence from replaying when the screen returns from the background.
     */
    private boolean started;

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 here and in onCreate turns off the window animation on both entry and exit.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_memory);
        overridePendingTransition(0, 0);
        pageParamInfo = new PageParamInfo();
        // The same pageParamInfo is recorded for statistics and then handed on to the clean
        // screen.
        pageParamInfo.deliverPageParamInfo(getIntent(), "Accelerate_Tips");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);


        memoryInfo = ProcessAndMemoryUtil.getAndroidMemory(this);
        flyingStarView = (FlyingStarView) findViewById(R.id.flyingStarView);
        flyingStarView.setDestX(DisplayUtil.dip2px(this, 80));
        flyingStarView.setComplexModeEnable(true);
        finishLayout = (LinearLayout) findViewById(R.id.ll_accelerate_finish);
        finishText = (TextView) findViewById(R.id.tv_accelerate_finish);
        windmillImage = (ImageView) findViewById(R.id.iv_windmill);
        tipsText = (TextView) findViewById(R.id.tv_accelerate_tips);
        resultText = (TextView) findViewById(R.id.tv_accelerate_result);
        cleanEntryText = (TextView) findViewById(R.id.tv_clean_entry);
        cleanEntryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(CleanMemoryActivity.this, CleanNativeMemoryActivity.class);
                intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                // If MainActivity is tracked, only the clean screen is started; otherwise
                // startActivities stacks MainActivity beneath it, so Back from the clean screen
                // reaches the main screen.
                if (AtyManager.getAtyManager().getActivity(MainActivity.class) != null) {
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(CleanMemoryActivity.this, MainActivity.class);
                    startActivities(new Intent[]{mainIntent, intent});
                }
                // Closes this screen so it is not left under the one just started.
                finish();
            }
        });
        resultLayout = (LinearLayout) findViewById(R.id.ll_accelerate_result);
    }

    @Override
    protected void onDestroy() {
        // Drops the 300 ms start post and the 5 s close post, so neither runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Animation animation = AnimationUtils.loadAnimation(CleanMemoryActivity.this, R.anim.anim_accelerate_windmill);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        flyingStarView.start();

                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        flyingStarView.cancel();
                        windmillImage.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                        ProcessAndMemoryUtil.cleanMemory();

                        // Re-reads memory after cleanMemory so the difference from the onCreate
                        // snapshot measures what was freed.
                        long current = ProcessAndMemoryUtil.getAndroidMemory(getApplicationContext())[1];
                        long kbBefore = current - memoryInfo[1];
                        // Both values are divided by 1024 twice in long arithmetic; with a
                        // snapshot {4294967296, 1073741824} and a new reading of 1288490188, freed
                        // is 204 and total is 3072, giving (int)(204 / 3072.0 * 100) = 6.
                        long freedMemory = kbBefore / 1024l / 1024l;
                        // The division runs on longs before widening to double, so total is always
                        // a whole number.
                        double total = (memoryInfo[0] - memoryInfo[1]) / 1024l / 1024l;
                        int percent = 0;
                        // A zero total would divide by zero, so percent stays 0 and takes the "5
                        // or less" path.
                        if (total != 0) {
                            percent = (int) ((freedMemory / total) * 100);
                        }
                        // abs makes a drop in the reading count as a positive gain.
                        percent = Math.abs(percent);
                        String result;
                        // At 5 or less: if the last clean was within a minute and also reported 5
                        // or less, the best-status text shows and the finish text is hidden;
                        // otherwise the result is raised to a fixed 5.
                        if (percent <= 5) {
                            // 距上次清理时间
                            if ((System.currentTimeMillis() - NotificationManageService.lastCleanTime) / 1000 / 60.0 <= 1 && NotificationManageService.lastCleanPercent <= 5) {
                                result = getString(R.string.is_bset_status);
                                finishText.setVisibility(View.GONE);
                            } else {
                                result = CommonUtils.replace(getString(R.string.speed_up_for_you), "{$targetName}", "5");
                                percent = 5;
                            }
                        } else {
                            result = CommonUtils.replace(getString(R.string.speed_up_for_you), "{$targetName}", String.valueOf(percent));
                        }
                        resultText.setText(result);
                        resultLayout.setVisibility(View.VISIBLE);
                        // Stored in static fields of NotificationManageService; the next run reads
                        // them in the one-minute check above.
                        NotificationManageService.lastCleanPercent = percent;
                        NotificationManageService.lastCleanTime = System.currentTimeMillis();

                        // 显示完成文字
                        Animation animFinish = AnimationUtils.loadAnimation(CleanMemoryActivity.this, R.anim.anim_accelerate_result);
                        animFinish.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                // The screen closes by itself 5 seconds after the finish text
                                // animation ends.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        finish();
                                    }
                                }, 5000);
                            }
                        });
                        finishLayout.setVisibility(View.VISIBLE);
                        finishLayout.startAnimation(animFinish);
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {

                    }
                });
                // The windmill is shown just before it animates, and its listener starts and
                // cancels the flying stars.
                windmillImage.setVisibility(View.VISIBLE);
                windmillImage.startAnimation(animation);


            }
        }, 300);

    }


}
