/*
 * Shows a web page in a WebView. initView puts the intent's ARG_TITLE extra in the top bar and
 * wires back to finish, then initData loads the ARG_URL extra.
 */
package com.wx.scan.light.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.StatusBarUtil

/**
 * 网页：加载 WebHelper.showUrl 传来的地址，标题为传来的标题
 */
class H5Activity : QSMBaseActivity() {

    override fun setLayoutId(): Int = R.layout.dd__app_web_activity_sup

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(WebHelper.ARG_TITLE)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.webView)
        // JavaScript and DOM storage are on, so pages that rely on scripts or localStorage work.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(WebHelper.ARG_URL).orEmpty())
    }
}
