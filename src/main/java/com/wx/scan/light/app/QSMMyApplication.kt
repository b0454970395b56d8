package com.wx.scan.light.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.umeng.commonsdk.UMConfigure
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.ext.DDFrontNotify
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class QSMMyApplication : Application() {

    companion object {
        /**
         * The Application itself, set first thing in onCreate.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        startKoin {
            androidContext(this@QSMMyApplication)
            modules(appModule)
        }
        // Analytics may only be pre-initialised before the user agrees to the privacy policy.
        UMConfigure.preInit(this, UMENG_KEY, CHANNEL)
        if (QSMAppConfig.isAgree) {
            initSDK()
        }
    }

    /**
     * What may run only after the user agreed to the privacy policy.
     */
    fun initSDK() {
        UMConfigure.init(this, UMENG_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
        DDFrontNotify.showNotification(this)
    }
}

private const val UMENG_KEY = "YOUR_UMENG_KEY"
private const val CHANNEL = "qsm"
