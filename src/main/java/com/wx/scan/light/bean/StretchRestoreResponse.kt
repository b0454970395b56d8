/*
 * Response holder with two nullable String fields, image and log_id.
 */
package com.wx.scan.light.bean

class StretchRestoreResponse {
    var image //拉伸恢复后的图像数据
            : String? = null
    var log_id //唯一的log id
            : String? = null
}
