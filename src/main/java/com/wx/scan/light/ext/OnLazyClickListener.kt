/*
 * Forwards a click to onLazyClick only when the view is non-null and passes its clickEnable()
 * check.
 */
package com.wx.scan.light.ext

import android.view.View

/**
 * 防止快速点击事件的触发

 */
interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null && v!!.clickEnable()) {
            onLazyClick(v)
        }
    }

    fun onLazyClick(view: View?)
}
