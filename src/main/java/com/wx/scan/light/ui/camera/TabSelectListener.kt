/*
 * Tab listener that reacts only to a new selection, asking the activity for its tip dialog with 0
 * and the tab's position; reselecting or leaving a tab does nothing.
 */
package com.wx.scan.light.ui.camera

import com.google.android.material.tabs.TabLayout

class TabSelectListener(private val observer: TabsObserver<*>)
    : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        observer.activity.showCommonTipDialog(0, tab!!.position)
    }
}
