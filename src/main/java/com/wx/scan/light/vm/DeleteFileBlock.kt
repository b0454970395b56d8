/*
 * Deletes a file record via the repository, then posts the caller's key as status.
 */
package com.wx.scan.light.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.wx.scan.light.dao.FileDaoBean
import kotlinx.coroutines.launch

suspend fun QSMCameraViewModel.deleteFileBlock(photoDaoBean: FileDaoBean, keyEvent: String){
    // Replaced on each call, so observers of the old instance never get this key.
    status = MutableLiveData()
    viewModelScope.launch {
        cameraRepository.deleteFile(photoDaoBean)
        status.value= keyEvent
    }
}
