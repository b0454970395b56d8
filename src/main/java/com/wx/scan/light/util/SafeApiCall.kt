package com.wx.scan.light.util

import com.wx.scan.light.bean.base.ResultDataSup
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a data-source call and turns any exception it throws into [ResultDataSup.Error].
 * Cancellation is passed on, so a cancelled coroutine stays cancelled.
 */
suspend fun <T> safeApiCall(call: suspend () -> ResultDataSup<T>): ResultDataSup<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultDataSup.Error(e)
    }
}
