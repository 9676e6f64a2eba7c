/*
 * Runs a full-screen interstitial ad for a host Activity that forwards its lifecycle calls through
 * IActivity. onCreate reads the page URL, ad id and jump URL from the Intent extras. It then
 * fetches the prepared YoInterstitialView and its listener from YoAdCache by that URL, moves the
 * view into this activity's container and reports the show. Clicks from the web page arrive
 * through a ClickListener and are posted to a main-looper Handler, which either finishes the
 * activity or opens the jump URL. onDestroy drops the cache entry for the page URL and the view
 * reference.
 */
package com.galviza.ad.yoads.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.Keep
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.galviza.ad.IActivity
import com.galviza.ad.yoads.util.DeviceInfo
import com.galviza.ad.yoads.util.Logger
import java.lang.reflect.Method

@Keep
class YoAdActivity(private val activity: Activity) : IActivity {
    /**
     * Set once in onCreate; onConfigurationChanged uses it to decide which rotation to undo.
     */
    private var mIsLandScreen = false

    /**
     * Holds an ActivityInfo screen-orientation value computed in onCreate, reapplied when a
     * landscape session turns portrait.
     */
    private var mOrientation: Int = Configuration.ORIENTATION_PORTRAIT
    /**
     * Null until onCreate builds it, so a message pushed earlier is dropped by the ?. call.
     */
    private var mHandler: Handler ?= null
    private var mIsFinalLoad: Boolean = true

    /**
     * Key for both the YoAdCache lookup and its removal; a null or empty value ends the activity
     * at once.
     */
    private var adPageUrl: String ?= null
    private var mYoAdLayout: LinearLayout?= null
    private var adJumpUrl: String ?= null

    private var mYoInterstitialView: YoInterstitialView ?= null

    private var adId: String ?= null
    private var mYoInterstitialAdListener: YoAdView.YoAdListener2?=null


    companion object {
        /**
         * Message what codes handled by mHandler; they only need to differ from each other.
         */
        private const val YO_AD_MSG_CLOSE = 16
        private const val YO_AD_MSG_CLICK = 17
    }

    private fun <T: View> findViewById(resId: Int) : T? {
        return activity.findViewById(resId)
    }

    private fun setContentView(resId: Int) {
        activity.setContentView(resId)
    }

    private fun finish() {
        activity.finish()
    }

    /**
     * Lets the ad window appear over the lock screen, turn the display on, dismiss a non-secure
     * keyguard and receive outside-touch events.
     */
    private fun settingInit() {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
               WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }

    /**
     * Rotation 0 or 180 maps to portrait, and 90, 270 or any other value maps to landscape; a
     * failed rotation read gives 0, so portrait.
     */
    private fun getScreenOrientation() : Int {
        val rotation = getScreenRotation()
        return when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Surface.ROTATION_90, Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Reads the rotation by reflection; any exception yields 0, the same as ROTATION_0.
     */
    private fun getScreenRotation() : Int {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return try {
            val method: Method = display.javaClass.getDeclaredMethod("getRotation")
            method.invoke(display) as Int
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Runs last in onCreate, after mHandler exists, so clicks routed through pushYoAdMessage reach
     * a live handler; onAdShow is reported with type 0 on each onCreate that gets this far.
     */
    private fun initAd() {
        if (null != mYoInterstitialView) {
            mYoInterstitialView?.setOnYoAdClick(object : YoAdView.ClickListener {
                override fun onCloseClick(adId: String?, type: Int) {
                    pushYoAdMessage(type, YO_AD_MSG_CLOSE)
                }

                override fun onClick(adId: String?, type: Int) {
                    pushYoAdMessage(type, YO_AD_MSG_CLICK)
                }
            })
        }
        mYoInterstitialAdListener?.onAdShow(adId, 0)
    }

    /**
     * Opens adJumpUrl with ACTION_VIEW; a null or empty URL does nothing, and a failed launch,
     * such as no app handling the URI, is only logged and the ad stays open.
     */
    private fun onAdClick() {
        if (!TextUtils.isEmpty(adJumpUrl)) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(adJumpUrl)
                activity.startActivity(intent)
                return
            } catch (e: Exception) {
                Logger.error("on interstitial Ad click ,jump to Ad get exception, msg:${e.message}")
            }
        }
    }

    /**
     * JavaScript interface callbacks arrive off the main thread, so finish and startActivity are
     * posted to the main-looper handler; events whose type is not 0 are ignored.
     */
    private fun pushYoAdMessage(adViewType: Int, message: Int) {
        if (adViewType == 0) {
            val msg = Message()
            msg.what = message
            mHandler?.sendMessage(msg)
        }
    }

    override fun onStart() {

    }

    /**
     * Only notifies the listener with type 0; this method itself never calls finish.
     */
    override fun onBackPressed() {
        mYoInterstitialAdListener?.onAdClose(adId, 0)
    }

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        // If reading the extras throws, the fields keep whatever was read so far and the empty and
        // null checks below decide.
        try {
            adPageUrl = intent?.extras?.getString("yo.intent.ad.yoadbean.PAGE_URL")
            adId = intent?.extras?.getString("yo.intent.ad.yoadbean.AD_ID")
            adJumpUrl = intent?.extras?.getString("yo.intent.ad.yoadbean.JUMP_URL")
            mIsFinalLoad = intent?.extras?.getBoolean("yo.intent.ad.is.final") ?: true
        } catch (e: Exception) {
            Logger.error("start Yo Ad activity get exception, msg:${e.message}")
        }

        if (TextUtils.isEmpty(adPageUrl)) {
            finish()
            return
        }

        // The view and listener must be stored under this page URL before the activity starts; a
        // missing holder or view ends it.
        val yoAdHolder = YoAdCache.get(adPageUrl)
        mYoInterstitialView = yoAdHolder?.interstitialView
        mYoInterstitialAdListener = yoAdHolder?.listener
        if (null == mYoInterstitialView) {
            finish()
            return
        }

        settingInit()
        // Layout and container ids are resolved by resource name at runtime; getIdentifier returns
        // 0 if the name is absent.
        setContentView(activity.resources.getIdentifier("activity_yoads", "layout", activity.packageName))
        mYoAdLayout = findViewById(activity.resources.getIdentifier("id_yoads_container", "id", activity.packageName))
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        mYoAdLayout?.removeAllViews()
        // A View that already has a parent cannot be added to another, so the old parent is
        // emptied first; this removes every child of that parent, not only the ad view.
        val parent = mYoInterstitialView?.parent as? ViewGroup
        parent?.removeAllViews()
        mYoAdLayout?.addView(mYoInterstitialView, params)

        mIsLandScreen = DeviceInfo.isLandscape(activity)
        mOrientation = getScreenOrientation()
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when(msg.what) {
                    YO_AD_MSG_CLOSE -> finish()
                    YO_AD_MSG_CLICK -> onAdClick()
                }
            }
        }
        initAd()
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onRestart() {

    }

    /**
     * Pins the orientation: a session that began in landscape gets mOrientation back when
     * resources report portrait, and a portrait session is reset when they report landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (mIsLandScreen) {
            val conf = activity.resources
            if (conf.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = mOrientation
            }
        } else {
            val conf = activity.resources
            if (conf.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
                activity.requestedOrientation = Configuration.ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Empties the container, drops the cache entry keyed by adPageUrl and clears the view
     * reference.
     */
    override fun onDestroy() {
        mYoAdLayout?.removeAllViews()
        YoAdCache.remove(adPageUrl)
        mYoInterstitialView = null
    }

}
