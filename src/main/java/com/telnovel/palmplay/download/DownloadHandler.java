/*
 * A process-wide singleton giving access to one shared Handler bound to the main looper and to the
 * listener that receives that handler's messages. Creating the single instance makes sure the
 * handler exists and starts DownloadService if it is not already running. Any exception during
 * that step is logged, so getInstance still returns an instance. The handler and the listener live
 * in static fields of the nested MessageRelay, and every message the handler receives is passed to
 * whichever listener was set last. The getHandler overloads differ only in whether they install a
 * listener first, and which one.
 */
package com.telnovel.palmplay.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.SysUtils;
import com.telnovel.util.log.LogUtils;

public class DownloadHandler
{

    private static DownloadHandler	 instance;
    /**
     * An empty array used only as the monitor for creating the instance.
     */
    private static byte[]            lock = new byte[0];

    private DownloadHandler()
    {
        // The service check, the service start and the handler creation share this try block, so
        // any failure among them is only logged.
        try
        {
            //make sure the handler is created
            MessageRelay.getHandler2();

            //start DownloadService
            if (!SysUtils.isServiceRunning(PalmplayApplication.getAppInstance(),
                    DownloadService.class))
            {
                Intent startDownloadService = new Intent(PalmplayApplication.getAppInstance(),
                        DownloadService.class);
                PalmplayApplication.getAppInstance().startService(startDownloadService);
            }
        } catch (Exception e)
        {
            LogUtils.e(e);
        }
    }

    /**
     * Double-checked creation: the unlocked check skips the monitor once an instance exists, and
     * the locked check stops two threads from both constructing one.
     */
    public static DownloadHandler getInstance()
    {
        if (null == instance)
        {
            synchronized (lock)
            {
                if (null == instance)
                {
                    instance = new DownloadHandler();
                }
            }
        }
        return instance;
    }

    public Handler getHandler()
    {
        return getHandler(false);
    }

    public Handler getHandler(boolean initListener)
    {
        return getHandler(initListener, false);
    }

    public Handler getHandler(boolean initListener, boolean forceInit)
    {
        // The default listener comes from DownloadService's static getter, and it is only
        // installed when initListener is true.
        return getHandler(initListener, forceInit, DownloadService.getDownloadHandleMessage());
    }

    public Handler getHandler(boolean initListener, boolean forceInit,
            DownloadHandleMessage newListener)
    {
        if (initListener)
        {
            // When initListener is false, the current listener is left untouched and only the
            // handler is returned.
            setDownloadHandleMessage(forceInit, newListener);
        }
        return MessageRelay.getHandler2();
    }

    public void setDownloadHandleMessage(DownloadHandleMessage newListener)
    {
        setDownloadHandleMessage(false, newListener);
    }

    /**
     * @param forceInit
     *            强制初始化
     * @param newListener
     */
    public void setDownloadHandleMessage(boolean forceInit, DownloadHandleMessage newListener)
    {
        MessageRelay.setListener(forceInit, newListener);
    }

    public interface DownloadHandleMessage
    {
        public void downloadHandleMessage(Object... obj);
    }

    /**
     * Owns the handler and the listener; every accessor in the outer class goes through these two
     * static methods.
     */
    private static final class MessageRelay
    {

        private static Handler                 handler;
        private static DownloadHandleMessage   listener;

        private static byte[]                  lock = new byte[0];

        public static Handler getHandler2()
        {
            if (handler == null)
            {

                synchronized (lock)
                {
                    if (handler == null)
                    {
                        // Binding to the main looper makes handleMessage run on the UI thread,
                        // whichever thread sends the message.
                        handler = new Handler(Looper.getMainLooper())
                        {

                            @Override
                            public void handleMessage(Message msg)
                            {
                                // With no listener set, incoming messages are dropped.
                                if (null != listener)
                                {
                                    // The whole Message is passed as the single vararg element, so
                                    // the listener finds it at obj[0].
                                    listener.downloadHandleMessage(msg);
                                }
                            }
                        };
                    }
                }
            }
            return handler;
        }

        public static void setListener(boolean forceInit, DownloadHandleMessage newListener)
        {
            // Each call replaces the previous listener, and passing null stops delivery of
            // messages.
            listener = newListener;
        }
    }
}
