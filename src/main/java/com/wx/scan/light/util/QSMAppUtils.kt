package com.wx.scan.light.util

import android.content.pm.PackageManager
import com.wx.scan.light.app.QSMMyApplication

/**
 * Facts about the installed app.
 */
object QSMAppUtils {

    /**
     * The manifest's versionName, e.g. "1.0.0"; "" if the package cannot be read.
     */
    fun getAppVersionName(): String {
        val context = QSMMyApplication.CONTEXT
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
