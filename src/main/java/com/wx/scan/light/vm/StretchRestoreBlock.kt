/*
 * Sends the stretch-restore request on the IO dispatcher and stores the data only when the result
 * is a success.
 */
package com.wx.scan.light.vm

import com.wx.scan.light.bean.base.ResultDataSup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 拉伸图像恢复
 */
internal suspend fun QSMCameraViewModel.stretchRestoreBlock(
    accessToken: String
    , body: HashMap<String, String>
) {
    // Any other result is ignored, so stretchRestoreData keeps its previous value.
    when (val sup = withContext(Dispatchers.IO){
        cameraRepository.stretchRestore(accessToken, body)
    }) {
        is ResultDataSup.Success -> {
            stretchRestoreData.value = sup.data
        }

        else -> {}
    }
}
