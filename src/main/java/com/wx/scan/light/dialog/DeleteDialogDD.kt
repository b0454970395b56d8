/*
 * Shows one of two fixed messages, chosen by type, on BaseDialogDD. Cancel only closes the dialog;
 * sure closes it, then calls the optional listener. No animations are used.
 */
package com.wx.scan.light.dialog

import android.app.Activity
import android.widget.TextView
import com.wx.scan.light.R

/**
 * The two confirmations of deregistering: type 0 asks first, type 1 asks again.
 */
class DeleteDialogDD(activity: Activity, private val type: Int) : BaseDialogDD(activity) {

    private var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.dd_dialog_delete

    override fun init() {
        // Any type other than 0 gets the second, final message.
        findViewById<TextView>(R.id.tv_content).text = if (type == 0) {
            "注销账号后，将清除您的授权及使用记录，确定注销账号吗？"
        } else {
            "注销后无法恢复，请再次确认是否注销账号"
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Closes first; dismiss is immediate because no exit animation is given.
            dismiss()
            onClickListen?.onClickAgree()
        }
    }

    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun setWidthScale(): Float = 0.8f

    override fun setEnterAnim(): Nothing? = null

    override fun setExitAnim(): Nothing? = null

    interface OnClickListen {
        fun onClickAgree()
    }
}
