/*
 * Finishes the photo preview step, with behaviour chosen by activity.contentType. Types 0, 2 and 3
 * return the photos to the caller and close the screen. Type 1 runs text recognition on every page
 * and collects one WordsResultBean per page in activity.identifyText. A UI-thread counter tracks
 * progress, and once the last page reports, the result dialog or a toast is shown. It shares
 * activity.dialog with the watermark flow, and reads marketPhotos, which WatermarkClickEvent sets
 * or clears.
 */
package com.wx.scan.light.ui.camera

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.bean.SupScanBean
import com.wx.scan.light.bean.WordsResultBean
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.ui.zsscan.QSMOcrUtilSup
import com.wx.scan.light.ui.zsscan.QSMRecognizeServiceScan
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.ToastUtils

internal class CompleteClickEvent(private val activity: QSMPhotoPreviewActivity) :
    RxUtils.OnEvent {

    override fun onEventClick() {
        // A contentType outside 0 to 3 matches no branch, so the tap does nothing.
        when (activity.contentType) {
            0 -> {
                val intent = Intent()
                // WatermarkClickEvent sets marketPhotos only when a non-empty watermark was
                // entered, so a watermarked set replaces the originals under the same "photos"
                // key.
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                // Result code 1009 is sent when editing and 999 otherwise, so the caller can tell
                // the two cases apart.
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()

            }
            1 -> {
                // The progress dialog is created lazily once and reused, including by the
                // watermark flow.
                if (activity.dialog == null) {
                    activity.dialog =
                        ProgressDialogDD(
                            activity,
                        )
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // number of pages recognized so far
                var index = 0
                activity.updateProgress(0)
                QSMOcrUtilSup.initOcr(activity, object : QSMOcrUtilSup.InitListener {
                    override fun onResult(result: Boolean?) {
                        // A fresh list is made on every run so results from an earlier tap are not
                        // mixed in.
                        activity.identifyText = ArrayList()
                        if (result!!) {
                            // One recognition request is sent per path, and entries are appended
                            // in the order the callbacks arrive.
                            for (i in activity.photos!!.paths!!.indices) {
                                QSMRecognizeServiceScan.recGeneralBasic(
                                    activity,
                                    activity.photos!!.paths!![i],
                                    object : QSMRecognizeServiceScan.ServiceListener {
                                        override fun onResult(result: String?) {
                                            try {
                                                // Any parse or access failure falls into the catch
                                                // below, which also adds an empty entry. So every
                                                // callback adds exactly one entry, and the count
                                                // compared at the end stays in step with the number
                                                // of paths.
                                                val bean = Gson().fromJson<SupScanBean>(
                                                    result,
                                                    object : TypeToken<SupScanBean?>() {}.type
                                                )
                                                if (bean.words_result == null || bean!!.words_result!!.isEmpty()) {
                                                    activity.identifyText!!.add(WordsResultBean(""))
                                                } else {
                                                    // Fragments are joined with no separator, so words
                                                    // ["ab", "cd"] give "abcd".
                                                    val sb = java.lang.StringBuffer()
                                                    for (i in bean.words_result!!.indices) {
                                                        sb.append(bean.words_result!![i].words)
                                                    }
                                                    activity.identifyText!!.add(
                                                        WordsResultBean(
                                                            sb.toString()
                                                        )
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                activity. identifyText!!.add(WordsResultBean(""))
                                            }
                                            // The counter is only touched on the UI thread, so
                                            // increments from concurrent callbacks are serialized.
                                            // For example, with 3 paths the dialog closes after
                                            // the third callback.
                                            activity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    ++index
                                                    activity.updateProgress(index)
                                                    if (index == activity.photos!!.paths!!.size) {
                                                        activity.dialog?.dismiss()
                                                        // A toast is shown only when every page came back
                                                        // empty; one non-empty page is enough to show the
                                                        // text dialog.
                                                        if (activity.identifyText == null || activity.identifyText!!.all { it.words.isEmpty() }) {
                                                            ToastUtils.showShort("无识别结果")
                                                        } else {
                                                            activity. showIdentifyTextDialog()

                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    })
                            }
                        } else {
                            // If OCR initialisation fails, the progress dialog is closed, no
                            // requests are sent, and a failure toast is shown.
                            activity.dialog?.dismiss()
                            ToastUtils.showShort("识别失败")
                        }
                    }
                })
            }
            // Content types 2 and 3 do the same as type 0.
            2 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
            3 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
        }
    }
}
