/*
 * Turns the option chosen in the sort dialog into the fragment's sortType and isInvertSord, then
 * calls sortData to reorder the list. Each option sets its own sortType from 0 to 5. isInvertSord
 * is true for types 0, 2 and 5. An id that matches no option changes nothing.
 */
package com.wx.scan.light.ui.mine

import com.wx.scan.light.R
import com.wx.scan.light.dialog.SortDialogDD

class SortSelectListener(val outer:SortClickListener) : SortDialogDD.OnSelectSaveListener {
    // keyType is the resource id of the chosen sort option
    override fun save(keyType: Int) {
        when (keyType) {
            R.id.rb_sort_a -> {
                outer.fragment.sortType = 4
                outer.fragment.isInvertSord = false
                outer.fragment.sortData()
            }
            R.id.rb_sort_z -> {
                outer.fragment.sortType = 5
                outer.fragment.isInvertSord = true
                outer.fragment.sortData()
            }
            R.id.rv_sort_creat -> {
                // isInvertSord also decides where NewFolderConfirmListener places a new folder: at
                // the front when it is true.
                outer.fragment.sortType = 0
                outer.fragment.isInvertSord = true
                outer.fragment.sortData()
            }
            R.id.rv_sort_creat_u -> {
                outer.fragment.sortType = 1
                outer.fragment.isInvertSord = false
                outer.fragment.sortData()
            }
            R.id.rv_sort_update -> {
                outer.fragment.sortType = 2
                outer.fragment.isInvertSord = true
                outer.fragment.sortData()
            }
            R.id.rv_sort_update_u -> {
                outer.fragment.sortType = 3
                outer.fragment.isInvertSord = false
                outer.fragment.sortData()
            }
        }
    }

}
