/*
 * Property delegate that mirrors an Int light state onto the camera light icon after every
 * assignment.
 */
package com.wx.scan.light.ui.camera

import android.widget.ImageView
import com.wx.scan.light.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class CameraLightObservable(initialValue: Int, val activity: QSMCameraNewActivity)
    : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // A value of 1 shows the lit icon; 0 or any other value shows the closed one.
        activity.findViewById<ImageView>(R.id.iv_cameta_light)
                .setImageResource(if (newValue == 1) R.mipmap.ic_camera_light else R.mipmap.ic_camera_light_close)
    }
}
