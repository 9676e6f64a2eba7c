/*
 * Pairs an optional interstitial view with an optional listener; either may be null.
 */
package com.galviza.ad.yoads.model

import com.galviza.ad.yoads.core.YoAdView
import com.galviza.ad.yoads.core.YoInterstitialView

class InterstitialAdHolder(
        val interstitialView: YoInterstitialView?,
        val listener: YoAdView.YoAdListener2?)
