/*
 * Reads single fields from a JSONObject that may be null, logging parse failures instead of
 * throwing.
 */
package com.galviza.ad.yoads.util

import org.json.JSONObject

class JsonUtils {

    companion object {
        // 获取String类型数据
        fun getString(jsonObject: JSONObject?, key: String): String? {
            try {
                // Returns null when the object is null, the key is missing, or the read throws.
                if (jsonObject != null && jsonObject!!.has(key)) {
                    return jsonObject!!.getString(key)
                }
            } catch (e: Exception) {
                Logger.error("Json object Parse Failed:" + e.message)

                return null
            }

            return null
        }

        // 获取boolean类型数据
        fun getBoolean(jsonObject: JSONObject?, key: String): Boolean? {
            try {
                // Returns false, never null, when the object is null, the key is missing, or the
                // value cannot be read as a boolean.
                if (jsonObject != null && jsonObject!!.has(key)) {
                    return jsonObject!!.getBoolean(key)
                }
            } catch (e: Exception) {
                Logger.error("Json object Parse Failed:" + e.message)

                return false
            }

            return false
        }
    }
}
