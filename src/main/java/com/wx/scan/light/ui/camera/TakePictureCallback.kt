/*
 * Handles the result of a CameraX ImageCapture save: a failure is logged, and a success posts a
 * PhotoSavedRunnable for this callback to the activity's UI thread.
 */
package com.wx.scan.light.ui.camera

import android.util.Log
import java.io.File

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

class TakePictureCallback(
    val activity: QSMCameraNewActivity,
    val file: File,
) : ImageCapture.OnImageSavedCallback {
    override fun onError(exception: ImageCaptureException) {
        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
        exception.printStackTrace()
    }

    override fun onImageSaved(
        outputFileResults: ImageCapture.OutputFileResults
    ) {
        activity.runOnUiThread(PhotoSavedRunnable(this))
    }
}
