/*
 * Exposes an observable list of installed-app entries and keeps a repository for loading them;
 * getApps starts its work through launchUI and returns the Job so callers can cancel it.
 */
package com.wx.scan.light.vm

import com.wx.scan.light.bean.AppListBean
import com.wx.scan.light.bean.AppListRequest
import com.wx.scan.light.repository.QSMInstallAppRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel

import java.util.ArrayList

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Job

class QSMInstallAppViewModel(private val installAppRepository: QSMInstallAppRepository) : QSMBaseViewModel() {
    val apps:MutableLiveData<ArrayList<AppListBean>> = MutableLiveData()
    fun getApps(bean:AppListRequest): Job = launchUI {

    }
}
