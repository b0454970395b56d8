/*
 * Launches one Luban compression per path in photo, and each one reports to its own
 * ImageCompressCallback along with the watermark text in content.
 */
package com.wx.scan.light.ui.camera

import com.wx.scan.light.dao.Photo
import top.zibin.luban.Luban

class CompressAllTask(
    val photo: Photo,
    var index: Int,
    val parent: WatermarkConfirmListener,
    val content: String
) : () -> Unit {

    override fun invoke() {
        compressAll()
    }

    //逐张压缩图片，结果在 ImageCompressCallback 中处理
    private fun compressAll() {
        for (i in 0 until photo.paths!!.size) {
            val builder = Luban.with(parent.parent.activity)
            builder.load(photo.paths!![i])
            // Luban leaves files under 100 KB uncompressed.
            builder.ignoreBy(100)
            builder.setCompressListener(ImageCompressCallback(this, i))
            builder.launch()
        }
    }
}
