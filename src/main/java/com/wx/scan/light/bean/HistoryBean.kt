/*
 * Mutable history entry: id starts at 0, and isSelected is a nullable Boolean that starts as
 * false.
 */
package com.wx.scan.light.bean

class HistoryBean {
    var id: Int = 0
    var imageUrl: String? = null
    var result: String? = null
    var time: String? = null
    var isSelected: Boolean? = false

    /**
     * Renders all five fields by name.
     */
    override fun toString(): String {
        return "HistoryBeanScan(id=$id, imageUrl=$imageUrl, result=$result, time=$time, isSelected=$isSelected)"
    }
}
