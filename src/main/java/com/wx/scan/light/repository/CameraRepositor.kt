/*
 * Exposes suspend calls over two sources: the two network calls pass the access token and
 * parameters straight to QSMRemoteDataSource, and the file-record calls go to the FileDao of
 * AppDatabase. Results come back unchanged, so callers handle ResultDataSup outcomes, null lists
 * or records, and the row id returned by insertFile.
 */
package com.wx.scan.light.repository

import com.wx.scan.light.bean.StretchRestoreResponse
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.dao.AppDatabase
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CameraRepositor (private val remoteDataSource: QSMRemoteDataSource) {

    /**
     * Resolved on first use by a file method, so building the repository or calling only the
     * network methods never touches the database.
     */
    private val database by lazy { AppDatabase.getInstance() }
    /**
     * 上传服务
     */
    suspend fun stretchRestore(accessToken:String,param: HashMap<String, String>): ResultDataSup<StretchRestoreResponse> =
        remoteDataSource.stretchRestore(accessToken,param)
    /**
     * 上传服务
     */
    suspend fun getTranslation(accessToken:String,param: HashMap<String, RequestBody>,part: MultipartBody.Part): ResultDataSup<TranslationResponse> =
        remoteDataSource.getTranslation(accessToken,param,part)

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
