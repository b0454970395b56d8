package com.wx.scan.light.ui.mine

import com.google.gson.reflect.TypeToken

/**
 * Keeps the List<String> element type at runtime so Gson can deserialize into it.
 */
class MineDocumentFragmentInitView7ListType : TypeToken<List<String>>() {}
