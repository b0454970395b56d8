/*
 * Loads one file record by id from the camera repository in the view model's coroutine scope and
 * publishes it through a fresh fileBean LiveData.
 */
package com.wx.scan.light.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileTask(private val model: QSMCameraViewModel, private val id: Int) {

    fun start() {
        // Each start replaces the LiveData, so observers of the earlier instance never receive
        // this result.
        model.fileBean = MutableLiveData()
        model.viewModelScope.launch {
            model.fileBean.setValue(model.cameraRepository.queryFile(id))
        }
    }
}
