/*
 * Shows album photos as thumbnails that Glide loads from each item's path, with a checkbox icon
 * that mirrors isChoose. The checkbox is the child click target, and the host changes the
 * selection through one of three methods: all at once, toggle one, or single choice.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.bean.PhotoAlbumBean

class QSMChoosePictureAdapter(var mcontext: Context): BaseQuickAdapter<PhotoAlbumBean, BaseViewHolder>(
    R.layout.dd_item_photo_album) {

    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }
    /**
     * Sets every item to the same state and redraws the whole list.
     */
    fun updateAllItems(choose: Boolean) {
        for(i in 0 until data.size){
            data[i].isChoose = choose
        }
        notifyDataSetChanged()
    }
    /**
     * Flips one item and redraws only that row.
     */
    fun updateItems(position: Int) {
       data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    /**
     * Every flag is cleared first, so the toggle that follows always sets the target to true, and
     * that row is left as the only one chosen.
     */
    fun updateSingleItems(position: Int) {
        (0 until data.size).forEach { i ->
             data.get(i).isChoose = false
        }
       data[position].isChoose = !data[position].isChoose
       notifyDataSetChanged()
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
