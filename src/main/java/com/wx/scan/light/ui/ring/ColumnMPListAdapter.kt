/*
 * Binds ColumnListBean.Data items into a ranked list in which each row shows a title, an aword and
 * either a playing icon or its one-based rank. One button per row opens a web page built from the
 * item's id through WebHelper. The other passes the item to the Linstener given to setSetListener,
 * which is read at click time, so it can be set after rows are bound.
 */
package com.wx.scan.light.ui.ring

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R
import com.wx.scan.light.ext.click
import com.wx.scan.light.ui.web.WebHelper

class ColumnMPListAdapter :
    BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.mp_item_column_list) {

    /**
     * This stays null until setSetListener is called, and until then a click on the second button
     * does nothing.
     */
    private var mLinstener: Linstener? = null

    fun setSetListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    /**
     * A title or aword that is null or empty clears that text view, so a recycled row does not
     * keep an earlier item's text.
     */
    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.iv_close_ti, item.title)
        } else {
            holder.setText(R.id.iv_close_ti, "")
        }
        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.iv_close_aw, item.aword)
        } else {
            holder.setText(R.id.iv_close_aw, "")
        }
        // Playing rows hide the rank and show the icon, and the else branch does the reverse, so a
        // recycled row switches correctly either way.
        if (item.isPlaying) {
            holder.setGone(R.id.iv_close_t, true)
            holder.setVisible(R.id.iv_close_im, true)
            holder.setImageResource(R.id.iv_close_im, R.mipmap.iv_audio_playing)
        } else {
            // The color follows the adapter position: positions 0, 1 and 2 each get their own
            // color, and every later row shares a fourth. Position 3, for example, shows rank 4 in
            // that shared color.
            if (holder.position == 0) {
                holder.setTextColor(R.id.iv_close_t, Color.parseColor("#E12F2F"))
            } else if (holder.position == 1) {
                holder.setTextColor(R.id.iv_close_t, Color.parseColor("#EB5F00"))
            } else if (holder.position == 2) {
                holder.setTextColor(R.id.iv_close_t, Color.parseColor("#FFD445"))
            } else {
                holder.setTextColor(R.id.iv_close_t, Color.parseColor("#666666"))
            }
            holder.setGone(R.id.iv_close_im, true)
            holder.setVisible(R.id.iv_close_t, true)
            holder.setText(R.id.iv_close_t, (holder.position + 1).toString())
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_cl).click {
            WebHelper.showUrl(
                context,
                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=${item.id}",
                "szcl"
            )
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            mLinstener?.onClick(item)
        }
    }

    interface Linstener {
        fun onClick(data: ColumnListBean.Data)
    }
}
