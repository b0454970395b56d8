package com.wx.scan.light.ui.camera

class ResultCallback(private val activity: QSMCameraNewActivity)
    : (String) -> Unit {
    /**
     * Forwards each result string to the activity unchanged.
     */
    override fun invoke(p1: String) {
        activity.onResult(p1)
    }
}
