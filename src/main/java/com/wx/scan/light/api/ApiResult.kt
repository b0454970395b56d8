/*
 * Wraps a JSON reply; apiData returns data only when code is 200, otherwise throws ApiException.
 */
package com.wx.scan.light.api

data class ApiResult<T>(
    val code: Int, val message: String, val data: T?
) {
	fun apiData(): T? {
		if (code != 200) throw ApiException(code, message)
		return data
	}
}
