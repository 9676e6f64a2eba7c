/*
 * Logs through android.util.Log at four levels, all gated by one shared flag. Each message is
 * tagged with the caller's file name and prefixed with its line number and method, which are found
 * by walking a freshly built stack trace. The flag starts as the inverse of
 * FeatureFlags.isEnabled() and can be changed with setDebug.
 */
package com.galviza.ad.yoads.util

import android.util.Log
import com.galviza.ad.yoads.core.FeatureFlags

/**
 * Log String Util
 */

class Logger {
    companion object {
        const val LOG_TAG = "YoAds"
        /**
         * Set once when the companion object loads; setDebug overwrites it.
         */
        private var debugEnabled = !FeatureFlags.isEnabled()

        @JvmStatic
        fun debug(log: String) {
            // When the flag is off, nothing is logged and no stack trace is built.
            if (isDebugEnabled()) {
                Log.d("$LOG_TAG:${getCallerFileName()}", "${getCallerPrefix()}$log")
            }
        }

        fun setDebug(debug: Boolean) {
            setDebugFlag(debug)

            // Logs the new state at info level even when debugging has just been turned off.
            Log.i("$LOG_TAG:", "debug = ${isDebugEnabled()}")
        }

        @JvmStatic
        fun info(log: String) {
            if (isDebugEnabled()) {
                Log.i("$LOG_TAG:${getCallerFileName()}", "${getCallerPrefix()}$log")
            }
        }

        @JvmStatic
        fun warn(log: String) {
            if (isDebugEnabled()) {
                Log.w("$LOG_TAG:${getCallerFileName()}", "${getCallerPrefix()}$log")
            }
        }

        @JvmStatic
        fun error(log: String) {
            if (isDebugEnabled()) {
                Log.e("$LOG_TAG:${getCallerFileName()}", "${getCallerPrefix()}$log")
            }
        }

        private fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        private fun getCallerPrefix(): String {
            var caller = ""

            // With fewer than two frames, the prefix is empty.
            if (Exception().stackTrace.size < 2) return caller
            // The caller is the first frame outside this class, so the static method that Java
            // callers go through is passed over along with the public log method.
            val elements = getCallerElement() ?: return caller
            caller = StringBuffer(caller)
                .append("(${elements.lineNumber})")
                .append(" [${elements.methodName}]")
                .append(": ")
                .toString()

            return caller
        }

        private fun setDebugFlag(debug: Boolean) {
            debugEnabled = debug
        }

        private fun getCallerFileName():String? {
           var fileName: String? = ""
            if (Exception().stackTrace.size < 2) return fileName
            val elements = getCallerElement() ?: return fileName
            // fileName can be null, and the tag then ends in "null".
            fileName = elements.fileName

            return fileName

        }

        private fun getCallerElement(): StackTraceElement? {
            // Frames from both Logger and its companion class are skipped, so the first frame left
            // is the code that called the log method.
            return Exception().stackTrace.firstOrNull {
                it.className != Logger::class.java.name && it.className != Companion::class.java.name
            }
        }
    }
}
