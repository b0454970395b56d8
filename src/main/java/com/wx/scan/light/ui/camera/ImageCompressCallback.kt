/*
 * Handles Luban's result for one page. The compressed file is decoded, turned by the degree read
 * from it, and passed to the activity's addMarket with the watermark text and the page position.
 * For two-sided card types it also refreshes the matching preview and copies marketPhotos into
 * copyPhotos. Success and failure both raise the owner's index and post a FinishUpdateRunnable, so
 * progress advances once per page either way.
 */
package com.wx.scan.light.ui.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wx.scan.light.R
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.ext.readPictureDegree
import com.wx.scan.light.ext.rotateBitmap
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * position is the page's index in owner.photo.paths, and it selects the preview slot and whether
 * this is the last page.
 */
class ImageCompressCallback(val owner: CompressAllTask, val position: Int) :
    OnCompressListener {
    override fun onStart() {}
    override fun onSuccess(file: File) {
        // Default options decode the bitmap at full size.
        val options = BitmapFactory.Options()
        val degree = file.absolutePath.readPictureDegree()
        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        if (degree != 0) {
            //翻转
            bitmap = bitmap.rotateBitmap(degree)
        }
        // A file that fails to decode is not stamped, but still counts as finished.
        if (bitmap != null) {
            owner.parent.parent.activity.addMarket(bitmap, owner.content, position)
            //双拼证件：更新对应位置的预览图并保存副本
            if (owner.parent.parent.activity.contentType == 2
                && (owner.parent.parent.activity.cardType!!.contains("身份证") || owner.parent.parent.activity.cardType!!.contains(
                    "户口本(双拼)"
                )
                        || owner.parent.parent.activity.cardType!!.contains("卡证(双拼)"))
            ) {
                // Position 0 fills the first preview and any other position fills the second, so a
                // page at position 1 loads into iv_two.
                if (position == 0) {
                    Glide.with(owner.parent.parent.activity)
                        .load(owner.parent.parent.activity.marketPhotos!!.paths!![position])
                        .into(owner.parent.parent.activity.findViewById<ImageView>(R.id.iv_one))
                } else {
                    Glide.with(owner.parent.parent.activity)
                        .load(owner.parent.parent.activity.marketPhotos!!.paths!![position])
                        .into(owner.parent.parent.activity.findViewById<ImageView>(R.id.iv_two))
                }
                // A new list is built so that copyPhotos does not share marketPhotos' path list
                // object.
                val title = ArrayList<String>()
                title.addAll(owner.parent.parent.activity.marketPhotos!!.paths!!)
                owner.parent.parent.activity.copyPhotos = Photo(
                    title,
                    owner.parent.parent.activity.marketPhotos!!.type,
                    owner.parent.parent.activity.marketPhotos!!.title,
                    if (owner.parent.parent.activity.cardType == null) "" else owner.parent.parent.activity.cardType!!,
                    0,
                    owner.parent.parent.activity.marketPhotos!!.creatTime
                )
                // Only the callback for the last path refreshes the adapter from copyPhotos.
                if (position == owner.photo.paths!!.size - 1) {
                    owner.parent.parent.activity.runOnUiThread(RefreshAdapterRunnable(this))

                }
            }
        }
        // The index is raised before the runnable is posted, so the progress update sees this page
        // as finished.
        owner.index++
        owner.parent.parent.activity.runOnUiThread(FinishUpdateRunnable(this))
    }

    // A page that fails to compress keeps its unstamped path and still counts as finished.
    override fun onError(e: Throwable) {
        owner.index++
        owner.parent.parent.activity.runOnUiThread(FinishUpdateRunnable(this))
    }
}
