package com.wx.scan.light.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.ext.readPictureDegree
import com.wx.scan.light.ext.rotateBitmap
import com.wx.scan.light.ext.saveBitmap
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup

/**
 * Watermark helper: draws the text into a picture, then stamps that picture onto the pages.
 */
object SiUtil {

    /**
     * The text in semi-transparent white on a clear width x height picture, shrunk to fit.
     */
    fun creatImageText(text: String, width: Int, height: Int): Bitmap? {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(160, 255, 255, 255)
            setShadowLayer(2f, 1f, 1f, Color.argb(160, 0, 0, 0))
            textSize = height * 0.5f
        }
        while (paint.measureText(text) > width && paint.textSize > 8f) paint.textSize -= 2f
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        Canvas(bitmap).drawText(text, (width - paint.measureText(text)) / 2f,
            (height + bounds.height()) / 2f, paint)
        return bitmap
    }

    /**
     * Stamps mark, scaled to markWidth x markHeight, onto every page of photo at gravity with
     * margin padding; each stamped page is a new PNG that replaces the path. Runs on a worker
     * thread: progress and the final list go to the activity on the main thread.
     */
    fun addMarketContenctJpg(
        activity: QSMPhotoPreviewActivity, photo: Photo, mark: Bitmap,
        markWidth: Int = 120, markHeight: Int = 100, padding: Int = 10, gravity: Int
    ) {
        val paths = photo.paths!!
        val scaled = Bitmap.createScaledBitmap(mark, markWidth, markHeight, true)
        for (i in paths.indices) {
            val page = BitmapFactory.decodeFile(paths[i]) ?: continue
            val degree = paths[i].readPictureDegree()
            val upright = if (degree != 0) page.rotateBitmap(degree) else page
            val out = upright.copy(Bitmap.Config.ARGB_8888, true)
            val left = if (gravity and Gravity.RIGHT == Gravity.RIGHT) out.width - markWidth - padding else padding
            val top = if (gravity and Gravity.BOTTOM == Gravity.BOTTOM) out.height - markHeight - padding else padding
            Canvas(out).drawBitmap(scaled, left.toFloat(), top.toFloat(), null)
            val file = QSMFileUtilSup.getSaveFile(activity, "${System.currentTimeMillis()}_$i.png")
            if (out.saveBitmap(file)) paths[i] = file.absolutePath
            out.recycle()
            activity.runOnUiThread { activity.updateProgress(i + 1) }
        }
        if (scaled != mark) scaled.recycle()
        activity.runOnUiThread {
            activity.dialog?.dismiss()
            activity.mAdapter.setNewInstance(paths)
        }
    }
}
