/*
 * Turns device orientation readings into a Surface rotation and pushes it to the activity's image
 * capture use case, reaching the activity through the provider.
 */
package com.wx.scan.light.ui.camera

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

class OrientationListener(private val provider: OrientationListenerProvider,
                          context: Context?)
    : OrientationEventListener(context) {

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        // Bands are 90 degrees wide: for example, 100 gives ROTATION_270, while 320 or 10 falls
        // through to ROTATION_0.
        val rotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // Nothing happens while imageCapture is null.
        provider.activity.imageCapture?.setTargetRotation(rotation)
    }

}
