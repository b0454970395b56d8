/*
 * A single eagerly created instance. It stores push as the text "true" or "false"; any stored
 * value other than "false", including a key never set, reads as on.
 */
package com.wx.scan.light.config

import com.wx.scan.light.util.MmkvUtil

/**
 * The stored "personalised push" switch.
 */
class QSMAC private constructor() {

    var push: Boolean
        get() = MmkvUtil.getString(KEY_PUSH) != "false"
        set(value) = MmkvUtil.set(KEY_PUSH, value.toString())

    companion object {
        private const val KEY_PUSH = "push_switch"
        private val instance = QSMAC()

        @JvmStatic
        fun getInstance(): QSMAC = instance
    }
}
