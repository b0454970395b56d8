/*
 * Sorts FileDaoBean items ascending by the getPinYin form of their titles; every element must be a
 * non-null FileDaoBean.
 */
package com.wx.scan.light.ui.mine

import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.ext.getPinYin
import java.util.Comparator

class PinyinTitleComparator<T : Any?> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        return compareValues((o1 as FileDaoBean).title.getPinYin(), (o2 as FileDaoBean).title.getPinYin())
    }
}
