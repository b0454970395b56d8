/*
 * Keeps the diary as one JSON array, stored under the "diary" key through MmkvUtil, with Gson
 * converting in both directions. Every change reads the whole list, edits it in memory and writes
 * all of it back through setDiaryList. Entries are matched only by id, and nothing is cached
 * between calls.
 */
package com.wx.scan.light.diary

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.util.MmkvUtil

object DiaryUtils {
    @JvmStatic
    fun getDiaryList(): ArrayList<WriteRecordBean> {
        val str = MmkvUtil.getString("diary")
        // A missing or empty stored string gives a new empty list instead of being parsed.
        return if (TextUtils.isEmpty(str)) {
            ArrayList()
        } else Gson().fromJson(str, object : TypeToken<List<WriteRecordBean?>?>() {}.type)
    }

    private fun setDiaryList(list: List<WriteRecordBean>) {
        // An empty list is stored as an empty string, which getDiaryList reads back as an empty
        // list.
        if (list.isEmpty()) {
            MmkvUtil.set("diary", "")
        } else {
            MmkvUtil.set("diary", Gson().toJson(list))
        }
    }

    fun clearDiary() {
        val diaryList = getDiaryList()
        val iterator = diaryList.iterator()
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
        setDiaryList(diaryList)
    }

    fun deleteDiaryList(item: WriteRecordBean) {
        val diaryList = getDiaryList()
        val iterator = diaryList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                iterator.remove()
            }
        }
        setDiaryList(diaryList)
    }

    fun getDiaryWithId(id: Int): WriteRecordBean? {
        val diaryList = getDiaryList()
        for (next in diaryList) {
            if (next.id == id) {
                return next
            }
        }
        return null
    }

    /**
     * Every entry with the same id is removed before appending, so inserting an existing id moves
     * it to the end with the new contents; for example, ids [1,2,3] plus id 2 become [1,3,2].
     */
    fun insertDiary(item: WriteRecordBean) {
        val diaryList = getDiaryList()
        val iterator = diaryList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }
        diaryList.add(item)
        setDiaryList(diaryList)
    }

    /**
     * Copies these five fields onto each stored entry whose id matches; with no match, the list is
     * written back unchanged.
     */
    fun updateDiary(item: WriteRecordBean) {
        val diaryList = getDiaryList()
        val iterator = diaryList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                next.title = item.title
                next.content = item.content
                next.weatherBean = item.weatherBean
                next.feelBean = item.feelBean
                next.imageBean = item.imageBean
            }
        }
        setDiaryList(diaryList)
    }
}
