package com.wx.scan.light.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes a QR code from the luminance plane of each analysis frame and reports its text.
 * Frames without a code report nothing. Every frame is closed so CameraX keeps delivering.
 */
class QRcodeAnalyzer(private val onResult: (String) -> Unit) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            decode(data, plane.rowStride, image.height, image.width)?.let { onResult(it) }
        } finally {
            image.close()
        }
    }

    /**
     * Reads one greyscale frame (one byte per pixel, rowStride bytes a row); null when no code.
     */
    fun decode(luminance: ByteArray, rowStride: Int, height: Int, width: Int = rowStride): String? {
        val source = PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            null
        }
    }
}
