/*
 * Reads today from a default Calendar and adds one to its 0-based month, so May becomes 5.
 */
package com.wx.scan.light.calcore.utils

import java.util.Calendar

object CalendarUtil {

    /**
     * Today as [year, month (1-based), day].
     */
    @JvmStatic
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}
