package com.wx.scan.light.ui.camera

/**
 * The watermark confirm step the page compression chain (CompressAllTask, ImageCompressCallback)
 * reports to: its parent is the preview's watermark handler, whose activity is the preview.
 */
class WatermarkConfirmListener(val parent: WatermarkClickEvent)
