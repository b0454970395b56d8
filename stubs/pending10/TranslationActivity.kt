// Placeholder until the [cloud scans] issue (10) brings ui/camera/TranslationActivity.kt into the
// build: QSMCameraNewActivity names this screen for contentType 4. Delete this folder then.
package com.wx.scan.light.ui.camera

import androidx.appcompat.app.AppCompatActivity

class TranslationActivity : AppCompatActivity()
