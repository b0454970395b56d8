/*
 * Permission tip dialog built on BaseDialogDD. It supplies the dd_dialog_permission_tip_zm layout,
 * returns 0.8 from setWidthScale and null from both animation hooks, and wires two buttons in
 * init. The settings button calls OnSelectQuitListener.sure and then dismisses, while cancel only
 * dismisses.
 */
package com.wx.scan.light.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.wx.scan.light.R

class ZmPermissionsTipDialogZm(context: Context) : BaseDialogDD(context) {
    private val contentViewId = R.layout.dd_dialog_permission_tip_zm

    override fun getContentViewId(): Int {
        return contentViewId
    }

    var tcontext: Context? = context


    interface OnSelectQuitListener {
        fun sure()
    }

    var listener: OnSelectQuitListener? = null
    override fun init() {
        findViewById<TextView>(R.id.bt_setting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is optional; without one, the settings button behaves like cancel.
                if (listener != null) {
                    listener!!.sure()
                }
                dismiss()
            }

        })
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f

    }


}
