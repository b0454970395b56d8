package com.wx.scan.light.ext

import com.wx.scan.light.util.MmkvUtil

private const val KEY_DIARY_ID = "diary_id"

/** Id of the last new diary saved; 0 before the first one. */
fun getDiaryId(): Int = MmkvUtil.getString(KEY_DIARY_ID).toIntOrNull() ?: 0

fun setDiaryId(id: Int) {
    MmkvUtil.set(KEY_DIARY_ID, id.toString())
}
