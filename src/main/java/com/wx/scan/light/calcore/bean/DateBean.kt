package com.wx.scan.light.calcore.bean

/**
 * One day of the calendar; solar is [year, month (1-based), day].
 */
class DateBean(var solar: IntArray)
