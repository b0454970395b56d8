package com.wx.scan.light.vm

import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.repository.QSMMainRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel

import androidx.lifecycle.MutableLiveData

class QSMMainViewModel (private val mainRepository: QSMMainRepository) : QSMBaseViewModel(){
    /**
     * Declared val, so every reader gets the same holder object.
     */
    val data:MutableLiveData<UpdateBean> = MutableLiveData()
}
