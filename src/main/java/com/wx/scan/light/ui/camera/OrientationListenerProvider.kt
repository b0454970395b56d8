/*
 * Function object that builds an OrientationListener bound to the activity, which also serves as
 * its context.
 */
package com.wx.scan.light.ui.camera

class OrientationListenerProvider(val activity: QSMCameraNewActivity)
    : () -> OrientationListener {

    override operator fun invoke(): OrientationListener {
        return OrientationListener(this, activity)
    }

}
