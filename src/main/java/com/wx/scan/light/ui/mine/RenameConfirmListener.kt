/*
 * Applies the title from the rename dialog to row mpositon of the current level's list and stamps
 * its updateTime. Nested rows live as JSON inside their parents, so levels 1 and 2 rewrite those
 * strings before updateFile saves the top-level record. The even tag picks the UI path: folder
 * renames close moreFoldDialog, and file renames also leave selection mode. The status observer
 * then dismisses progress and refreshes the row.
 */
package com.wx.scan.light.ui.mine

import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.wx.scan.light.R
import com.wx.scan.light.dialog.EditContentDialog

class RenameConfirmListener(
    private val fragment: MineDocumentFragment,
    private val even: String,
    private val mpositon: Int
) : EditContentDialog.OnClickListen {
    override fun onClickConfrim(content: String) {
        // i starts as the open top-level row; at level 0 it becomes mpositon. For example, at
        // level 1 with positon 4 and mpositon 2, childDatas[2] is renamed and datas[4] is saved.
        var i = fragment.positon
        if (even == "renmae_fold") {
            fragment.moreFoldDialog?.dismiss()
            fragment.showProgressDialog()
        } else if (even == "renmae_fifle") {
            // In the file path, progress is shown only when fragment.positon is 0.
            if (i == 0)
                fragment.showProgressDialog()
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                View.GONE
            fragment.requireView()
                .findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                View.GONE
            fragment.mAdapter.updateAllItems(false)
        }

        if (fragment.level == 0) {
            i = mpositon
            fragment.datas[mpositon].title = content
            fragment.datas[mpositon].updateTime = System.currentTimeMillis()

        } else if (fragment.level == 1) {
            fragment.childDatas[mpositon].title = content
            fragment.childDatas[mpositon].updateTime = System.currentTimeMillis()
            val gson = Gson()
            fragment.datas[fragment.positon].fileDaoBeans =
                gson.toJson(fragment.childDatas)
        } else if (fragment.level == 2) {
            fragment.childTwoDatas[mpositon].title = content
            fragment.childTwoDatas[mpositon].updateTime = System.currentTimeMillis()
            val gson = Gson()
            fragment.childDatas[fragment.childPositon].fileDaoBeans =
                gson.toJson(fragment.childTwoDatas)

            fragment.datas[fragment.positon].fileDaoBeans =
                gson.toJson(fragment.childDatas)
        }

        fragment.mViewModel.updateFile(fragment.datas[i], even)
        // updateFile keeps the same status, so the callbacks of earlier renames are dropped.
        fragment.mViewModel.status.removeObservers(fragment)
        fragment.mViewModel.status.observe(fragment) {
            if (it != null && (it == "renmae_fifle" || it == "renmae_fold")) {
                fragment.progressDialog?.dismiss()
                fragment.datas
                // Only row mpositon is refreshed, not the whole list.
                fragment.mAdapter.notifyItemChanged(mpositon)
            }
        }
    }

}
