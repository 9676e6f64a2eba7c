/*
 * Exposes one process-wide flag that starts true; nothing in this class changes it.
 */
package com.galviza.ad.yoads.core

internal class FeatureFlags {
    companion object{
        fun isEnabled(): Boolean = enabled

        private var enabled = true
    }
}
