package com.wx.scan.light.util

import android.content.Context
import android.content.pm.PackageManager

object QSMChannelUtil {

    private const val DEFAULT_CHANNEL = "qsm"

    /**
     * The "UMENG_CHANNEL" meta-data of the application, or "qsm" when it is not set.
     */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("UMENG_CHANNEL")?.toString()?.takeIf { it.isNotEmpty() }
                ?: DEFAULT_CHANNEL
        } catch (e: PackageManager.NameNotFoundException) {
            DEFAULT_CHANNEL
        }
    }
}
