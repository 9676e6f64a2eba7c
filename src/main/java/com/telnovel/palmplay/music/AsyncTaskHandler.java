/*
 * Runs doInBackground on a new thread and hands its result to onPostExecute on the thread that
 * owns the handler's Looper. The handler is built while the object is constructed, so the subclass
 * must be created on a thread that has a Looper, usually the main thread.
 */
package com.telnovel.palmplay.music;

import android.os.Handler;
import android.os.Message;

import com.telnovel.util.log.LogUtils;

public abstract class AsyncTaskHandler
{
    /**
     * This Handler is created during field initialization with no Looper argument, so it binds to
     * the Looper of whichever thread runs the constructor.
     */
    private Handler  handler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg) 
        { 
            // Codes 3 and 4 reach onPostExecute (code 4 passes null); codes 1 and 2 trigger nothing here.
            switch (msg.what)
            {
                case 1:
                    break;
                    
                case 2:
                    ((Integer) msg.obj).intValue();
                    break;
                    
                case 3:
                    onPostExecute(msg.obj);
                    break;
                    
                case 4:
                    onPostExecute(null);
                    break;
                    
                default:
                    break;
            }
        };
    };
    
    protected abstract Object doInBackground();
    
    protected abstract void onPostExecute(Object obj);
    
    /**
     * Each call starts a new thread. Calling execute twice runs doInBackground twice and delivers
     * two onPostExecute calls, in no fixed order.
     */
    public void execute()
    {
        new Thread(new Runnable()
        {
            
            @Override
            public final void run()
            {
                try
                {
                    // Code 1 is sent before the work starts, and the handler does nothing with it.
                    handler.sendEmptyMessage(1);
                    
                    Object obj = doInBackground();
                    
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    // onPostExecute receives null on failure. The exception is logged and sent as
                    // code 4.
                    LogUtils.e(e);
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
