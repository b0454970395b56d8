package com.wx.scan.light.bean.base

/**
 * Result of a data-source call: Success carries the (possibly null) data, Error an exception,
 * ErrorMessage a server message.
 */
sealed class ResultDataSup<out T> {
    data class Success<out T>(val data: T?) : ResultDataSup<T>()
    data class Error(val exception: Exception) : ResultDataSup<Nothing>()
    data class ErrorMessage(val message: String) : ResultDataSup<Nothing>()
}
