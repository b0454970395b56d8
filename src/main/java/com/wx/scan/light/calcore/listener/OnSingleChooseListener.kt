package com.wx.scan.light.calcore.listener

import android.view.View
import com.wx.scan.light.calcore.bean.DateBean

/**
 * Told the day a tap chose; view is the day's cell.
 */
interface OnSingleChooseListener {
    fun onSingleChoose(view: View, date: DateBean)
}
