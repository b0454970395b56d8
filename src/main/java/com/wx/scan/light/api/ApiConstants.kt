/*
 * Holds host constants; getHost maps a host type code to the base URL Retrofit uses.
 */
package com.wx.scan.light.api

const val IS_DEBUG = false

// 测试环境地址
const val debugUrl = "https://t-app-api.example/"

// 正式环境地址
const val newUrl = "https://app-api.example/"

//视频接口地址
const val BaseVideoUrl = "https://api.kuyinyun.com/"

const val NEW_URL = 1
const val VIDEO_URL = 2

/**
 * Only NEW_URL and VIDEO_URL assign host; any other type leaves it unset, so reading it throws
 * UninitializedPropertyAccessException.
 */
fun getHost(type: Int): String {
	lateinit var host: String
	when (type) {
		NEW_URL -> host = newUrl
		VIDEO_URL -> host = BaseVideoUrl
	}
	return host
}
