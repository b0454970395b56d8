/*
 * Fills each search-result row from its item and passes taps on the row's set button to one
 * listener. The click reads the listener when tapped, so a listener set late still works, and with
 * none set a tap does nothing.
 */
package com.wx.scan.light.ui.ring

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.ext.click

/**
 * Search results: title, singer, a playing mark while the row plays, and the set-ringtone button.
 */
class SearchMPAdapter :
    BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.mp_item_search_list) {

    private var mLinstener: Linstener? = null

    fun setSetListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        holder.setText(R.id.tv_search_title, item.title)
        holder.setText(R.id.tv_search_singer, item.singer)
        // The flag is negated for setGone, so the playing mark shows only on rows whose isPlaying
        // is true.
        holder.setGone(R.id.iv_search_playing, !item.isPlaying)
        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            mLinstener?.onClick(item)
        }
    }

    interface Linstener {
        fun onClick(bean: ColumnListBean.Data)
    }
}
