package com.wx.scan.light.ui.ring

import android.app.Activity
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.dialog.BaseDialogDD

/**
 * The result of setting a ringtone: type 0 it is set, type 1 the system setting could not be
 * written. Its button closes it, then tells the listener.
 */
class SetMPTingShowDialog(activity: Activity, private val type: Int = 0) : BaseDialogDD(activity) {

    private var linstener: Linstener? = null

    override fun getContentViewId(): Int = R.layout.mp_dialog_set_ring

    override fun init() {
        findViewById<TextView>(R.id.tv_content).text = if (type == 1) {
            "未获得修改系统设置的权限，铃声设置失败"
        } else {
            "铃声设置成功"
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            linstener?.onClick()
        }
    }

    fun setSureListener(linstener: Linstener) {
        this.linstener = linstener
    }

    override fun setWidthScale(): Float = 0.8f

    override fun setEnterAnim(): Nothing? = null

    override fun setExitAnim(): Nothing? = null

    interface Linstener {
        fun onClick()
    }
}
