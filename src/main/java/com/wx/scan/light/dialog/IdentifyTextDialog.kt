/*
 * Shows one recognised-text entry at a time with a page counter and reports each button as a
 * number to the listener. The only state is index: the previous and next buttons move it within
 * 0..size-1 and redraw through showPage, and viewCreated wires the buttons before drawing the
 * first page.
 */
package com.wx.scan.light.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.wx.scan.light.R
import com.wx.scan.light.bean.WordsResultBean

/**
 * The recognised text, page by page. Actions reach onSelectActionListener: 0 back, 1 save every
 * page, 3 previous page, 4 next page.
 */
class IdentifyTextDialog(val mContext: FragmentActivity, private val texts: MutableList<WordsResultBean>) :
    BaseDialogFragment() {

    var onSelectActionListener: OnSelectActionListener? = null
    /**
     * Position of the shown entry in texts; starts on the first page.
     */
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_identify_text

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            onSelectActionListener?.sure(0)
            buttonListener?.cancel()
        }
        view.findViewById<View>(R.id.tv_save).setOnClickListener {
            onSelectActionListener?.sure(1)
            buttonListener?.confirm()
        }
        view.findViewById<View>(R.id.tv_previous).setOnClickListener {
            // On the first page the tap does nothing, and no 3 reaches the listener.
            if (index > 0) {
                index--
                showPage()
                onSelectActionListener?.sure(3)
            }
        }
        view.findViewById<View>(R.id.tv_next).setOnClickListener {
            // With 3 pages the index stops at 2; with an empty list size-1 is -1, so next never
            // moves.
            if (index < texts.size - 1) {
                index++
                showPage()
                onSelectActionListener?.sure(4)
            }
        }
        showPage()
    }

    private fun showPage() {
        // Before the view exists there is nothing to draw into.
        val root = view ?: return
        // getOrNull keeps an empty list from throwing; the text is then blank.
        root.findViewById<TextView>(R.id.tv_text).text = texts.getOrNull(index)?.words ?: ""
        // One-based for the reader, e.g. index 1 of 3 pages reads "2/3".
        root.findViewById<TextView>(R.id.tv_page).text = "${index + 1}/${texts.size}"
    }

    interface OnSelectActionListener {
        fun sure(index: Int)
    }
}
