/*
 * Binds each ImageBean to an item_bg row by showing its iconId drawable in the iv_bg image view.
 */
package com.wx.scan.light.diary

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

import com.chad.library.adapter.base.BaseQuickAdapter

class DiaryBGAdapter : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_bg) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        holder.setImageResource(R.id.iv_bg,item.iconId)
    }
}
