/*
 * Mutable holder for one image resource id, which defaults to zero.
 */
package com.wx.scan.light.diary

class ImageBean(
    var iconId: Int = 0
)
