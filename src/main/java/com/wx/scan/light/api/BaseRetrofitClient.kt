/*
 * Builds an OkHttp client with shared interceptors and timeouts, then a Retrofit service bound to
 * the base URL that getHost picks for a type code. getService calls getClient anew each time, so
 * every service gets its own client and its own common header map. Subclasses adjust the builder
 * through handleBuilder, which runs after the common interceptors and timeouts are set and can
 * therefore change them.
 */
package com.wx.scan.light.api

import android.annotation.SuppressLint
import com.wx.scan.light.util.DeviceUtils
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMAppUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseRetrofitClient {

    companion object {
        const val TIME_OUT = 5 //超时时间
    }

    @SuppressLint("BinaryOperationInTimber")
    val mLoggingInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val response = chain.proceed(request)

            //response.body()返回的是一个一次性的流，读取一次后就会被关闭掉
            //所以读取内容后用它重新创建body，这样后面还能继续拿来读取
            val mediaType = response.body?.contentType()
            // string() reads the whole body into memory and closes it; with a null body, content
            // stays null and the rebuilt response also has no body.
            val content = response.body?.string()

            return response.newBuilder()
                .body(content?.toResponseBody(mediaType))
                .build()
        }
    }

    private fun getClient(): OkHttpClient {
        // 日志 拦截器
        val okHttpBuilder = OkHttpClient.Builder()
        // -Dstandin.server=http://127.0.0.1:PORT/ sends every call, Baidu's absolute URLs too, to the
        // local server stand-in (stubs/server), keeping path and query; unset, nothing changes.
        System.getProperty("standin.server")?.toHttpUrlOrNull()?.let { to ->
            okHttpBuilder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        // Application interceptors run in the order added on the way out and in reverse on the way
        // back, so the URL rewrite above applies first and the body rebuilt by mLoggingInterceptor
        // is what the outer interceptors receive.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // The header map is built once here per client, so its reqtime is the client's build time,
        // not each request's.
        okHttpBuilder.addInterceptor(HttpCommonInterceptor(getCommonHeadParams()))
        okHttpBuilder.addInterceptor(loggingInterceptor)
        okHttpBuilder.addInterceptor(mLoggingInterceptor)
        //设置超时时间
        okHttpBuilder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Both limits are 5 seconds; the write timeout keeps OkHttp's default.
        okHttpBuilder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

        // Runs last, so a subclass sees and may override every setting made above.
        handleBuilder(okHttpBuilder)

        return okHttpBuilder.build()
    }

    open fun getCommonHeadParams(): Map<String, Any> {
        val commonParams: MutableMap<String, Any> = HashMap()
        //设备品牌 当前时间戳 版本号 imei 渠道
        val deviceSystem = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        val currentTimeMillis = System.currentTimeMillis()
        // Strips dots and parses, e.g. "1.2.3" becomes "123" and then 123; a name with other
        // non-digit characters throws NumberFormatException.
        val versionName = QSMAppUtils.getAppVersionName().replace(".", "").toInt()
        commonParams["brand"] = deviceSystem
        commonParams["reqtime"] = currentTimeMillis
        commonParams["reqAppSource"] = "qsm"
        commonParams["appver"] = versionName
        commonParams["reqimei"] = ""
        // Falls back to an empty string when the "dst_chl" key is absent.
        commonParams["channel"] = MmkvUtil.getString("dst_chl") ?: ""

        return commonParams
    }

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    fun <S> getService(serviceClass: Class<S>, type: Int): S {
        val retrofit = Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(type))
            .build()

        return retrofit.create(serviceClass)
    }
}
