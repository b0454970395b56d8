/*
 * DialogFragment that inflates a fixed busy layout under the UpdateDialog style. Callers get one
 * from newInstance and show it with a request code, which becomes its fragment tag.
 */
package com.wx.scan.light.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.wx.scan.light.R

/**
 * The activities' busy indicator.
 */
class QSMProgressDialogFragmentScan : DialogFragment() {

    companion object {
        fun newInstance(): QSMProgressDialogFragmentScan = QSMProgressDialogFragmentScan()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dd_dialog_progress_scan, container, false)
    }

    /**
     * reqCode names the request the dialog waits for, as the tag.
     */
    fun show(fm: FragmentManager, reqCode: Int, cancelable: Boolean) {
        // Set before show so it applies to the dialog created for this showing.
        isCancelable = cancelable
        // The tag is the decimal request code, e.g. 7 becomes "7", so findFragmentByTag with that
        // string finds this dialog.
        show(fm, reqCode.toString())
    }
}
