/*
 * Singleton frame analyzer whose analyze step only reads each frame's rotation degrees.
 */
package com.wx.scan.light.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

object ImageCloseAnalyzer : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
    }
}
