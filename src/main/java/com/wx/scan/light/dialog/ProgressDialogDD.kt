/*
 * Non-cancellable progress dialog whose text and bar depend on the mode fixed at construction.
 * updateProgress stores the counts and redraws if the view exists, and viewCreated redraws with
 * the last stored counts, so updates made before showing are not lost.
 */
package com.wx.scan.light.dialog

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.wx.scan.light.R

/**
 * Progress of a job over several pages. Mode 0 counts pages ("i/total"); mode 1 (saving) and
 * mode 2 (image restore) only say what runs.
 */
class ProgressDialogDD(val mContext: FragmentActivity, private val mode: Int = 0) : KJCommonDialog() {

    private var current = 0
    private var total = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
        // Back and taps outside cannot close it; the caller must dismiss it.
        isCancelable = false
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_progress

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        showProgress()
    }

    fun updateProgress(current: Int, total: Int) {
        this.current = current
        this.total = total
        showProgress()
    }

    private fun showProgress() {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_progress).text = when (mode) {
            1 -> "正在保存..."
            2 -> "正在恢复图片..."
            else -> "正在处理 $current/$total"
        }
        root.findViewById<ProgressBar>(R.id.pb_progress).run {
            // Only mode 0 with a known total shows a filled bar; e.g. mode 0 before the first
            // update (total 0) spins.
            isIndeterminate = mode != 0 || total == 0
            max = total
            // e.g. current 3 of total 10 fills 30% of the bar.
            progress = current
        }
    }
}
