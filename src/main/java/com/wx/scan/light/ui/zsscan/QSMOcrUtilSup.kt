package com.wx.scan.light.ui.zsscan

import android.content.Context
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.config.QSMAppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Access token of Baidu AI cloud for the app's key pair, asked from the token endpoint through the
 * app's own HTTP client and recorded for QSMAppConfig.hasGotToken(). Listeners are called on the
 * main thread.
 */
object QSMOcrUtilSup {

    private const val API_KEY = "YOUR_API_KEY"
    private const val SECRET_KEY = "YOUR_SECRET_KEY"

    interface InitListener {
        fun onResult(success: Boolean?)
    }

    interface TokenListener {
        fun onResult(token: String?)
    }

    /**
     * True once a token is recorded, false when none could be had.
     */
    fun initOcr(ctx: Context, listener: InitListener) {
        initOcr(ctx, null, object : TokenListener {
            override fun onResult(token: String?) {
                listener.onResult(!token.isNullOrEmpty())
            }
        })
    }

    /**
     * A token the caller already holds is handed back as it is; otherwise a new one is asked,
     * null when that fails.
     */
    fun initOcr(ctx: Context, token: String?, listener: TokenListener) {
        if (!token.isNullOrEmpty()) {
            listener.onResult(token)
            return
        }
        MainScope().launch {
            val got = withContext(Dispatchers.IO) {
                try {
                    QSMRetrofitClient(NEW_URL).service.getToken("client_credentials", API_KEY, SECRET_KEY)
                        .get("access_token")?.asString
                } catch (e: Exception) {
                    null
                }
            }
            if (!got.isNullOrEmpty()) QSMAppConfig.token = got
            listener.onResult(got)
        }
    }
}
