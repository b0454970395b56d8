/*
 * Saves a FileDaoBean through cameraRepository, then posts keyEvent to status once that update
 * returns.
 */
package com.wx.scan.light.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.wx.scan.light.dao.FileDaoBean
import kotlinx.coroutines.launch

fun QSMCameraViewModel.updateFile(photoDaoBean: FileDaoBean, keyEvent:String) = launchUI {
    // Observers still attached to the previous status object never see this event.
    status = MutableLiveData()
    viewModelScope.launch {
        cameraRepository.updateFile(photoDaoBean)
        status.postValue(keyEvent)
    }
}
