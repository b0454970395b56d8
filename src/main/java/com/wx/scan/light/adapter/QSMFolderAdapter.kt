/*
 * Lists folder records by title only. It registers no child click views, so the host can react
 * only to clicks on the whole row.
 */
package com.wx.scan.light.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.dao.FileDaoBean

class QSMFolderAdapter(var mcontext: Context): BaseQuickAdapter<FileDaoBean, BaseViewHolder>(
    R.layout.dd_item_folder) {

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_folder_name,item.title)
    }
}
