/*
 * Mutable holder for one diary record's id, time array, title, content and attached beans.
 */
package com.wx.scan.light.diary

class WriteRecordBean(
    var id: Int = 0,
    var time: IntArray? = null,
    var title: String? = "",
    var content: String? = "",
    var weatherBean: WeatherBean? = null,
    var feelBean: FeelBean? = null,
    var imageBean: ImageBean? = null
)
