/*
 * Binds a FeelBean to an item_weather row, putting its name in tv_name and its icon resource in
 * iv_weather.
 */
package com.wx.scan.light.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

class DiaryFeelAdapter : BaseQuickAdapter<FeelBean, BaseViewHolder>(R.layout.item_weather) {
    override fun convert(holder: BaseViewHolder, item: FeelBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
