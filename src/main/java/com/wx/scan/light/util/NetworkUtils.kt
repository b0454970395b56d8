/*
 * Asks ConnectivityManager, through the application context, for the current default network and
 * reports true only for Wi-Fi, cellular or Ethernet transports.
 */
package com.wx.scan.light.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.wx.scan.light.app.QSMMyApplication

/**
 * True when the active network goes over Wi-Fi, mobile data or Ethernet.
 */
fun isInternetAvailable(): Boolean {
    val manager = QSMMyApplication.CONTEXT
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network, or no capabilities for it, returns false at once; a network with only
    // other transports also gives false.
    val network = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(network) ?: return false
    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}
