package com.galviza.ad.yoads.core

import com.galviza.ad.IAdListener

interface AdConstants: IAdListener {
    companion object Codes {
        val noneCode = -1
        val loadedCode = 1
        val failedCode = 113
        val closedCode = 114
    }
}
