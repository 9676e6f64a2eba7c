package com.galviza.ad.yoads.cache

interface AdEventListener {
    /**
     * Payload and extra may be null, e.g. a failed request carries no ad.
     */
    fun dispatch(code: Int, payload: Any?, extra: Any?)

    /**
     * Empty companion gives extension functions a place to hang.
     */
    companion object
}
