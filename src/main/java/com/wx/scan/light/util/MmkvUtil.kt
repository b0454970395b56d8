package com.wx.scan.light.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.scan.light.app.QSMMyApplication

/**
 * The app's key-value store. MMKV's native library cannot load on every host, so the values are
 * kept in the app's SharedPreferences under the same keys.
 */
object MmkvUtil {

    private const val FILE_NAME = "mmkv_default"

    private val preferences: SharedPreferences
        get() = QSMMyApplication.CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A null value removes the key.
     */
    fun set(key: String, value: String?) {
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }

    fun set(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * "" when nothing is stored under the key.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    /**
     * false when nothing is stored under the key.
     */
    fun getBooleanNew(key: String): Boolean = preferences.getBoolean(key, false)
}
