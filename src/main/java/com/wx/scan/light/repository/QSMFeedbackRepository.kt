/*
 * Sends a feedback record through QSMRemoteDataSource and returns its ResultDataSup to the caller,
 * whether it is a success or not.
 */
package com.wx.scan.light.repository

import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource

class QSMFeedbackRepository constructor(private val feedbackRemoteDataSource: QSMRemoteDataSource) {

    suspend fun feedback(param: FeedbackBean): ResultDataSup<String> {
        val result = feedbackRemoteDataSource.feedback(param)
        when (result) {
            is ResultDataSup.Success -> {
            }
            else -> {}
        }
        return result
    }
}
