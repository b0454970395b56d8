/*
 * Sends requests to the remote service at NEW_URL and turns its replies into ResultDataSup values.
 * Each request method builds a new QSMRetrofitClient, calls one endpoint, then maps the reply's
 * status field to Success, Error or ErrorMessage. feedback and getUpdateStatu wrap requestFeedback
 * and updateStatu in safeApiCall, while translation and stretch restore are called directly.
 */
package com.wx.scan.light.repository.datasource

import com.wx.scan.light.api.ApiResult
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.bean.StretchRestoreResponse
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.util.ObjectUtils
import com.wx.scan.light.util.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException

class QSMRemoteDataSource {

    suspend fun requestFeedback(bean: FeedbackBean): ResultDataSup<String>{
        val apiService = QSMRetrofitClient(NEW_URL).service
        val result: ApiResult<String> = apiService.getFeedResult(bean)
        // Only code 200 counts as success. Any other code becomes an IOException whose text has
        // the server message appended: code 500 with message "busy" gives "Failed to get
        // feedbackbusy".
        return if(result.code == 200){
            ResultDataSup.Success(result.data)
        }else{
            ResultDataSup.Error(IOException("Failed to get feedback${result.message}"))
        }

    }

    suspend fun updateStatu(request: UpdateRequest): ResultDataSup<UpdateBean>{
        val apiService = QSMRetrofitClient(NEW_URL).service
        val result: ApiResult<UpdateBean> = apiService.getUpdate(request)
        return if(result.code == 200){
            ResultDataSup.Success(result.data)
        }else{
            ResultDataSup.Error(IOException("Failed to ${result.message}"))
        }

    }

    suspend fun getTranslation(accessToken: String, params: HashMap<String, RequestBody>, file: MultipartBody.Part): ResultDataSup<TranslationResponse>{
        val apiService = QSMRetrofitClient(NEW_URL).service
        val result = apiService.getTranslation(accessToken, params, file)
        // This endpoint reports status in error_code, not code. A value of 0 with data that
        // ObjectUtils.isEmpty treats as non-empty gives Success, 0 with empty data gives a fixed
        // message, and any other value passes error_msg through.
        if(result.error_code == 0){
            if (!ObjectUtils.isEmpty(result.data)) return ResultDataSup.Success(result.data)
            return ResultDataSup.ErrorMessage("failed to translation")
        }else{
            return ResultDataSup.ErrorMessage(result.error_msg)
        }
    }

    suspend fun feedback(bean: FeedbackBean): ResultDataSup<String> {
        return safeApiCall { requestFeedback(bean) }
    }


    suspend fun getUpdateStatu(request: UpdateRequest): ResultDataSup<UpdateBean> {
        return safeApiCall { updateStatu(request) }
    }


    suspend fun stretchRestore(accessToken: String, params: HashMap<String , String>): ResultDataSup<StretchRestoreResponse>{
        val apiService = QSMRetrofitClient(NEW_URL).service
        val response = apiService.stretchRestore(accessToken, params)
        // The response is wrapped in Success as returned, with no status check.
        return ResultDataSup.Success(response)
    }



}
