/*
 * An immutable integer x/y pair with value equality from the data class.
 */
package com.wx.scan.light.bean

data class Point(val x: Int, val y: Int)
