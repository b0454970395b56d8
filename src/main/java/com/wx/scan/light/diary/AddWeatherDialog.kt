/*
 * Shows a modal picker of twelve weather icons with labels in a four-column grid, built on
 * BaseDialogDD, and hands the tapped WeatherBean to a callback supplied by the caller. init binds
 * weatherList to DiaryWeatherAdapter and wires the close button. On an item tap it resolves the
 * entry by position, notifies the listener if present, then dismisses. With no listener, a tap
 * only closes the dialog.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.scan.light.R
import com.wx.scan.light.dialog.BaseDialogDD

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class AddWeatherDialog(private val activity: Activity) : BaseDialogDD(activity) {
    private val weatherList = arrayListOf(
            WeatherBean(R.mipmap.icon_weather_1,"晴天"),
            WeatherBean(R.mipmap.icon_weather_2,"多云"),
            WeatherBean(R.mipmap.icon_weather_3,"阴天"),
            WeatherBean(R.mipmap.icon_weather_4,"小雨"),
            WeatherBean(R.mipmap.icon_weather_5,"中雨"),
            WeatherBean(R.mipmap.icon_weather_6,"大雨"),
            WeatherBean(R.mipmap.icon_weather_7,"闪电"),
            WeatherBean(R.mipmap.icon_weather_8,"大风"),
            WeatherBean(R.mipmap.icon_weather_9,"雪"),
            WeatherBean(R.mipmap.icon_weather_10,"雾"),
            WeatherBean(R.mipmap.icon_weather_11,"沙尘暴"),
            WeatherBean(R.mipmap.icon_weather_12,"未知")
    )
    private var adapter: DiaryWeatherAdapter? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_weather
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_weather).setText("添加天气")
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }

        })
        // Four columns with vertical scrolling lay the twelve entries out as three rows of four.
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager = GridLayoutManager(context,4,GridLayoutManager.VERTICAL,false)
        adapter = DiaryWeatherAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.setNewInstance(weatherList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The listener is checked at tap time, so one set after the dialog is shown still
                // receives the selection, and the dialog closes whether or not anyone was told.
                if (lisenter != null) {
                    this@AddWeatherDialog.lisenter!!.select(weatherList[position])
                }
                dismiss()
            }

        })
    }

    /**
     * Callback for the chosen weather; it stays null until setOnSelectClickListence is called and
     * is never cleared here.
     */
    var lisenter: OnSelectClickListence?=null
    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    interface OnSelectClickListence {
        fun select(bean: WeatherBean)
    }
}
