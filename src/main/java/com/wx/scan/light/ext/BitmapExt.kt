package com.wx.scan.light.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.util.TypedValue
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

private const val TAG = "BitmapExt"

/**
 * Writes this bitmap to [file] as PNG, creating the parent folders. False when it cannot be
 * written.
 */
fun Bitmap.saveBitmap(file: File): Boolean {
    return try {
        file.prepareFile()
        FileOutputStream(file).use { out ->
            val ok = compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            ok
        }
    } catch (e: IOException) {
        Log.w(TAG, "cannot save bitmap to $file", e)
        false
    } catch (e: IllegalStateException) {
        // compress on a recycled bitmap
        Log.w(TAG, "cannot save bitmap to $file", e)
        false
    }
}

/**
 * Creates the parent folders and the (empty) file when missing; true when the file exists after.
 */
fun File.prepareFile(): Boolean {
    return try {
        parentFile?.let { if (!it.exists()) it.mkdirs() }
        exists() || createNewFile()
    } catch (e: IOException) {
        Log.w(TAG, "cannot create $this", e)
        false
    }
}

/**
 * Rotation in degrees (0, 90, 180, 270) stored in the EXIF orientation of the image at this path;
 * 0 when there is none or the file cannot be read.
 */
fun String.readPictureDegree(): Int {
    return try {
        when (ExifInterface(this).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        // missing or unreadable file
        0
    }
}

/**
 * A copy turned clockwise by [degree]; this bitmap itself when there is nothing to turn or no
 * memory for the copy.
 */
fun Bitmap.rotateBitmap(degree: Int): Bitmap {
    if (degree % 360 == 0) return this
    return rotaingImageView(degree, this) ?: this
}

/**
 * A copy of [bmp] turned clockwise by [angle] degrees (negative turns left); null when there is no
 * memory for it.
 */
fun rotaingImageView(angle: Int, bmp: Bitmap): Bitmap? {
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    return try {
        Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    } catch (e: OutOfMemoryError) {
        Log.w(TAG, "no memory to rotate bitmap", e)
        null
    }
}

/**
 * A mutable copy of [src] with [text] repeated across it as a grey, half transparent watermark
 * turned 30 degrees; [src] is left unchanged. Null when there is no memory for the copy.
 */
fun drawTextToBitmap(ctx: Context, src: Bitmap, text: String): Bitmap? {
    val copy: Bitmap? = try {
        src.copy(src.config ?: Bitmap.Config.ARGB_8888, true)
    } catch (e: OutOfMemoryError) {
        Log.w(TAG, "no memory to copy bitmap", e)
        null
    }
    if (copy == null) return null
    if (text.isEmpty()) return copy

    // Text size follows the picture, but never below 12sp.
    val minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, ctx.resources.displayMetrics)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        alpha = 110
        textSize = max(max(minSize, min(copy.width, copy.height) / 18f), 1f)
    }
    val textWidth = paint.measureText(text)
    val stepX = textWidth + paint.textSize * 3
    val stepY = paint.textSize * 5

    val canvas = Canvas(copy)
    canvas.save()
    canvas.rotate(-30f, copy.width / 2f, copy.height / 2f)
    // The turned grid must still cover the corners, so it spans the diagonal around the centre.
    val diagonal = hypot(copy.width.toFloat(), copy.height.toFloat())
    var y = (copy.height - diagonal) / 2f
    var row = 0
    while (y < (copy.height + diagonal) / 2f) {
        var x = (copy.width - diagonal) / 2f - (if (row % 2 == 1) stepX / 2f else 0f)
        while (x < (copy.width + diagonal) / 2f) {
            canvas.drawText(text, x, y, paint)
            x += stepX
        }
        y += stepY
        row++
    }
    canvas.restore()
    return copy
}
