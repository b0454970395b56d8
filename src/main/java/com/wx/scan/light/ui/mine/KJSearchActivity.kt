/*
 * Searches the saved document records for titles that contain a keyword, lists the matches, and
 * lets the user share, delete, rename or open the selected rows. getData asks the view model to
 * query the file list and observes fileList. The raw top-level list goes into datasAll, and
 * matches from up to three nesting levels are flattened into datas, which backs the adapter. Child
 * entries live as JSON text in a parent's fileDaoBeans, so editing a nested row means decoding its
 * parents, changing the child, re-encoding each level, and saving the top-level record through
 * updateFile. Nested rows are found by their creatTime. Rename and delete then watch the view
 * model's status LiveData for their tag before refreshing the list.
 */
package com.wx.scan.light.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMMineDocumentAdapter
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.home.QSMScanComplateActivity
import com.wx.scan.light.ui.zsscan.QSMShareFileScan
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel
import java.io.File
import java.lang.reflect.Type

import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Screen state lives in the two lists below: datas is what the user sees and selects, and datasAll
 * is what the code searches to find the parents of nested rows.
 */
class KJSearchActivity : QSMBaseVMActivity<QSMCameraViewModel>(), OnRefreshListener {

    /**
     * Created on first use. The same adapter instance is attached to the RecyclerView in initView
     * and refilled by getData.
     */
    val mAdapter: QSMMineDocumentAdapter by lazy { QSMMineDocumentAdapter(this) }
    /**
     * Flattened search hits. Adapter positions, click handlers and the backward delete loop all
     * index into this list. getData replaces it with a new list on every fileList update.
     */
    var datas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Read once from the launching intent. It is the default key for getData, so onResume and
     * pull-to-refresh repeat this search rather than one typed into the search box.
     */
    var keyword: String? = null
    /**
     * Created on the first delete tap and reused afterwards. Its confirm listener is set again on
     * every tap.
     */
    var commonTipDialog: CommonTipDialog? = null
    /**
     * Created on the first rename with the title of that row. Later renames reuse it and set the
     * shown text through setContent after show.
     */
    var editContentDialog: EditContentDialog? = null
    /**
     * Last top-level list delivered by fileList. Level 1 and level 2 rows are matched against the
     * JSON children of its folders.
     */
    var datasAll: List<FileDaoBean> = ArrayList();
    private var progressDialog: ProgressDialogDD? = null
    override fun setLayoutId(): Int {
        return R.layout.dd_activity_search
    }


    /**
     * A null or empty key returns early, so with no "keyword" extra the list stays empty until the
     * user searches from the keyboard. Each call starts a query and adds an observer whose
     * callback filters with this call's key.
     */
    private fun getData(searchKey: String? = keyword) {
        if (searchKey == null || searchKey.length == 0) {
            return
        }

        // The result arrives through fileList rather than as a return value. The observer
        // registered next does the filtering.
        mViewModel.queryFileList()
        mViewModel.fileList.observe(this, object : Observer<List<FileDaoBean>> {
            override fun onChanged(t: List<FileDaoBean>?) {
                if (t != null) {
                    // The unfiltered list is kept so that rename, delete and item click can later
                    // locate the parent records of nested hits.
                    datasAll = t;
                    datas = ArrayList()
                    if (t.isNotEmpty()) {
                        val gson = Gson()
                        var listType: Type =
                            object : TypeToken<MutableList<FileDaoBean>>() {}.type
                        // Walks top-level entries. A file whose title contains the key is added.
                        // Any entry that is not a matching file and has child JSON is decoded and
                        // searched one level down.
                        for (element in 0..t.size - 1) {
                            // Example with key "scan": a top-level file "scan1" is added here, a
                            // file "scan2" inside folder A is added at the next level, and "scan3"
                            // inside subfolder B of A is added at the innermost level.
                            if (!t[element].isFolder && t[element].title.contains(searchKey))
                                datas.add(t[element])
                            else if (!t[element].fileDaoBeans.isNullOrEmpty()) {
                                // The same TypeToken-based type is used for every level, since
                                // each level's fileDaoBeans holds a JSON array of FileDaoBean.
                                var childDatas = gson.fromJson(
                                    t[element].fileDaoBeans,
                                    listType
                                ) as MutableList<FileDaoBean>
                                for (d in 0..childDatas.size - 1) {
                                    if (!childDatas[d].isFolder && childDatas[d].title.contains(searchKey)) {
                                        datas.add(childDatas[d])
                                    } else if (!childDatas[d].fileDaoBeans.isNullOrEmpty()) {
                                        // Second-level children are decoded only for entries that
                                        // are not matching files and have their own child JSON.
                                        var childTwoDatas: MutableList<FileDaoBean> = gson.fromJson(
                                            childDatas[d].fileDaoBeans,
                                            listType
                                        ) as MutableList<FileDaoBean>
                                        // The innermost level is the last one searched. Titles are
                                        // tested without a folder check, and deeper JSON is not
                                        // decoded.
                                        for (d in 0..childTwoDatas.size - 1) {
                                            if (childTwoDatas[d].title.contains(searchKey))
                                                datas.add(childTwoDatas[d])
                                        }
                                    }
                                }
                            }
                        }

                        // The refresh spinner is stopped here only when the list was non-empty.
                        // onRefresh also stops it right after starting the query.
                        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
                    }
                    // Runs even when the list is empty, so a search with no records clears the old
                    // hits and shows the empty view.
                    mAdapter.setNewInstance(datas)
                }
            }
        })

    }
    /**
     * Renames the row at position through the shared edit dialog. A top-level row is edited in
     * place. A nested row is changed inside its parent's JSON, and the top-level record holding it
     * becomes the one saved.
     */
    private fun reName(position: Int, tag: String) {
        // The dialog is built once with the first row's title. For later rows the text is reset
        // through setContent after show.
        if (editContentDialog == null)
            editContentDialog = EditContentDialog(
                this,
                "重命名",
                mContext = datas[position].title
            )
        // Every call installs a new confirm listener, so the listener always uses this call's
        // position and tag.
        editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                // The tag passed from the rename button matches, so the selection bars close and
                // all items are unselected before the save.
                if (tag.equals("renmae_search_fifle")) {
                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    mAdapter.updateAllItems(false)
                }
                // Stays null when no record with a matching creatTime is found. In that case
                // nothing is saved and no status observer is added.
                var bean: FileDaoBean? = null
                // A level 0 row is itself a stored record, so its title and updateTime are changed
                // directly and it is saved as is.
                if (datas[position].level == 0) {
                    datas[position].title = content
                    datas[position].updateTime = System.currentTimeMillis()
                    bean = datas[position]
                }
                else if (datas[position].level == 1) {
                    val gson = Gson()
                    var listType: Type =
                        object : TypeToken<MutableList<FileDaoBean>>() {}.type
                    // The search goes through every top-level folder. The break only leaves the
                    // child loop, so if several folders hold the same creatTime, bean ends as the
                    // last one that matched.
                    for (element in 0 until datasAll.size) {
                        if (datasAll[element].isFolder) {
                            if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                var childDatas = gson.fromJson(
                                    datasAll[element].fileDaoBeans,
                                    listType
                                ) as MutableList<FileDaoBean>
                                if (childDatas != null && childDatas.size > 0) {
                                    for (d in childDatas.size - 1 downTo 0) {
                                        if (childDatas[d].creatTime == datas[position].creatTime) {
                                            childDatas[d].title = content
                                            childDatas[d].updateTime=System.currentTimeMillis()
                                            // Re-encoding the whole child list is what stores the
                                            // new title, because the parent keeps its children
                                            // only as this JSON string.
                                            datasAll[element].fileDaoBeans = gson.toJson(childDatas)
                                            bean = datasAll[element]
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (datas[position].level == 2) {
                    val gson = Gson()
                    var listType: Type =
                        object : TypeToken<MutableList<FileDaoBean>>() {}.type
                    for (element in 0 until datasAll.size) {
                        if (datasAll[element].isFolder) {
                            if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                var childDatas = gson.fromJson(
                                    datasAll[element].fileDaoBeans,
                                    listType
                                ) as MutableList<FileDaoBean>
                                if (childDatas != null && childDatas.size > 0) {
                                    for (d in 0 until childDatas.size) {
                                        if (childDatas[d].isFolder) {
                                            if (!childDatas[d].fileDaoBeans.isNullOrEmpty()) {
                                                val childTwoDatas = gson.fromJson(
                                                    childDatas[d].fileDaoBeans,
                                                    listType
                                                ) as MutableList<FileDaoBean>
                                                for (f in childTwoDatas.size - 1 downTo 0) {
                                                    if (childTwoDatas[f].creatTime == datas[position].creatTime) {
                                                        childTwoDatas[f].title = content
                                                        childTwoDatas[f].updateTime=System.currentTimeMillis()
                                                        // The order matters. The inner JSON must be written
                                                        // into childDatas[d] before childDatas is encoded,
                                                        // or the parent would keep the old title.
                                                        childDatas[d].fileDaoBeans =
                                                            gson.toJson(childTwoDatas)
                                                        datasAll[element].fileDaoBeans =
                                                            gson.toJson(childDatas)
                                                        bean = datasAll[element]
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The save is tagged so that only the matching status reply triggers a refresh.
                bean?.let {
                    mViewModel.updateFile(it, tag)
                    // Earlier status observers, from past renames or deletes, are removed first so
                    // that one reply does not run several old callbacks.
                    mViewModel.status.removeObservers(this@KJSearchActivity)

                    mViewModel.status.observe(this@KJSearchActivity, object : Observer<String> {
                        override fun onChanged(t: String?) {
                            if (t != null && (t.equals("renmae_search_fifle") || t.equals("renmae_search_fifle"))) {
                                MmkvUtil.set("isrefresh", true)
                                // Reloads with the intent keyword and sets the "isrefresh" flag in
                                // MmkvUtil. That reload is what shows a renamed level 1 or level 2
                                // row, because datas[position] itself was not edited for those
                                // levels.
                                getData()
                                mAdapter.notifyItemChanged(position)
                            }
                        }
                    })
                }
            }
        })
        // The dialog is shown before setContent so that the current row's title replaces any text
        // kept from an earlier rename.
        editContentDialog!!.show()
        editContentDialog!!.setContent(
            "重命名",
            mContext = datas[position].title
        )
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {
    }

    /**
     * Creates the progress dialog on first use with argument 1 and shows it through the fragment
     * manager. The delete status observer dismisses it.
     */
    fun showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = ProgressDialogDD(this, 1)
        }
        progressDialog!!.showDialog(supportFragmentManager)
    }

    /**
     * Wires every control. Loading does not start here: onResume calls getData after this runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        intent?.let {
            keyword = it.getStringExtra("keyword")
        }
        // Pull-to-refresh calls onRefresh on this activity, which repeats the intent keyword
        // search.
        findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)


        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ly_search));

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@KJSearchActivity.finish()
            }

        })
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@KJSearchActivity.finish()
            }

        })

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                mAdapter.updateAllItems(false)
            }
        })

        // Selects every item and then counts the chosen non-folder rows. The bars are not shown
        // here, and rename is hidden only when more than one file is chosen.
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mAdapter.updateAllItems(true)

                // Example: with three files and one folder, all become chosen, so count is 3 and
                // rename is hidden. Folders never add to the count.
                var count = 0
                for (index in 0 .. datas.size - 1){
                    if (datas[index].isChoose && !datas[index].isFolder)
                        count++
                }
                if (count > 1){
                    findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                }
            }
        })

        // Only the keyboard search action is handled, and true consumes it. Other actions return
        // false and fall through to the default handling.
        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The trimmed text is passed straight to getData. Text of only spaces trims to
                    // empty and shows a toast instead of searching.
                    if (v!!.text.toString().trim().length != 0) {
                        getData(v.text.toString().trim())
                    } else {
                        ToastUtils.showShort("搜索内容不能为空")
                    }

                    return true
                }
                return false
            }

        })
        // Collects the image files of all chosen rows and passes them to the share helper.
        // Afterwards the selection is cleared and both bars close, whether or not anything was
        // chosen.
        findViewById<TextView>(R.id.tv_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var filePaths: MutableList<File> = ArrayList()
                if (datas.size > 0)
                    for (k in 0 until datas.size) {
                        if (datas[k].isChoose) {
                            // images holds a JSON array of path strings. Each path becomes a File,
                            // so a row with three images adds three entries.
                            if (!datas[k].images.isNullOrEmpty()) {
                                var listType: Type = object : TypeToken<MutableList<String>>() {}.type
                                val list = Gson().fromJson(
                                    datas[k].images,
                                    listType
                                ) as MutableList<String>
                                for (i in list.indices)
                                    filePaths.add(File(list[i]))
                            }
                        }
                    }

                QSMShareFileScan.openFileByApp(this@KJSearchActivity, filePaths)
                mAdapter.updateAllItems(false)
                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.GONE
            }

        })
        // Asks for confirmation and then deletes the chosen rows. Nested rows are removed from
        // their parent's JSON and the parent is saved. Top-level rows go through deleteFile.
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Built once and reused. Title and message are set again after each show.
                if (commonTipDialog == null)
                    commonTipDialog = CommonTipDialog(this@KJSearchActivity, "温馨提示", "确定删除该文件吗？", true)
                commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        if (datas.size > 0) {
                            // Shown only when a chosen row will be deleted, since only those
                            // attach the callback that dismisses it.
                            if (datas.any { it.isChoose && !it.images.isNullOrEmpty() })
                                showProgressDialog()
                            // Walking from the end means removeAt(index) only shifts rows that
                            // have already been visited. Example: chosen rows 1 and 3 out of 4 are
                            // removed as 3 and then 1, and both indices stay valid.
                            for (index in datas.size - 1 downTo 0) {
                                if (datas[index].isChoose) {
                                    // Chosen rows with no images are skipped and stay in the list.
                                    if (!datas[index].images.isNullOrEmpty()) {
                                       if (index == datas.size - 1) {
                                            showProgressDialog()
                                        }
                                        // A top-level record is deleted by itself, and its row is
                                        // dropped right away, before the status reply arrives.
                                        if (datas[index].level == 0) {
                                            mViewModel.deleteFile(datas[index], "search_deleta_fifle")
                                            datas.removeAt(index)
                                        }
                                        else if (datas[index].level == 1) {
                                            // The row is removed from datas only if its creatTime
                                            // was found in some folder's children. Otherwise it
                                            // stays on screen.
                                            var isDelete = false;
                                            val gson = Gson()
                                            var listType: Type =
                                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                            for (element in 0 until datasAll.size) {
                                                if (datasAll[element].isFolder) {
                                                    if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                                        var childDatas = gson.fromJson(
                                                            datasAll[element].fileDaoBeans,
                                                            listType
                                                        ) as MutableList<FileDaoBean>
                                                        if (childDatas != null && childDatas.size > 0) {
                                                            // The search goes backward through the children. The
                                                            // first match is removed, the list is re-encoded
                                                            // into the folder, and the folder is saved with the
                                                            // update tag.
                                                            for (d in childDatas.size - 1 downTo 0) {
                                                                Log.v("测试", "childDatas : "+ childDatas.size + "  d :" + d  + "-----datas:" + datas.size + "  i" + index)

                                                                if (childDatas[d].creatTime == datas[index].creatTime) {
                                                                    childDatas.removeAt(d)
                                                                    datasAll[element].fileDaoBeans = gson.toJson(childDatas)
                                                                    mViewModel.updateFile(datasAll[element], "search_udapte_fifle")
                                                                    isDelete = true;
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (isDelete) {
                                                datas.removeAt(index)
                                            }
                                        } else if (datas[index].level == 2) {
                                            // Same flow as level 1, one level deeper. The
                                            // grandchild list loses the match and is encoded into
                                            // its folder child, which is encoded into the
                                            // top-level record that is saved.
                                            var isDelete = false;
                                            val gson = Gson()
                                            var listType: Type =
                                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                            for (element in 0 until datasAll.size) {
                                                if (datasAll[element].isFolder) {
                                                    if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                                        var childDatas = gson.fromJson(
                                                            datasAll[element].fileDaoBeans,
                                                            listType
                                                        ) as MutableList<FileDaoBean>
                                                        if (childDatas != null && childDatas.size > 0) {
                                                            for (d in 0 until childDatas.size) {
                                                                // Only folder children with child JSON can hold a
                                                                // level 2 row, so other children are passed over.
                                                                if (childDatas[d].isFolder && !childDatas[d].fileDaoBeans.isNullOrEmpty()) {
                                                                    val childTwoDatas = gson.fromJson(
                                                                        childDatas[d].fileDaoBeans,
                                                                        listType
                                                                    ) as MutableList<FileDaoBean>
                                                                    for (f in childTwoDatas.size - 1 downTo 0) {
                                                                        if (childTwoDatas[f].creatTime == datas[index].creatTime) {
                                                                            childTwoDatas.removeAt(f)
                                                                            // Inner JSON first, then the outer JSON. In the
                                                                            // other order the saved record would still contain
                                                                            // the deleted grandchild.
                                                                            childDatas[d].fileDaoBeans = gson.toJson(childTwoDatas)
                                                                            datasAll[element].fileDaoBeans = gson.toJson(childDatas)
                                                                            mViewModel.updateFile(datasAll[element], "search_udapte_fifle")
                                                                            isDelete = true
                                                                            break
                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (isDelete) {
                                                datas.removeAt(index)
                                            }
                                        }
                                        // One status callback is kept, the earlier ones dropped.
                                        // Either delete tag marks isrefresh and redraws the list.
                                        // Any non-null status hides both bars and dismisses the
                                        // progress dialog.
                                        mViewModel.status.removeObservers(this@KJSearchActivity)
                                        mViewModel.status.observe(this@KJSearchActivity, object : Observer<String> {
                                            override fun onChanged(t: String?) {
                                                if (t != null) {
                                                    if (t.equals("search_deleta_fifle") || t.equals("search_udapte_fifle")) {
                                                        MmkvUtil.set("isrefresh", true)
                                                        mAdapter.notifyDataSetChanged()
                                                    }
                                                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                                                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                                                    progressDialog?.dismiss()
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                })
                // show comes before setType and setTitle so that the reused dialog always shows
                // this fixed prompt.
                commonTipDialog!!.show()
                commonTipDialog!!.setType("确定删除该文件吗？")
                commonTipDialog!!.setTitle("温馨提示")
            }
        })
        // Calls reName for each chosen row with images. The rename button is hidden once two or
        // more files are chosen, so this normally runs for a single row.
        findViewById<TextView>(R.id.tv_rename).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (datas.size > 0)
                    for (k in 0 until datas.size) {
                        if (datas[k].isChoose) {
                            if (!datas[k].images.isNullOrEmpty()) {
                                reName(k, "renmae_search_fifle")
                            }
                        }
                    }


            }

        })

        // The empty view shows while the adapter has no items, for example before any search or
        // when nothing matches.
        findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter
        val view: View = LayoutInflater.from(this).inflate(R.layout.dd_layout_empty, null)
        mAdapter.setEmptyView(view)
        // Handles taps on a row's choose icon. It toggles that item and then sets the visibility
        // of rename and of both bars from the number of chosen files.
        mAdapter.setOnItemChildClickListener(object : com.chad.library.adapter.base.listener.OnItemChildClickListener {
            override fun onItemChildClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.iv_search_choose) {
                    // The adapter toggles the item's isChoose. The count below reads datas, so it
                    // reflects the new state.
                    mAdapter.updateItems(position)
                    var count = 0
                    for (k in 0 until datas.size) {
                        if (datas[k].isChoose) {
                            if (!datas[k].isFolder)
                                count++
                        }
                    }
                    // Example: one chosen file gives count 1, so rename stays visible and both
                    // bars show. A second file makes count 2 and hides rename. Unchoosing all
                    // gives 0 and hides both bars.
                    if (count >= 2) {
                        findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                    }
                    if (count == 0) {
                        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            View.VISIBLE
                    }
                }
            }
        })

        // Opens the tapped row. Types 4 and 5 go to the photo preview, and all other types go to
        // the scan result screen. In both cases the selection is cleared and the bars are hidden
        // afterwards.
        mAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(madapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (datas[position].type != 5 && datas[position].type != 4) {
                    // A row with no images opens nothing, but the selection reset at the end still
                    // runs.
                    if (!datas[position].images.isNullOrEmpty()) {
                        val eidou = ArrayList<String>()
                        var listType: Type = object : TypeToken<MutableList<String>>() {}.type
                        val list = Gson().fromJson(
                            datas[position].images,
                            listType
                        ) as MutableList<String>
                        for (i in list.indices)
                            eidou.add(list[i])
                        // id is the top-level record that holds this row. It stays 0 if no folder
                        // contains a match.
                        var id = 0;
                        if (datas[position].level == 0) {
                            id = datas[position].id
                        }
                        else if (datas[position].level == 1) {
                            val gson = Gson()
                            var listType: Type =
                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                            for (element in 0 until datasAll.size) {
                                if (datasAll[element].isFolder) {
                                    if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                        var childDatas = gson.fromJson(
                                            datasAll[element].fileDaoBeans,
                                            listType
                                        ) as MutableList<FileDaoBean>
                                        if (childDatas != null && childDatas.size > 0) {
                                            for (d in childDatas.size - 1 downTo 0) {
                                                if (childDatas[d].creatTime == datas[position].creatTime) {
                                                    id = datasAll[element].id
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (datas[position].level == 2) {
                            val gson = Gson()
                            var listType: Type =
                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                            for (element in 0 until datasAll.size) {
                                if (datasAll[element].isFolder) {
                                    if (!datasAll[element].fileDaoBeans.isNullOrEmpty()) {
                                        var childDatas = gson.fromJson(
                                            datasAll[element].fileDaoBeans,
                                            listType
                                        ) as MutableList<FileDaoBean>
                                        if (childDatas != null && childDatas.size > 0) {
                                            for (d in 0 until childDatas.size) {
                                                if (childDatas[d].isFolder) {
                                                    if (!childDatas[d].fileDaoBeans.isNullOrEmpty()) {
                                                        val childTwoDatas = gson.fromJson(
                                                            childDatas[d].fileDaoBeans,
                                                            listType
                                                        ) as MutableList<FileDaoBean>
                                                        for (f in childTwoDatas.size - 1 downTo 0) {
                                                            if (childTwoDatas[f].creatTime == datas[position].creatTime) {
                                                                id = datasAll[element].id
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The scan result screen gets the top-level id plus a Photo built from the
                        // row's image paths, type label, title, cardType, level and creatTime.
                        // creatTime must not be null, because of the non-null assertion.
                        startActivity(Intent(this@KJSearchActivity, QSMScanComplateActivity::class.java)
                            .putExtra("id",id)
                            .putExtra(
                            "photos",
                            Photo(
                                eidou,
                                getType(datas[position].type),
                                datas[position].title,
                                datas[position].cardType,
                                datas[position].level,
                                datas[position].creatTime!!
                            )
                        ))
                    }
                } else {
                    // The preview path builds the same Photo but passes level 0 and no id.
                    if (!datas[position].images.isNullOrEmpty()) {
                        val eidou = ArrayList<String>()
                        var listType: Type = object : TypeToken<MutableList<String>>() {}.type
                        val list = Gson().fromJson(
                            datas[position].images,
                            listType
                        ) as MutableList<String>
                        for (i in list.indices)
                            eidou.add(list[i])
                        startActivity(Intent(this@KJSearchActivity, PreviewPhotoActivity::class.java).putExtra(
                            "photos",
                            Photo(
                                eidou,
                                getType(datas[position].type),
                                datas[position].title,
                                datas[position].cardType,
                                0,
                                datas[position].creatTime!!
                            )
                        ))
                    }
                }
                // Runs after either branch, so opening a row always exits selection mode.
                mAdapter.updateAllItems(false)
                findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.GONE
            }
        })
    }

    /**
     * Left empty. Observers are registered in getData, reName and the delete handler instead.
     */
    override fun startObserve() {
    }
    /**
     * Starts a new query with the intent keyword and stops the spinner at once, without waiting
     * for the result. Both bars are hidden as well.
     */
    override fun onRefresh(refreshLayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
        getData()
        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.ly_top_file).visibility =
            View.GONE
    }

    /**
     * Maps type codes 1 to 5 to fixed labels. Any other value, including 0 or a negative number,
     * gets the default label.
     */
    private  fun  getType(talent:Int):String{
        return when(talent){
            1->{"文字提取"}
            2->{"电子证件"}
            3->{"扫描二维码"}
            4->{"拍照翻译"}
            5->{"格式转换"}
            else->{"文档扫描"}
        }
    }

    /**
     * Resolves the view model through Koin, with no qualifier and no parameters.
     */
    override fun initVM(): QSMCameraViewModel {
        return getViewModel(QSMCameraViewModel::class, null, null)
    }

    /**
     * Runs on first start and on each return from another screen, so renames or deletes made
     * elsewhere show up. With no intent keyword it returns early in getData.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

}
