/*
 * Lets the user pick one of six background images from a three-column grid in the dialog_add_bg
 * layout. init wires the close icon and attaches a DiaryBGAdapter filled with imageList. On an
 * item tap, it passes the matching ImageBean to the optional listener and then dismisses.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.wx.scan.light.R
import com.wx.scan.light.dialog.BaseDialogDD

class SelectBGDialog(private val activity: Activity) : BaseDialogDD(activity) {
    /**
     * The adapter is given this list, so a tapped position indexes straight back into it; the six
     * items fill two rows of three.
     */
    val imageList = arrayListOf(
        ImageBean(R.mipmap.icon_bg_1),
        ImageBean(R.mipmap.icon_bg_2),
        ImageBean(R.mipmap.icon_bg_3),

        ImageBean(R.mipmap.icon_bg_4),
        ImageBean(R.mipmap.icon_bg_5),
        ImageBean(R.mipmap.icon_bg_6),
    )
    var lisenter: OnSelectClickListence? = null
    var adapter: DiaryBGAdapter? = null
    /**
     * Gives the base dialog a width scale of 0.8 and no enter or exit animation.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }
    override fun setEnterAnim(): Nothing? {
        return null
    }
    override fun setExitAnim(): Nothing? {
        return null
    }
    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rcv_image).layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        adapter = DiaryBGAdapter()
        findViewById<RecyclerView>(R.id.rcv_image).adapter = adapter
        adapter?.setNewInstance(imageList)

        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (lisenter != null) {
                    // Reads imageList instead of the adapter's data, which relies on both holding
                    // the same order.
                    lisenter!!.select(imageList[position])
                }
                dismiss()
            }
        })
    }

    interface OnSelectClickListence {
        fun select(imageBean: ImageBean)
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_bg
    }
}
