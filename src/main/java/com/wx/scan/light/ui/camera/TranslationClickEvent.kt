/*
 * Click handler that creates the translation dialog on first use and caches it on the activity. It
 * then shows the dialog and attaches a listener that copies the chosen languages back.
 */
package com.wx.scan.light.ui.camera

import com.wx.scan.light.dialog.TranslationDialog
import com.wx.scan.light.util.RxUtils

class TranslationClickEvent(val activity: QSMCameraNewActivity) : RxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.translationDialog == null) {
            activity.translationDialog = TranslationDialog(activity, activity.mViewModel)
        }
        activity.translationDialog!!.showDialog(activity.supportFragmentManager)
        activity.translationDialog!!.setOnSelectButtonListener(TranslationSelectListener(this))
    }

}
