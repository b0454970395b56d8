/*
 * Unchecked error carrying a server code and message, thrown by ApiResult and QSMApiResult when
 * their reply signals failure.
 */
package com.wx.scan.light.api

class ApiException(var code: Int, override var message: String) : RuntimeException()
