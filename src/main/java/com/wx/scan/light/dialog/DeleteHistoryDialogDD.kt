/*
 * Shows a centred confirmation dialog for deleting history. Cancel only dismisses it; confirm
 * calls the registered listener's sure() and then dismisses. The layout must be set in onCreate
 * before initView looks up the two button ids, so the click handlers exist only once the dialog
 * has been created.
 */
package com.wx.scan.light.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window

import com.wx.scan.light.R

/**
 * The theme comes from R.style.UpdateDialog; the activity is kept as a public property.
 */
class DeleteHistoryDialogDD(val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    /**
     * Public, so it can be set directly or through setOnSelectButtonListener; when null, confirm
     * just closes the dialog.
     */
    var listener: OnSelectButtonListener? = null


    private fun initView() {
        // Each button gets its own mClickListener instance, and onClick tells them apart by view
        // id.
        findViewById<View>(R.id.tv_cancle).setOnClickListener(mClickListener())
        findViewById<View>(R.id.tv_confirm).setOnClickListener(mClickListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__dialog_delete_history_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Centres the window and gives it a transparent background, so only the layout's own drawn
        // area is visible.
        val window: Window = window!!
        window.attributes.gravity = Gravity.CENTER
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    /** 取消确定按钮监听  */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancle -> {
                    dismiss()
                }

                R.id.tv_confirm -> {
                    // The callback runs before dismiss(), so the listener acts while the dialog is
                    // still showing.
                    listener?.sure()
                    dismiss()
                }
            }
        }
    }


}
