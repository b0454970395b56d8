/*
 * Shows a confirmation dialog built from the dialog_out_diary layout. The out button calls the
 * optional listener and then dismisses, while cancel only dismisses. Callers register the listener
 * through the setter or the public field before the user taps.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.dialog.BaseDialogDD

class DiaryOutDialog(private val activity: Activity) : BaseDialogDD(activity) {
    var lisenter: OnSelectClickListence? = null

    override fun setWidthScale(): Float {
        return 0.8f
    }
    override fun setEnterAnim(): Nothing? {
        return null
    }
    override fun setExitAnim(): Nothing? {
        return null
    }
    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_out).setOnClickListener {
            // With no listener set, tapping out still closes the dialog, just without a callback.
            if (lisenter != null) {
                lisenter!!.out()
            }
            dismiss()
        }
    }

    interface OnSelectClickListence {
        fun out()
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_out_diary
    }
}
