/*
 * Supplies launchUI, which starts coroutines in viewModelScope so they are cancelled when the
 * ViewModel is cleared.
 */
package com.wx.scan.light.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * ViewModel基类
 */
open class QSMBaseViewModel: ViewModel(),LifecycleObserver{
    // Runs the block in the ViewModel's scope
    fun launchUI(
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch {
        // The block runs with the launched coroutine as its receiver, on viewModelScope's main
        // dispatcher.
        block()
    }
}
