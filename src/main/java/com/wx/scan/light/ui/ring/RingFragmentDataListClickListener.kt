/*
 * Handles taps on the ring list. Tapping the playing row pauses it and clears every isPlaying
 * flag. Any other tap sets type to 0, plays that row's audiourl and flags only the rows that share
 * its id.
 */
package com.wx.scan.light.ui.ring

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class RingFragmentDataListClickListener(val frag: RingFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (frag.isPlaying() && frag.mPosition == position) {
            frag.pause()
            frag.columnList.forEach {
                it.isPlaying = false
            }
            frag.columnMPListAdapter?.notifyDataSetChanged()
        } else {
            frag.type = 0
            frag.play(frag.columnList[position].audiourl)
            frag.columnList.forEach {
                it.isPlaying = it.id == frag.columnList[position].id
            }
            frag.columnMPListAdapter?.notifyDataSetChanged()
        }
        // This is stored on both paths, so tapping the same row again pauses it.
        frag.mPosition = position
    }

}
