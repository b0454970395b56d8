/*
 * Mutable feedback payload whose feedbackType starts at 1 and whose String fields start at null.
 */
package com.wx.scan.light.bean

class FeedbackBean {
    var feedbackType = 1
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var appVersion: String? = null
    var appSource: String? = null
}
