package com.wx.scan.light.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/**
 * A fragment with a view model: mViewModel is set and observed before initView and initData run.
 */
abstract class QSMBaseVMFragment<VM : ViewModel> : QSMBaseFragment() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM?

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initVM()?.let { mViewModel = it }
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }
}
