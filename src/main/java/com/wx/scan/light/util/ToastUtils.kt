package com.wx.scan.light.util

import android.widget.Toast
import com.wx.scan.light.app.QSMMyApplication

object ToastUtils {

    /**
     * A short toast, shown on the main thread whichever thread calls.
     */
    @JvmStatic
    fun showShort(text: String) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(QSMMyApplication.CONTEXT, text, Toast.LENGTH_SHORT).show()
        }
    }
}
