package com.wx.scan.light.ui.zsscan

import android.content.Context
import android.util.Base64
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.config.QSMAppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Text recognition of a picture by Baidu's general OCR, with the token QSMOcrUtilSup recorded.
 */
object QSMRecognizeServiceScan {

    interface ServiceListener {
        fun onResult(result: String?)
    }

    /**
     * Hands the answer's JSON to the listener on the main thread, or the error's message when the
     * call fails.
     */
    fun recGeneralBasic(ctx: Context, filePath: String, listener: ServiceListener) {
        MainScope().launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val image = Base64.encodeToString(File(filePath).readBytes(), Base64.NO_WRAP)
                    QSMRetrofitClient(NEW_URL).service.generalBasic(QSMAppConfig.token, image).string()
                } catch (e: Exception) {
                    e.message
                }
            }
            listener.onResult(result)
        }
    }
}
