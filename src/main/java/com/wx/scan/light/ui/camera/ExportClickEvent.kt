/*
 * Exports the previewed document as a PDF by opening TextDCDialogDD with the current time and the
 * photos' qrtext. When the dialog confirms with a file path, it shows a success toast and opens
 * that file in another app.
 */
package com.wx.scan.light.ui.camera

import android.widget.Toast
import com.wx.scan.light.dialog.TextDCDialogDD
import com.wx.scan.light.ui.zsscan.QSMShareFileScan
import com.wx.scan.light.util.RxUtils
import java.io.File

//导出pdf
internal class ExportClickEvent(private val activity: QSMPhotoPreviewActivity) :
    RxUtils.OnEvent {

    override fun onEventClick() {
        // With no photos loaded the tap is ignored and no dialog appears.
        activity.photos?.let { photos ->
            TextDCDialogDD(activity, System.currentTimeMillis(), photos.qrtext).apply {
                setOnSelectButtonListener(object : TextDCDialogDD.OnSelectButtonListener {
                    override fun sure(path: String) {
                        // An empty path means no file was produced, so both the success toast and
                        // the open step are skipped.
                        if (path.isNotEmpty()) {
                            Toast.makeText(
                                activity.application, "导出成功!", Toast.LENGTH_SHORT
                            ).show()
                            QSMShareFileScan.openPdfByApp(
                                activity, File(path)
                            )
                        }
                    }
                })
            }.show()
        }
    }
}
