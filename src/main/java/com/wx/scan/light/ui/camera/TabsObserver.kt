/*
 * Observer for the list of function names: each emission adds one tab per name in list order,
 * calls showFunciton with -1, and then attaches a new selection listener to the tab layout. A null
 * list is ignored.
 */
package com.wx.scan.light.ui.camera

import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.wx.scan.light.R

class TabsObserver<T> (val activity: QSMCameraNewActivity) : Observer<List<String>> {
    override fun onChanged(list: List<String>?) {
        list?.let { l ->
            for (i in l.indices) {
                activity.addTab(l[i])
            }
            activity.showFunciton(-1)
            activity.findViewById<TabLayout>(R.id.tab_function)
                    .addOnTabSelectedListener(TabSelectListener(this))
        }
    }
}
