/*
 * Shows one of four agreement pages in a WebView, picked by a key passed in the launch Intent
 * rather than by a web address. onCreate sets the layout, locks portrait, registers with
 * ActivityUtil and calls initData, which reads the extras and then runs initViewsAndEvents. With
 * type 0, or when the key has no URL in MMKV yet, getAgreementList fetches the agreement URLs and
 * stores them under the same keys that mUrl holds; loadWebView then turns the key into a stored
 * URL or the error address. initWebView must configure the WebView before any load, and onDestroy
 * tears it down.
 */
package com.wx.scan.light.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.wx.scan.light.R
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.util.ActivityUtil
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.StatusBarUtil

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import com.gyf.immersionbar.ImmersionBar

class UserH5Activity : AppCompatActivity() {
    /**
     * Holds an agreement key such as "user_agreement", not a URL; it stays null only when the
     * Intent has no extras at all.
     */
    private var mUrl: String? = null

    private var mInitTitle: String? = null

    private var redirect_url:String? = null

    /**
     * 0 forces a fresh fetch of the agreement URLs before anything loads; any other value loads
     * the MMKV copy at once when one exists.
     */
    private var mType = 0

    private val setLayoutId: Int
        private get() = R.layout.dd__app_web_activity_sup

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of handing it to
     * another app.
     */
    val webClien: WebViewClient = object : WebViewClient() {
    }

    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        // The bar shows whatever title the loaded page declares, including the error page's,
        // rather than a title passed in by the caller.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val textView = findViewById<TextView>(R.id.tv_title)
            textView!!.text = title
        }
    }

    /**
     * Refreshes the four agreement URLs from the server into MMKV, then loads the page unless the
     * screen has closed. Any exception, network or otherwise, is swallowed so that loading still
     * happens.
     */
    private fun getAgreementList() {
        // 在 Activity/Fragment 中
        lifecycleScope.launch {
            try {

                val apiService = QSMRetrofitClient(NEW_URL).service

                val response = apiService.getAgreementConfig()
                if (response.code == 200) {
                    if(response.data != null){
                        for(value in response.data!!){

                            if(value?.protocolType != null && value?.protocolType == 1){
                                MmkvUtil.set("privacy_agreement", value?.protocolUrl)
                            }
                            if(value?.protocolType != null && value?.protocolType == 2){
                                MmkvUtil.set("user_agreement", value?.protocolUrl)
                            }
                            if(value?.protocolType != null && value?.protocolType == 7){
                                MmkvUtil.set("sdk_list_agreement", value?.protocolUrl)
                            }
                            if(value?.protocolType != null && value?.protocolType == 8){
                                MmkvUtil.set("detailed_list_agreement", value?.protocolUrl)
                            }

                        }
                    }
                }

            } catch (e: Exception) {

            }

            // Runs after both success and failure, so a failed fetch still shows any URL stored
            // earlier, or the error page; a screen closed meanwhile loads nothing.
            ensureActive()
            loadWebView()


        }
    }


    /**
     * Without extras, mUrl stays null and mType stays 0, so a fetch still runs and loadWebView
     * then takes its error-address branch.
     */
    private fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }

    /**
     * Must run before any loadUrl, since the clients and settings only apply to loads made after
     * they are set.
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).setWebViewClient(webClien)
        findViewById<WebView>(R.id.webView).webChromeClient = webChomrClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // With both the app cache and the HTTP cache off, an agreement page changed on the server
        // shows on the next open.
        webSettings.setAppCacheEnabled(false) //是否使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE


        webSettings.setSupportZoom(true) // 设置出现缩放工具
        //让webview支持html标签中的各种viewport标签属性
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setDisplayZoomControls(true)
        webSettings.defaultFontSize = 12

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //结合上面一段代码，当调试版本大于4.4的时候，可以允许webivew调试
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Exposes this activity to page scripts under the name "android".
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    /**
     * Every path loads something: an unknown key, a null mUrl or a key with nothing stored all
     * load the error address. Example: mUrl "sdk_list_agreement" after a response holding
     * protocolType 7 loads that entry's protocolUrl.
     */
    private fun loadWebView() {
        if(mUrl != null){
            when(mUrl){
                "user_agreement" -> {
                    if(MmkvUtil.getString("user_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else{
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                    }
                }
                "privacy_agreement" -> {
                    if(MmkvUtil.getString("privacy_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else{
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                    }
                }
                "sdk_list_agreement" -> {
                    if(MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else{
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    if(MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()){
                        findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                    }else{
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                    }
                }
                else -> {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }
        }else{
            findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }
    }

    fun getBundleExtras(extras: Bundle) {
        // getString with a default returns "" both when the key is missing and when it maps to
        // null, so a null url from WebHelper becomes "" and reaches the else branch of
        // loadWebView.
        mUrl = extras.getString(WebHelper.ARG_URL, "")
        mInitTitle = extras.getString(WebHelper.ARG_TITLE, "")
        // A launch that omits the type is treated as type 0 and always fetches.
        mType = extras.getInt(WebHelper.ARG_TYPE, 0)
    }

    fun initImmersionBar() {
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true)
        mImmersionBar.statusBarColor(R.color.white)
        mImmersionBar.init()
    }

    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    fun initViewsAndEvents() {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        // Pads the top bar by the status bar height so the back button and title are not drawn
        // under it.
        StatusBarUtil.setPaddingSmart(this, rl_top)
        StatusBarUtil.darkMode(this, true)
        initWebView()

        // Type 0 always waits for the network round trip; the stored copy is not shown first.
        if(mType == 0 ){
            getAgreementList()
        }else{
            // With a nonzero type, a null mUrl or an unrecognised key reaches no branch here, so
            // no load or fetch starts and the WebView stays blank.
            if(mUrl != null){
                when(mUrl){
                    "user_agreement" -> {
                        if(MmkvUtil.getString("user_agreement").isNullOrEmpty()){
                            getAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                        }
                    }
                    "privacy_agreement" -> {
                        if(MmkvUtil.getString("privacy_agreement").isNullOrEmpty()){
                            getAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                        }
                    }
                    "sdk_list_agreement" -> {
                        if(MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()){
                            getAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                        }
                    }
                    "detailed_list_agreement" -> {
                        if(MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()){
                            getAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                        }
                    }
                }
            }

        }


        initLisenter()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(setLayoutId)
        try {
            // A failure to lock orientation is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }
        // Paired with finishActivity in onDestroy so the shared activity list drops this screen
        // when it closes.
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()

        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
        // Teardown errors are swallowed so onDestroy always completes after super.onDestroy.
        try {
            findViewById<WebView>(R.id.webView)!!.removeAllViews()
            findViewById<WebView>(R.id.webView)!!.destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the screen at once rather than stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers restarts JavaScript timers for every WebView in the process, not only this
        // one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()


        // When set, redirect_url is loaded again on every resume, replacing whatever page is
        // showing.
        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }
}
