/*
 * Requests the sub-columns for a fixed column id, selects the first one and loads its list, then
 * sets up tab taps to switch subId and reload. Any exception from the request or the processing
 * goes to toException.
 */
package com.wx.scan.light.ui.ring

import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.api.VIDEO_URL
import com.wx.scan.light.util.LogUtils

import java.util.UUID

/**
 * 获取子栏目列表，并设置子栏目点击切换
 */
suspend fun RingFragment.getDataColumns() {
    try {
        val params = HashMap<String, Any>()
        params["a"] = "YOUR_API_TOKEN"
        params["id"] = "324821"
        params["px"] = 0
        params["ps"] = 20
        // tc is a new random UUID with its dashes removed, so each request sends a fresh
        // 32-character hex value.
        params["tc"] = UUID.randomUUID().toString().replace("-", "")
        val service = QSMRetrofitClient(VIDEO_URL).service
        val columnSub = service.getColumnSub(params)
        if (columnSub.data != null && columnSub.data?.cols != null) {
            cloumnSub = columnSub.data?.cols?.filter {
                !(it.name == "轮播图")
            }
            // If the filter leaves no columns, this index throws and control passes to
            // toException.
            cloumnSub!![0].isSelected = true
            subId = cloumnSub!![0].id
            LogUtils.d("subid ${cloumnSub!![0].id}")
            columnMPSubAdapter?.setNewInstance(cloumnSub as MutableList<ColumnSutBean.Data.Col>?)
            getDataList()
            // A tap on the tab that is already selected returns early. Otherwise playback pauses,
            // the selection moves, from resets to 0 and the list reloads.
            columnMPSubAdapter?.setOnItemClickListener { _, _, position ->
                if (mSubPosition == position)
                    return@setOnItemClickListener
                if (isPlaying()) {
                    pause()
                }
                mSubPosition = position
                subId = cloumnSub!![position].id
                cloumnSub!!.forEach { it.isSelected = it.id == subId }
                from = 0
                LogUtils.d("subid click $subId")
                toRefreshGetData()
                columnMPSubAdapter?.notifyDataSetChanged()
            }
        }

    } catch (ex: Exception) {
        toException(ex)
    }
}
