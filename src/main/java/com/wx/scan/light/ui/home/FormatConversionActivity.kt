/*
 * Converts the first page of a saved document into another picture format and hands the new file
 * to the save screen. initView shows that page and opens the format dialog. The dialog's choice
 * goes to convert, which decodes the page, picks the target extension and writes the file through
 * write. JPEG, PNG and WebP go through Bitmap.compress, while the BMP and GIF bytes are built by
 * hand in bmp and gif. A failed or unsupported conversion deletes the file and shows a toast, and
 * the screen stays open.
 */
package com.wx.scan.light.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.wx.scan.light.R
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.SelectionFormatDialog
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 格式转换: writes the picture of `photos` in the format chosen in SelectionFormatDialog and hands the
 * new file to the save screen.
 */
class FormatConversionActivity : QSMBaseActivity() {
    var photos: Photo? = null
    var format: String? = null
    var selectionFormatDialog: SelectionFormatDialog? = null

    override fun setLayoutId(): Int = R.layout.activity_format_conversion

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        photos = intent.getParcelableExtra("photos")
        format = intent.getStringExtra("format")
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name")
        photos?.let {
            // Only the first page is loaded here, and only that page is converted by convert.
            Glide.with(this).load(it.paths!![0]).into(findViewById<ImageView>(R.id.iv_format_content))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_conversion), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built on the first tap and reused afterwards, so it keeps the
                // format it was given when it was first built.
                if (selectionFormatDialog == null) {
                    selectionFormatDialog = SelectionFormatDialog(this@FormatConversionActivity, format)
                }
                selectionFormatDialog!!.setConfirmListen(object : SelectionFormatDialog.OnClickListen {
                    override fun onClickConfrim(action: String) {
                        convert(action)
                    }
                })
                selectionFormatDialog!!.show()
            }
        })
    }

    /**
     * "自动" keeps transparency as png and writes other pictures as jpg.
     */
    private fun convert(action: String) {
        // A path that cannot be decoded gives a null bitmap, which leads to the failure branch
        // below.
        val bitmap = BitmapFactory.decodeFile(photos?.paths?.get(0))
        // With "自动", a page whose bitmap has alpha gives "png" and any other page gives "jpg". Any
        // other action, such as "webp", is used as the extension as it stands.
        val target = if (action == "自动") (if (bitmap?.hasAlpha() == true) "png" else "jpg") else action
        val file = QSMFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.$target")
        file.parentFile?.mkdirs()
        // Because || short-circuits, no stream is opened when decoding failed. The stream is
        // closed by use before its result is checked, and a false result removes the empty or
        // partial file.
        if (bitmap == null || !file.outputStream().use { write(bitmap, target, it) }) {
            file.delete()
            ToastUtils.showShort("转换失败")
            return
        }
        // The save screen keeps it as a type 5 document and then just finishes.
        val photo = Photo(mutableListOf(file.absolutePath), photos!!.type, photos!!.title, "", 0, System.currentTimeMillis())
        startActivity(Intent(this, QSMScanSaveActivity::class.java).putExtra("photos", photo).putExtra("contentType", 5))
        finish()
    }

    /**
     * False for a format there is no encoder for here (heic).
     */
    private fun write(bitmap: Bitmap, target: String, out: OutputStream): Boolean = when (target) {
        "jpg", "jpeg" -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        "png" -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        "webp" -> bitmap.compress(
            if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSLESS else @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP,
            100, out
        )
        "bmp" -> true.also { out.write(bmp(bitmap)) }
        "gif" -> true.also { out.write(gif(bitmap)) }
        else -> false
    }

    /** 24-bit bottom-up BMP. */
    private fun bmp(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        // Each row is padded to a multiple of 4 bytes. For example, w = 5 gives 15 bytes of
        // pixels, which round up to 16, so one zero byte follows each row.
        val row = (w * 3 + 3) / 4 * 4
        // 54 bytes of headers (a 14-byte file header and a 40-byte info header) come before the
        // pixel rows, and all BMP fields are little-endian.
        val buf = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN)
        buf.put('B'.code.toByte()).put('M'.code.toByte()).putInt(54 + row * h).putInt(0).putInt(54)
        // A positive height tells readers that the rows are stored bottom-up, with 24 bits per
        // pixel and no compression.
        buf.putInt(40).putInt(w).putInt(h).putShort(1).putShort(24).putInt(0).putInt(row * h)
            .putInt(2835).putInt(2835).putInt(0).putInt(0)
        val pixels = IntArray(w)
        // Rows run from the bottom of the bitmap up, to match the positive height in the header.
        for (y in h - 1 downTo 0) {
            bitmap.getPixels(pixels, 0, w, 0, y, w, 1)
            // Bytes are taken from the ARGB int lowest first, which gives blue, green, red as BMP
            // stores them; alpha is dropped.
            for (p in pixels) buf.put(p.toByte()).put((p shr 8).toByte()).put((p shr 16).toByte())
            repeat(row - w * 3) { buf.put(0) }
        }
        return buf.array()
    }

    /**
     * One-frame GIF on a fixed 3-3-2 colour palette; the pixel codes are written as 9-bit literals
     * with a clear code often enough that the code width never grows.
     */
    private fun gif(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val out = ByteArrayOutputStream()
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("GIF89a".toByteArray())
        // The logical screen is the bitmap's size, with 0xF7 announcing the 256-entry global
        // colour table written next.
        short(w); short(h); out.write(0xF7); out.write(0); out.write(0)
        // Entry i holds 3 bits of red, 3 of green and 2 of blue, each scaled up to the 0..255
        // range.
        for (i in 0 until 256) {
            out.write((i shr 5) * 255 / 7); out.write((i shr 2 and 7) * 255 / 7); out.write((i and 3) * 255 / 3)
        }
        out.write(0x2C); short(0); short(0); short(w); short(h); out.write(0)
        // An LZW minimum code size of 8 means codes 0..255 are palette indexes, 256 is clear, 257
        // is end, and codes start 9 bits wide.
        out.write(8)
        val data = ByteArrayOutputStream()
        var bits = 0L
        var count = 0
        // Adds a 9-bit code above the pending bits, least significant bit first, and flushes whole
        // bytes. At most 7 bits stay pending between calls.
        fun code(c: Int) {
            bits = bits or (c.toLong() shl count)
            count += 9
            while (count >= 8) { data.write((bits and 0xFF).toInt()); bits = bits shr 8; count -= 8 }
        }
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        pixels.forEachIndexed { i, p ->
            if (i % 250 == 0) code(256)
            // Keeps the top 3 bits of red, 3 of green and 2 of blue. For example, pure red
            // 0xFFFF0000 gives 0xE0 = 224, whose palette entry is (255, 0, 0).
            code((p shr 16 and 0xE0) or (p shr 11 and 0x1C) or (p shr 6 and 0x03))
        }
        code(257)
        // Flushes the last partial byte, with its unused high bits left as zero.
        if (count > 0) data.write((bits and 0xFF).toInt())
        val bytes = data.toByteArray()
        // The data is written in sub-blocks of at most 255 bytes, each led by its length. For
        // example, 600 bytes become blocks of 255, 255 and 90.
        for (start in bytes.indices step 255) {
            val n = minOf(255, bytes.size - start)
            out.write(n); out.write(bytes, start, n)
        }
        // A zero-length block ends the image data, and 0x3B ends the file.
        out.write(0); out.write(0x3B)
        return out.toByteArray()
    }
}
