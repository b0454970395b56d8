/*
 * Lists photos with a thumbnail, the name, the format label and the file's last-modified time. The
 * time is read from the file at item.path on every bind, so it reflects the file on disk at that
 * moment rather than a stored value.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.bean.PhotoAlbumBean
import com.wx.scan.light.util.DateUtils
import java.io.File

class QSMPhotoFormatAdapter(var mcontext: Context): BaseQuickAdapter<PhotoAlbumBean, BaseViewHolder>(
    R.layout.item_photo_format) {


    override fun convert(holder: BaseViewHolder, item: PhotoAlbumBean) {
        var imageView = holder.getView(R.id.iv_choose_pic) as ImageView
        Glide.with(mcontext).load(item.path).into(imageView)
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_format,item.format)
        holder.setText(R.id.tv_time,DateUtils.getFileLastModifiedTime(File(item.path)))
    }
}
