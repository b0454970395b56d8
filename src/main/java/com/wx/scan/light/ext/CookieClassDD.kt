package com.wx.scan.light.ext

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.concurrent.ConcurrentHashMap

/**
 * Cookies of the app's HTTP clients, kept in memory for the life of the process.
 */
object CookieClassDD {

    private val jar: CookieJar = MemoryCookieJar()

    fun getCookieJar(): CookieJar = jar

    /** Cookies keyed by the host that set them. */
    private class MemoryCookieJar : CookieJar {

        private val store = ConcurrentHashMap<String, MutableList<Cookie>>()

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val list = store.getOrPut(url.host) { mutableListOf() }
            synchronized(list) {
                for (cookie in cookies) {
                    // A cookie replaces the one with the same name, domain and path.
                    list.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                    list.add(cookie)
                }
                removeExpired(list)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val list = store[url.host] ?: return emptyList()
            synchronized(list) {
                removeExpired(list)
                return list.filter { it.matches(url) }
            }
        }

        private fun removeExpired(list: MutableList<Cookie>) {
            val now = System.currentTimeMillis()
            list.removeAll { it.expiresAt < now }
        }
    }
}
