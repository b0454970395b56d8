package com.wx.scan.light.util

/**
 * Emptiness checks: null, an empty text, collection, map or array all count as empty.
 */
object ObjectUtils {

    fun isEmpty(obj: Any?): Boolean = com.blankj.utilcode.util.ObjectUtils.isEmpty(obj)

    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
