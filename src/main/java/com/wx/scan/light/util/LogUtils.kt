/*
 * Writes debug and error lines to Logcat under the fixed tag ScanLight; eTag uses the caller's tag
 * instead.
 */
package com.wx.scan.light.util

import android.util.Log

/**
 * Logcat output under one tag.
 */
object LogUtils {

    private const val TAG = "ScanLight"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun eTag(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
