/*
 * Launches the load on viewModelScope, so it returns before fileList holds a mutable copy of the
 * repository's list.
 */
package com.wx.scan.light.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal suspend fun QSMCameraViewModel.queryFileListBlock() {
    viewModelScope.launch {
        fileList.value = cameraRepository.getFileList()?.toMutableList()
    }
}
