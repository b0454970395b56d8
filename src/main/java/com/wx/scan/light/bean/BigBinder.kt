/*
 * Binder that wraps a byte array; call setBigBinder before getBytes, or reading the unset lateinit
 * field throws.
 */
package com.wx.scan.light.bean

import android.os.Binder

class BigBinder: Binder() {
    private lateinit var bytes: ByteArray

    fun getBytes(): ByteArray {
        return bytes
    }

    fun setBigBinder(bytes: ByteArray) {
        this.bytes = bytes
    }
}
