package com.wx.scan.light.ext

import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Copies the file at [from] to [to], creating the target's folders and replacing an existing
 * target. False when [from] is missing or the copy fails.
 */
fun copySdcardFile(from: String?, to: String): Boolean {
    if (from.isNullOrEmpty()) return false
    val source = File(from)
    if (!source.isFile) return false
    return try {
        source.copyTo(File(to), overwrite = true)
        true
    } catch (e: IOException) {
        Log.w("FileExt", "cannot copy $from to $to", e)
        false
    }
}
