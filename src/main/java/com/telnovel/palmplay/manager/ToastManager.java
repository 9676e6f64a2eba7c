/*
 * Shows Android toasts through one lazily created shared instance. The show overloads resolve
 * string resources and pass them to show(Context,String,int), which replaces the held toast and
 * posts handler message 101 to cancel it after the given delay. showSystem shows a plain toast
 * with the system length, but skips the same text repeated within one second, using static fields
 * shared by all calls. showToast shows one reused toast again and again from a Timer thread until
 * message 102 clears the looping flag. showByCode maps negative request codes to error strings and
 * shows them through show.
 */
package com.telnovel.palmplay.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastManager {

    private static ToastManager instance = null;

    private Toast toast = null;
    private Toast activityToast = null;
    private Timer timer = null;
    private boolean toastShowing = false;
    private boolean toastLooping = false;


    private static long lastShowTime = 0;
    private static String lastMessage = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, which is
     * the first caller of getInstance, so both messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Message 101 ends the timed toast from show. Message 102 ends the showToast loop:
            // clearing toastLooping lets the timer thread's while loop exit, then the toast and
            // the timer are cancelled.
            switch (msg.what) {
                case 101:
                    cancelToast();
                    break;

                case 102:
                    toastLooping = false;
                    if(activityToast!=null){
                        activityToast.cancel();
                    }
                    if (timer!=null) {
                        timer.cancel();
                    }
                    break;
            }

        }
    };


    private ToastManager() {

    }

    /**
     * Synchronized like the show methods, so a cancel never interleaves with a show that is
     * replacing the toast field. It acts on whichever toast the field holds at that moment.
     */
    protected final synchronized void cancelToast() {

        if (toast != null) {
            toast.cancel();
            toastShowing = false;
        }
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }

        return instance;
    }

    /**
     * 弹出简单Toast提示窗，显示资源Id的文字内容，默认显示3000毫秒
     */
    public synchronized void show(Context context, int msgId) {
        if (context != null) {
            String msg = context.getString(msgId);
            show(context, msg, 3000);
        }
    }

    /**
     * Same as the three-second variant, but the caller's time becomes the delay before message 101
     * cancels the toast. A null context shows nothing.
     */
    public synchronized void show(Context context, int msgId, int time) {
        if (context != null) {
            String msg = context.getString(msgId);
            show(context, msg, time);
        }
    }

    /**
     * 弹出简单Toast提示窗，显示String的文字内容，默认显示3000毫秒
     */
    public synchronized void show(Context context, String msg) {
        if (context != null) {

            show(context, msg, 3000);
        }
    }

    /**
     * 弹出简单Toast提示窗，显示String的文字内容，显示时长由time决定
     */
    public synchronized void show(Context context, String msg, int time) {
        // Only logs. The earlier toast is replaced, and its queued 101 message is dropped so that
        // only the current toast's message cancels it.
        if (toast != null && toastShowing) {
            LogUtils.e("show", "cancel");
        }

        if (context != null) {
            // The toast is made long, and time is the delay in ms before message 101 cancels it;
            // for example, 3000 cancels after 3 s.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
            toastShowing = true;

            handler.removeMessages(101);
            Message msgForHandler = handler.obtainMessage(101);
            handler.sendMessageDelayed(msgForHandler, time);

        }

    }

    /**
     * 当传递进来的Boolean变量为true的时候弹出Toast显示
     */
    public synchronized void show(Context context, boolean cond, String msg) {
        if (context != null && cond) {
            show(context, msg);
        }

    }

    /**
     * 当传递进来的Boolean变量为true的时候弹出Toast显示
     */
    public synchronized void show(Context context, boolean cond, int msgID) {
        if (context != null && cond) {
            show(context, msgID);
        }

    }

    /**
     * Logs a fixed error text under the caller's tag, then shows the resource text. Nothing is
     * logged or shown when cond is false.
     */
    public synchronized void show(Context context, boolean cond, int msgID, String tag) {
        if (context != null && cond) {
            LogUtils.e(tag, "弹出窗出错");
            show(context, msgID);
        }

    }

    /**
     * String form of the tagged variant: logs only when it will also show.
     */
    public synchronized void show(Context context, boolean cond, String msg, String tag) {
        if (context != null && cond) {
            LogUtils.e(tag, "弹出窗出错");
            show(context, msg);
        }

    }

    /**
     * 弹出短暂显示Toast窗口。其窗口形象是系统默认的简单文字提示窗口
     */
    public synchronized void showS(Context context, int msgId) {
        if (context != null) {
            String value = context.getString(msgId);
            showSystem(context, value, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 弹出短暂显示Toast窗口。其窗口形象是系统默认的简单文字提示窗口
     */
    public synchronized void showS(Context context, String msg) {
        if (context != null) {
            showSystem(context, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 弹出长时间显示Toast窗口。其窗口形象是系统默认的简单文字提示窗口
     */
    public synchronized void showL(Context context, int msgId) {
        if (context != null) {
            String value = context.getString(msgId);
            showSystem(context, value, Toast.LENGTH_LONG);
        }
    }

    /**
     * 弹出长时间显示Toast窗口。其窗口形象是系统默认的简单文字提示窗口
     */
    public synchronized void showL(Context context, String msg) {
        if (context != null) {
            showSystem(context, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * 弹出Toast窗口。其窗口形象是系统默认的简单文字提示窗口；
     * 1秒内重复的相同内容不再弹出
     *
     * @param time    窗口显示时间长短
     */
    public synchronized void showSystem(Context context, String msg, int time) {
        if (toast != null) {
            LogUtils.e("show", "cancel");
        }

        long nowTime = System.currentTimeMillis();
        // TextUtils.equals treats two nulls as equal, so repeated null messages are also
        // suppressed.
        if (nowTime - lastShowTime < 1000 && TextUtils.equals(lastMessage, msg)) {
            return;
        }

        lastShowTime = nowTime;
        lastMessage = msg;

        if (context != null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, time);
            toast.show();
        }
    }

    /**
     * 循环show Toast
     */
    public void showToast(Activity activity, String msg, final long showTime) {
        if (activity != null) {
            if (activityToast == null) {
                activityToast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
            } else {
                activityToast.setText(msg);
            }

            // The flag is set before scheduling so the new task's loop runs. Timer.cancel drops a
            // task that has not started yet but does not stop one already running. A running loop
            // ends only when toastLooping becomes false.
            toastLooping = true;
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(102, showTime);
                    while (toastLooping)
                        activityToast.show();
                }
            }, 1000);
        }
    }

    /**
     * Negative codes read by showByCode. Of the 17 constants, 512, 513, 514 and 516 have no case
     * there and get the default text.
     */
    public static final int REQ_CODE_500 = -500;
    public static final int REQ_CODE_501 = -501;
    public static final int REQ_CODE_502 = -502;
    public static final int REQ_CODE_503 = -503;
    public static final int REQ_CODE_504 = -504;
    public static final int REQ_CODE_505 = -505;
    public static final int REQ_CODE_506 = -506;
    public static final int REQ_CODE_507 = -507;
    public static final int REQ_CODE_508 = -508;
    public static final int REQ_CODE_509 = -509;
    public static final int REQ_CODE_510 = -510;
    public static final int REQ_CODE_511 = -511;
    public static final int REQ_CODE_512 = -512;
    public static final int REQ_CODE_513 = -513;
    public static final int REQ_CODE_514 = -514;
    public static final int REQ_CODE_515 = -515;
    public static final int REQ_CODE_516 = -516;

    /**
     * Each code from 500 to 511, and 515, shows its own error string through show with the 3000 ms
     * default. Every other code shows the network_unavailable string. A null context shows
     * nothing.
     */
    public synchronized void showByCode(Context context, int reqCode, String msg) {
        if (context != null) {
            switch (reqCode) {
                case REQ_CODE_500:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_500));
                    break;
                case REQ_CODE_501:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_501));
                    break;
                case REQ_CODE_502:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_502));
                    break;
                case REQ_CODE_503:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_503));
                    break;
                case REQ_CODE_504:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_504));
                    break;
                case REQ_CODE_505:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_505));
                    break;
                case REQ_CODE_506:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_506));
                    break;
                case REQ_CODE_507:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_507));
                    break;
                case REQ_CODE_508:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_508));
                    break;
                case REQ_CODE_509:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_509));
                    break;
                case REQ_CODE_510:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_510));
                    break;
                case REQ_CODE_511:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_511));
                    break;
                case REQ_CODE_515:
                    getInstance().show(context, context.getString(R.string.palmplay_common_error_515));
                    break;

                default:
                    getInstance().show(context, context.getString(R.string.network_unavailable));
                    break;
            }
        }
    }
}
