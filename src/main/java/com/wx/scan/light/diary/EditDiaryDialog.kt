/*
 * A bottom sheet with close, edit and delete icons, built from dialog_edit_diary. onCreate sets
 * the content view and window layout before initView wires the clicks, because findViewById needs
 * the content view in place. Edit and delete call the optional listener and then dismiss.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.wx.scan.light.R

class EditDiaryDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {
    private var mOnSelectClickListener: OnSelectClickListener? = null

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            if (mOnSelectClickListener != null) {
                mOnSelectClickListener!!.onEdit()
            }
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            if (mOnSelectClickListener != null) {
                mOnSelectClickListener!!.onDelete()
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_diary)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Anchors the window to the bottom edge at full width and content height.
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initView()
    }

    interface OnSelectClickListener {
        fun onDelete()
        fun onEdit()
    }

    /**
     * Passing null clears the listener, so the icons then only dismiss.
     */
    fun setOnSelectClickListener(mOnSelectClickListener: OnSelectClickListener?) {
        this.mOnSelectClickListener = mOnSelectClickListener
    }
}
