/*
 * Keeps the scan history as one Gson-serialized JSON list of HistoryBean under the MMKV key
 * "history_manager". Each operation reads the whole list through getHistoryList, changes it in
 * memory, then writes it back through setHistoryList, so every call rewrites the full stored
 * string. Clearing writes an empty string directly, because setHistoryList skips empty lists.
 */
package com.wx.scan.light.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.bean.HistoryBean

/**
 * 扫码结果管理工具类
 */
object ScanResultUtils {

    fun clearHistory() {
        MmkvUtil.set("history_manager", "")
    }

    /**
     * 删除扫码历史
     *
     * @param beanSup
     */
    fun deleteHistory(beanSup: HistoryBean): Boolean {
        return try {
            val list = getHistoryList()
            // The loop keeps going after a match, so if ids repeat, the last matching entry is the
            // one removed.
            var needDelete: HistoryBean? = null
            for (scanResultBean in list) {
                if (scanResultBean.id == beanSup.id) {
                    needDelete = scanResultBean
                }
            }
            needDelete?.let { list.remove(it) }
            // setHistoryList ignores empty lists, so removing the final entry must blank the key
            // here or that entry would stay stored.
            if (list.size > 0) {
                setHistoryList(list)
            } else {
                MmkvUtil.set("history_manager", "")
            }
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * 找到扫码历史
     *
     * @param id
     */
    fun findHistoryById(id: String): HistoryBean? {
        val list = getHistoryList()
        if (list.size > 0) {
            var scanResultBean: HistoryBean? = null
            for (temp in list) {
                // Ids are compared in string form, so an id of 7 matches "7"; with duplicates the
                // last match wins.
                if (TextUtils.equals(id, temp.id.toString())) {
                    scanResultBean = temp
                }
            }
            return scanResultBean
        }
        return null
    }

    /**
     * 获取扫码历史记录
     */
    fun getHistoryList(): MutableList<HistoryBean> {
        val content = MmkvUtil.getString("history_manager")
        // Missing or empty storage yields a new mutable list that callers can add to.
        if (TextUtils.isEmpty(content)) {
            return ArrayList()
        }

        val type = object : TypeToken<List<HistoryBean>>() {}.type
        return Gson().fromJson(content, type)
    }

    /**
     * 插入扫码历史
     *
     * @param supHistoryEntity
     */
    fun insertHistory(supHistoryEntity: HistoryBean) {
        val list = getHistoryList()
        list.add(supHistoryEntity)
        this.setHistoryList(list)
    }

    /**
     * 设置扫码历史记录
     *
     * @param list
     */
    fun setHistoryList(list: List<HistoryBean>) {
        if (list.isEmpty()) {
            return
        }
        MmkvUtil.set("history_manager", Gson().toJson(list))
    }

    /**
     * 更新扫码历史
     *
     * @param supHistoryEntity
     */
    fun updateHistory(supHistoryEntity: HistoryBean): Boolean {
        return try {
            val list = getHistoryList()
            for (scanResultBean in list) {
                if (scanResultBean.id == supHistoryEntity.id) {
                    // Only result is copied, and every entry sharing the id is updated.
                    scanResultBean.result = supHistoryEntity.result
                }
            }
            setHistoryList(list)
            true
        } catch (e: Exception) {
            false
        }
    }
}
