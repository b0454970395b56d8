// Placeholder until the [cloud scans] issue (10) writes ui.zsscan.QSMOcrUtilSup: the preview's
// complete handler (QSMPhotoPreviewActivityInitView22) names it for text extraction. It reports
// that no token was got. Delete this folder then.
package com.wx.scan.light.ui.zsscan

import android.content.Context

object QSMOcrUtilSup {
    fun initOcr(ctx: Context, listener: InitListener) = listener.onResult(false)

    interface InitListener {
        fun onResult(b: Boolean?)
    }
}
