package com.wx.scan.light.vm

import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.repository.QSMMainRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7ac8u77e1u8836u9b1au9c45.u7c3eu9f47u7675

class QSMMainViewModel (private val mainRepository: QSMMainRepository) : QSMBaseViewModel(){
    /**
     * Declared val, so every reader gets the same holder object.
     */
    val data:u7c3eu9f47u7675<UpdateBean> = u7c3eu9f47u7675()
}
