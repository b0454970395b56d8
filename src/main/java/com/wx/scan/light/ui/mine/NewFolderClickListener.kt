/*
 * Opens the new-folder name dialog, which is created once and kept on the fragment; each click
 * attaches a new NewFolderConfirmListener, shows the dialog and resets its texts.
 */
package com.wx.scan.light.ui.mine

import android.view.View
import com.wx.scan.light.dialog.EditContentDialog

class NewFolderClickListener(val fragment: MineDocumentFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.editContentDialog == null)
            fragment.editContentDialog =
                EditContentDialog(fragment.requireActivity(), "新建文件夹", "新建文件夹")
        fragment.editContentDialog!!.setConfirmListen(NewFolderConfirmListener(this))
        fragment.editContentDialog!!.show()
        fragment.editContentDialog!!.setContent("新建文件夹", "新建文件夹", "")
    }
}
