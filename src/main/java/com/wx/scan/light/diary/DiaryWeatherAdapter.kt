/*
 * Binds each WeatherBean to an item_weather row, putting its name into the text view and its
 * iconId into the image view as a resource.
 */
package com.wx.scan.light.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

class DiaryWeatherAdapter : BaseQuickAdapter<WeatherBean, BaseViewHolder>(R.layout.item_weather) {
    override fun convert(holder: BaseViewHolder, item: WeatherBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
