/*
 * A bottom dialog fragment that loads all top-level rows through the view model, then lets the
 * user walk down at most two folder levels. open records which folder was taken at each level and
 * decodes its children from the JSON column; back steps up a level; showLevel redraws the title
 * and the folder list for the current level. Confirm hands the whole path (level, indexes and
 * decoded lists) to the listener and closes.
 */
package com.wx.scan.light.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMFolderAdapter
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.vm.QSMCameraViewModel

/**
 * Chooses where a scan is saved: the documents' top level (level 0), a folder (level 1) or a
 * folder inside it (level 2).
 */
class FileButtomDialogDD(val mContext: FragmentActivity, val viewModel: QSMCameraViewModel) : KJCommonDialog() {

    private var listener: OnSelectSaveListener? = null
    private val adapter by lazy { QSMFolderAdapter(mContext) }

    /** Every top-level document; positon indexes this list. */
    private var datas = mutableListOf<FileDaoBean>()
    /**
     * 0, 1 or 2; it drives what showLevel lists and what confirm reports.
     */
    private var level = 0
    /**
     * Set when a top-level folder is opened and kept when going back.
     */
    private var positon = 0
    /**
     * Index among the folders of childDatasAll, not among all of its children.
     */
    private var childPositon = 0
    /**
     * Every child of the opened top-level folder, documents included; childTwoDatasAll is the same
     * one level deeper.
     */
    private var childDatasAll = mutableListOf<FileDaoBean>()
    private var childTwoDatasAll = mutableListOf<FileDaoBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog is made, so the style applies.
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_file_bottom

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        view.findViewById<RecyclerView>(R.id.rv_folder).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = this@FileButtomDialogDD.adapter
        }
        adapter.setOnItemClickListener { _, _, position -> open(adapter.getItem(position)) }
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener { back() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Documents inside folders are stored in their top-level row, which the result screen
            // opens by its id.
            val id = if (level == 0) 0 else datas[positon].id
            listener?.save(id, datas, level, positon, childPositon, childDatasAll, childTwoDatasAll)
            dismiss()
        }
        // Each new list replaces datas and redraws, even while inside a folder.
        viewModel.fileList.observe(viewLifecycleOwner) { list ->
            datas = list ?: mutableListOf()
            showLevel()
        }
        viewModel.queryFileList()
    }

    /** Goes one level down into the tapped folder. */
    private fun open(folder: FileDaoBean) {
        if (level == 0) {
            // Index in the full datas list, although only folders were shown.
            positon = datas.indexOf(folder)
            childDatasAll = children(folder)
            level = 1
        } else if (level == 1) {
            // Looked up among folders only, matching the list shown at level 1.
            childPositon = folders(childDatasAll).indexOf(folder)
            childTwoDatasAll = children(folder)
            // Level 2 is the deepest; at that level open only redraws.
            level = 2
        }
        showLevel()
    }

    private fun back() {
        if (level > 0) {
            level--
            showLevel()
        }
    }

    private fun showLevel() {
        val root = view ?: return
        // Level 2 shows the sub-folder's title with an empty list, as nothing lies deeper.
        val (title, shown) = when (level) {
            0 -> "文档首页" to folders(datas)
            // Level 1 lists only the sub-folders of the opened folder; documents are not shown.
            1 -> datas[positon].title to folders(childDatasAll)
            else -> folders(childDatasAll)[childPositon].title to mutableListOf()
        }
        root.findViewById<TextView>(R.id.tv_title).text = title
        root.findViewById<TextView>(R.id.tv_back).visibility = if (level == 0) View.GONE else View.VISIBLE
        adapter.setList(shown)
    }

    private fun folders(list: List<FileDaoBean>): MutableList<FileDaoBean> = list.filter { it.isFolder }.toMutableList()

    private fun children(folder: FileDaoBean): MutableList<FileDaoBean> {
        // Null or empty JSON gives an empty list without calling Gson.
        if (folder.fileDaoBeans.isNullOrEmpty()) return mutableListOf()
        // Decodes the JSON array kept in the folder's fileDaoBeans into new FileDaoBean objects on
        // each call.
        return Gson().fromJson(folder.fileDaoBeans, object : TypeToken<MutableList<FileDaoBean>>() {}.type)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.listener = listener
    }

    interface OnSelectSaveListener {
        fun save(
            id: Int,
            datas: MutableList<FileDaoBean>,
            level: Int,
            positon: Int,
            childpositon: Int,
            childDatasAll: MutableList<FileDaoBean>,
            childTwoDatasAll: MutableList<FileDaoBean>
        )
    }
}
