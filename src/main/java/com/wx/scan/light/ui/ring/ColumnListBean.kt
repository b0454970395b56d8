/*
 * Models a column list response: status fields, a total, paging strings and a nullable list of
 * Data rows, each holding a track's text fields, URLs and an isPlaying flag.
 */
package com.wx.scan.light.ui.ring

class ColumnListBean(
    var data: List<Data>?,
    var desc: String,
    var retcode: String,
    var retdesc: String,
    var total: Int,
    var px: String,
    var more: String
) {
    class Data(
        var audiourl: String,
        var aword: String,
        var charge: String,
        var duration: String,
        var icon: String,
        var id: String,
        var imgurl: String,
        var listencount: String,
        var mp3sz: String,
        var singer: String,
        var tfns: String,
        var title: String,
        var isPlaying: Boolean
    )
}
