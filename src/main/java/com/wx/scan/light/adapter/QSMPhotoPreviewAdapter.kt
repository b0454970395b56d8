/*
 * Shows a list of image strings as preview pages, with Glide loading each one into iv_file_show.
 * The only thing it holds besides its data is the context it passes to Glide.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

class QSMPhotoPreviewAdapter(var mcontext: Context): BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.dd_item_photo_preview
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        var imageView = holder.getView(R.id.iv_file_show) as ImageView
        Glide.with(mcontext).load(item).into(imageView)
    }
}
