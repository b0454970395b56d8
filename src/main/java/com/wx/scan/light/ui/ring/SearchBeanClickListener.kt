/*
 * Stores the tapped search result in the fragment, then starts its permission check and download.
 */
package com.wx.scan.light.ui.ring

class SearchBeanClickListener(private val ringFragment: RingFragment) : SearchMPAdapter.Linstener {
    override fun onClick(bean: ColumnListBean.Data) {
        ringFragment.mAudioBean = bean
        ringFragment.checkAndRequestPermission()
    }
}
