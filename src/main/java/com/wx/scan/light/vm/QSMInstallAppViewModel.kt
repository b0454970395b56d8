package com.wx.scan.light.vm

import com.wx.scan.light.bean.AppListBean
import com.wx.scan.light.bean.AppListRequest
import com.wx.scan.light.repository.QSMInstallAppRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel

import java.util.ArrayList

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7ac8u77e1u8836u9b1au9c45.u7c3eu9f47u7675

import u9b1au98b1.u8836u9c45u9f15.u8c9cu9dd9u7cf4u9f98u8836u9f15u9b1au7c72u7ac8

class QSMInstallAppViewModel(private val installAppRepository: QSMInstallAppRepository) : QSMBaseViewModel() {
    /**
     * Declared val, so the holder object is never reassigned; only its contents can change.
     */
    val apps:u7c3eu9f47u7675<ArrayList<AppListBean>> = u7c3eu9f47u7675()
    /**
     * Returns launchUI's result unchanged, giving callers the same handle type as the base class.
     */
    fun getApps(bean:AppListRequest): u8c9cu9dd9u7cf4u9f98u8836u9f15u9b1au7c72u7ac8 = launchUI {

    }
}
