/*
 * Holds a nullable string list plus desc, retcode and retdesc, all defaulting to null.
 */
package com.wx.scan.light.ui.ring

class RmSearchBean(
    var data: List<String>? = null,
    var desc: String? = null,
    var retcode: String? = null,
    var retdesc: String? = null
)
