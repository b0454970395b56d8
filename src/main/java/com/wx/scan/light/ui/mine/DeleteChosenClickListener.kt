/*
 * Handles the delete-selected button by creating one confirmation dialog, keeping it on the
 * fragment for reuse, and attaching a fresh DeleteChosenConfirmListener on each click.
 */
package com.wx.scan.light.ui.mine

import android.view.View
import com.wx.scan.light.dialog.CommonTipDialog

//选择删除
class DeleteChosenClickListener(val fragment: MineDocumentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.commonTipDialog == null)
            fragment.commonTipDialog =
                CommonTipDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        fragment.commonTipDialog!!.setConfirmListen(DeleteChosenConfirmListener(this))
        fragment.commonTipDialog!!.show()
        // Message and title are set on every click, not only at creation, because the dialog
        // instance is shared through the fragment.
        fragment.commonTipDialog!!.setType("确定删除该文件吗？")
        fragment.commonTipDialog!!.setTitle("温馨提示")
    }
}
