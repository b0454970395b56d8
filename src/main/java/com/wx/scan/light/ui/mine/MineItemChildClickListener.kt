/*
 * Reacts to taps on the child views of a row in the document list. The more icon opens a dialog
 * for the tapped folder and attaches a MoreFoldSaveListener holding the position and adapter, so a
 * later rename or delete knows its target. The menu icon toggles the row's selection. It then
 * recounts the chosen non-folder rows to switch the screen between its normal header and its
 * selection bar.
 */
package com.wx.scan.light.ui.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.wx.scan.light.R
import com.wx.scan.light.dialog.MoreFoldDialogDD

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/**
 * Handles taps on the child views of a list row. The position indexes the current level's list,
 * whose entries are all FileDaoBean.
 */
class MineItemChildClickListener(val fragment: MineDocumentFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_fold_more) {

            // The dialog is built once and kept on the fragment, and later taps reuse it. That is
            // why setContent passes the tapped row's title and contents again after each show.
            if (fragment.moreFoldDialog == null) {
                fragment.moreFoldDialog =
                    MoreFoldDialogDD(
                        fragment.requireActivity(),
                        fragment.getDatas()[position].title,
                        fragment.getDatas()[position].fileDaoBeans
                    )
            }
            // The listener is replaced on every tap, so it always carries the position and adapter
            // of the latest tap.
            fragment.moreFoldDialog!!.onSelectSaveListener = MoreFoldSaveListener(this, position, adapter)

            fragment.moreFoldDialog!!.showNow(fragment.childFragmentManager, "moreFoldDialog")

            fragment.moreFoldDialog!!.setContent(
                fragment.getDatas()[position].title,
                fragment.getDatas()[position].fileDaoBeans
            )
        }

        if (view.id == R.id.tv_item_menu) {
            fragment.mAdapter.updateItems(position)
            // Counts chosen rows that are not folders. For example, two chosen files and one
            // chosen folder give a count of 2.
            val size = fragment.getDatas().size
            var positoCount = 0
            for (i in 0 until size) {
                if (fragment.getDatas()[i].isChoose && !fragment.getDatas()[i].isFolder) {
                    positoCount++
                }
            }

            // Rename stays visible only while at most one file is chosen.
            if (positoCount >= 2) {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.GONE
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.VISIBLE
            }
            // With no file chosen, the normal top bar returns and the action bar and file header
            // are hidden. The search bar is hidden in both branches.
            if (positoCount == 0) {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action)
                    .visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.GONE
            } else {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action)
                    .visibility = View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.VISIBLE
            }
        }
    }

}
