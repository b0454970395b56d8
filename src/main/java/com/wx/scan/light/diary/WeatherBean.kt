/*
 * Mutable holder of an icon resource id and an optional name, displayed by DiaryWeatherAdapter.
 */
package com.wx.scan.light.diary

class WeatherBean(
    var iconId: Int = 0,
    var name: String? = ""
)
