package com.wx.scan.light.bean

/**
 * Every parameter has a default, so a no-arg constructor exists.
 */
data class SupScanBean(
    var log_id: Long=0,//	唯一的log id
    var words_result_num: Int=0,//	识别结果数，表示words_result的元素个数
    var direction: Int=0,//	图像方向
    var words_result: List<WordsResultBean>? = null//	定位和识别结果数组
)
