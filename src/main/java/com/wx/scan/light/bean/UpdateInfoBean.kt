/*
 * Update details held as nullable text, mustUpdate included, all settable.
 */
package com.wx.scan.light.bean

class UpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: String? = null //"false" 可不更新
}
