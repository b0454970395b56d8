package com.wx.scan.light.ui.mine

import com.google.gson.reflect.TypeToken

/**
 * Same type as StringListTypeToken. Both capture List<String> for Gson.
 */
class StringListTypeToken2 : TypeToken<List<String>>() {
}
