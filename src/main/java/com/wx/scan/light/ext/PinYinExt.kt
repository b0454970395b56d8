package com.wx.scan.light.ext

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

private val pinyinFormat = HanyuPinyinOutputFormat().apply {
    setCaseType(HanyuPinyinCaseType.LOWERCASE)
    setToneType(HanyuPinyinToneType.WITHOUT_TONE)
    // "ü" is written as "v", keeping the key plain ASCII.
    setVCharType(HanyuPinyinVCharType.WITH_V)
}

/**
 * Sort key: each Chinese character becomes its (first) pinyin, lowercase without tone, e.g.
 * "扫描A1" -> "saomiaoA1"; other characters are kept. Null gives "".
 */
fun String?.getPinYin(): String {
    if (this.isNullOrEmpty()) return ""
    val sb = StringBuilder()
    for (c in this) {
        val pinyin = try {
            PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat)
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            null
        }
        if (pinyin.isNullOrEmpty()) sb.append(c) else sb.append(pinyin[0])
    }
    return sb.toString()
}
