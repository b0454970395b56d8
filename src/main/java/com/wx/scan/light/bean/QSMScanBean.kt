package com.wx.scan.light.bean

/**
 * These are top-level vars, so a single value is shared by every caller.
 */
var log_id: Long=0//	唯一的log id
var words_result_num: Int=0//	识别结果数，表示words_result的元素个数
var direction: Int=0//	图像方向
var words_result: List<WordsResultBean>? = null//	定位和识别结果数组
