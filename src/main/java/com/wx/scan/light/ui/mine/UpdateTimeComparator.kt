/*
 * Sorts FileDaoBean items ascending by updateTime; every element must be a non-null FileDaoBean.
 */
package com.wx.scan.light.ui.mine

import com.wx.scan.light.dao.FileDaoBean
import java.util.Comparator

class UpdateTimeComparator<T : Any?> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        return compareValues((o1 as FileDaoBean).updateTime, (o2 as FileDaoBean).updateTime)
    }
}
