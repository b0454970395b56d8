/*
 * Shows folders and documents in one list through two layouts held in the same row. For a folder
 * row ly_fold is shown; for a document row ly_file is shown. The folder contents and the document
 * pages are stored as JSON strings on each record, and Gson parses them again on every bind. The
 * selection lives in each record's isChoose flag.
 */
package com.wx.scan.light.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.R
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.util.DateUtils

/**
 * Mixed list of folders and documents. The more button, the selector and the selection controls
 * are separate child click targets.
 */
class QSMMineDocumentAdapter(var mcontext: Context): BaseQuickAdapter<FileDaoBean, BaseViewHolder>(
    R.layout.dd_item_document) {

    init {
        addChildClickViewIds(R.id.iv_fold_more)
        addChildClickViewIds(R.id.iv_balance_selector)
        // The selection controls the documents tab and the search screen compare.
        addChildClickViewIds(R.id.iv_check, R.id.tv_item_menu, R.id.iv_search_choose)
    }
    /**
     * Only document rows change. Folders keep whatever isChoose value they already had.
     */
    fun updateAllItems(choose: Boolean) {
        for(i in 0 until data.size){
            if(!data[i].isFolder){
                data[i].isChoose = choose
            }
        }
        notifyDataSetChanged()
    }
    /**
     * Flips the flag whether or not the row is a folder, and redraws just that row.
     */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        if(item.isFolder){
            holder.setVisible(R.id.ly_fold,true)
            holder.setGone(R.id.ly_file,true)
            holder.setText(R.id.tv__fold_title,item.title)

            // The TypeToken keeps the generic list type for Gson, because List<FileDaoBean> is
            // erased at runtime.
            val type = object : TypeToken<List<FileDaoBean?>?>() {}.type
            var gson = Gson()
            // A null or empty string shows 0 items without any parsing. Otherwise the count is the
            // size of the parsed list, so a JSON array of three records shows 3.
            if (item.fileDaoBeans.isNullOrEmpty()){
                holder.setText(R.id.tv_fold_number,"0"+"项")
            }else{
                var list = gson.fromJson(item.fileDaoBeans, type) as List<FileDaoBean>
                holder.setText(R.id.tv_fold_number,list.size.toString()+"项")
            }

        }else{
            // A document with a null or empty image JSON goes to the else branch and shows neither
            // layout.
            if(!item.images.isNullOrEmpty()){
                holder.setGone(R.id.ly_fold,true)
                holder.setVisible(R.id.ly_file,true)

                val type = object : TypeToken<List<String?>?>() {}.type
                var list = Gson().fromJson(item.images, type) as List<String>

                var imageView = holder.getView(R.id.iv_file_show) as ImageView
                // An empty JSON array loads no thumbnail and shows a page count of 0.
                if(list.size > 0){
                    Glide.with(mcontext).load(list.get(0)).into(imageView)
                }

                holder.setText(R.id.tv_file_title,item.title)
                holder.setText(R.id.tv_image_number,list.size.toString())

                holder.setText(R.id.tv_time, DateUtils.convertMsToDate(item.creatTime))

                holder.setText(R.id.tv_type, getType(item.type))

                // This selector icon is the registered child click target that the host uses to
                // call updateItems.
                if(item.isChoose){
                    holder.setImageResource(R.id.iv_balance_selector,R.mipmap.check_box_yes)
                }else{
                    holder.setImageResource(R.id.iv_balance_selector,R.mipmap.ic_check_no)
                }
            }else{
                // Nothing to show: a recycled row must not keep another item's content.
                holder.setGone(R.id.ly_fold,true)
                holder.setGone(R.id.ly_file,true)
            }
        }
    }

    /**
     * Maps type codes 1 to 5 to their feature labels. Any other code, including 0 or a negative
     * value, gives the document scan label.
     */
    private fun getType(type: Int): String {

        return when(type){
            1 ->{"文字提取"}
            2 ->{"电子证件"}
            3 ->{"扫描二维码"}
            4 ->{"拍照翻译"}
            5 ->{"格式转换"}
            else ->{"文档扫描"}
        }

    }
}
