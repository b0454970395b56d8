package com.wx.scan.light.util

/**
 * Version comparison for the update check.
 */
object AppSizeUtils {

    /**
     * True when the server version is newer than the current one. Both are dotted numbers such as
     * "1.0.3", compared part by part as numbers; a missing or non-numeric part counts as 0.
     */
    fun isUpdata(current: String, server: String): Boolean {
        val currentParts = current.trim().split(".")
        val serverParts = server.trim().split(".")
        for (i in 0 until maxOf(currentParts.size, serverParts.size)) {
            val c = currentParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val s = serverParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (s != c) {
                return s > c
            }
        }
        return false
    }
}
