package com.wx.scan.light.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.wx.scan.light.dao.FileDaoBean
import kotlinx.coroutines.launch

class InsertFileTask(private val model: QSMCameraViewModel, private val keyEvent: String, private val photoDaoBean: FileDaoBean) {

    fun start() {
        // Each call swaps in new LiveData, so observers must subscribe after start(); ones
        // attached earlier miss this result.
        model.status = MutableLiveData()
        model.id = MutableLiveData()
        // viewModelScope runs on the main dispatcher, so setValue is allowed here.
        model.viewModelScope.launch {
            // These events need the id of the inserted row; the others only report the event once stored
            if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert") {
                model.id.setValue(model.cameraRepository.insertFile(photoDaoBean))
            } else {
                model.cameraRepository.insertFile(photoDaoBean)
                model.status.setValue(keyEvent)
            }
        }
    }
}
