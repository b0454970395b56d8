/*
 * Diary tab header: shows a fixed date, opens the calendar screen and starts a new diary for that
 * day. cDate is read once when the fragment is created, so the labels and the day given to new
 * entries stay at that day. Writing a new entry re-checks stored diaries against the same
 * five-per-day limit the calendar screen uses.
 */
package com.wx.scan.light.diary

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.wx.scan.light.R
import com.wx.scan.light.calcore.utils.CalendarUtil
import com.wx.scan.light.ui.base.QSMBaseFragment
import com.wx.scan.light.util.DateUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil

import java.util.Arrays

import org.jetbrains.anko.internals.AnkoInternals

class DiaryFragment : QSMBaseFragment() {

    private var cDate = CalendarUtil.getCurrentDate()
    override fun setLayoutResId(): Int {
        return R.layout.fragment_diary
    }

    override fun initView() {
        //处理顶部边距
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_diary_top))
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_cal), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Starts DiaryCalendarActivity with no extras.
                AnkoInternals.internalStartActivity(requireActivity(), DiaryCalendarActivity::class.java, emptyArray<Pair<String, Any?>>())
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_write_rj), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The fragment keeps no list, so storage is re-read on every tap.
                val allDiaryList = DiaryUtils.getDiaryList()
                val realList = allDiaryList.filter { Arrays.equals(it.time, cDate) }
                if (realList.size >= 5) {
                    Toast.makeText(requireContext(), "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                    return
                }
                // Uses the two-argument form; unlike the calendar screen, no EditDiaryInterface is
                // passed, so nothing here is called back.
                WriteDiaryActivity.actionStart(requireActivity(), WriteRecordBean(time = cDate))
            }
        })
    }

    override fun initData() {
        // Month and day are not zero-padded; month 3, day 7 shows "3.7/".
        requireView().findViewById<TextView>(R.id.tv_date).setText("${cDate[1]}.${cDate[2]}/")
        requireView().findViewById<TextView>(R.id.tv_week).setText(DateUtils.getWeek(cDate[0], cDate[1], cDate[2]))
        requireView().findViewById<TextView>(R.id.tv_nyr).setText("${cDate[0]}年${cDate[1]}月${cDate[2]}日")
    }
}
