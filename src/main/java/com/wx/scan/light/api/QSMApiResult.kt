/*
 * Same unwrapping as ApiResult, but for replies using error_code and error_msg, where 0 means
 * success.
 */
package com.wx.scan.light.api

class QSMApiResult<T>(
    val error_code: Int, val error_msg: String, var data: T?
) {
	fun apiData(): T? {
		if (error_code != 0) throw ApiException(error_code, error_msg)
		return data
	}
}
