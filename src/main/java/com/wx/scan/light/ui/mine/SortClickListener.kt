/*
 * Opens the sort dialog when the sort control fires. One dialog is reused on the fragment and
 * given a fresh SortSelectListener. isRefresh is passed to setDefalut and then cleared, so only
 * the first open after it is set sees true.
 */
package com.wx.scan.light.ui.mine

import com.wx.scan.light.dialog.SortDialogDD
import com.wx.scan.light.util.RxUtils

class SortClickListener( val fragment:MineDocumentFragment) : RxUtils.OnEvent {


    override fun onEventClick() {
        if (fragment.sortDialog == null) {
            fragment.sortDialog = SortDialogDD(fragment.requireActivity())
        }
        fragment.sortDialog!!.listener = SortSelectListener(this)
        fragment.sortDialog!!.showNow(fragment.childFragmentManager, "sortDialog")
        fragment.sortDialog!!.setDefalut(fragment.isRefresh)
        fragment.isRefresh = false

    }
}
