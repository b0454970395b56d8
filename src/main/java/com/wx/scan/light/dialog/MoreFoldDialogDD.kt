/*
 * Bottom sheet for one folder that shows its title and file count, passes rename as 0 and delete
 * as 2 to the listener, and dismisses itself on cancel. title and fileDaoBeans can be replaced
 * through setContent at any time: showContent draws them only while the view exists, and
 * viewCreated draws them once it does, so values set before the dialog is shown still appear.
 */
package com.wx.scan.light.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.wx.scan.light.R

/**
 * The "more" menu of a folder: its name and how many files it holds, rename (0) or delete (2).
 */
class MoreFoldDialogDD(
    val mContext: Activity,
    private var title: String,
    private var fileDaoBeans: String?
) : KJCommonDialog() {

    var onSelectSaveListener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_more_fold

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // Anchors the sheet to the bottom of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            onSelectSaveListener?.save(0)
        }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onSelectSaveListener?.save(2)
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        showContent()
    }

    fun setContent(title: String, fileDaoBeans: String?) {
        this.title = title
        this.fileDaoBeans = fileDaoBeans
        showContent()
    }

    private fun showContent() {
        // Without a view the new values are only stored.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_title).text = title
        // Counts the elements of the JSON array without reading them, e.g. a two-object array
        // gives 2; null or "" gives 0.
        val count = if (fileDaoBeans.isNullOrEmpty()) 0 else Gson().fromJson(fileDaoBeans, Array<Any>::class.java).size
        root.findViewById<TextView>(R.id.tv_num).text = "${count}个文件"
    }

    interface OnSelectSaveListener {
        fun save(keyType: Int)
    }
}
