/*
 * Holds nullable protocol type, URL, channel and app source values.
 */
package com.wx.scan.light.bean

class AgreementConfig {
    var protocolType: Int? = null
    var protocolUrl: String? = null
    var channel: String? = null
    var appSource: String? = null
}
