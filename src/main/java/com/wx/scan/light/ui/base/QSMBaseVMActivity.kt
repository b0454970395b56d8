package com.wx.scan.light.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * An activity with a view model: mViewModel is set and observed before initView and initData run.
 */
abstract class QSMBaseVMActivity<VM : ViewModel> : QSMBaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }
}
