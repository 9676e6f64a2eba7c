/*
 * Static helpers that collect device and app details for the SDK. The package name comes from
 * YoAds2's context, while the Android ID, version lookups and the landscape fallback use YoAds'
 * app context, so both must be set up before these helpers are called. Version lookups fall back
 * to an empty string or 0 when the package is not found. Some identifier getters and the support
 * flag return fixed values.
 */
package com.galviza.ad.yoads.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.core.YoAds2

class DeviceInfo {
    companion object {

        /**
         * Later version lookups query this name through the YoAds package manager.
         */
        fun getPackageName2() : String {
            return YoAds2.requireContext().getPackageName()
        }

        /**
         * This getter and the MAC address and serial number getters always return null.
         */
        fun getImei() : String? {
            return null
        }

        fun getMacAddress() : String? {
            return null
        }

        fun getSerialNumber() : String? {
            return null
        }

        fun getAndroidId() : String {
            val appContext = YoAds.getInstance().getAppContext()
            val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            return androidId
        }

        fun getOsVersion() : String {
            // The !! throws if RELEASE is null.
            return android.os.Build.VERSION.RELEASE!!
        }

        fun getAppVersionName() : String {
            val packageInfo: PackageInfo?
            var versionName = ""
            try {
                val packageManager = YoAds.getInstance().getAppContext().packageManager
                packageInfo = packageManager.getPackageInfo(getPackageName2(), 0)
                if (packageInfo != null) {
                    if (packageInfo.versionName != null) {
                        versionName = packageInfo.versionName!!
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }

        fun getAppVersionCode() : Int {
            var versionCode = 0
            try {
                val context = YoAds.getInstance().getAppContext().applicationContext
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(
                    getPackageName2(), 0
                )
                if (packageInfo != null) {
                    // Reads the integer versionCode field; the result stays 0 if the lookup throws
                    // NameNotFoundException.
                    versionCode = packageInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return versionCode
        }

        /**
         * Compares the pixel width and height of the default display. For example, 1920x1080 gives
         * true, while 1080x1920 or a square display gives false.
         */
        fun isLandscape(context: Context) : Boolean {
            var width = 0
            var height = 0
            try {
                val applicationContext = if (context.applicationContext != null) {
                    context.applicationContext
                } else {
                    YoAds.getInstance().getAppContext()
                }
                // If the cast or the metrics read throws, the exception is logged and width and
                // height stay 0, so the result is false.
                val wm = applicationContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                val display = wm.defaultDisplay
                display?.getMetrics(dm)
                width = dm.widthPixels
                height = dm.heightPixels
            } catch (e: Exception) {
                Logger.info("check land screen orientation get exception, e:" + e.message)
            }
            if (width > height) {
                return true
            }
            return false
        }

        fun getSupportFlag() : Int {
            // Always 1, because isSupported always returns true.
            return if (isSupported()) 1 else 0
        }

         private fun isSupported() : Boolean {
            return true
        }
    }
}
