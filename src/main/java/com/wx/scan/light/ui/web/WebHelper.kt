/*
 * Starts the app's web screens with the three extras that UserH5Activity reads, and declares a
 * three-step page-load callback with a do-nothing implementation. showWeb passes an agreement key
 * as its url; showUrl opens H5Activity instead.
 */
package com.wx.scan.light.ui.web

import android.content.Context
import android.content.Intent

object WebHelper {

    /**
     * These keys must match the ones UserH5Activity.getBundleExtras reads, or the screen falls
     * back to "" and type 0.
     */
    const val ARG_TITLE = "title"
    const val ARG_URL = "url"
    const val ARG_TYPE = "type"


    /**
     * @param type 为0时先拉取协议配置再加载页面
     */
    fun showWeb(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, UserH5Activity::class.java)
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.putExtra(ARG_TYPE, type)
        context.startActivity(intent)
    }

    fun showUrl(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        // A null context throws here, before any activity starts.
        intent.setClass(context!!, H5Activity::class.java)
        context.startActivity(intent)
    }

    /**
     * Empty bodies let a caller extend this and override only the steps it needs.
     */
    class SimpleWebLoadCallBack : WebLoadCallBack {
        override fun loadBefore(url: String?) {}
        override fun loadComplete(url: String?) {}
        override fun loadError(url: String?) {}
    }


    interface WebLoadCallBack {
        fun loadBefore(url: String?)
        fun loadComplete(url: String?)
        fun loadError(url: String?)
    }
}
