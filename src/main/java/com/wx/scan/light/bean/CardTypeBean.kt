/*
 * Data class pairing an optional type string with a selection flag that defaults to false.
 */
package com.wx.scan.light.bean

data class CardTypeBean(
    var type: String? = null,
    var isChoose: Boolean = false,
)
