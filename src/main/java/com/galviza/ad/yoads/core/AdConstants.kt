package com.galviza.ad.yoads.core

import com.galviza.ad.IAdListener

interface AdConstants: IAdListener {
    companion object codes {
        val noneCode = -1
        val loadedCode = 1
        val failedCode = 113
        val closedCode = 114

        /**
         * The ad type passed as adFrom: a YoAd, or none.
         */
        fun adTypeYo() = loadedCode
        fun adTypeNone() = noneCode

        /**
         * Interstitial state: loaded() also serves as the adFrom of its callbacks.
         */
        fun loaded() = loadedCode
        fun notLoaded() = noneCode

        /**
         * Error codes: every failed load, below API 17 too, reports the load error.
         */
        fun errorLoadFailed() = failedCode
        fun errorLowApi() = failedCode
        fun unsupportedVersion() = failedCode
        fun requestFailed() = failedCode

        /**
         * The adFrom and errCode arguments of a failed native load.
         */
        fun getErrorCode() = loadedCode
        fun getErrorMessage() = failedCode
    }
}
