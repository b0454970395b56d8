// Placeholder until the [save and result] issue (9) lands ui/home/QSMScanSaveActivity: the camera
// opens it with the pages after the preview completes. Delete this folder then.
package com.wx.scan.light.ui.home

import androidx.appcompat.app.AppCompatActivity

class QSMScanSaveActivity : AppCompatActivity()
