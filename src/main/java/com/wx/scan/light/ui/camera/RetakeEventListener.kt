/*
 * Handles the retake button by creating the activity's tip dialog on first use, attaching a fresh
 * RetakeConfirmListener and showing it.
 */
package com.wx.scan.light.ui.camera

import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.util.RxUtils

class RetakeEventListener(activity: QSMPhotoPreviewActivity) : RxUtils.OnEvent {

    val activity: QSMPhotoPreviewActivity = activity


    override fun onEventClick() {
        if (null == activity.commonTipDialog) {
            activity.commonTipDialog =
                CommonTipDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        activity.commonTipDialog!!.setConfirmListen(RetakeConfirmListener(this))
        activity.commonTipDialog!!.show()
        // Title and message are set again after show because a reused dialog is not rebuilt with
        // these texts.
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")

    }
}
