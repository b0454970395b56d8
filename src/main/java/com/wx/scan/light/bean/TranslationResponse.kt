/*
 * A result holder with one nullable text field, null until set.
 */
package com.wx.scan.light.bean

class TranslationResponse {
    var pasteImg //译文贴合原图后的图片（Base64）
            : String? = null
}
