package com.wx.scan.light.ui.mine

import com.google.gson.reflect.TypeToken
import com.wx.scan.light.dao.FileDaoBean

/**
 * Same type as FileDaoListTypeToken. Either one yields a List<FileDaoBean> from Gson.
 */
class FileDaoListTypeToken2 : TypeToken<List<FileDaoBean >>() {
}
