package com.wx.scan.light.config

import com.wx.scan.light.util.MmkvUtil

object QSMAppConfig {

    private const val KEY_AGREE = "is_agree_agreement"
    private const val KEY_TOKEN = "ocr_access_token"

    /**
     * Whether the user agreed to the privacy policy.
     */
    val isAgree: Boolean
        get() = MmkvUtil.getBooleanNew(KEY_AGREE)

    fun saveAgreement(agree: Boolean) {
        MmkvUtil.set(KEY_AGREE, agree)
    }

    /**
     * Whether an OCR access token has been obtained.
     */
    fun hasGotToken(): Boolean = MmkvUtil.getString(KEY_TOKEN).isNotEmpty()

    var token: String
        get() = MmkvUtil.getString(KEY_TOKEN)
        set(value) = MmkvUtil.set(KEY_TOKEN, value)
}
