package com.wx.scan.light.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date texts shown in titles and lists.
 */
object DateUtils {

    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    private val WEEK_DAYS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /**
     * The time as "yyyy-MM-dd HH:mm:ss"; "" for null.
     */
    fun convertMsToDate(ms: Long?): String {
        if (ms == null) return ""
        return SimpleDateFormat(PATTERN, Locale.getDefault()).format(Date(ms))
    }

    /**
     * The file's last-modified time as "yyyy-MM-dd HH:mm:ss".
     */
    fun getFileLastModifiedTime(file: File): String = convertMsToDate(file.lastModified())

    /**
     * The weekday ("星期一" .. "星期日") of a date; month is 1-based, as CalendarUtil gives it.
     */
    fun getWeek(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
