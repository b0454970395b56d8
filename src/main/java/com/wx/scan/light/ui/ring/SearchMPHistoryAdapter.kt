/*
 * Shows each past search word in a history row and reports taps on that row's delete icon, with
 * the word, to the listener set by setDeleteListener.
 */
package com.wx.scan.light.ui.ring

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.ext.click

/**
 * Search history rows: the searched word and a button deleting it.
 */
class SearchMPHistoryAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.mp_item_search_history) {

    private var mLinstener: Linstener? = null

    fun setDeleteListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history_name, item)
        // The listener is read when the icon is tapped. While it is null the tap does nothing, and
        // the adapter leaves removing the word to the listener.
        holder.itemView.findViewById<ImageView>(R.id.iv_history_delete).click {
            mLinstener?.onClick(item)
        }
    }

    interface Linstener {
        fun onClick(name: String)
    }
}
