/*
 * Function object that forwards each result string to the activity's onResult.
 */
package com.wx.scan.light.ui.camera

class ResultCallback(private val activity: QSMCameraNewActivity)
    : (String) -> Unit {
    override fun invoke(result: String) {
        activity.onResult(result)
    }
}
