/*
 * One shared instance reads and writes booleans; every call fetches the preferences again from the
 * application context, so nothing is cached in this object.
 */
package com.wx.scan.light.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.scan.light.app.QSMMyApplication

/**
 * Values kept in the app's "spUtils" SharedPreferences.
 */
class SPUtils private constructor() {

    private val preferences: SharedPreferences
        get() = QSMMyApplication.CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun put(key: String, value: Boolean) {
        // apply() returns before the value reaches disk, though a following getBoolean already
        // sees it.
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val FILE_NAME = "spUtils"
        private val instance = SPUtils()

        fun getInstance(): SPUtils = instance
    }
}
