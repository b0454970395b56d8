/*
 * Tests the diary tab by hosting DiaryFragment in a plain AppCompatActivity and following each
 * started intent with next into WriteDiaryActivity or DiaryCalendarActivity. Entries are seeded
 * with DiaryUtils.insertDiary and read back with DiaryUtils.getDiaryList. The calendar's list is
 * read through listed. Every tap made through click or clickItem is followed by 600 ms of
 * main-looper time. clickItem lays the RecyclerView out first when the row has no view holder yet.
 */
package com.wx.scan.light

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.wx.scan.light.calcore.utils.CalendarUtil
import com.wx.scan.light.calcore.view.CalendarView
import com.wx.scan.light.diary.DiaryCalendarActivity
import com.wx.scan.light.diary.DiaryFragment
import com.wx.scan.light.diary.DiaryUtils
import com.wx.scan.light.diary.WriteDiaryActivity
import com.wx.scan.light.diary.WriteRecordBean
import com.wx.scan.light.ext.setDiaryId
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The diary tab (DiaryFragment, added to its host as MainActivity adds it): writing, the calendar,
 * and editing or deleting an entry, all kept under the "diary" key.
 */
@RunWith(RobolectricTestRunner::class)
class DiaryTest {

    /**
     * An int array that the tests read as year, month and day at indexes 0, 1 and 2.
     */
    private val today = CalendarUtil.getCurrentDate()

    /**
     * Built again for each test, since JUnit makes a new instance per test. commitNow adds the
     * fragment synchronously, so its views can be found at once.
     */
    private val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, DiaryFragment()).commitNow()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * The tap helpers call this with the 600 ms default, advancing the looper clock past work
     * posted with a delay after a tap.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails unless the last started intent targets type, then builds that activity from the same
     * intent so its extras come along.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun click(root: Activity, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        idle()
        // Rows get view holders only after layout. When the wanted row has none, the list is
        // measured and laid out at exactly 1000x2000 so the holder exists.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Taps the opener, then taps the row at position in list inside the dialog that opened, taken
     * as the latest dialog shown.
     */
    private fun pickInDialog(root: Activity, opener: Int, list: Int, position: Int) {
        click(root, opener)
        clickItem(ShadowDialog.getLatestDialog().findViewById(list), position)
    }

    private fun listed(calendar: Activity): List<String> {
        val list = calendar.findViewById<RecyclerView>(R.id.rcv_diary)
        // A hidden list counts as no entries, because the calendar hides rcv_diary on a day
        // without entries.
        if (list.visibility != View.VISIBLE) return emptyList()
        idle()
        // Collects the tv_dj text of each row in adapter order.
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_dj).text.toString()
        }
    }

    /**
     * Stores an entry directly, with content 内容 followed by the id.
     */
    private fun seed(id: Int, time: IntArray, title: String) =
        DiaryUtils.insertDiary(WriteRecordBean(id = id, time = time, title = title, content = "内容$id"))

    @Test
    fun writingAnEntryStoresItAndListsItUnderToday() {
        tab.findViewById<TextView>(R.id.tv_write_rj).performClick()
        val write = next(tab, WriteDiaryActivity::class.java)
        write.findViewById<EditText>(R.id.et_title).setText("春天的第一次野餐记录在这里")
        write.findViewById<EditText>(R.id.et_content).setText("阳光很好")
        // Picks position 2 in each picker. In the weather picker that row is 阴天, as asserted
        // below.
        pickInDialog(write, R.id.ll_select_weather, R.id.rcv_weather, 2)
        // The feel picker uses the same rcv_weather list id.
        pickInDialog(write, R.id.ll_select_feel, R.id.rcv_weather, 2)
        pickInDialog(write, R.id.ll_img, R.id.rcv_image, 2)
        assertEquals("阴天", write.findViewById<TextView>(R.id.tv_add_weather).text.toString())
        click(write, R.id.iv_save)

        assertTrue(write.isFinishing)
        val stored = DiaryUtils.getDiaryList().single()
        // The first entry written through the screen gets id 1.
        assertEquals(1, stored.id)
        assertArrayEquals(today, stored.time)
        assertEquals("阳光很好", stored.content)
        assertEquals("阴天", stored.weatherBean!!.name)
        // Position 2 in the feel and background pickers maps to icon_feel_3 and icon_bg_3.
        assertEquals(R.mipmap.icon_feel_3, stored.feelBean!!.iconId)
        assertEquals(R.mipmap.icon_bg_3, stored.imageBean!!.iconId)

        click(tab, R.id.iv_cal)
        val calendar = next(tab, DiaryCalendarActivity::class.java)
        // A title longer than 12 characters is listed as its first 12 characters followed by ....
        assertEquals(listOf("春天的第一次野餐记录在这里".substring(0, 12) + "..."), listed(calendar))
        val item = calendar.findViewById<RecyclerView>(R.id.rcv_diary).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("阴天", item.findViewById<TextView>(R.id.tv_weather).text.toString())
        assertEquals("得意", item.findViewById<TextView>(R.id.tv_feel).text.toString())
        // tv_day shows the day of the month without padding.
        assertEquals(today[2].toString(), item.findViewById<TextView>(R.id.tv_day).text.toString())
    }

    @Test
    fun aSixthEntryTheSameDayIsRefused() {
        (1..5).forEach { seed(it, today, "日记$it") }
        click(tab, R.id.tv_write_rj)
        // The write button refuses with the limit toast and starts nothing.
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(tab).nextStartedActivity)

        click(tab, R.id.iv_cal)
        val calendar = next(tab, DiaryCalendarActivity::class.java)
        // Resets the toast record so the next assertion sees the calendar's own toast, not the
        // tab's.
        ShadowToast.reset()
        click(calendar, R.id.iv_add)
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(calendar).nextStartedActivity)
        // Neither refusal added an entry, so five remain.
        assertEquals(5, DiaryUtils.getDiaryList().size)
    }

    @Test
    fun savingWithoutTitleOrContentShowsTheTip() {
        click(tab, R.id.tv_write_rj)
        val write = next(tab, WriteDiaryActivity::class.java)
        // An empty title is reported first; content is checked only after a title is entered.
        click(write, R.id.iv_save)
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        write.findViewById<EditText>(R.id.et_title).setText("标题")
        click(write, R.id.iv_save)
        assertEquals("请编辑日记内容", ShadowToast.getTextOfLatestToast())
        assertFalse(write.isFinishing)
        assertTrue(DiaryUtils.getDiaryList().isEmpty())
    }

    @Test
    fun theCalendarPicksAnotherDayAndTurnsMonths() {
        // Another day in the same month: the 1st, or the 2nd when today is the 1st.
        val other = intArrayOf(today[0], today[1], if (today[2] == 1) 2 else 1)
        seed(1, today, "今天")
        seed(2, other, "那天")
        click(tab, R.id.iv_cal)
        val calendar = next(tab, DiaryCalendarActivity::class.java)
        assertEquals(listOf("今天"), listed(calendar))

        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        // Calendar day cells are tagged year.month.day, for example 2024.3.1.
        view.findViewWithTag<View>(other.joinToString(".")).performClick()
        idle()
        assertEquals(listOf("那天"), listed(calendar))

        // December rolls over to January of the next year.
        val nextMonth = if (today[1] == 12) intArrayOf(today[0] + 1, 1) else intArrayOf(today[0], today[1] + 1)
        click(calendar, R.id.iv_right)
        val solar = calendar.findViewById<TextView>(R.id.tv_solar)
        assertEquals("${nextMonth[0]}年${nextMonth[1]}月", solar.text.toString())
        // The 1st of next month has no entries, so the list is hidden.
        view.findViewWithTag<View>("${nextMonth[0]}.${nextMonth[1]}.1").performClick()
        idle()
        assertEquals(View.GONE, calendar.findViewById<View>(R.id.rcv_diary).visibility)
        click(calendar, R.id.iv_left)
        assertEquals("${today[0]}年${today[1]}月", solar.text.toString())
    }

    @Test
    fun editingAnOlderEntryLeavesTheNextNewIdFree() {
        seed(1, today, "一")
        seed(2, today, "二")
        // seed goes around the screens, so setDiaryId(2) is called by hand to match the two ids
        // already used.
        setDiaryId(2)
        click(tab, R.id.iv_cal)
        val calendar = next(tab, DiaryCalendarActivity::class.java)
        clickItem(calendar.findViewById(R.id.rcv_diary), 0)
        val read = next(calendar, WriteDiaryActivity::class.java)
        // On an opened entry, the first tap of save opens a dialog, iv_edit makes it editable, and
        // the second tap saves the edit.
        click(read, R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_edit).performClick()
        click(read, R.id.iv_save)

        click(tab, R.id.tv_write_rj)
        val write = next(tab, WriteDiaryActivity::class.java)
        write.findViewById<EditText>(R.id.et_title).setText("三")
        write.findViewById<EditText>(R.id.et_content).setText("内容3")
        click(write, R.id.iv_save)
        // The new entry must not replace either seeded one, so all three titles are stored.
        assertEquals(setOf("一", "二", "三"), DiaryUtils.getDiaryList().map { it.title }.toSet())
    }

    @Test
    fun anOpenedEntryIsEditedThenDeleted() {
        seed(7, today, "旧标题")
        click(tab, R.id.iv_cal)
        val calendar = next(tab, DiaryCalendarActivity::class.java)
        clickItem(calendar.findViewById(R.id.rcv_diary), 0)
        val read = next(calendar, WriteDiaryActivity::class.java)
        val title = read.findViewById<EditText>(R.id.et_title)
        assertEquals("旧标题", title.text.toString())
        // An opened entry starts read-only, with its title disabled.
        assertFalse(title.isEnabled)

        click(read, R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_edit).performClick()
        assertTrue(title.isEnabled)
        title.setText("新标题")
        click(read, R.id.iv_save)
        assertTrue(read.isFinishing)
        assertEquals("新标题", DiaryUtils.getDiaryList().single { it.id == 7 }.title)
        // Saving the edit refreshes the calendar list to the new title.
        assertEquals(listOf("新标题"), listed(calendar))

        clickItem(calendar.findViewById(R.id.rcv_diary), 0)
        val opened = next(calendar, WriteDiaryActivity::class.java)
        click(opened, R.id.iv_save)
        // iv_delete in the same dialog removes the entry and closes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertTrue(opened.isFinishing)
        assertTrue(DiaryUtils.getDiaryList().isEmpty())
        // With no entries left for today, the calendar hides its list.
        assertEquals(View.GONE, calendar.findViewById<View>(R.id.rcv_diary).visibility)
    }
}
