package com.wx.scan.light.ui.ring

import com.google.gson.reflect.TypeToken

/**
 * Keeps the List<String> element type at runtime so Gson can parse the history JSON.
 */
class SearchHiUtilsGetHistoryListType : TypeToken<List<String>>()
