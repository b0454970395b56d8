/*
 * Makes a downloaded ring file the phone's default ringtone through the Android media store and
 * RingtoneManager. setDefaultRing resolves the file path with DownloadHelper and queries the audio
 * table for a row whose DATA equals that path. A found row's _ID becomes a content URI. Otherwise
 * a new row flagged as a ringtone is inserted and its returned URI is used. That URI is stored as
 * TYPE_RINGTONE and the caller's Listener is told. Failures only show the same toast.
 */
package com.wx.scan.light.ui.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.wx.scan.light.download.DownloadHelper

object RingSetUtil {
    /**
     * There is no failure callback, so callers learn of a failure only through the toast shown to
     * the user.
     */
    interface Listener {
        fun onSuccess()
    }

    /**
     * Sets the file for ringSavePath as the default phone ringtone. It reuses the file's
     * media-store row if one exists and inserts a row otherwise. mContext must not be null. Any
     * exception shows the failure toast, and the listener is then not called.
     */
    fun setDefaultRing(
        mContext: Activity?,
        ringSavePath: String?,
        filename: String?,
        memo: String?,
        listener: Listener?
    ) {
        // The cursor is declared outside try so the finally block can close it whether the query
        // returns or throws.
        var cursor: Cursor? = null
        try {
            val path = DownloadHelper.getRingSavePath(ringSavePath)
            // The same table URI from getContentUriForPath is used for both the lookup and the
            // insert, so an inserted row is found by the query on a later call.
            val uri = MediaStore.Audio.Media.getContentUriForPath(path)
            // 查询音乐文件在媒体库是否存在
            cursor = mContext!!.contentResolver.query(
                uri, arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ", arrayOf(path), null
            )
            if (cursor != null && cursor.moveToFirst()) {
                // The row's _ID is appended to the table URI, so id 42 gives a URI ending in /42,
                // and that URI goes to RingtoneManager.
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val newUri = Uri.withAppendedPath(uri, "" + id)
                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri
                    )
                    if (listener != null) {
                        listener.onSuccess()
                    }
                } else {
                    Toast.makeText(mContext, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                }
            } else {
                // 如果媒体库不存在，则添加到媒体库
                val values: ContentValues = ContentValues()
                // DATA holds the resolved path, which is what the lookup above matches on. TITLE
                // and ARTIST take filename and memo.
                values.put(MediaStore.MediaColumns.DATA, path)
                values.put(MediaStore.MediaColumns.TITLE, filename)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.Media.ARTIST, memo)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                // This early return still runs the finally block, so the cursor is closed.
                if (mContext.contentResolver == null) {
                    Toast.makeText(mContext, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                // insert returns null when the provider adds no row, and that case shows the
                // failure toast.
                val newUri = mContext.contentResolver.insert(uri, values)
                if (newUri != null) {
                    // 设置指定铃声类型 IS_RINGTONE - 电话铃声 IS_NOTIFICATION - 短信铃声 IS_ALARM - 闹钟铃声
                    RingtoneManager.setActualDefaultRingtoneUri(
                        mContext,
                        RingtoneManager.TYPE_RINGTONE, newUri
                    )
                    if (listener != null) {
                        listener.onSuccess()
                    }
                } else {
                    Toast.makeText(mContext, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(mContext, "设置铃声失败！", Toast.LENGTH_SHORT).show()
        } finally {
            cursor?.close()
        }
    }
}
