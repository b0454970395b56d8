/*
 * Groups string constants used elsewhere in the app as keys, identifiers and a URL prefix.
 */
package com.wx.scan.light.ext

object ConstansDD {

    const val IS_SHOW ="isShortcutCreated"
    const val APP_SOURCE = "qsm"

    /**
     * DDFrontNotify uses this as the notification channel id on Android 8.0 and later.
     */
    const val appNotifa = "zy"

    const val FROM_STATU = "from_statu"


    const val AGREEMENT_USER = "user_agreement"

    const val AGREEMENT_PRIVACY = "privacy_agreement"

    const val AGREEMENT_DETAILED_LIST = "detailed_list_agreement"

    const val AGREEMENT_SDK_LIST = "sdk_list_agreement"

    const val USER_RING = "https://iring.diyring.cc/friend/YOUR_APP_ID?wno="

}
