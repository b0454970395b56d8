/*
 * A ViewPager whose adapter builds each month page on demand and fills its 42 day cells. Built
 * pages are kept in pages so that a tap can redraw them all. positionOf and monthOf convert
 * between a page position and a year/month. The setters only store dates, so init must run after
 * them: it attaches the adapter and jumps to the first month.
 */
package com.wx.scan.light.calcore.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.wx.scan.light.R
import com.wx.scan.light.calcore.bean.DateBean
import com.wx.scan.light.calcore.listener.OnPagerChangeListener
import com.wx.scan.light.calcore.listener.OnSingleChooseListener
import com.wx.scan.light.calcore.utils.CalendarUtil
import java.util.Arrays
import java.util.Calendar

/**
 * Month calendar, one page per month from 1900.1 to 2100.12, turned by a swipe or by
 * lastMonth()/nextMonth(). A tap on a day chooses it (one day at a time). Built as
 * setInitDate("y.m").setSingleDate("y.m.d").init(); dates are "year.month.day", month 1-based.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Defaults to today, so init without setInitDate opens the current month.
     */
    private var initDate = CalendarUtil.getCurrentDate()
    private var singleDate: IntArray? = null
    private var singleChooseListener: OnSingleChooseListener? = null
    private var pagerChangeListener: OnPagerChangeListener? = null
    /**
     * Built pages by position, added in instantiateItem and removed in destroyItem.
     */
    private val pages = SparseArray<LinearLayout>()

    /**
     * The month shown first, as "year.month".
     */
    fun setInitDate(date: String): CalendarView {
        initDate = parse(date)
        return this
    }

    /**
     * The day shown as chosen, as "year.month.day".
     */
    fun setSingleDate(date: String): CalendarView {
        singleDate = parse(date)
        return this
    }

    fun init() {
        // The adapter goes on first so that setCurrentItem has the full month range to move in.
        adapter = MonthAdapter()
        // E.g. 2024.5 gives (2024 - 1900) * 12 + 4 = 1492.
        setCurrentItem(positionOf(initDate[0], initDate[1]), false)
        // Added after the jump, so the first month shown is not reported; only later page changes
        // call the listener.
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pagerChangeListener?.onPagerChanged(position, monthOf(position))
            }
        })
    }

    fun lastMonth() {
        // ViewPager clamps the index, so on the first page (1900.1) this stays put.
        setCurrentItem(currentItem - 1, true)
    }

    fun nextMonth() {
        setCurrentItem(currentItem + 1, true)
    }

    /**
     * Draws the days of the built pages again.
     */
    fun refreshDay() {
        // Only pages that exist now are redrawn; other pages get the current choice when they are
        // built.
        for (i in 0 until pages.size()) {
            bindMonth(pages.valueAt(i), pages.keyAt(i))
        }
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener) {
        singleChooseListener = listener
    }

    fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
        pagerChangeListener = listener
    }

    /**
     * E.g. "2024.5.1" gives [2024, 5, 1]. Spaces around parts are trimmed, and a part that is not
     * a number throws NumberFormatException.
     */
    private fun parse(date: String): IntArray = date.split(".").map { it.trim().toInt() }.toIntArray()

    private fun positionOf(year: Int, month: Int): Int = (year - START_YEAR) * 12 + month - 1

    /**
     * Inverse of positionOf: 1492 gives [1900 + 124, 4 + 1] = [2024, 5].
     */
    private fun monthOf(position: Int): IntArray = intArrayOf(START_YEAR + position / 12, position % 12 + 1)

    /**
     * A week-day header row and six rows of seven day cells; each day cell's tag is its date.
     */
    private fun buildMonth(): LinearLayout {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        // Rows 0 to 6: row 0 holds the week-day names, and rows 1 to 6 hold the 42 day cells.
        for (row in 0..6) {
            val line = LinearLayout(context)
            page.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            for (column in 0..6) {
                val cell = TextView(context)
                cell.gravity = Gravity.CENTER
                if (row == 0) {
                    cell.text = WEEK[column]
                    cell.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
                } else {
                    // Only day cells react to taps, and choose ignores cells that carry no date
                    // tag.
                    cell.setOnClickListener { choose(it) }
                }
                line.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
        }
        return page
    }

    private fun bindMonth(page: LinearLayout, position: Int) {
        val month = monthOf(position)
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(month[0], month[1] - 1, 1)
        // Calendar counts Sunday as 1, so offset is the number of blank cells before day 1, with
        // Sunday in column 0. A month starting on Wednesday (4) gets offset 3.
        val offset = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val today = CalendarUtil.getCurrentDate()
        // Six rows of seven cells; child 0 of the page is the header, hence 1 + i / 7.
        for (i in 0 until 42) {
            val cell = (page.getChildAt(1 + i / 7) as LinearLayout).getChildAt(i % 7) as TextView
            val day = i - offset + 1
            if (day < 1 || day > days) {
                cell.text = ""
                // A null tag makes choose skip the cell. Cells are reused, so every field is reset
                // here.
                cell.tag = null
                cell.setBackgroundResource(0)
                cell.isEnabled = false
                continue
            }
            val date = intArrayOf(month[0], month[1], day)
            // False while no day is chosen, since singleDate is then null.
            val chosen = Arrays.equals(date, singleDate)
            val color = when {
                chosen -> R.color.white
                Arrays.equals(date, today) -> R.color.colorAccent
                else -> R.color.text_main
            }
            cell.text = day.toString()
            cell.tag = "${month[0]}.${month[1]}.$day"
            cell.isEnabled = true
            cell.setBackgroundResource(if (chosen) R.drawable.shape_btn_blue else 0)
            cell.setTextColor(ContextCompat.getColor(context, color))
        }
    }

    private fun choose(cell: View) {
        val tag = cell.tag as? String ?: return
        val date = parse(tag)
        singleDate = date
        // Redraws every built page, so the previous choice loses its mark before the listener
        // hears of the new one.
        refreshDay()
        // A copy, so the listener cannot change singleDate through the array.
        singleChooseListener?.onSingleChoose(cell, DateBean(date.copyOf()))
    }

    private inner class MonthAdapter : PagerAdapter() {

        /**
         * (2100 - 1900 + 1) * 12 = 2412 months.
         */
        override fun getCount(): Int = (END_YEAR - START_YEAR + 1) * 12

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = buildMonth()
            bindMonth(page, position)
            container.addView(page)
            pages.put(position, page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            pages.remove(position)
        }
    }

    companion object {
        private const val START_YEAR = 1900
        private const val END_YEAR = 2100
        /**
         * Column 0 is Sunday, matching the offset taken from DAY_OF_WEEK.
         */
        private val WEEK = arrayOf("日", "一", "二", "三", "四", "五", "六")
    }
}
