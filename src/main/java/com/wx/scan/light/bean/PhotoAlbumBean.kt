package com.wx.scan.light.bean

class PhotoAlbumBean {
    var path: String? = null//路径
    var name: String? = null//名字
    var format: String? = null//格式
    var time: String? = null//时间
    var isChoose: Boolean = false//是否选中
    /**
     * isShowChoose starts true while isChoose starts false.
     */
    var isShowChoose:Boolean=true
}
