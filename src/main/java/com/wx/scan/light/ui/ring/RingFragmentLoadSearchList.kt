/*
 * Fetches one page of up to 20 ring search results for searchContent from the service at
 * VIDEO_URL, sending searchFrom as px, and puts them into the fragment's list. When searchFrom is
 * 0 the result replaces searchList and the adapter's data. Any other value appends the result to
 * the existing list. Null data on that first page shows the wss "not found" text in place of the
 * list. Success and failure alike stop the refresh layout's refresh or load-more indicator, and a
 * thrown exception goes to toException.
 */
package com.wx.scan.light.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.scan.light.R
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.api.VIDEO_URL
import com.wx.scan.light.util.LogUtils
import java.util.UUID

internal suspend fun RingFragment.loadSearchList() {
    try {
        val re: RecyclerView = requireView().findViewById(R.id.re_ring_sslb)
        // Only a fresh search starts the list at the top; a further page keeps the scroll position.
        if (searchFrom == 0) re.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val hms: MutableMap<String, Any> = HashMap<String, Any>()
        hms["a"] = "YOUR_APP_ID"
        hms["w"] = searchContent!!
        hms["px"] = searchFrom
        hms["ps"] = 20
        val tc = UUID.randomUUID()
        // tc is a new random UUID with its dashes removed, so each request carries a different
        // 32-hex-character value.
        hms["tc"] = tc.toString().replace("-", "")
        val retrofitClient = QSMRetrofitClient(VIDEO_URL)
        val rzs = retrofitClient.service.getSearchLbList(hms)
        // The indicator is stopped before the result is checked, so it stops whether or not any
        // rows came back.
        if (searchFrom == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        // Only the first page checks for null data; a later page with null data goes to the else
        // branch.
        if (searchFrom == 0 && rzs.data == null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).text="未搜索到$searchContent"+"铃声"
        } else {
            LogUtils.e("get search list ${rzs.data?.size}")
            // A page shorter than the page size of 20 is taken as the last one and turns load-more
            // off. For example, 13 rows disables it and 20 rows keeps it on.
            if (rzs.data!!.size < 20) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
                    ?.setEnableLoadMore(false)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
                    ?.setEnableLoadMore(true)
            }
            // setNewInstance swaps in the new list, while setList is given the same searchList
            // after rows are appended to it.
            if (searchFrom == 0) {
                searchList = rzs.data as MutableList<ColumnListBean.Data>
                searchMPAdapter?.setNewInstance(searchList)
            } else {
                searchList.addAll(rzs.data as MutableList<ColumnListBean.Data>)
                searchMPAdapter?.setList(searchList)
            }

            // The row handlers look up searchList by position when clicked, so they always read
            // the current list.
            searchMPAdapter!!.setOnItemClickListener(SearchItemClickListener(this))
            searchMPAdapter!!.setSetListener(SearchBeanClickListener(this))
        }
    } catch (e: Exception) {
        // These calls match the success path so the spinner does not keep running after a failed
        // request.
        if (searchFrom == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        toException(e)
    }
}
