/*
 * Gson type token for parsing a JSON array into a List of String.
 */
package com.wx.scan.light.ui.mine

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>() {
}
