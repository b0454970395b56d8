/*
 * Three nullable text fields: app source, channel name and config key.
 */
package com.wx.scan.light.bean

class UpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
