// Stand-in for Baidu OCR UI's CropView (com.baidu.ocr.ui.crop): only what the app calls.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.exifinterface.media.ExifInterface
import kotlin.math.roundToInt

/**
 * Shows a picture file upright and centred inside the view, and cuts a part of it out by a
 * rectangle given in view coordinates (a FrameOverlayView of the same size lying over it).
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private val matrix = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Loads the picture (down-sampled so its long side is at most MAX_SIDE, turned by its EXIF
     * orientation); null clears the view.
     */
    fun setFilePath(path: String?) {
        bitmap?.recycle()
        bitmap = path?.let { decode(it) }
        fit()
        invalidate()
    }

    /**
     * The part of the picture under rect (view coordinates), or null with no picture or no overlap.
     */
    fun crop(rect: Rect): Bitmap? {
        val source = bitmap ?: return null
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return null
        val mapped = RectF(rect)
        inverse.mapRect(mapped)
        val left = mapped.left.roundToInt().coerceIn(0, source.width)
        val top = mapped.top.roundToInt().coerceIn(0, source.height)
        val right = mapped.right.roundToInt().coerceIn(0, source.width)
        val bottom = mapped.bottom.roundToInt().coerceIn(0, source.height)
        if (right <= left || bottom <= top) return null
        val part = Bitmap.createBitmap(source, left, top, right - left, bottom - top)
        // The whole picture comes back as the shown bitmap itself: hand out a copy the caller may recycle.
        return if (part === source) source.copy(source.config, false) else part
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, matrix, paint) }
    }

    private fun fit() {
        matrix.reset()
        val source = bitmap ?: return
        if (width == 0 || height == 0) return
        val scale = minOf(width.toFloat() / source.width, height.toFloat() / source.height)
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - source.width * scale) / 2f, (height - source.height * scale) / 2f)
    }

    private fun decode(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val degrees = try {
            ExifInterface(path).rotationDegrees
        } catch (e: Exception) {
            0
        }
        if (degrees == 0) return decoded
        val turn = Matrix().apply { postRotate(degrees.toFloat()) }
        val upright = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, turn, true)
        if (upright !== decoded) decoded.recycle()
        return upright
    }

    private companion object {
        const val MAX_SIDE = 2048
    }
}
