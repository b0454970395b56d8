package com.wx.scan.light.repository

import com.wx.scan.light.bean.StretchRestoreResponse
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.dao.AppDatabase
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u98b1u9f47u8836u7229u8c9cu9b1a
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u9b1au9dd9u7229u7229u9c45

/**
 * Network calls pass straight to the given QSMRemoteDataSource; file queries and edits go to the
 * FileDao of AppDatabase.getInstance().
 */
class CameraRepositor (private val cameraRepositor: QSMRemoteDataSource) {

    /**
     * Lazy, so AppDatabase.getInstance() is called only on the first file method. An instance used
     * only for network requests never fetches it.
     */
    private val database by lazy { AppDatabase.getInstance() }
    /**
     * 上传服务
     */
    suspend fun stretchRestore(baseUrl:String,param: HashMap<String, String>): ResultDataSup<StretchRestoreResponse> =
        cameraRepositor.stretchRestore(baseUrl,param)
    /**
     * 上传服务
     */
    suspend fun getTranslation(baseUrl:String,param: HashMap<String, u9b1au9dd9u7229u7229u9c45>,part: u98b1u9f47u8836u7229u8c9cu9b1a.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e): ResultDataSup<TranslationResponse> =
        cameraRepositor.getTranslation(baseUrl,param,part)

    /**
     * 获取文件列表
     */
    suspend fun getFileList(): List<FileDaoBean>? =database.FileDao().queryFileAll()
    /**
     * 获取文件列表
     */
    suspend fun queryFileTile(title:String): List<FileDaoBean>? =database.FileDao().queryFileTile(title)
    /**
     * 查询文件
     */
    suspend fun queryFile(id:Int): FileDaoBean? =database.FileDao().queryFile(id)

    /**
     * 新增文件
     */
    suspend fun insertFile(bean: FileDaoBean): Long =database.FileDao().insertFile(bean)

    /**
     * 更新文件
     */
    suspend fun updateFile(bean: FileDaoBean) { database.FileDao().updateFile(bean) }

    /**
     * 删除文件
     */
    suspend fun deleteFile(bean: FileDaoBean) { database.FileDao().deleteFile(bean) }

}
