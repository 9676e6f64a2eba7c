/*
 * Shows an interim screen that, once resumed, starts MainActivity after delayMillis and finishes
 * itself after twice that. The start can be switched off with the KEY_BACK_TO_MAIN extra. Both
 * steps run as Runnables on one Handler: each onResume cancels and reposts them, and onDestroy
 * cancels them. With the default 400 ms, MainActivity starts at 400 ms and this screen closes at
 * 800 ms.
 */
package com.telnovel.palmplay.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.manager.AtyManager;

//先显示此页面，延时后回到 com.telnovel.palmplay.main.MainActivity 并结束自身
public class PlaceholderActivity extends FragmentActivity {

    public static final  String KEY_BACK_TO_MAIN="isBackToMain";
    private Handler handler = new Handler();

    /**
     * Defaults to true; onCreate replaces it with the intent extra when one is present.
     */
    private boolean backToMain=true;
    private int delayMillis=400;

    private Runnable launchMainRunnable=new Runnable() {
        @Override
        public void run() {
            if(backToMain){
                //MainActivity 已存在时传 false，否则传 true
                if(AtyManager.getAtyManager().isExistsActivity(MainActivity.class)){
                    startActivity(new Intent(PlaceholderActivity.this, MainActivity.class).putExtra(FromPageType.Notify.getTypeName(),false));
                }else{
                    startActivity(new Intent(PlaceholderActivity.this, MainActivity.class).putExtra(FromPageType.Notify.getTypeName(),true));
                }

            }
        }
    };
    private Runnable finishRunnable=new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backToMain=getIntent().getBooleanExtra(KEY_BACK_TO_MAIN,backToMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops them from starting MainActivity or calling finish()
        // after this screen is destroyed.
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(launchMainRunnable);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume=false;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back is consumed and ignored, so the user cannot leave during the delay.
            consume=true;
        }else{
            consume=super.onKeyDown(keyCode, event);
        }
        return  consume;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling first keeps repeated resumes from queueing duplicate starts; each resume
        // restarts both timers.
        handler.removeCallbacks(launchMainRunnable);
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(launchMainRunnable,delayMillis);
        handler.postDelayed(finishRunnable,delayMillis*2);


    }
}
