package com.wx.scan.light.dialog

/**
 * A dialog fragment with a confirm / cancel listener.
 */
abstract class BaseDialogFragment : KJCommonDialog() {

    protected var buttonListener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun confirm()
        fun cancel()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        buttonListener = listener
    }
}
