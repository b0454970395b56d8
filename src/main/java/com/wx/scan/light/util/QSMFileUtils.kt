package com.wx.scan.light.util

import android.os.Environment
import com.wx.scan.light.app.QSMMyApplication
import java.io.File

object QSMFileUtils {

    /**
     * The external storage root, or the app's files directory when no external storage is mounted.
     */
    @Suppress("DEPRECATION")
    fun getRootPath(): File {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory()
        } else {
            QSMMyApplication.CONTEXT.filesDir
        }
    }

    /**
     * The whole file's content. Throws an IOException when it cannot be read.
     */
    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()
}
