/*
 * Mutable channel record whose non-null Int fields start at zero and whose String fields start at
 * null.
 */
package com.wx.scan.light.bean

class ChannelResponse {
    var id: Int = 0
    /**
     * Unlike the other Int fields, this one is nullable and starts at 1 rather than 0.
     */
    var allDesktopAdSwitch: Int? = 1
    var channelCode: String? = null
    var channelSubCode: String? = null
    var channelName:String? = null
    var channelSubName:String? = null
    var appVersion: String? = null
    var appSource: String? = null
    var addTime: String? = null
    var updateTime: String? = null
    /**
     * The hasTag and noTag fields come in pairs, one pair each for App, Install, Icon, Desktop and
     * DeviceMag.
     */
    var hasTagApp = 0
    var noTagApp = 0
    var hasTagInstall = 0
    var noTagInstall = 0
    var hasTagIcon = 0
    var noTagIcon = 0
    var hasTagDesktop = 0
    var noTagDesktop = 0
    var hasTagDeviceMag = 0
    var noTagDeviceMag = 0
    var installStatus = 0
    var callbackStatus = 0
    var channelSwitchStatus = 0
    var callbackUrl: String? = null
}
