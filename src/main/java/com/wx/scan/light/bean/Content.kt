/*
 * Immutable record of five strings, a line count and a list of Point values.
 */
package com.wx.scan.light.bean

data class Content(
    val dst: String,
    val lineCount: Int,
    val pasteImg: String,
    val points: List<Point>,
    val rect: String,
    val src: String
)
