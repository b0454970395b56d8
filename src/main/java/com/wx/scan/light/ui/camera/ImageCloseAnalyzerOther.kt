package com.wx.scan.light.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

object ImageCloseAnalyzerOther : ImageAnalysis.Analyzer {
    /**
     * Same per-frame body as ImageCloseAnalyzer.
     */
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
    }
}
