/*
 * Concrete client that builds QSMApiService lazily for one host type and gives its OkHttp builder
 * a cookie jar.
 */
package com.wx.scan.light.api

import com.wx.scan.light.ext.CookieClassDD
import okhttp3.OkHttpClient

class QSMRetrofitClient(hostType: Int) : BaseRetrofitClient() {

    // 使用by lazy进行懒加载
    val service: QSMApiService by lazy {
        getService(QSMApiService::class.java, hostType)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        // 配置 OkHttp 使用的 CookieJar
        builder.cookieJar(CookieClassDD.getCookieJar())
    }
}
