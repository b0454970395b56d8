/*
 * Hands the base activity a layout to inflate; the view and data hooks are empty, so the screen
 * shows only that layout.
 */
package com.wx.scan.light.ui

import android.os.Bundle

import com.wx.scan.light.R
import com.wx.scan.light.ui.base.QSMBaseActivity

// "空间管理"页面
class QSMManageSpaceActivityScan : QSMBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_manage_space_sup
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

}
