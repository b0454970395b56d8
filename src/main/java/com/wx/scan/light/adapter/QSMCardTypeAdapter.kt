/*
 * Shows card types as tiles, each with its label and a background picture chosen by matching that
 * label, plus a highlight on the chosen tile. Taps on the background picture come back as child
 * clicks, so the host can pass the tapped position to updateItem. updateItem then moves the single
 * chosen flag to that position.
 */
package com.wx.scan.light.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.bean.CardTypeBean

class QSMCardTypeAdapter(var mcontext: Context): BaseQuickAdapter<CardTypeBean, BaseViewHolder>(
    R.layout.dd_item_card_type) {

    init {
        addChildClickViewIds(R.id.iv_card_bg)
    }
    /**
     * Clears every chosen flag and then sets the one at position, so exactly one tile ends up
     * chosen. The full refresh is needed because the tile that was chosen before can be anywhere
     * in the list. The position must be a valid index into data.
     */
    fun updateItem(position: Int) {
        for(i in 0 until data.size){
            if(data[i].isChoose){
                data[i].isChoose = false
            }
        }
        data[position].isChoose = true
        notifyDataSetChanged()
    }
    override fun convert(holder: BaseViewHolder, item: CardTypeBean) {
        holder.setText(R.id.tv_card_type,item.type)

        // setGone removes the highlight from the layout instead of only hiding it.
        if(item.isChoose){
            holder.setVisible(R.id.iv_card_selector_bg,true)
        }else{
            holder.setGone(R.id.iv_card_selector_bg,true)
        }

        // The match is on the exact label text, so labels must be spelled as they are here,
        // including the parenthesized suffix on the two-part variants.
        when(item.type){
            "卡证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_z)
            }
            "卡证(双拼)" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_z_sh)
            }
            "银行卡" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_bank)
            }
            "身份证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_id)
            }
            "护照" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_huzhao)
            }
            "户口本" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_hukou_main)
            }
            "户口本(双拼)" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_hukou_double)
            }
            "驾驶证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_jiashi)
            }
            "行驶证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_xingshi)
            }
        }

    }
}
