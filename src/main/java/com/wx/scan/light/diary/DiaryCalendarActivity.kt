/*
 * Shows a month calendar with the diary entries saved for the selected day, and lets the user page
 * months, open an entry or start a new one. cDate holds the selected year, month and day and is
 * the state everything shares. initData seeds the calendar from it, and the single-choose listener
 * replaces it. showAdapter filters DiaryUtils.getDiaryList() by cDate into realList, which the add
 * button and item clicks then read. The activity passes itself as EditDiaryInterface to
 * WriteDiaryActivity, and its edit callback re-runs showAdapter and refreshes the calendar day.
 */
package com.wx.scan.light.diary

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.scan.light.R
import com.wx.scan.light.calcore.bean.DateBean
import com.wx.scan.light.calcore.listener.OnPagerChangeListener
import com.wx.scan.light.calcore.listener.OnSingleChooseListener
import com.wx.scan.light.calcore.utils.CalendarUtil
import com.wx.scan.light.calcore.view.CalendarView
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil

import java.util.Arrays

class DiaryCalendarActivity : QSMBaseActivity(), EditDiaryInterface {

    /**
     * Indexed as [year, month, day], matching the "y.m.d" string built for setSingleDate.
     */
    private var cDate = CalendarUtil.getCurrentDate()

    private var diaryListAdapter: DiaryListAdapter? = null
    /**
     * Entries of the selected day, in the order given to diaryListAdapter, so an adapter position
     * indexes this list directly.
     */
    private var realList: List<WriteRecordBean>? = null
    override fun initView(savedInstanceState: Bundle?) {
        //处理顶部边距
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_calendar_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The arrows only page the calendar; the header text follows through the pager listener
        // set in initData.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left), object : RxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<CalendarView>(R.id.calendarView).lastMonth()
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_right), object : RxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<CalendarView>(R.id.calendarView).nextMonth()
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The limit uses realList from the last showAdapter call. While it is still null,
                // no limit applies.
                if (realList != null && realList!!.size >= 5) {
                    Toast.makeText(this@DiaryCalendarActivity, "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                    return
                }
                // A new record is stamped with the selected day. Passing this activity lets
                // WriteDiaryActivity call edit() back here.
                WriteDiaryActivity.actionStart(this@DiaryCalendarActivity, WriteRecordBean(time = cDate), this@DiaryCalendarActivity)
            }
        })

        // The RecyclerView itself never scrolls vertically.
        val linearLayoutManager = object : LinearLayoutManager(this, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager = linearLayoutManager
        diaryListAdapter = DiaryListAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = diaryListAdapter
        // The position maps into realList because showAdapter hands that same list to the adapter.
        diaryListAdapter?.setOnItemClickListener { adapter, view, position ->
            WriteDiaryActivity.actionStart(this, realList!![position],this)
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_solar).text = "${cDate[0]}年${cDate[1]}月"
        findViewById<CalendarView>(R.id.calendarView).setInitDate("${cDate[0]}.${cDate[1]}").setSingleDate("${cDate[0]}.${cDate[1]}.${cDate[2]}").init()
        showAdapter()
        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener(object : OnSingleChooseListener {
            override fun onSingleChoose(view: View, date: DateBean) {
                cDate = date.solar
                showAdapter()
            }
        })

        findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener(object : OnPagerChangeListener {
            // Paging only rewrites the month header; cDate and the entry list keep the last chosen
            // day. date!! fails if the calendar passes null.
            override fun onPagerChanged(position: Int, date: IntArray?) {
                Log.e("position", "$position")
                findViewById<TextView>(R.id.tv_solar).text = "${date!![0]}年${date[1]}月"
            }
        })
    }

    private fun showAdapter() {
        val allDiaryList = DiaryUtils.getDiaryList()
        // Arrays.equals compares contents, so an entry matches only when year, month and day all
        // equal cDate. filter never yields null, so the check below only ever catches an empty
        // result.
        realList = allDiaryList.filter { Arrays.equals(it.time, cDate!!) }
        if (realList == null || realList!!.isEmpty()) {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.GONE
            // When the day is empty, the adapter keeps its old rows but the hidden RecyclerView
            // does not show them.
            return
        }
        findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
        // filter builds an ArrayList, so this cast to MutableList succeeds.
        diaryListAdapter?.setNewInstance(realList as MutableList<WriteRecordBean>)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_diary_calendar
    }

    /**
     * status is ignored; any edit re-reads storage and redraws the selected day on the calendar.
     */
    override fun edit(status: String) {
        showAdapter()
        findViewById<CalendarView>(R.id.calendarView).refreshDay()
    }
}
