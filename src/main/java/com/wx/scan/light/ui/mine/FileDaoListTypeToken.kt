/*
 * Gson type token for parsing a JSON array into a List of FileDaoBean.
 */
package com.wx.scan.light.ui.mine

import com.google.gson.reflect.TypeToken
import com.wx.scan.light.dao.FileDaoBean

class FileDaoListTypeToken : TypeToken<List<FileDaoBean >>() {
}
