package com.wx.scan.light.ui.zsscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Hands the app's files to other apps through its FileProvider, and turns page images into a PDF.
 */
object QSMShareFileScan {

    /** The pages written so far into each PDF, so that every call adds one page to the file. */
    private val pdfPages = mutableMapOf<String, MutableList<String>>()

    /**
     * Sends one file to an app the user picks.
     */
    fun openFileByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeOf(file))
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
        startChooser(context, intent)
    }

    /**
     * Sends several files at once; nothing happens for an empty list.
     */
    fun openFileByApp(context: Context, files: List<File>) {
        if (files.isEmpty()) return
        val types = files.map { mimeOf(it) }.distinct()
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(if (types.size == 1) types[0] else "*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { uriOf(context, it) }))
        startChooser(context, intent)
    }

    /**
     * Sends a written document (PDF or text) to an app the user picks.
     */
    fun openPdfByApp(context: Context, file: File) = openFileByApp(context, file)

    /**
     * Adds the image as a new last page of the PDF at pdfPath and writes the file again; the first
     * call for a path starts a new document there. Each page is as large as its image.
     */
    fun imageToPDF(imagePath: String, pdfPath: String) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, bounds)
        if (bounds.outWidth <= 0) return
        val pages = pdfPages.getOrPut(pdfPath) { mutableListOf() }
        pages.add(imagePath)
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n$body".toByteArray())
            if (stream != null) {
                out.write("\nstream\n".toByteArray())
                out.write(stream)
                out.write("\nendstream".toByteArray())
            }
            out.write("\nendobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        val kids = pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>")
        for ((i, page) in pages.withIndex()) {
            val n = 3 + i * 3
            val image = BitmapFactory.decodeFile(page)
            val w = image.width
            val h = image.height
            val jpeg = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            image.recycle()
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                    "/Resources << /XObject << /Im0 ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            obj("<< /Length ${draw.size} >>", draw)
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                    "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size()} >>", jpeg.toByteArray())
        }
        val xref = out.size()
        out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        val pdf = File(pdfPath)
        pdf.parentFile?.mkdirs()
        pdf.writeBytes(out.toByteArray())
    }

    private fun mimeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun startChooser(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, "分享")
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
