/*
 * Launches the browser app with package "com.heytap.browser" if it is installed, then closes at
 * once, so this activity shows no screen of its own.
 */
package com.wx.scan.light.ui.home

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * 类说明：浏览器
 */
class QSMBrowserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageName = "com.heytap.browser"
        val intent = packageManager!!.getLaunchIntentForPackage(packageName)
        // 未安装该浏览器时不启动
        if (intent != null) {
            startActivity(intent)
        }
        // Runs whether or not the launch happened.
        finish()
    }

}
