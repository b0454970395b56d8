/*
 * Shows a ring download's progress in the fragment's views. Start shows the ll_download panel,
 * progress writes a whole-number percent into tv_load_percent, and cancel, pause, error or
 * completion hide the panel again. Completion, or a file that is already downloaded, hands off to
 * toRing. View updates go through ThreadUtils.runOnUiThread so they run on the UI thread.
 */
package com.wx.scan.light.ui.ring

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.wx.scan.light.R
import com.wx.scan.light.download.DownloadTask
import com.wx.scan.light.download.IDownloadTaskListener
import com.wx.scan.light.util.LogUtils
import com.wx.scan.light.util.ThreadUtils
import com.wx.scan.light.util.isInternetAvailable

class RingFragmentDownloadListener(val frag: RingFragment) : IDownloadTaskListener {

    override fun onAlreadyDownload() {
        LogUtils.d("download onAlreadyDownload")
        frag.toRing()
    }

    override fun onCancel(task: DownloadTask?) {
        LogUtils.d("download onCancel")
        ThreadUtils.runOnUiThread { frag.view!!.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE }
    }

    override fun onCompleted(task: DownloadTask?) {
        LogUtils.d("download onCompleted")
        ThreadUtils.runOnUiThread {
            // The panel is hidden before toRing runs, both in the same UI-thread block.
            frag.view!!.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            frag.toRing()
        }
    }

    override fun onDownloading(task: DownloadTask?) {
        LogUtils.d("download onDownloading")
        ThreadUtils.runOnUiThread {
            // toInt drops the fraction, so a percent of 99.9 shows as 99%.
            frag.view!!.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.percent?.toInt()}%"
        }
    }

    override fun onError(task: DownloadTask?, e: Int) {
        LogUtils.d("download onError")
        ThreadUtils.runOnUiThread {
            // The toast appears only when no connection is detected; other errors just hide the
            // panel.
            if (!isInternetAvailable()) Toast.makeText(
                frag.activity!!,
                "网络连接异常！",
                Toast.LENGTH_LONG
            ).show()
            frag.view!!.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onPause(task: DownloadTask?) {
        LogUtils.d("download onPause")
        ThreadUtils.runOnUiThread { frag.view!!.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE }
    }

    /**
     * Preparation only logs, and the panel stays as it was until onStart.
     */
    override fun onPrepare(task: DownloadTask?) {
        LogUtils.d("download onPrepare")
    }

    override fun onStart(task: DownloadTask?) {
        LogUtils.d("download onStart")
        ThreadUtils.runOnUiThread { frag.view!!.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE }
    }

}
