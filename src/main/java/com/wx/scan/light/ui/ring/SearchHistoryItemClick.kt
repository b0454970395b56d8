/*
 * Handles a tap on a search entry. It ignores the TextView and uses entry i of rmSearchBean's
 * data. It copies that text into searchContent and the ring_r box, records it in the history
 * store, and rebuilds the history list. It then sets status to "flow", pauses playback if playing,
 * and calls toRefreshSearchData.
 */
package com.wx.scan.light.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.scan.light.R
import kotlin.jvm.internal.Ref

class SearchHistoryItemClick(
    private val ring: RingFragment,
    private val rmSearchBean: Ref.ObjectRef<RmSearchBean>,
    private val i: Int
) : Function1<TextView, Unit> {
    override fun invoke(tv: TextView){
        ring.toHideSoft()
        // Throws if data is null or i is out of range.
        ring.searchContent = rmSearchBean.element.data!![i]
        ring.requireView().findViewById<EditText>(R.id.ring_r)
            .setText(Editable.Factory.getInstance().newEditable(rmSearchBean.element.data!![i]))

        // The term is inserted before the history is read back, so the list shown includes it.
        ring.searchHiUtils!!.insertHistory(rmSearchBean.element.data!![i])
        ring.searchHiUtils!!.let {
            val dbSearch = it.getHistoryList()
            // An empty history hides ll_no_search_history, and any entries show it.
            if (dbSearch.size <= 0) {
                ring.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                ring.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                // The list is reversed in place, flipping the order getHistoryList returned before
                // the adapter gets it.
                dbSearch.reverse()
                ring.searchMPHistoryAdapter?.setNewInstance(dbSearch)
                ring. searchMPHistoryAdapter?.notifyDataSetChanged()
                ring.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = ring.searchMPHistoryAdapter
            }
        }

        // Status is set and playback paused before the search refresh starts.
        ring.status = "flow"
        if (ring.isPlaying()) {
            ring.pause()
        }
        ring.toRefreshSearchData()
    }

}
