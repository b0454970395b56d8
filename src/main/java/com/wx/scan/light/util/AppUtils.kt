package com.wx.scan.light.util

/**
 * Same as [QSMAppUtils], under the name some screens use.
 */
object AppUtils {

    fun getAppVersionName(): String = QSMAppUtils.getAppVersionName()
}
