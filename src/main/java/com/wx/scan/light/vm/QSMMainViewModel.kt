/*
 * Fetches update information off the main thread and publishes it to observers: getUpdate launches
 * in viewModelScope, runs the repository call on Dispatchers.IO, then posts data only on Success.
 */
package com.wx.scan.light.vm

import com.wx.scan.light.bean.UpdateBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.repository.QSMMainRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QSMMainViewModel (private val mainRepository: QSMMainRepository) : QSMBaseViewModel(){
    val data:MutableLiveData<UpdateBean> = MutableLiveData()

    fun getUpdate(request: UpdateRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            mainRepository.getUpdate(request)
        }
        // Any other result is dropped, so observers keep the last value they saw.
        if (result is ResultDataSup.Success) {
            data.postValue(result.data)
        }
    }
}
