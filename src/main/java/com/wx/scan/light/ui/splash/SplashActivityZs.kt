/*
 * Runs the launch screen: it fetches agreement URLs in the background, asks for consent once, then
 * opens the main screen after a delay. initView starts getAgreementList and calls next at once if
 * consent was stored earlier. Otherwise it shows QSMAgreementDialog, whose agree path saves
 * consent, initialises the SDKs and calls next, and whose cancel path closes the activity. next
 * registers the launcher shortcuts once and posts mGoMainTask on mHandler. onDestroy clears that
 * handler, so openHome does not run after the activity is gone.
 */
package com.wx.scan.light.ui.splash

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.wx.scan.light.R
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.app.QSMMyApplication
import com.wx.scan.light.bean.AgreementConfig
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.ui.MainActivity
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.LogUtils
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : QSMBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_splash_sup
    }
    override fun initData() {}

    /**
     * Created without a looper argument while the activity is being built on the main thread, so
     * mGoMainTask runs on the main thread.
     */
    private val mHandler = Handler()
    private val mGoMainTask = Runnable {
        LogUtils.eTag("splash","goMain")
        openHome()
    }
    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        // getAgreementList runs on its own, so the dialog can appear before the URLs have arrived.
        if (QSMAppConfig.isAgree) {
            next()
        } else {
            QSMAgreementDialog.showAgreementDialog(
                this,
                object : QSMAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    // Consent is saved first so that later launches skip the dialog, and the SDKs
                    // are initialised only after the user agrees.
                    QSMAppConfig.saveAgreement(true)
                    (QSMMyApplication.CONTEXT as QSMMyApplication).initSDK()
                    next()

                }

                override fun onDelay() {
                    finish()

                }
            })

        }
    }

     fun next() {
        createShortcut()
        // The main screen opens 3000 ms later, unless onDestroy removes the task first.
        mHandler.postDelayed(mGoMainTask, 3000)
    }

     /**
      * Swallows the back key so the splash cannot be left during the wait. The check reads the
      * event's key code rather than the keyCode parameter.
      */
     override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val state = event!!.keyCode == KeyEvent.KEYCODE_BACK
        return if (state) {
            true
        } else { super.onKeyDown(keyCode, event) }
    }

    private val handler = Handler(Looper.getMainLooper())

     override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler, including
        // mGoMainTask.
        mHandler.removeCallbacksAndMessages(null)
    }


    private fun createShortcut() {
        // Shortcuts are only available on API 25 and later, and they are created only until the
        // SPUtils flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                if (!SPUtils.getInstance().getBoolean("isShortcutCreated", false)) {
                    val shortcutManager =
                        getSystemService(
                            ShortcutManager::class.java
                        )
                    // Four shortcuts are built. Each clickType reaches MainActivity as the
                    // "intent" extra, and rank sets their order, so the document scan with rank 0
                    // comes first.
                    val shortcutInfoList: MutableList<ShortcutInfo> = ArrayList()
                    val textShortcut = createShortcutInfo(
                        "文字提取",
                        "文字提取",
                        1,
                        R.mipmap.icon_scan_text,
                        "TextScan"
                    )
                    if (textShortcut != null) {
                        shortcutInfoList.add(textShortcut)
                    }

                    val cardShortcut = createShortcutInfo(
                        "电子证件",
                        "电子证件",
                        2,
                        R.mipmap.icon_scan_document,
                        "DocumentScan"
                    )
                    if (cardShortcut != null) {
                        shortcutInfoList.add(cardShortcut)
                    }

                    val qrCodeShortcut = createShortcutInfo(
                        "二维码扫描",
                        "二维码扫描",
                        3,
                        R.mipmap.icon_scan_qrcode,
                        "QrCodeScan"
                    )
                    if (qrCodeShortcut != null) {
                        shortcutInfoList.add(qrCodeShortcut)

                    }
                    val documentShortcut = createShortcutInfo(
                        "文档扫描",
                        "文档扫描",
                        0,
                        R.mipmap.ic_do,
                        "DCScan"
                    )
                    if (documentShortcut != null) {
                        shortcutInfoList.add(documentShortcut)
                    }


                    // Assigning dynamicShortcuts replaces all of the app's existing dynamic
                    // shortcuts with this list.
                    shortcutManager?.dynamicShortcuts = shortcutInfoList
                    // The flag is written only after the assignment succeeds. If anything above
                    // throws, the catch skips this line and the next launch tries again.
                    SPUtils.getInstance().put("isShortcutCreated", true)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createShortcutInfo(
        id: String,
        label: String,
        rank: Int,
        iconResId: Int,
        clickType: String
    ): ShortcutInfo? {
        // Returns null below API 25 or when no intent is built, and the caller then skips that
        // entry.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val intent = createIntent(clickType)
            intent?.let {
                ShortcutInfo.Builder(this, id)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setRank(rank)
                    .setIcon(Icon.createWithResource(this, iconResId))
                    .setIntent(it)
                    .build()
            }
        } else {
            null
        }
    }

    private fun createIntent(clickType: String): Intent? {
        // FLAG_ACTIVITY_CLEAR_TOP, used with FLAG_ACTIVITY_NEW_TASK, clears any activities above
        // an existing MainActivity instead of stacking a new one on top.
        return Intent(this, MainActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("intent", clickType)
        }
    }

    private fun getAgreementList() {
        // A failed request ends the coroutine without any message, which leaves any previously
        // stored URLs unchanged.
        CoroutineScope(Dispatchers.Main).launch {
            val result = try {
                QSMRetrofitClient(NEW_URL).service.getAgreementConfig()
            } catch (e: Exception) {
                return@launch
            }
            try {
                if (result?.code == 200 && result.data != null) {
                    val configList: List<AgreementConfig?> = result.data
                    // Entries with protocolType 1, 2, 7 or 8 store their URL under a fixed key.
                    // Other types and null entries are ignored, and a later entry of the same type
                    // overwrites an earlier one. For example, type 1 is stored under
                    // privacy_agreement, the same key that Helper.showPrivacy passes to WebHelper.
                    for (config in configList) {
                        if (config?.protocolType != null && config.protocolType == 1) {
                            MmkvUtil.set("privacy_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 2) {
                            MmkvUtil.set("user_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 7) {
                            MmkvUtil.set("sdk_list_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 8) {
                            MmkvUtil.set("detailed_list_agreement", config.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun openHome() {
        val intent = Intent(this, MainActivity::class.java)
        // The tag extra marks this launch as coming from the splash, and finish removes the splash
        // from the back stack so that back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag","splash")
        startActivity(intent)
        finish()
    }

}
