package com.wx.scan.light.ui.camera

import com.wx.scan.light.dao.Photo
import u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u7c72u8836u9c45u77e1_2

class CompressAllLambda(
    val photo: Photo,
    var index: Int,
    val parent: ReplaceConfirmListener,
    val content: String
) : () -> Unit {

    override fun invoke() {
        compressAll()
    }

    //逐张压缩图片，结果在 ImageCompressCallback 中处理
    private fun compressAll() {
        // Each path gets its own builder and callback carrying its index, so results land at the
        // matching position.
        for (i in 0 until photo.paths!!.size) {
            val builder = u7c72u8836u9c45u77e1_2.鼕蠶鱅爩鬚蠶鬚(parent.parent.activity)
            builder.鼕蠶鱅爩鬚蠶鬚(photo.paths!![i])
            builder.鷙龘(100)
            builder.鬚蠶矡糴(ImageCompressCallback(this, i))
            builder.鬚颱()
        }
    }
}
