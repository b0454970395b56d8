/*
 * Forwards update-status requests to the remote data source in a suspend call and returns its
 * ResultDataSup unchanged.
 */
package com.wx.scan.light.repository

import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource

/**
 * JvmField exposes the data source to Java as a plain field, without a getter.
 */
class QSMMainRepository (@JvmField val mainDatasource: QSMRemoteDataSource) {

    /**
     * 获取更新状态
     */
    suspend fun getUpdate(request: UpdateRequest): ResultDataSup<UpdateBean> {
        val result = mainDatasource.getUpdateStatu(request)
        if (result is ResultDataSup.Success) {
        }
        return result
    }
}
