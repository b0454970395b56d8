/*
 * Fills a diary row from a WriteRecordBean: day number, "/month weekday", a shortened title, and
 * weather, feel and background images. Each optional bean falls back to a fixed icon and label.
 * time and title are dereferenced with !!, so a record missing either throws while binding.
 */
package com.wx.scan.light.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.util.DateUtils

class DiaryListAdapter : BaseQuickAdapter<WriteRecordBean, BaseViewHolder>(R.layout.item_diary_record) {
    override fun convert(holder: BaseViewHolder, item: WriteRecordBean) {
        holder.setText(R.id.tv_day, item.time!![2].toString())
        holder.setText(R.id.tv_month_week, "/${item.time!![1]} ${DateUtils.getWeek(item.time!![0], item.time!![1], item.time!![2])}")
        // Titles over 12 characters are cut to their first 12 plus "...". A 15-character title
        // shows as 12 characters and the ellipsis; one of exactly 12 stays whole.
        if (item.title!!.length > 12) {
            holder.setText(R.id.tv_dj, item.title!!.substring(0, 12) + "...")
        } else {
            holder.setText(R.id.tv_dj, item.title)
        }
        if (item.weatherBean != null) {
            holder.setImageResource(R.id.iv_weather, item.weatherBean!!.iconId)
            holder.setText(R.id.tv_weather, item.weatherBean!!.name)
        } else {
            holder.setImageResource(R.id.iv_weather, R.mipmap.icon_weather_1)
            holder.setText(R.id.tv_weather, "晴天")
        }
        if (item.feelBean != null) {
            holder.setImageResource(R.id.iv_feel, item.feelBean!!.iconId)
            holder.setText(R.id.tv_feel, item.feelBean!!.name)
        } else {
            holder.setImageResource(R.id.iv_feel, R.mipmap.icon_feel_4)
            holder.setText(R.id.tv_feel, "幸福")
        }
        if (item.imageBean != null) {
            holder.setImageResource(R.id.iv_bg, item.imageBean!!.iconId)
        } else {
            holder.setImageResource(R.id.iv_bg, R.mipmap.icon_bg_1)
        }
    }
}
