package com.galviza.ad.yoads.cache

interface AdEventListener {
    /**
     * Payload and extra are non-null, so callers must pass values.
     */
    fun dispatch(type: Int, payload: Any, extra: Any)

    /**
     * Empty companion gives extension functions a place to hang.
     */
    companion object
}
