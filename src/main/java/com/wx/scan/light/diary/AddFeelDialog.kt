/*
 * Shows a modal picker of twelve mood icons with labels in a four-column grid, built on
 * BaseDialogDD, and reports the tapped entry to a callback supplied by the caller. init fills the
 * grid from feelList through DiaryFeelAdapter and wires the close button and item taps. A tap
 * looks up the same list by position, calls the listener if one is set, then dismisses. The
 * listener is read at tap time, so it can be set after construction but must be set before the
 * user taps.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.scan.light.R
import com.wx.scan.light.dialog.BaseDialogDD

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class AddFeelDialog(private val activity: Activity) : BaseDialogDD(activity) {
    /**
     * The order is fixed because the adapter displays this list and item taps index back into it
     * by position, so both must stay the same list.
     */
    private val feelList = arrayListOf(
        FeelBean(R.mipmap.icon_feel_1, "开心"),
        FeelBean(R.mipmap.icon_feel_2, "调皮"),
        FeelBean(R.mipmap.icon_feel_3, "得意"),
        FeelBean(R.mipmap.icon_feel_4, "幸福"),
        FeelBean(R.mipmap.icon_feel_5, "恐惧"),
        FeelBean(R.mipmap.icon_feel_6, "伤心"),
        FeelBean(R.mipmap.icon_feel_7, "焦虑"),
        FeelBean(R.mipmap.icon_feel_8, "生气"),
        FeelBean(R.mipmap.icon_feel_9, "思考"),
        FeelBean(R.mipmap.icon_feel_10, "失望"),
        FeelBean(R.mipmap.icon_feel_11, "恶心"),
        FeelBean(R.mipmap.icon_feel_12, "平静")
    )
    private var adapter: DiaryFeelAdapter? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_weather
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun init() {
        // Reuses the weather dialog layout, so the title view is overwritten here to label it for
        // moods.
        findViewById<TextView>(R.id.tv_weather).setText("添加心情")
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager = GridLayoutManager(context,4,GridLayoutManager.VERTICAL,false)
        adapter = DiaryFeelAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.setNewInstance(feelList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (lisenter != null) {
                    this@AddFeelDialog.lisenter!!.select(feelList[position])
                }
                dismiss()
            }

        })
    }

    var lisenter: OnSelectClickListence? = null
    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    interface OnSelectClickListence {
        fun select(bean: FeelBean)
    }
}
