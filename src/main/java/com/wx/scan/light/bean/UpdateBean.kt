package com.wx.scan.light.bean

class UpdateBean {
    var status = 0 //1 生效
    var configValue //UpdateInfoBean 的 JSON
            : String? = null
}
