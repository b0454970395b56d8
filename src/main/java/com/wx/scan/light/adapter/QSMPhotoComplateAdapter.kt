/*
 * Shows a list of image strings as thumbnails. Each string is handed to Glide as the load source
 * for iv_file_show, and there is no selection state or click target.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

class QSMPhotoComplateAdapter(var mcontext: Context): BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.dd_item_complate_photo
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        var imageView = holder.getView(R.id.iv_file_show) as ImageView
        Glide.with(mcontext).load(item).into(imageView)
    }
}
