package com.wx.scan.light.ui.zsscan

import android.app.Activity
import android.content.Context
import android.os.Environment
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
     * Writes the text to "<id>.txt" in the app's document folder; the path, or "" when there is
     * nothing to write.
     */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String {
        if (content.isNullOrEmpty()) return ""
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: activity.filesDir
        dir.mkdirs()
        val file = File(dir, "$id.txt")
        file.writeText(content)
        return file.absolutePath
    }
}
