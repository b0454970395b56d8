/*
 * Declares the Retrofit endpoints as suspend functions. Relative paths resolve against the base
 * URL chosen by getHost, while the absolute aip.baidubce.com URLs ignore it. Replies come back in
 * three shapes: plain beans, ApiResult or QSMApiResult wrappers that callers unwrap with apiData,
 * and raw JsonObject or ResponseBody that callers parse themselves.
 */
package com.wx.scan.light.api

import com.wx.scan.light.bean.AgreementConfig
import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.bean.StretchRestoreResponse
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.ui.ring.ColumnListBean
import com.wx.scan.light.ui.ring.ColumnSutBean
import com.wx.scan.light.ui.ring.RmSearchBean
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface QSMApiService {
    @GET("p/q_colres")
    suspend fun getColumnList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    @GET("p/q_skw")
    suspend fun getRmSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RmSearchBean

    @GET("p/search")
    suspend fun getSearchLbList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    @GET("p/q_col_sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnSutBean

    /**
     * Each map entry is sent as a form field in the body, while the token travels in the URL
     * query.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(
        @Query("access_token") accessToken: String,  // 设置URL查询参数
        @FieldMap params: HashMap<String, String> // 表单字段
    ): StretchRestoreResponse

    /**
     * Every partMap entry becomes a part named by its key, sent alongside the uploaded file part.
     */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") accessToken: String,
        @PartMap partMap: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part  // 上传文件
    ): QSMApiResult<TranslationResponse>

    /**
     * Credentials go as query parameters on a POST with no body; the reply is left as raw JSON for
     * the caller to read.
     */
    @POST("https://aip.baidubce.com/oauth/2.0/token")
    suspend fun getToken(
        @Query("grant_type") grantType: String,
        @Query("client_id") apiKey: String,
        @Query("client_secret") secretKey: String
    ): JsonObject

    /**
     * Retrofit URL-encodes the image field value when building the form body.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(
        @Query("access_token") token: String,
        @Field("image") image: String
    ): ResponseBody

    /**
     * The request bean is serialized to JSON by the Gson converter; apiData succeeds only on code
     * 200.
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body request: UpdateRequest): ApiResult<UpdateBean>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body feedback: FeedbackBean): ApiResult<String>


    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): ApiResult<List<AgreementConfig>>
}
