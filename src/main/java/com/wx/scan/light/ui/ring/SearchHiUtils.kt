/*
 * Keeps a search history of strings as a single JSON array stored through MmkvUtil under the key
 * qsm_ring. Every method reads the whole list, changes it in memory and writes it all back. An
 * empty list is stored as an empty string, which getHistoryList turns back into a new empty list.
 * insertHistory first removes every entry equal to the term and then appends it, so a repeated
 * search moves to the end and appears only once.
 */
package com.wx.scan.light.ui.ring

import android.text.TextUtils
import com.google.gson.Gson
import com.wx.scan.light.ui.mine.StringListTypeToken
import com.wx.scan.light.util.MmkvUtil

class SearchHiUtils {

    fun clearHistory() {
        MmkvUtil.set("qsm_ring", "")
    }

    /**
     * Every matching entry is removed, not only the first, and the saved list is returned.
     */
    fun deleteHistoryList(name: String): MutableList<String> {
        val list = getHistoryList()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == name) {
                iterator.remove()
            }
        } //执行完删除之后保存
        setHistoryList(list)
        return list
    }

    fun getHistoryList(): MutableList<String> {
        val list: MutableList<String>
        val historyJson = MmkvUtil.getString("qsm_ring")
        if (TextUtils.isEmpty(historyJson)) {
            list = ArrayList<String>()
        } else {
            list = Gson().fromJson(historyJson,StringListTypeToken().type)
        }
        return list
    }

    fun insertHistory(name: String) {
        val list = getHistoryList()
        //先执行一次删除
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == name) {
                iterator.remove()
            }
        } // 再执行添加
        list.add(name)
        setHistoryList(list)
    }

    fun setHistoryList(list: MutableList<String>) {
        if (list.isEmpty()) {
            MmkvUtil.set("qsm_ring", "")
        } else {
            MmkvUtil.set("qsm_ring", Gson().toJson(list))
        }
    }
}
