package com.wx.scan.light.calcore.listener

/**
 * Told the month shown after a page turn: its page position and date as [year, month].
 */
interface OnPagerChangeListener {
    fun onPagerChanged(position: Int, date: IntArray?)
}
