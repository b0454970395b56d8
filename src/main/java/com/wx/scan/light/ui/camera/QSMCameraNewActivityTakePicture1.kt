package com.wx.scan.light.ui.camera

import android.util.Log
import java.io.File

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u98b1u9c45u7229u9f15u8836u9b1a
import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9b1au9b1au9dd9u8c9cu7c72.u9f98u8836u8836u9f98u7675u77e1u7675u8c9cu7ac8

class QSMCameraNewActivityTakePicture1(
    val activity: QSMCameraNewActivity,
    val file: File,
) : u8836u98b1u9c45u7229u9f15u8836u9b1a.u8836u7229u7ac8u7cf4u9b1au7c72u9b1a {
    /**
     * A failed capture is only logged here; no user-facing message is raised and no retry is made.
     */
    override fun onError(exception: u9f98u8836u8836u9f98u7675u77e1u7675u8c9cu7ac8) {
        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
        exception.printStackTrace()
    }

    override fun onImageSaved(
        outputFileResults: u8836u98b1u9c45u7229u9f15u8836u9b1a.u7ac8u77e1u8836u9b1au9c45
    ) {
        // The saved-image handler is posted with runOnUiThread so it runs on the main thread,
        // whatever thread delivers this callback.
        activity.runOnUiThread(QSMCameraNewActivityTakePicture1OnImageSaved1(this))
    }
}
