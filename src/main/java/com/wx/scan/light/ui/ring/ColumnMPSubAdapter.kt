/*
 * Binds ColumnSutBean.Data.Col entries into rows that show the column name. The name is copied
 * into a second view only when isSelected is true, so only the selected column carries the
 * highlight.
 */
package com.wx.scan.light.ui.ring

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.scan.light.R

class ColumnMPSubAdapter :
    BaseQuickAdapter<ColumnSutBean.Data.Col, BaseViewHolder>(R.layout.mp_item_column_sub) {

    override fun convert(holder: BaseViewHolder, item: ColumnSutBean.Data.Col) {
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_name_r, item.name)
            if (item.isSelected) {
                holder.setText(R.id.tv_name_bj, item.name)
            } else {
                // This view is cleared, not left as it is, so an unselected recycled row drops an
                // earlier highlight.
                holder.setText(R.id.tv_name_bj, "")
            }
        } else {
            // A recycled row must not keep an earlier column's name or highlight.
            holder.setText(R.id.tv_name_r, "")
            holder.setText(R.id.tv_name_bj, "")
        }
    }
}
