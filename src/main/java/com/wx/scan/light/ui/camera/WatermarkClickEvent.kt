/*
 * Lets the user type a watermark and applies or clears it on the preview's photos. An empty entry
 * sets marketPhotos to null so that completion returns the originals, and it reloads the original
 * paths into the list and, for some card types, the two image views. A non-empty entry copies the
 * photos into marketPhotos and stamps a rendered text bitmap onto them on a background thread,
 * behind the shared progress dialog.
 */
package com.wx.scan.light.ui.camera

import android.view.Gravity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wx.scan.light.R
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.util.RxUtils
import kotlin.concurrent.thread

//添加水印
class WatermarkClickEvent(val activity: QSMPhotoPreviewActivity) :
    RxUtils.OnEvent {

    override fun onEventClick() {
        // The input dialog is built once and reused, but its confirm listener is attached again on
        // every tap.
        if (activity.editContentDialog == null) {
            activity.editContentDialog =
                EditContentDialog(activity, "添加水印", "请输入30字以下水印内容")
        }
        activity.editContentDialog!!.setConfirmListen(object :
            EditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                if (content.isEmpty()) {
                    // Clearing marketPhotos makes CompleteClickEvent send the unwatermarked
                    // photos.
                    activity.marketPhotos = null
                    // For card content with these double-sided types, the originals are copied
                    // into copyPhotos and redrawn. Path 0 goes into iv_one and every later path
                    // into iv_two, so iv_two ends up with the last path.
                    if (activity.contentType == 2 && (activity.cardType!!.contains("身份证") || activity.cardType!!.contains(
                            "户口本(双拼)"
                        )
                                || activity.cardType!!.contains("卡证(双拼)"))
                    ) {
                        // A new list is used so that changes through copyPhotos do not alter the
                        // list inside photos.
                        val paths = ArrayList<String>()
                        paths.addAll(activity.photos!!.paths!!)
                        activity.copyPhotos = Photo(
                            paths,
                            activity.photos!!.type,
                            activity.photos!!.title,
                            activity.cardType ?: "",
                            0,
                            activity.photos!!.creatTime
                        )
                        for (i in activity.copyPhotos!!.paths!!.indices) {
                            if (i == 0) {
                                Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                    .into(activity.findViewById<ImageView>(R.id.iv_one))
                            } else {
                                Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                    .into(activity.findViewById<ImageView>(R.id.iv_two))
                            }
                        }
                        activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                    } else {
                        // Other content types only reset the adapter to the original paths.
                        activity.mAdapter.setNewInstance(activity.photos!!.paths)
                    }
                } else {
                    // The paths are copied again so the stamped set stays separate from
                    // photos.paths.
                    val paths = ArrayList<String>()
                    paths.addAll(activity.photos!!.paths!!)
                    activity.marketPhotos = Photo(
                        paths,
                        activity.photos!!.type,
                        activity.photos!!.title,
                        activity.cardType ?: "",
                        0,
                        activity.photos!!.creatTime
                    )
                    activity.marketPhotos?.let { photos ->
                        if (activity.dialog == null) {
                            activity.dialog = ProgressDialogDD(activity)
                        }
                        activity.dialog!!.showDialog(activity.supportFragmentManager)
                        activity.updateProgress(0)
                        // Bitmap rendering and stamping run off the UI thread while the progress
                        // dialog stays visible.
                        thread {
                            // The watermark text is rendered into a 400 by 100 bitmap before it is
                            // applied.
                            val imgWidth: Int = 400
                            val imgHeight: Int = 100
                            val bitmap = SiUtil.creatImageText(content, imgWidth, imgHeight)
                            SiUtil.addMarketContenctJpg(
                                activity,
                                photos,
                                bitmap!!,
                                120,
                                100,
                                10,
                                Gravity.BOTTOM or Gravity.RIGHT
                            )
                            // The text bitmap is freed once the stamping call has returned.
                            bitmap.recycle()
                        }
                    }
                }
            }
        })
        // The dialog is shown only after the listener is attached, so confirming always reaches
        // the handler above.
        activity.editContentDialog!!.show()
    }
}
