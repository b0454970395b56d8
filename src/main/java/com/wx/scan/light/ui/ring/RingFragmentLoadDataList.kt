/*
 * Loads one page of column items for RingFragment and merges it into columnMPListAdapter. The page
 * offset `from` picks the path: 0 replaces columnList and ends the pull-to-refresh, and any other
 * value appends to it and ends load-more. Load-more stays on only while pages come back full. On
 * any exception the same indicator is stopped and the error goes to toException.
 */
package com.wx.scan.light.ui.ring

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.scan.light.R
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.api.VIDEO_URL
import java.util.UUID

suspend fun RingFragment.loadDataList() {
    try {
        // "ps" must match the 20 checked below. "tc" is a new random UUID with its dashes removed
        // on each call. subId!! throws before the request if subId is null, and the catch handles
        // that.
        val params: MutableMap<String, Any> = hashMapOf(
            "a" to "YOUR_APP_KEY",
            "id" to subId!!,
            "px" to from,
            "ps" to 20,
            "tc" to UUID.randomUUID().toString().replace("-",""))
        val mRetrofit = QSMRetrofitClient(VIDEO_URL)
        val mApi = mRetrofit.service
        // getColumnList suspends until the response arrives, and any error it throws lands in the
        // catch.
        val bean = mApi.getColumnList(params)
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
        bean.data?.let {
            // A page shorter than the requested size means there is nothing more to load
            if (it.size < 20) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
            }
            if (from == 0) {
                // The first page becomes the backing list itself, so later pages append to it.
                columnList = it as MutableList<ColumnListBean.Data>
                columnMPListAdapter?.setNewInstance(columnList)
            } else {
                // Appending keeps earlier pages; for example, offsets 0 then 20 give 40 rows
                // handed to setList.
                columnList.addAll(it as MutableList<ColumnListBean.Data>)
                columnMPListAdapter?.setList(columnList)
            }
            // Both listeners are attached again after every successful page. The !! throws if the
            // adapter is null, and the catch handles that.
            columnMPListAdapter!!.let { adapter: ColumnMPListAdapter ->
                adapter.setOnItemClickListener(RingFragmentDataListClickListener(this))
                adapter.setSetListener(object : ColumnMPListAdapter.Linstener {
                    override fun onClick(bean: ColumnListBean.Data) {
                        // The tapped item is stored in mAudioBean before checkAndRequestPermission
                        // runs.
                        mAudioBean = bean
                        checkAndRequestPermission()
                    }

                })
            }
        }
    }catch (e: Exception){
        // Any failure stops the refresh or load-more indicator on refreshLayout, then hands the
        // error to toException.
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }

        toException(e)
    }
}
