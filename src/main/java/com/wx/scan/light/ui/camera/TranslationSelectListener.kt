/*
 * Receives the dialog's confirmed choice and stores both language values and their display texts
 * on the activity.
 */
package com.wx.scan.light.ui.camera

import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.dialog.TranslationDialog

class TranslationSelectListener(val outer: TranslationClickEvent) : TranslationDialog.OnSelectContentListener {
    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
        outer.activity.from = mfrom
        outer.activity.to = mto
        outer.activity.fromTxt = mfromTxt
        outer.activity.toTxt = mtoTxt
        // Only the display texts reach the screen; the from and to values are kept on the activity
        // for other code to read.
        outer.activity.findViewById<TextView>(R.id.tv_form).text = mfromTxt
        outer.activity.findViewById<TextView>(R.id.tv_to).text = mtoTxt
    }

}
