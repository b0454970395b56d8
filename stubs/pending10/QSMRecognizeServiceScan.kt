// Placeholder until the [cloud scans] issue (10) writes ui.zsscan.QSMRecognizeServiceScan (named by
// QSMPhotoPreviewActivityInitView22 for text extraction). Delete this folder then.
package com.wx.scan.light.ui.zsscan

import android.content.Context

object QSMRecognizeServiceScan {
    fun recGeneralBasic(ctx: Context, filePath: String, listener: ServiceListener) = listener.onResult(null)

    interface ServiceListener {
        fun onResult(result: String?)
    }
}
