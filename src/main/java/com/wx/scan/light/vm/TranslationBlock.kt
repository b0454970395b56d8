/*
 * Requests a translation of an image off the main thread, then publishes its data or sets an error
 * flag.
 */
package com.wx.scan.light.vm

import com.wx.scan.light.bean.base.ResultDataSup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

suspend fun QSMCameraViewModel.translationBlock(
    accessToken: String,
    requestBody: HashMap<String, RequestBody>,
    requestImgPart: MultipartBody.Part
){
    val translationResultSuc = withContext(Dispatchers.IO){
        cameraRepository.getTranslation(accessToken,requestBody,requestImgPart)
    }
    // setValue needs the main thread, so callers must run on it; other result types leave both
    // LiveData untouched.
    when(translationResultSuc){
        is ResultDataSup.Success -> {translation.value = translationResultSuc.data}
        is ResultDataSup.ErrorMessage -> tanslationsError.value = true
        else -> {}
    }
}
