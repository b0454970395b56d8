/*
 * Request body that carries only an optional app source, null by default.
 */
package com.wx.scan.light.bean

class AppListRequest {
    var appSource: String?=null
}
