/*
 * Toggles preview playback in the search result list. A second tap on the playing row pauses it
 * and clears every flag; any other tap plays that row with type 1, marks it alone and clears all
 * column-list flags.
 */
package com.wx.scan.light.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchItemClickListener(private val ringFragment: RingFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Both conditions are needed, so tapping another row while audio plays switches tracks.
        // The row is matched by id, so rows sharing that id are all marked.
        if (ringFragment.isPlaying() && ringFragment.mSearchPosition == position) { //静音
            ringFragment.pause()
            ringFragment. searchList.forEach {
                it.isPlaying = false
            }
            ringFragment.searchMPAdapter?.notifyDataSetChanged()
        } else {
            ringFragment.type = 1
            ringFragment. play(ringFragment.searchList[position].audiourl)
            ringFragment.searchList.forEach {
                it.isPlaying = it.id == ringFragment.searchList[position].id
            }

            ringFragment.searchMPAdapter?.notifyDataSetChanged()

            ringFragment.columnList.forEachIndexed { _, data ->
                data.isPlaying = false
            }
            ringFragment.columnMPListAdapter?.notifyDataSetChanged()
        }
        // The position is recorded after either branch, so the next tap is compared with this one.
        ringFragment.mSearchPosition = position
    }
}
