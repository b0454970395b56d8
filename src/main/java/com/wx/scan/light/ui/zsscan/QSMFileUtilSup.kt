package com.wx.scan.light.ui.zsscan

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.text.StaticLayout
import android.text.TextPaint
import java.io.File

/**
 * Where the app keeps its pictures and exported texts.
 */
object QSMFileUtilSup {

    /**
     * The picture the camera writes for text recognition.
     */
    fun getSaveFile(context: Context): File = File(context.filesDir, "pic.jpg")

    /**
     * A file in the app's picture folder.
     */
    fun getSaveFile(context: Context, fileName: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        return File(dir, fileName)
    }

    /**
     * Writes the text to "<id>.txt" in the app's document folder, or for type 1 (pdf) to a new
     * "<id>-<time>.pdf" and for type 2 (word) to "<id>.doc"; the path, or "" when there is nothing
     * to write.
     */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?, type: Int = 3): String {
        if (content.isNullOrEmpty()) return ""
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: activity.filesDir
        dir.mkdirs()
        when (type) {
            1 -> return writePdf(activity, File(dir, "$id-${System.currentTimeMillis()}.pdf"), content)
            2 -> return File(dir, "$id.doc").apply { writeText(rtf(content)) }.absolutePath
        }
        val file = File(dir, "$id.txt")
        file.writeText(content)
        return file.absolutePath
    }

    /**
     * Draws the text on one white page, as wide as A4 at 150 dpi, and writes that page as the PDF
     * (a new path each time, as imageToPDF adds a page per call); the PDF's path, or "" if none
     * was written.
     */
    private fun writePdf(activity: Activity, pdf: File, content: String): String {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 36f }
        val layout = StaticLayout.Builder.obtain(content, 0, content.length, paint, 1120).build()
        val page = Bitmap.createBitmap(1240, maxOf(1754, layout.height + 120), Bitmap.Config.RGB_565)
        Canvas(page).run { drawColor(Color.WHITE); translate(60f, 60f); layout.draw(this) }
        val image = File(activity.cacheDir, pdf.nameWithoutExtension + ".jpg")
        image.outputStream().use { page.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        QSMShareFileScan.imageToPDF(image.path, pdf.path)
        return if (pdf.exists()) pdf.absolutePath else ""
    }

    /** The text as RTF, which Word opens: characters past ASCII by code, line breaks as paragraphs. */
    private fun rtf(content: String): String = content.map {
        when {
            it == '\\' || it == '{' || it == '}' -> "\\$it"
            it == '\n' -> "\\par\n"
            it.code > 127 -> "\\u${it.code.toShort()}?"
            else -> "$it"
        }
    }.joinToString("", "{\\rtf1\\ansi ", "}")
}
