/*
 * Mutable app list entry: its four Int fields start at zero and every String field starts at null.
 */
package com.wx.scan.light.bean

class AppListBean {
    var appSort:Int=0
    var deleted:Int=0
    var status:Int=0
    var appSource:String?=null
    var appUrl:String?=null
    var buttonname:String?=null
    var channelName:String?=null
    var createTime:String?=null
    var description:String?=null
    var remark:String?=null
    var iocUrl:String?=null
    var id:Int=0
    var name:String?=null
}
