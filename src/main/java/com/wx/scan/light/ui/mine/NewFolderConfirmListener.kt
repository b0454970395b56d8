/*
 * Creates a folder with the name entered in the edit dialog. At level 0 the folder is inserted as
 * its own record and added to datas once the view model reports its new id. At level 1 it is
 * stored inside the open parent: it is added to childDatas, and that list is written back as JSON
 * into the parent row at positon. In both cases the new folder goes at the end of the list, or at
 * the front when isInvertSord is set.
 */
package com.wx.scan.light.ui.mine

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dialog.EditContentDialog

import androidx.lifecycle.Observer

class NewFolderConfirmListener(val outer: NewFolderClickListener) : EditContentDialog.OnClickListen{
    @SuppressLint("SuspiciousIndentation")
    override fun onClickConfrim(content: String) {
        if(outer.fragment.level==0){
            var photoDaoBean = FileDaoBean()
            photoDaoBean.isFolder = true
            photoDaoBean.title = content
            photoDaoBean.creatTime = System.currentTimeMillis()
            photoDaoBean.level = 0
            outer.fragment.mViewModel.insertFile(photoDaoBean, "complate_insert_flod")
            // The id arrives later through LiveData. The bean gets it and joins the visible list
            // only after the insert reports back.
            outer.fragment.mViewModel.id.observe(outer.fragment, object : Observer<Long> {
                override fun onChanged(id: Long) {
                    photoDaoBean.id = id.toInt()
                    if (!outer.fragment.isInvertSord) {
                        outer.fragment.datas.add(photoDaoBean)
                    } else {
                        outer.fragment.datas.add(0, photoDaoBean)
                    }
                    outer.fragment.mAdapter.notifyDataSetChanged()

                }

            })
        }else if(outer.fragment.level==1){

            val photoDaoBean = FileDaoBean()
            photoDaoBean.isFolder = true
            photoDaoBean.title = content
            photoDaoBean.creatTime = System.currentTimeMillis()
            photoDaoBean.level = 1
            // The child is placed before the JSON is written, so the stored parent already
            // contains the new folder.
            if (!outer.fragment.isInvertSord) {
                outer.fragment.childDatas.add(photoDaoBean)
            } else {
                outer.fragment.childDatas.add(0, photoDaoBean)
            }
            val gson = Gson()
            outer.fragment.datas[outer.fragment.positon].fileDaoBeans = gson.toJson(outer.fragment.childDatas)
            outer.fragment.mViewModel.updateFile(outer.fragment.datas[outer.fragment.positon], "complate_update_fold")
            // updateFile keeps the same status, so the callbacks of earlier confirms are dropped.
            outer.fragment.mViewModel.status.removeObservers(outer.fragment)
            outer.fragment.mViewModel.status.observe(outer.fragment, object : Observer<String> {
                override fun onChanged(status: String) {
                    if (status.equals("complate_update_fold")) {
                        outer.fragment.datas
                        outer.fragment.mAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

}
