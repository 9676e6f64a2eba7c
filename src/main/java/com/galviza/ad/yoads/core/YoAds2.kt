/*
 * Holds process-wide SDK state in a companion object. init stores the application context and uid,
 * start triggers a one-time ad preload, and release drops the context and channel and clears the
 * ad cache. Other code reads these values through the getters.
 */
package com.galviza.ad.yoads.core

import android.content.Context
import android.text.TextUtils
import com.galviza.ad.yoads.cache.AdCacheFacade
import com.galviza.ad.yoads.update.UpdateManager
import com.galviza.ad.yoads.util.AdPreloader
import com.galviza.ad.yoads.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

class YoAds2 {
    companion object {
        @JvmField
        val channelType = 1
        private val channelTypeLazy = lazy {
            // Both arguments are the same literal, so this always yields 1.
            if (TextUtils.equals("google", "google")) 1 else 0
        }
        private var channel: String? = null
        private var uid: String? = null
        var context: Context? = null
            private set

        private val initialized = AtomicBoolean(false)

        @JvmStatic
        fun init(context: Context, uid: String) {
            writeContext(context.applicationContext)
            writeUid(uid)
            channel = uid
            UpdateManager.instance.init(context)
        }

        fun setLogEnabled(enabled: Boolean) {
            Logger.setDebug(enabled)
        }

        fun start() {
            // Only the first call ever preloads, because release does not reset the flag, so start
            // after release does nothing.
            if (initialized.compareAndSet(false, true)) {
                AdPreloader.loadAd()
            }
        }

        fun release() {
            writeContext(null)
            channel = null
            AdCacheFacade.clearCache()
        }

        fun requireContext(): Context {
            // Throws before init has run or after release has cleared the context.
            return context ?: throw NullPointerException()
        }

        private fun writeContext(context: Context?) {
            this.context = context
        }

        private fun writeUid(uid: String?) {
            this.uid = uid
        }

        fun getPlatform() = "google"
        fun getChannelType() = channelTypeLazy.value
        fun getChannel() = channel
        fun getUid() = uid
        fun getTestDevice(): String? = null
    }
}
