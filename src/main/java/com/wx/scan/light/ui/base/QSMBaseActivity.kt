/*
 * Gives every subclass a fixed startup sequence: onCreate applies the theme, inflates the subclass
 * layout, locks portrait, registers with ActivityUtil, styles the status bar, then calls initView
 * before initData. onDestroy unregisters the activity, and one lazily created progress dialog is
 * shared by the show and dismiss helpers.
 */
package com.wx.scan.light.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.wx.scan.light.R
import com.wx.scan.light.ext.getAppTheme
import com.wx.scan.light.ui.QSMProgressDialogFragmentScan
import com.wx.scan.light.util.ActivityUtil

import com.gyf.immersionbar.ImmersionBar

abstract class QSMBaseActivity : AppCompatActivity() {
    lateinit var progressDialogFragment: QSMProgressDialogFragmentScan
    //设置布局
    abstract fun setLayoutId(): Int
    //初始化View
    abstract fun initView(savedInstanceState: Bundle?)
    //初始化数据
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so views are created with it.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Any exception from forcing portrait is swallowed so startup continues.
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    //设置状态栏
    open fun initImmersionBar() {
        val statusBarConfig = ImmersionBar.with(this)
        statusBarConfig.statusBarDarkFont(true)//深色字体
        statusBarConfig.statusBarColor(R.color.white)
        statusBarConfig.init()
    }

    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }

    fun showProgressDialog(reqCode: Int) {
        // Created on first show and reused by later calls.
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = QSMProgressDialogFragmentScan.newInstance()
        }
        // Skipped while already attached, so repeated calls never add it twice.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(
                supportFragmentManager, reqCode, false
            )
        }
    }

    fun dismissProgressDialog() {
        // Checking initialization first makes dismiss before any show a no-op instead of throwing.
        if (this::progressDialogFragment.isInitialized && progressDialogFragment.isVisible) {
            // Dismissing with state loss allowed avoids an exception after the activity has saved
            // its state.
            progressDialogFragment.dismissAllowingStateLoss()
        }
    }


}
