package com.wx.scan.light.util

import android.os.Build

object DeviceUtils {

    /**
     * The maker as the system reports it, e.g. "Xiaomi", "vivo", "OPPO".
     */
    fun getManufacturer(): String = Build.MANUFACTURER
}
