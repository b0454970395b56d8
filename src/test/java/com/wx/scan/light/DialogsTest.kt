package com.wx.scan.light

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.DeleteDialogDD
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The dialogs that decide something, shown from an activity and driven by clicks.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun commonTipConfirmAndCancelReachTheirListeners() {
        val events = mutableListOf<String>()
        val dialog = CommonTipDialog(activity, "温馨提示", "确定删除该文件吗？", true)
        dialog.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() { events += "confirm" }
        })
        dialog.setCancleListen(object : CommonTipDialog.OnCancleClickListen {
            override fun onClickCancle() { events += "cancel" }
        })
        dialog.show()
        dialog.type = "确定删除该文件夹吗？"
        assertEquals("确定删除该文件夹吗？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<TextView>(R.id.tv_cancle).performClick()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(listOf("cancel", "confirm"), events)

        val tip = CommonTipDialog(activity, "", "图片恢复失败", false)
        tip.show()
        assertEquals(android.view.View.GONE, tip.findViewById<TextView>(R.id.tv_cancle).visibility)
        assertEquals(android.view.View.GONE, tip.findViewById<TextView>(R.id.tv_title).visibility)
    }

    @Test
    fun editContentRefusesEmptyAndCutsLongNames() {
        val names = mutableListOf<String>()
        val dialog = EditContentDialog(activity, "新建文件夹", "请输入文件夹名称")
        dialog.setConfirmListen(object : EditContentDialog.OnClickListen {
            override fun onClickConfrim(text: String) { names += text }
        })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.tv_content)
        input.setText("   ")
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(names.isEmpty())

        input.setText("第一季度合同扫描件")
        assertEquals("第一季度合同扫描", input.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("第一季度合同扫描"), names)
    }

    @Test
    fun progressDialogShowsPageOfTotal() {
        val dialog = ProgressDialogDD(activity)
        dialog.showDialog(activity.supportFragmentManager)
        dialog.updateProgress(2, 5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("正在处理 2/5", dialog.requireView().findViewById<TextView>(R.id.tv_progress).text.toString())
        dialog.updateProgress(3, 5)
        assertEquals("正在处理 3/5", dialog.requireView().findViewById<TextView>(R.id.tv_progress).text.toString())
    }

    @Test
    fun deregisteringAsksTwiceBeforeItActs() {
        var deregistered = false
        var second: DeleteDialogDD? = null
        val first = DeleteDialogDD(activity, 0)
        first.setSurekListen(object : DeleteDialogDD.OnClickListen {
            override fun onClickAgree() {
                second = DeleteDialogDD(activity, 1).apply {
                    setSurekListen(object : DeleteDialogDD.OnClickListen {
                        override fun onClickAgree() { deregistered = true }
                    })
                    show()
                }
            }
        })
        first.show()
        first.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertNull(second)
        first.show()
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        assertFalse(deregistered)
        val text = second!!.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(text, text.contains("再次确认"))
        second!!.findViewById<TextView>(R.id.tv_sure).performClick()
        assertTrue(deregistered)
    }
}
