/*
 * Confirming the retake dialog records the pager's current page as aginIndex when photos exist. It
 * then opens the camera in retake mode with the content type and card type.
 */
package com.wx.scan.light.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.wx.scan.light.R
import com.wx.scan.light.dialog.CommonTipDialog

class RetakeConfirmListener(retake: RetakeEventListener) : CommonTipDialog.OnClickListen {

    val retake: RetakeEventListener = retake


    override fun onClickConfrim() {
        // With no photos, aginIndex keeps its previous value.
        if (retake.activity.photos != null) {
            retake.activity.aginIndex =
                retake.activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        }
        val intent = Intent(retake.activity, QSMCameraNewActivity::class.java)
            .putExtra("contentType", retake.activity.contentType)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", retake.activity.cardType)
        // The camera's result comes back to this activity under request code 600.
        retake.activity.startActivityForResult(intent, 600)
    }
}
