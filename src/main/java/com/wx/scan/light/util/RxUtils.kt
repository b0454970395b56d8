package com.wx.scan.light.util

import android.os.SystemClock
import android.view.View

/**
 * Click handling that drops repeated taps.
 */
object RxUtils {

    private const val INTERVAL_MS = 500L

    /**
     * Calls [event] on a click, ignoring clicks within 500 ms of the last accepted one.
     */
    fun doubleClick(view: View, event: OnEvent) {
        var lastClick: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val last = lastClick
            if (last == null || now - last >= INTERVAL_MS) {
                lastClick = now
                event.onEventClick()
            }
        }
    }

    fun interface OnEvent {
        fun onEventClick()
    }
}
