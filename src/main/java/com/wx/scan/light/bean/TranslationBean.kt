package com.wx.scan.light.bean

/**
 * One language of the translation picker: lable is shown, content is the language code sent.
 */
data class TranslationBean(var lable: String, var content: String)
