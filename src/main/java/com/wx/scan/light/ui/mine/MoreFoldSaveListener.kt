/*
 * Carries out the option picked in a folder's more dialog for the row at position. Key 0 asks the
 * fragment to rename the row. Key 2 shows a confirm tip dialog wired to FoldConfirmListener, which
 * performs the deletion. Other keys do nothing.
 */
package com.wx.scan.light.ui.mine

import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.MoreFoldDialogDD

import com.chad.library.adapter.base.BaseQuickAdapter

class MoreFoldSaveListener(
    val outer: MineItemChildClickListener,
    val position: Int,
    val adapter: BaseQuickAdapter<*, *>
) : MoreFoldDialogDD.OnSelectSaveListener {
    override fun save(keyType: Int) {
        when (keyType) {
            0 -> {
                outer.fragment.reName(position, "renmae_fold")
            }
            2 -> {
                // The tip dialog is created once and shared through the fragment. Its confirm
                // listener is reset on each use so that it refers to this row.
                if (outer.fragment.commonTipDialog == null) {
                    outer.fragment.commonTipDialog =
                        CommonTipDialog(
                            outer.fragment.requireActivity(),
                            "温馨提示",
                            "确定删除该文件夹吗？",
                            true
                        )
                }

                outer.fragment.commonTipDialog!!.confirmListen =
                    FoldConfirmListener(this)
                outer.fragment.commonTipDialog!!.show()
                outer.fragment.commonTipDialog!!.type =
                    "确定删除该文件夹吗？"
                outer.fragment.commonTipDialog!!.title =
                    "温馨提示"
            }
        }
    }

}
