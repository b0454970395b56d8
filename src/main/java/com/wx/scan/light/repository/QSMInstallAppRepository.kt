/*
 * Keeps a QSMRemoteDataSource as a private constructor property.
 */
package com.wx.scan.light.repository

import com.wx.scan.light.repository.datasource.QSMRemoteDataSource

class QSMInstallAppRepository constructor(private val remoteDataSource: QSMRemoteDataSource) {

}
