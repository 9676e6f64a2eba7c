/*
 * Static logging helper that builds each tag from the calling class, method and line number. Each
 * level has its own flag, all off by default; when debug, error or warn is enabled, the caller
 * frame is taken from the stack trace and formatted, and the message goes to android.util.Log only
 * while interceptor is null.
 */
package com.welvalix.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志记录类
 */
@SuppressWarnings("unused")
public final class Logger {

    public static String tag = "";              // tag前缀

    public static boolean debugEnabled = false;        // 调试级别日志 是否开启
    public static boolean errorEnabled = false;        // 错误级别日志 是否开启
    public static boolean infoEnabled = false;         // 信息级别日志 是否开启
    public static boolean verboseEnabled = false;      // 详细级别日志 是否开启
    public static boolean warnEnabled = false;         // 警告级别日志 是否开启
    public static boolean sourceInfoEnabled = false;   // 记录调用日志类

    /**
     * A non-null interceptor suppresses output from debug, error and warn; the interface itself
     * declares no methods.
     */
    public static LogInterceptor interceptor = null;

    public interface LogInterceptor {
    }

    private static StackTraceElement getCallerElement() {
        // Index 4 is meant to land on the code that called debug, error or warn; adding another
        // frame between those methods and this one shifts the result.
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatElement(StackTraceElement element) {
        String className = element.getClassName();
        // For a class with no package, lastIndexOf returns -1, so substring(0) keeps the whole
        // name.
        className = className.substring(className.lastIndexOf(".") + 1);
        String ret = String.format("%s.%s(L:%d)", className, element.getMethodName(), element.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            ret = tag + ":" + ret;
        }
        return ret;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            StackTraceElement caller = getCallerElement();
            String __tag = formatElement(caller);

            if (interceptor == null) {
                Log.d(__tag, msg);
            }
        }
    }

    public static void error(String msg) {
        if (errorEnabled) {
            StackTraceElement caller = getCallerElement();
            String __tag = formatElement(caller);

            if (interceptor == null) {
                Log.e(__tag, msg);
            }
        }
    }

    public static void warn(String msg) {
        if (warnEnabled) {
            StackTraceElement caller = getCallerElement();
            String __tag = formatElement(caller);

            if (interceptor == null) {
                Log.w(__tag, msg);
            }
        }
    }
}
