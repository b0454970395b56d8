/*
 * Shows a permission and device-protection screen that reads which system settings are granted,
 * labels each row as done or still to do, and sends the user to the matching system page when a
 * row is tapped. initView wires the push switch, the update check, the agreement pages and the two
 * exit flows. initData wires the permission rows, and onResume recomputes most row labels.
 * Settings pages started with startActivityForResult come back through onActivityResult, which
 * re-runs only the status check that matches the request code. Most settings jumps also start
 * QSMUsageDialogActivity 500 ms later on mHandler, and both exit flows end in mGoUnlockTask posted
 * on mExitHandler.
 */
package com.wx.scan.light.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.umeng.analytics.MobclickAgent
import com.wx.scan.light.R
import com.wx.scan.light.api.NEW_URL
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.bean.UpdateInfoBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.config.QSMAC
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.dialog.BZeDialogDD
import com.wx.scan.light.dialog.DeleteDialogDD
import com.wx.scan.light.dialog.DeleteUserDialogDD
import com.wx.scan.light.dialog.NewVersionDialogDD
import com.wx.scan.light.ext.click
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.ui.web.WebHelper
import com.wx.scan.light.util.ActivityUtil
import com.wx.scan.light.util.AppSizeUtils
import com.wx.scan.light.util.DeviceUtils
import com.wx.scan.light.util.LockUti
import com.wx.scan.light.util.NotificationsUtils
import com.wx.scan.light.util.QSMAppRomutils
import com.wx.scan.light.util.QSMAppUtils
import com.wx.scan.light.util.QSMChannelUtil
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.ScanResultUtils
import com.wx.scan.light.util.SpanUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 权限与保护界面
 */
class ProtectActivityScanKJ : QSMBaseActivity() {
    /**
     * Null until initView fills it. onResume and the row click handlers compare it with exact,
     * case-sensitive literals, so any other spelling takes the generic branch with four rows.
     */
    private var manufacturer: String? = null    //手机厂商

    /**
     * These request codes are matched in onActivityResult to pick which status refresh runs on
     * return, so each must stay distinct.
     */
    private val REQUEST_NOTIFA = 1//通知设置
    private val REQUEST_BACKRUN = 2//忽略电池优化
    private val REQUEST_CODE_SET_WALLPAPER = 3//壁纸
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4//使用情况访问权限

    // 获取通知权限信息
    private var notificationEnabled: Boolean = false

    // 获取通知渠道权限信息
    private var notificationChannelEnabled = false

    /**
     * Cancelled in onDestroy, which stops this job before it shows a toast or dialog for a screen
     * that is gone.
     */
    private var updateCheckJob: Job? = null//检查更新任务

    private var mVersionDialogPS: NewVersionDialogDD? = null//版本升级弹窗

    /**
     * Built lazily with argument 0 on the first tap of the unregister row and reused afterwards;
     * the second dialog below is built with 1.
     */
    private var unRegistAccountDialog: DeleteDialogDD? = null//注销弹窗1

    private var unRegistAccountDialogTwo: DeleteDialogDD? = null//注销弹窗2

    /**
     * Built lazily on the first tap of the revoke row and reused afterwards.
     */
    private var deleteUserDialog: DeleteUserDialogDD? = null

    /**
     * Carries only the delayed QSMUsageDialogActivity launches. onDestroy clears it, so none of
     * them fires after this screen is destroyed.
     */
    private val mHandler = Handler(Looper.getMainLooper())  // 获取主线程的 Handler 对象

    /**
     * Kept apart from mHandler. onDestroy clears only mHandler, so a pending mGoUnlockTask still
     * runs if this screen is destroyed during the 3 second wait.
     */
    var mExitHandler: Handler = Handler(Looper.getMainLooper())  // 获取主线程的 Handler 对象

    /**
     * Clears every pending message on mExitHandler first, so when both the revoke and the unregister
     * flow have posted this task, only the first run does the work. Consent, push and scan history
     * are cleared before all activities are popped.
     */
    val mGoUnlockTask = Runnable {
        mExitHandler.removeCallbacksAndMessages(null)
        //清除用户数据
        QSMAppConfig.saveAgreement(false)
        QSMAC.getInstance().push = false
        ScanResultUtils.clearHistory()
        //退出所有页面
        ActivityUtil.getInstance().popAllActivity()
    }

    override fun setLayoutId() = R.layout.dd__activity_protect_sup

    /**
     * 初始化视图
     */
    @SuppressLint("SetTextI18n", "MissingInflatedId")
    override fun initView(savedInstanceState: Bundle?) {


        manufacturer = DeviceUtils.getManufacturer() //获取手机厂商
        // 设置修复提示文字样式
        SpanUtils.with(findViewById(R.id.tv_xf_hint)).append("修复后预计提升").setForegroundColor(
            resources.getColor(
                R.color.color_999999
            )
        ).append("20%").setForegroundColor(Color.parseColor("#F4422E")).append("不卡慢")
            .setForegroundColor(resources.getColor(R.color.color_999999))
            .create()

        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        // Version label is "V " followed by the installed version name, for example "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V " + QSMAppUtils.getAppVersionName()

        //--------------------推送开关---------------------
        findViewById<ImageButton>(R.id.iv_check).isSelected = QSMAC.getInstance().push

        // Flips the button's selected state and writes that same value to the push flag. onResume
        // never rereads the flag, so this handler is the only place the view and the flag are kept
        // in step.
        findViewById<ImageButton>(R.id.iv_check).click {
            findViewById<ImageButton>(R.id.iv_check).isSelected =
                !findViewById<ImageButton>(R.id.iv_check).isSelected
            QSMAC.getInstance().push = findViewById<ImageButton>(R.id.iv_check).isSelected
        }

        //--------------------检查更新---------------------
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_update1),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivityScanKJ, "jcgx")

                    // The server looks up a config entry by this key for the given source and
                    // channel. Its configValue field holds the update details as a JSON string.
                    val request = UpdateRequest().apply {
                        appSource = "qsm"
                        channelName = QSMChannelUtil.getChannel(this@ProtectActivityScanKJ)
                        configKey = "version_message_info"
                    }

                    // Runs on the main dispatcher, and each accepted click starts a new job that
                    // replaces updateCheckJob.
                    updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            // getUpdate is called directly inside the coroutine, so it suspends.
                            // Because the job runs on Dispatchers.Main, the toasts and the dialog
                            // below run on the UI thread.
                            val result = QSMRetrofitClient(NEW_URL)
                                .service.getUpdate(request)

                            // A non-200 code or missing data ends in the same up-to-date toast as
                            // a real up-to-date answer, so the user never sees a separate error
                            // message.
                            if (result.code == 200 && result.data != null) {
                                val resultJson = result.data.configValue
                                // An empty or null configValue means the server has no update
                                // details. The user gets the toast and parsing is skipped.
                                if (resultJson.isNullOrEmpty()) {
                                    ToastUtils.showShort("您已是最新版本")
                                    return@launch
                                }
                                // 解析更新信息
                                val localData: UpdateInfoBean? = Gson().fromJson(
                                    result.data.configValue,
                                    UpdateInfoBean::class.java
                                )

                                // The update is considered only when status equals 1. Any other
                                // status shows the up-to-date toast even if configValue parsed.
                                if (result.data.status == 1) {
                                    val VersionId = localData?.versionId
                                    // If Gson returns null or versionId is missing, this branch
                                    // shows nothing at all, neither a dialog nor a toast.
                                    if (localData != null && VersionId != null) {
                                        // isUpdata decides from the installed version name and the
                                        // server versionId. When it returns true the dialog is
                                        // shown, and when it returns false the toast is shown.
                                        if (AppSizeUtils.isUpdata(
                                                QSMAppUtils.getAppVersionName(),
                                                VersionId
                                            )
                                        ) {
                                            // The !! on versionBody, downloadUrl and mustUpdate
                                            // throw when a field is absent from the JSON. The
                                            // catch below turns that into the up-to-date toast.
                                            mVersionDialogPS = NewVersionDialogDD(
                                                this@ProtectActivityScanKJ,
                                                localData.versionId!!,
                                                localData.versionBody!!,
                                                localData.downloadUrl!!,
                                                localData.mustUpdate!!
                                            )
                                            mVersionDialogPS!!.show()
                                        } else {
                                            ToastUtils.showShort("您已是最新版本")
                                        }
                                    }
                                } else {
                                    ToastUtils.showShort("您已是最新版本")
                                }
                            } else {
                                // 服务器返回数据异常，提示用户
                                ToastUtils.showShort("您已是最新版本")
                            }

                        } catch (e: Exception) {
                            // Network failures, HTTP errors, JSON syntax errors and the null
                            // assertions above all land here and show the same message.
                            ToastUtils.showShort("您已是最新版本")
                        }
                    }
                }

            })
        //--------------------问题反馈---------------------
        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_yjfk),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivityScanKJ, "yjfk")
                    startActivity<FeedbackActivityScanKJ>()
                }
            })


        //--------------------隐私政策---------------------
        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_ys),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivityScanKJ, "ysxy")
                    // The key string selects which agreement page opens. The user agreement row
                    // makes the same call with "user_agreement".
                    WebHelper.showWeb(
                        this@ProtectActivityScanKJ,
                        "privacy_agreement",
                        "隐私政策",
                        0
                    )
                }
            })


        //--------------------关于我们---------------------

        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_gywm),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivityScanKJ, "gywm")
                    startActivity<QSMAboutUsActivityScan>()
                }
            })
        //--------------------用户协议---------------------

        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_invite1),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivityScanKJ, "xhys")
                    WebHelper.showWeb(
                        this@ProtectActivityScanKJ,
                        "user_agreement",
                        "用户协议",
                        0
                    )
                }
            })

        //--------------------注销账号---------------------
        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_delete),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // The dialog object is reused across taps. The listener is set again on every
                    // tap and replaces the previous one, so only one agree handler is active.
                    if (unRegistAccountDialog == null) {
                        unRegistAccountDialog =
                            DeleteDialogDD(this@ProtectActivityScanKJ, 0)
                    }
                    unRegistAccountDialog!!.setSurekListen(object : DeleteDialogDD.OnClickListen {
                        override fun onClickAgree() {
                            // Agreeing in the first dialog only opens the second confirmation.
                            // Nothing is cleared until the second dialog is agreed as well.
                            showUnRegistAccoutTwo()
                        }
                    })
                    unRegistAccountDialog!!.show()
                }
            })

        //--------------------撤销个人信息授权---------------------

        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_delete_user),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (deleteUserDialog == null) {
                        deleteUserDialog =
                            DeleteUserDialogDD(this@ProtectActivityScanKJ)
                    }
                    // The listener is set again on every tap, as with the unregister dialog, so
                    // only one sure handler is active.
                    deleteUserDialog!!.setSureListen(object : DeleteUserDialogDD.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(
                                this@ProtectActivityScanKJ,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The 3000 ms delay matches the three seconds promised by the toast.
                            // It runs the same exit task as the unregister flow.
                            mExitHandler.postDelayed(mGoUnlockTask, 3000)  // 延迟 3000 毫秒（3 秒）
                        }
                    })
                    deleteUserDialog!!.show()
                }
            })

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.pro_bz).setOnClickListener {
            // Requests storage read access through SoulPermission. When access is granted nothing
            // more happens here. When it is refused, a new BZeDialogDD is shown each time. The
            // row's label comes from getbz, which checks isWallpaperSet rather than this
            // permission.
            SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build("android.permission.READ_EXTERNAL_STORAGE"),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {

                    }

                    override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                        val idd = BZeDialogDD(this@ProtectActivityScanKJ)
                        idd.show()
                    }

                })

        }
        // The row is disabled once getStatu marks it fixed, so a tap only arrives while
        // notifications or the channel are off.
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener {
            getNotification()
        }
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener {
            //判断是否为vivo
            if ("vivo" == manufacturer) {
                QSMAppRomutils.goVivoMainager(this@ProtectActivityScanKJ)
                if (Build.MODEL.contains("vivo Y55")) return@setOnClickListener
            } else {
                QSMAppRomutils.requestFloatPermission(this@ProtectActivityScanKJ)
            }

            // The usage dialog is started 500 ms after the settings page. Because it goes through
            // mHandler, it is dropped if this screen is destroyed first.
            mHandler.postDelayed({
                startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
            }, 500)
        }
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener {
            // These two ifs are independent, but manufacturer can equal only one literal, so at
            // most one manager page opens. A device matching neither still gets the delayed usage
            // dialog, although onResume hides this row for such devices.
            if ("Xiaomi" == manufacturer) {
                QSMAppRomutils.goMiMainager(this@ProtectActivityScanKJ)
            }
            if ("vivo" == manufacturer) {
                QSMAppRomutils.goVivoMainager(this@ProtectActivityScanKJ)
                if (Build.MODEL.contains("vivo Y55")) return@setOnClickListener
            }

            mHandler.postDelayed({
                startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
            }, 500)
        }
        // Same handler as the pro_nitifa row. The two rows open the same manager pages and differ
        // only in which label their status methods update.
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener {
            if ("Xiaomi" == manufacturer) {
                QSMAppRomutils.goMiMainager(this@ProtectActivityScanKJ)
            }
            if ("vivo" == manufacturer) {
                QSMAppRomutils.goVivoMainager(this@ProtectActivityScanKJ)
                if (Build.MODEL.contains("vivo Y55")) return@setOnClickListener
            }

            mHandler.postDelayed({
                startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
            }, 500)
        }
        // The settings page returns with REQUEST_BACKRUN, and onActivityResult then calls getWhite
        // to refresh this row.
        findViewById<LinearLayout>(R.id.pro_battery).setOnClickListener {
            requestIgnoreBatteryOptimizations()
        }
        // Usage access settings come back with RESULT_ACTION_USAGE_ACCESS_SETTINGS, which re-runs
        // getUsage.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.pro_usage), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val usageIntent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivityForResult(
                    usageIntent,
                    RESULT_ACTION_USAGE_ACCESS_SETTINGS
                )
                mHandler.postDelayed({
                    startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
                }, 500)
            }
        })
        // getUsage runs here and on return from usage settings only; onResume does not call it, so
        // the usage row is not refreshed after other settings pages.
        getUsage()

    }


    /**
     * 未开启通知权限或通知渠道时跳转到通知设置
     */private fun getNotification() {
        // On API 26 and later, both the app-level switch and the channel must be on. Both flags
        // hold the values from the last getStatu call, which onResume runs before any tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !notificationChannelEnabled) {
                val intent = Intent().apply {
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
                // Returns with REQUEST_NOTIFA, so onActivityResult re-runs getStatu and relabels
                // the row.
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent().apply {
                    // Below API 26 the public constants are not used. The action is given as a
                    // literal, and the package and uid are passed as plain extras.
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("app_package", packageName)
                    putExtra("app_uid", applicationInfo.uid)
                }
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    startActivity(Intent(this@ProtectActivityScanKJ, QSMUsageDialogActivity::class.java))
                }, 500)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from super or from a status refresh is swallowed, and the labels stay as
        // they were. resultCode and data are never read; each return re-checks the real system
        // state instead.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                REQUEST_NOTIFA -> { // 从通知权限页面返回
                    getStatu()
                }

                REQUEST_BACKRUN -> {
                    getWhite()
                }

                REQUEST_CODE_SET_WALLPAPER -> {
                    getbz()
                }

                RESULT_ACTION_USAGE_ACCESS_SETTINGS -> {//权限页面返回
                    getUsage()
                }

            }
        } catch (e: Exception) {
        }
    }




    override fun onDestroy() {
        // mHandler is cleared and a running update check cancelled.
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        updateCheckJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Two manufacturers get six rows, with the lock-screen and background-popup rows shown.
        // All others get four rows with those two hidden, and the second and third branches set
        // the same state.
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "6"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
        }
        // Runs first so notificationEnabled and notificationChannelEnabled are current before the
        // notification row can be tapped.
        getStatu()
        //vivo手机单独处理
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        //小米手机单独处理
        if ("Xiaomi" == manufacturer) {
            // These write tv_ht and tv_sp, the same labels the other manufacturer's methods below
            // write. Devices matching neither literal never set those labels, and their rows are
            // hidden.
            getMiStatu()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        // Battery-optimisation and wallpaper labels are refreshed for every manufacturer.
        getWhite()
        getbz()
    }

    private fun getUsage() {

        // Both LockUti checks must be true for the enabled label. If either is false, the label
        // shows "去开启" and the row stays tappable.
        if (LockUti.isNoOption(this) && LockUti.isStatAccessPermissionSet(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).text = "已开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = true
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).text = "去开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = false
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = true
        }

    }


    private fun getbz() {
        // As in every status method, the label text, the row's isEnabled and the label's
        // isSelected are written together. Disabling the row once done stops repeat taps, so keep
        // the three writes in step when adding a row.
        if (QSMAppRomutils.isWallpaperSet(this)) {
            findViewById<TextView>(R.id.tv_bz).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = false
            findViewById<TextView>(R.id.tv_bz).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bz).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = true
            findViewById<TextView>(R.id.tv_bz).isSelected = false
        }

    }


    /**
     * 检查悬浮窗权限
     */
    private fun getFloat() {
        // The boolean floating-window check decides between "已修复" with the row disabled and "去修复"
        // with the row enabled.
        if (QSMAppRomutils.checkFloatPermission(this)) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        }
    }

    /**
     * 检查VIVO悬浮窗权限
     */
    private fun getVivo() {
        // Status 1 shows "去修复" and status 0 shows "已修复". Any other value leaves the row as the
        // previous run left it. The status is read twice, once for each comparison.
        if (QSMAppRomutils.getFloatPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        } else if (QSMAppRomutils.getFloatPermissionStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        }
    }

    /**
     * 检查Vivo允许后台弹出界面权限
     */
    private fun getVivoHt() {
        // Only status 1 counts as not granted. Every other value, including unexpected ones, shows
        // "已开启" and disables the row, unlike getVivo's two explicit cases.
        if (QSMAppRomutils.getvivoBgStartActivityPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    /**
     * 检查MIUI后台弹出权限
     */
    private fun getMiStatu() {
        // Boolean check that drives the same tv_ht and pro_nitifa views as getVivoHt.
        if (QSMAppRomutils.canBackgroundStart(this)) {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        }
    }

    /**
     * 检查Vivo锁屏显示权限
     */
    private fun getVivoSp() {
        // Same rule as getVivoHt: 1 means not granted, and any other value means granted.
        if (QSMAppRomutils.getVivoLockStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }

    /**
     * 检查MIUI锁屏显示权限
     */
    private fun getMiSp() {
        // Boolean check that drives the same tv_sp and pro_sp views as getVivoSp.
        if (QSMAppRomutils.canShowLockView(this)) {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        }
    }

    private fun getWhite() {
        // The battery row is marked done once the app is exempt from battery optimisation.
        if (QSMAppRomutils.isIgnoringBatteryOptimizations(this)) {
            findViewById<TextView>(R.id.tv_bat_whit).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = false
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bat_whit).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = true
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = false
        }
    }

    /**
     * 检查通知权限
     */
    private fun getStatu() {
        // 获取通知权限信息
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        // Example: notifications allowed but channel "zy" turned off gives true and false, so the
        // label shows "去修复" and the row stays tappable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(
                this,
                "zy"
            )
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
            } else {
                findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
            }
        } else {
            try {
                // Below API 26 only the app-level switch is checked, and any exception leaves the
                // label unchanged.
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
                } else {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
                }
            } catch (e: Exception) { //忽略异常，防止crash
            }
        }
    }

    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The data URI must name this app's own package. The try catches
            // ActivityNotFoundException when no activity handles the intent, and then nothing
            // happens.
            intent.data = Uri.parse("package:" + this.packageName)
            this.startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注销账号第二次确认
     */
    fun showUnRegistAccoutTwo() {
        // Built once with argument 1 and reused. Its listener is replaced on every call, as with
        // the first dialog.
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo =
                DeleteDialogDD(this@ProtectActivityScanKJ, 1)
        }

        unRegistAccountDialogTwo!!.setSurekListen(object : DeleteDialogDD.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(
                    this@ProtectActivityScanKJ,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // Same exit path as revocation: after 3000 ms mGoUnlockTask clears the stored data
                // and closes every activity.
                mExitHandler.postDelayed(mGoUnlockTask, 3000)  // 延迟 3000 毫秒（3 秒）
            }
        })
        unRegistAccountDialogTwo!!.show()
    }

}
