package com.wx.scan.light.util

import android.widget.TextView

/**
 * Builds styled text into a TextView with blankj's SpanUtils: append segments, style the last one,
 * then create().
 */
object SpanUtils {

    @JvmStatic
    fun with(textView: TextView): com.blankj.utilcode.util.SpanUtils =
        com.blankj.utilcode.util.SpanUtils.with(textView)
}
