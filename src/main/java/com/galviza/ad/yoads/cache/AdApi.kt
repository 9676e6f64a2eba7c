package com.galviza.ad.yoads.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galviza.ad.yoads.YoAds
import com.galviza.ad.yoads.core.YoAds2
import com.galviza.ad.yoads.model.YoAdBean
import com.galviza.ad.yoads.util.AdvertisingIdFetcher
import com.galviza.ad.yoads.util.DeviceInfo
import com.galviza.ad.yoads.util.JsonUtils
import com.galviza.ad.yoads.util.Logger
import com.galviza.ad.yoads.util.NetworkUtils2
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Client of the YoAds ad server: ad requests and the request, show and click reports. Each call
 * runs on a background thread and dispatches its result on the main thread: 0 with a YoAdBean when
 * the server filled the request, the server's code with its message when it did not, and -1 with
 * the error when the request failed. The server's base URL is the system property "yoads.server";
 * without it nothing is sent and every call fails.
 */
object AdApi {
    private val client = OkHttpClient()
    private val executor = Executors.newCachedThreadPool { Thread(it, "YoAdsApi").apply { isDaemon = true } }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private fun server(): String = System.getProperty("yoads.server") ?: throw IOException("no ad server set")

    fun loadAd(context: Context, channel: String?, adType: Int, listener: AdEventListener?) {
        loadAd(context, channel, adType, null, listener)
    }

    /**
     * adSize is the banner's "width,height"; other formats send none.
     */
    fun loadAd(context: Context, channel: String?, adType: Int, adSize: String?, listener: AdEventListener?) {
        send(listener) {
            val url = url("/ad/request", context, channel, adType)
            if (adSize != null) url.addQueryParameter("size", adSize)
            val json = get(url.build())
            val code = json.optInt("code", -1)
            if (code == 0 && json.has("ad")) Triple(0, toBean(json.getJSONObject("ad")), null)
            else Triple(code, null, JsonUtils.getString(json, "msg"))
        }
    }

    fun recordRequest(context: Context, channel: String?, adType: Int, status: Int, adName: String?, listener: AdEventListener?) {
        report("request", context, channel, adType, status, adName, listener)
    }

    fun recordShow(context: Context, channel: String?, adType: Int, status: Int, adName: String?, listener: AdEventListener?) {
        report("show", context, channel, adType, status, adName, listener)
    }

    fun recordClick(context: Context, channel: String?, adType: Int, status: Int, adName: String?, listener: AdEventListener?) {
        report("click", context, channel, adType, status, adName, listener)
    }

    /**
     * The ad page reports its own impression; urlParam is the query it passes.
     */
    fun reportShow(urlParam: String?) {
        send(null) {
            val json = get(HttpUrl.parse(server() + "/ad/report?event=impression&" + (urlParam ?: ""))!!)
            Triple(json.optInt("code", -1), null, null)
        }
    }

    private fun report(event: String, context: Context, channel: String?, adType: Int, status: Int, adName: String?, listener: AdEventListener?) {
        send(listener) {
            val url = url("/ad/report", context, channel, adType)
                .addQueryParameter("event", event)
                .addQueryParameter("status", status.toString())
                .addQueryParameter("adName", adName)
            val json = get(url.build())
            Triple(json.optInt("code", -1), null, JsonUtils.getString(json, "msg"))
        }
    }

    private fun url(path: String, context: Context, channel: String?, adType: Int): HttpUrl.Builder {
        return HttpUrl.parse(server() + path)!!.newBuilder()
            .addQueryParameter("channel", channel)
            .addQueryParameter("type", adType.toString())
            .addQueryParameter("platform", YoAds2.getPlatform())
            .addQueryParameter("sdk", YoAds.getInstance().versionName)
            .addQueryParameter("pkg", context.packageName)
            .addQueryParameter("appVersion", DeviceInfo.getAppVersionName())
            .addQueryParameter("os", DeviceInfo.getOsVersion())
            .addQueryParameter("androidId", DeviceInfo.getAndroidId())
            .addQueryParameter("adId", AdvertisingIdFetcher.getAdvertisingId(context))
            .addQueryParameter("net", NetworkUtils2.getNetworkType(context))
    }

    private fun get(url: HttpUrl): JSONObject {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code())
            return JSONObject(response.body()!!.string())
        }
    }

    private fun toBean(ad: JSONObject) = YoAdBean(
        JsonUtils.getString(ad, "adId"),
        JsonUtils.getString(ad, "adPageUrl"),
        JsonUtils.getString(ad, "adJumpUrl"),
        JsonUtils.getString(ad, "adName"),
        JsonUtils.getBoolean(ad, "isRaw"),
        JsonUtils.getString(ad, "rawInnerImage"),
        JsonUtils.getString(ad, "rawIcon"),
        JsonUtils.getString(ad, "rawTitle"),
        JsonUtils.getString(ad, "rawDesc")
    )

    private fun send(listener: AdEventListener?, call: () -> Triple<Int, Any?, Any?>) {
        executor.execute {
            val result = try {
                call()
            } catch (e: Exception) {
                Logger.error("Yo Ad request failed: " + e.message)
                Triple(-1, null, e.message)
            }
            // an answer that arrives after the SDK was released has no one left to hear it
            mainHandler.post { if (YoAds2.context != null) listener?.dispatch(result.first, result.second, result.third) }
        }
    }
}
