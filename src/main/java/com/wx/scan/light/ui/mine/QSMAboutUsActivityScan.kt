/*
 * Shows the about screen by overriding QSMBaseActivity hooks: initData pads the top bar below the
 * status bar, switches to dark status-bar mode and fills the title and version, while initView
 * makes the back icon close the activity.
 */
package com.wx.scan.light.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.QSMAppUtils
import com.wx.scan.light.util.StatusBarUtil

class QSMAboutUsActivityScan : QSMBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.dd__activity_about_us_sup
    }

    override fun initData() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name gets a V prefix, so 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${QSMAppUtils.getAppVersionName()}"
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
