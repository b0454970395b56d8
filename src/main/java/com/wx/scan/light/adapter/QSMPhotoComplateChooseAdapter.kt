/*
 * Shows photos as thumbnails, each with a checkbox icon, and the checkbox is the child click
 * target. The isChoose flag on each PhotoAlbumBean is the only selection state. The host finds out
 * what is chosen by reading data back.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.bean.PhotoAlbumBean

class QSMPhotoComplateChooseAdapter(var mcontext: Context): BaseQuickAdapter<PhotoAlbumBean, BaseViewHolder>(
    R.layout.dd_item_complate_chosse_photo) {

    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    /**
     * Sets every photo to the given state and redraws the whole list.
     */
    fun updateAllItems(choose: Boolean) {
        for(i in 0 until data.size){
            data[i].isChoose = choose
        }
        notifyDataSetChanged()
    }
    /**
     * Flips one photo and redraws only its row. The position must be a valid index into data.
     */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    override fun convert(holder: BaseViewHolder, item: PhotoAlbumBean) {
        var imageView = holder.getView(R.id.iv_choose_pic) as ImageView
        Glide.with(mcontext).load(item.path).into(imageView)
        if(item.isChoose){
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_yes)
        }else{
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_no)
        }
    }
}
