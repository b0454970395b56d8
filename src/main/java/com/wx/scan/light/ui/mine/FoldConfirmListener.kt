/*
 * Runs the folder deletion the user confirmed in the tip dialog, reaching the fragment through the
 * MoreFoldSaveListener that opened it. At level 0 the whole row in datas is deleted through the
 * view model. At level 1 the child is removed from childDatas, that list is written back as JSON
 * into the parent row at positon, and the parent is updated. Both paths then wait on the view
 * model's status to close the progress dialog and refresh the adapter.
 */
package com.wx.scan.light.ui.mine

import com.google.gson.Gson
import com.wx.scan.light.dialog.CommonTipDialog

import androidx.lifecycle.Observer

class FoldConfirmListener(val outer:MoreFoldSaveListener) : CommonTipDialog.OnClickListen{
    override fun onClickConfrim() {
        outer.outer.fragment.moreFoldDialog?.dismiss()
        outer.outer.fragment.showProgressDialog()
        if(outer.outer.fragment.level==0){
            outer.outer.fragment.mViewModel.deleteFile(outer.outer.fragment.datas[outer.position],"complate_delete_fold")
        }else if(outer.outer.fragment.level==1){
            val gson = Gson()
            // The child is removed first, so the JSON written on the next line already lacks it.
            outer.outer.fragment.childDatas.removeAt(outer.position)
            outer.outer.fragment.datas[outer.outer.fragment.positon].fileDaoBeans = gson.toJson(outer.outer.fragment.childDatas)
            outer.outer.fragment.mViewModel.updateFile( outer.outer.fragment.datas[outer.outer.fragment.positon],"complate_udapte_fold")
        }
        // One observer handles both outcomes. Only level 0 removes the row from datas, because at
        // level 1 childDatas was already changed before the update. updateFile keeps the same
        // status, so the callbacks of earlier confirms are dropped first.
        outer.outer.fragment.mViewModel.status.removeObservers(outer.outer.fragment)
        outer.outer.fragment.mViewModel.status.observe(outer.outer.fragment, object : Observer<String> {
            override fun onChanged(status: String?) {
                if (status != null) {
                    if (status.equals("complate_delete_fold") ||status.equals("complate_udapte_fold")) {
                        if (outer.outer.fragment.progressDialog != null) {
                            outer.outer.fragment.progressDialog?.dismiss()
                        }
                        if(outer.outer.fragment.level==0){
                            // At level 0 the row leaves datas only once the view model reports
                            // that the delete completed.
                            outer.outer.fragment.datas.removeAt(outer.position)
                        }

                        outer.adapter.notifyDataSetChanged()
                    }
                }

            }

        })

    }
}
