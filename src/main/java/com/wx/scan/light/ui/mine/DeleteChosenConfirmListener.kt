/*
 * Runs after the delete confirmation and walks the current list from the last index down, removing
 * each chosen row that is not a folder. At level 0 the row is deleted through the view model. At
 * levels 1 and 2, children are stored as JSON strings inside their parent rows, so those strings
 * are rewritten and the top-level record is saved with updateFile.
 */
package com.wx.scan.light.ui.mine

import android.view.View
import com.wx.scan.light.R
import com.wx.scan.light.dialog.CommonTipDialog
import com.google.gson.Gson
import android.widget.LinearLayout

class DeleteChosenConfirmListener(private val holder: DeleteChosenClickListener) :
    CommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        if (holder.fragment.getDatas().size > 0) {
            // Going downward means removing row i never shifts the indices of rows still to be
            // checked.
            for (i in holder.fragment.getDatas().size - 1 downTo 0) {
                if (holder.fragment.getDatas()[i].isChoose && !holder.fragment.getDatas()[i].isFolder) {
                    // Progress shows whenever i is the current last index: with three rows and
                    // rows 1 and 2 chosen, it shows twice, because removing row 2 makes 1 the
                    // last.
                    if (i == holder.fragment.getDatas().size - 1)
                        holder.fragment.showProgressDialog()

                   //删除一级
                    if (holder.fragment.level == 0) {
                        // The delete is requested before the row leaves datas, so the view model
                        // receives the record itself.
                        holder.fragment.mViewModel.deleteFile(holder.fragment.datas[i], "complate_deleta_fifle")
                        holder.fragment.datas.remove(holder.fragment.datas[i])
                    } else if (holder.fragment.level == 1) {//删除二级
                        val gson = Gson()
                        holder.fragment.childDatas.remove(holder.fragment.childDatas[i])
                        // The parent row at fragment.positon holds all its children as one JSON
                        // string, rebuilt from the whole remaining list.
                        holder.fragment.datas[holder.fragment.positon].fileDaoBeans =
                            gson.toJson(holder.fragment.childDatas)
                        holder.fragment.mViewModel.updateFile(
                            holder.fragment.datas[holder.fragment.positon],
                            "complate_udapte_fifle"
                        )
                    } else if (holder.fragment.level == 2) {//删除三级
                        val gson = Gson()
                        holder.fragment.childTwoDatas.remove(holder.fragment.childTwoDatas[i])
                        // The child at childPositon takes the new grandchild JSON, then the
                        // top-level row at positon takes the new child JSON, and only that
                        // top-level row is saved.
                        holder.fragment.childDatas[holder.fragment.childPositon].fileDaoBeans =
                            gson.toJson(holder.fragment.childTwoDatas)
                        holder.fragment.datas[holder.fragment.positon].fileDaoBeans =
                            gson.toJson(holder.fragment.childDatas)
                        holder.fragment.mViewModel.updateFile(
                            holder.fragment.datas[holder.fragment.positon],
                            "complate_udapte_fifle"
                        )
                    }
                    // The row has left the adapter's list: the list is told at once, before any
                    // layout pass can bind a position that no longer exists.
                    holder.fragment.mAdapter.notifyDataSetChanged()

                    // Either status tag ends selection mode: top bar shown, file bar, search and
                    // bottom actions hidden, progress dismissed. One callback is kept: updateFile
                    // keeps the same status, so earlier ones are dropped.
                    holder.fragment.mViewModel.status.removeObservers(holder.fragment)
                    holder.fragment.mViewModel.status.observe(holder.fragment) {
                        if (it != null && (it == "complate_deleta_fifle" || it == "complate_udapte_fifle")) {
                            holder.fragment.mAdapter.notifyDataSetChanged()
                            holder.fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                                View.VISIBLE
                            holder.fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                            holder.fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                            holder.fragment.requireView()
                                .findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.GONE
                            holder.fragment.progressDialog?.dismiss()
                        }
                    }
                }
            }
        }
    }

}
