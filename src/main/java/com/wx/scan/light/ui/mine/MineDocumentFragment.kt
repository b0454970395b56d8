/*
 * Shows the user's saved scans as a list that can be opened as folders up to two levels deep.
 * Level 0 lists the root items loaded through the view model; level 1 and level 2 list the
 * contents of an opened folder, parsed from that folder's fileDaoBeans JSON. getDatas returns the
 * list for the current level, and sorting, selection, sharing, renaming and the adapter all work
 * through it. The view model result arrives in startObserve, which replaces the root list and
 * resets the adapter. The four header bars (ly_top, ly_top_file, ly_search, ly_buttom_action) are
 * shown or hidden to switch between normal, selection and search modes.
 */
package com.wx.scan.light.ui.mine

import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMMineDocumentAdapter
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.MoreFoldDialogDD
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.dialog.SortDialogDD
import com.wx.scan.light.ext.showSoftInput
import com.wx.scan.light.ui.base.QSMBaseVMFragment
import com.wx.scan.light.ui.home.QSMScanComplateActivity
import com.wx.scan.light.ui.zsscan.QSMShareFileScan
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Acts as its own pull-to-refresh listener; initView registers it on sry_content.
 */
class MineDocumentFragment : QSMBaseVMFragment<QSMCameraViewModel>(),
    OnRefreshListener {

    /**
     * Built lazily with requireActivity(), so it must first be read while the fragment is
     * attached.
     */
    internal val mAdapter: QSMMineDocumentAdapter by lazy {
        QSMMineDocumentAdapter(requireActivity())
    }

    override fun setLayoutResId(): Int {
        return R.layout.dd_fragment_mine_document
    }


    /**
     * Resolves the view model through Koin with no qualifier and no parameters.
     */
    override fun initVM(): QSMCameraViewModel {
        return getViewModel(
            QSMCameraViewModel::class,
            null,
            null
        )
    }

    /**
     * The safe call skips loading when there is no view model; results come back asynchronously
     * through fileList in startObserve.
     */
    private fun getData() {
        mViewModel?.queryFileList()
    }

    override fun initData() {
        getData()
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)

        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ly_top))
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ly_top_file))
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ly_search))

        // Leaves selection mode: the normal top bar returns, the selection and action bars hide,
        // and every item is unchosen.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }

        // After choosing everything, counts the chosen items that are not folders. Example: three
        // files and one folder give checkNum 3, so rename is hidden because it acts on a single
        // item.
        requireView().findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            mAdapter.updateAllItems(true)
            var checkNum = 0
            for (i in getDatas().indices) {
                if (getDatas()[i].isChoose && !getDatas()[i].isFolder) {
                    checkNum++
                }
            }

            if (checkNum > 1) {
                requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }
        }

        // Steps up one folder level, from 2 to 1 or from 1 to 0. childDatas is kept, so returning
        // to level 1 shows the same opened folder again. The back button hides only once the root
        // is reached.
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener {
            if (level == 2) {
                level = 1
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            } else if (level == 1) {
                level = 0
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }
            if (level == 0) {
                requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
            // Re-sorts the list for the new level with the current sortType before handing it to
            // the adapter.
            sortData()
            mAdapter.setNewInstance(getDatas())
        }
        // Opens the keyboard and swaps the normal top bar for an empty search field.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_search).showSoftInput()
            requireView().findViewById<EditText>(R.id.et_search_content).setText("")
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            // getDatas only points oldDatas at the current level's list; the list itself does not
            // change before the redraw.
            getDatas()
            mAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.et_search_content)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Only IME_ACTION_SEARCH is consumed. Other editor actions return false so the
                // default handling still runs.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //搜索功能
                        if (v!!.text.toString().trim().isNotEmpty()) {
                            MmkvUtil.set("isFirst", true)
                            // A non-empty trimmed keyword opens the search screen with request
                            // code 300. toOne then resets the tree to the root and reloads it.
                            startActivityForResult(
                                Intent(requireActivity(), KJSearchActivity::class.java).putExtra(
                                    "keyword",
                                    v.text.toString().trim()
                                ), 300
                            )
                            toOne()
                        } else {
                            ToastUtils.showShort("搜索内容不能为空")
                        }
                        return true
                    }
                    return false
                }
            })

        // Gathers the files of every chosen item. Each item's images field is a JSON array of
        // paths, and items with null or empty images add nothing. Example: two chosen items
        // holding 2 and 3 paths share 5 files. Afterwards selection mode is closed.
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            var files = mutableListOf<File>()
            if (getDatas().isNotEmpty()) {
                for (i in getDatas().indices) {
                    if (getDatas()[i].isChoose) {
                        if (!getDatas()[i].images.isNullOrEmpty()) {
                            val listType = StringListTypeToken().type
                            val photo = Gson().fromJson<List<String>>(getDatas()[i].images, listType)
                            for (ds in photo.indices) {
                                files.add(File(photo[ds]))
                            }
                        }
                    }
                }
            }
            QSMShareFileScan.openFileByApp(requireActivity(), files)
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }

        // Deleting the chosen items is handled by a separate listener that holds this fragment.
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteChosenClickListener(this))

        // Opens the rename dialog for each chosen index in turn. The tag is passed on to
        // RenameConfirmListener.
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            if (getDatas().isNotEmpty()) {
                for (i in getDatas().indices) {
                    if (getDatas()[i].isChoose) {
                        reName(i, "renmae_fifle")
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter
        val empty = LayoutInflater.from(requireActivity()).inflate(R.layout.dd_layout_empty, null)
        // BaseQuickAdapter shows this view whenever the list it holds is empty.
        mAdapter.setEmptyView(empty)

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(madapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The folder menu and the selection toggle are handled by the row's helper.
                MineItemChildClickListener(this@MineDocumentFragment).onItemChildClick(madapter, view, position)

                // init is the same list object that getDatas returned, so the toggle changes the
                // current level's list directly. Assigning it back keeps the level's field
                // pointing at that same list.
                if (view.id == R.id.iv_check) {
                    var init = getDatas()
                    for (i in init.indices) {
                        if (i == position) {
                            // A tap on a chosen item unchooses it.
                            init[i].isChoose = !init[i].isChoose
                        }
                    }
                    when (level) {
                        0 -> {
                            datas = init
                        }
                        1 -> {
                            childDatas = init
                        }
                        2 -> {
                            childTwoDatas = init
                        }
                    }
                    mAdapter.notifyItemChanged(position)
                    // Recounts the chosen non-folder items and hides rename once more than one is
                    // chosen.
                    var checkNum = 0
                    for (i in getDatas().indices) {
                        if (getDatas()[i].isChoose && !getDatas()[i].isFolder) {
                            checkNum++
                        }
                    }

                    if (checkNum > 1) {
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    }
                }
            }

        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, postion: Int) {
                // Types 4 and 5 always open in the photo preview and return here, even when they
                // have no images, so they are never entered as folders. creatTime must be
                // non-null, or the !! throws.
                if (getDatas()[postion].type == 5 || getDatas()[postion].type == 4) {
                    if (!getDatas()[postion].images.isNullOrEmpty()) {
                        var photosIamges = mutableListOf<String>()
                        val listType =
                            StringListTypeToken().type
                        val photo =
                            Gson().fromJson<List<String>>(getDatas()[postion].images, listType)
                        for (i in photo.indices) {
                            photosIamges.add(photo[i])
                        }
                        val photos = Photo(
                            photosIamges,
                            getType(getDatas()[postion].type),
                            getDatas()[postion].title,
                            getDatas()[postion].cardType,
                            level,
                            getDatas()[postion].creatTime!!,
                        )
                        MmkvUtil.set("isFirst", true)
                        startActivity(
                            Intent(
                                requireActivity(), PreviewPhotoActivity::class.java
                            )
                                .putExtra("photos", photos)
                        )
                    }
                    return
                }


                // Ignores taps on positions outside the current list. Any selection is cleared
                // before the tap is acted on.
                if (getDatas().size > postion) {
                    mAdapter.updateAllItems(false)

                    // Remembers which folder was opened: positon indexes datas at the root,
                    // childPositon indexes childDatas at level 1.
                    if (level == 0) {
                        this@MineDocumentFragment.positon = postion
                    } else if (level == 1) {
                        this@MineDocumentFragment.childPositon = postion
                    }

                    if (getDatas()[postion].isFolder) {
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                            View.VISIBLE
                        // At the root, the tapped folder's fileDaoBeans JSON becomes childDatas,
                        // or an empty list when that field is blank. Example: a folder at index 3
                        // sets positon to 3, fills childDatas and moves to level 1.
                        if (level == 0) {
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.VISIBLE
                            if (getDatas()[postion].isFolder) {
                                val listType =
                                    FileDaoListTypeToken().type

                                if (!getDatas()[this@MineDocumentFragment.positon].fileDaoBeans
                                        .isNullOrEmpty()
                                ) {
                                    childDatas = Gson().fromJson(
                                        getDatas()[this@MineDocumentFragment.positon].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childDatas = mutableListOf<FileDaoBean>();
                                }
                            }
                            level = 1
                            sortData()
                            mAdapter.setNewInstance(getDatas())
                        } else if (level == 1) {
                            // At level 1 the add-folder button hides, so nothing new can be
                            // created at level 2. The tapped folder's contents become
                            // childTwoDatas. A folder tapped at level 2 is not opened; the list is
                            // only re-sorted.
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                View.GONE
                            if (getDatas()[postion].isFolder) {
                                val listType =
                                    FileDaoListTypeToken().type
                                if (!getDatas()[postion].fileDaoBeans
                                        .isNullOrEmpty()
                                ) {
                                    childTwoDatas = Gson().fromJson(
                                        getDatas()[postion].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childTwoDatas = mutableListOf<FileDaoBean>();
                                }

                            }
                            level = 2
                        }
                        sortData()
                        mAdapter.setNewInstance(getDatas())
                    } else {
                        // Items without images do nothing beyond the bar reset below.
                        if (!getDatas()[postion].images.isNullOrEmpty()) {
                            var photosIamges = mutableListOf<String>()
                            val listType =
                                StringListTypeToken().type
                            val photo =
                                Gson().fromJson<List<String>>(getDatas()[postion].images, listType)
                            for (i in photo.indices) {
                                photosIamges.add(photo[i])
                            }
                            val photos = Photo(
                                photosIamges,
                                getType(getDatas()[postion].type),
                                getDatas()[postion].title,
                                getDatas()[postion].cardType,
                                level,
                                getDatas()[postion].creatTime!!,
                            )
                            MmkvUtil.set("isFirst", true)
                            // The id sent is the tapped item's own id at the root. Inside folders
                            // it is the id of the opened root folder: at level 1 after opening
                            // root index 3, every file sends datas[3].id.
                            startActivity(
                                Intent(
                                    requireActivity(), QSMScanComplateActivity::class.java
                                )
                                    .putExtra(
                                        "id",
                                        if (level == 0) datas[postion].id else datas[this@MineDocumentFragment.positon].id
                                    )
                                    .putExtra("photos", photos)
                            )
                        }

                    }
                    // Every valid tap ends in normal mode, with the selection, action and search
                    // bars hidden.
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE

                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                }
            }
        })



        // Sort uses RxUtils.doubleClick with SortClickListener. Creating a folder is handled by
        // NewFolderClickListener.
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_sort), SortClickListener(this))
        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener(NewFolderClickListener(this))
    }

    /**
     * 排序类型
     */
    var sortType = 0
    /**
     * Index in datas of the root folder that is open. It is used to pick the id passed to the
     * completion screen.
     */
    var positon = 0
    /**
     * Index in childDatas of the level 1 folder that was opened.
     */
    var childPositon = 0
    var isRefresh = false
    /**
     * The list most recently returned by getDatas; it is the same object as one of the level
     * lists, not a copy.
     */
    var oldDatas = mutableListOf<FileDaoBean>()
    /**
     * Folder depth: 0 for the root, 1 and 2 inside folders.
     */
    var level = 0
    var sortDialog: SortDialogDD? = null;

    /**
     * Resets the sort to newest first. Only the root reloads from the view model; inside a folder
     * the spinner stops at once and nothing is reloaded. All bars return to normal mode.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefresh = true
        sortType = 0
        if (level == 0) {
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        }
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
    }

    /**
     * Root items as delivered by the view model's fileList.
     */
    internal var datas = mutableListOf<FileDaoBean>()
    /**
     * Contents of the open root folder and of the open level 1 folder. Gson builds these as new
     * objects, so changing them leaves the parent's fileDaoBeans string as it was.
     */
    var childDatas = mutableListOf<FileDaoBean>()
    var childTwoDatas = mutableListOf<FileDaoBean>()

    // List shown for the current folder level
    fun getDatas(): MutableList<FileDaoBean> {
        // Returns the level's own list rather than a copy, so sorting, reversing or toggling
        // through the result changes that list. A level outside 0 to 2 returns whatever oldDatas
        // last held.
        if (level == 0) {
            oldDatas = datas
        } else if (level == 1) {
            oldDatas = childDatas
        } else if (level == 2) {
            oldDatas = childTwoDatas
        }
        return oldDatas
    }

    /**
     * Returns the lazy adapter, creating it on the first call.
     */
    fun getMAdapter(): QSMMineDocumentAdapter {
        return mAdapter
    }

    // 是否倒序
    var isInvertSord = true;
    //排序
    fun sortData() {
        // Sorts the current level's list in place by the stored sortType, then redraws: creation
        // time (0 new to old, 1 old to new), update time (2, 3), file name by pinyin (4 A-Z, 5 Z-A).
        // Descending orders are an ascending sort followed by reverse, so null keys end up last.
        // Values outside 0 to 5 leave the order unchanged but still redraw.
        when (sortType) {
            0 -> {
                // Example: creation times 5, 9, 7 sort to 5, 7, 9, then reverse to 9, 7, 5.
                getDatas().sortWith(CreateTimeComparator())
                getDatas().reverse()
            }
            1 -> {
                getDatas().sortWith(CreateTimeComparator())
            }
            2 -> {
                getDatas().sortWith(UpdateTimeComparator())
                getDatas().reverse()
            }
            3 -> {
                getDatas().sortWith(UpdateTimeComparator())
            }
            4 -> {
                getDatas().sortWith(PinyinTitleComparator())
            }
            5 -> {
                getDatas().sortWith(PinyinTitleComparator())
                getDatas().reverse()
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * postion must be a valid index in the current level's list. The dialog is created once and
     * reused, and setContent refreshes its title for each call. The confirm listener is replaced
     * on every call so it carries the current position and tag.
     */
    fun reName(postion: Int, tag: String) {
        if (editContentDialog == null) {
            editContentDialog = EditContentDialog(
                requireActivity(), "重命名", mContext = getDatas()[postion].title
            )
        }
        with(editContentDialog) {
            this?.setConfirmListen(RenameConfirmListener(this@MineDocumentFragment, tag, postion))
            this?.show()
            this?.setContent("重命名", mContext = getDatas()[postion].title)
        }
    }

    /**
     * Observes with the fragment as lifecycle owner, and a null list is ignored. Each delivery
     * stops the refresh spinner and replaces the root list, sorted newest first whatever sortType
     * holds. The adapter then gets that root list with nothing chosen.
     */
    override fun startObserve() {
        mViewModel.fileList.observe(this, object : Observer<MutableList<FileDaoBean>?> {
            override fun onChanged(it: MutableList<FileDaoBean>?) {
                it?.let {
                    requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()

                    datas = it
                    this@MineDocumentFragment.datas.sortWith(CreateTimeComparator())
                    datas.reverse()
                    oldDatas = datas
                    mAdapter.setNewInstance(oldDatas)
                    mAdapter.updateAllItems(false)
                }
            }
        })

    }

    /**
     * An "isrefresh" flag stored in MMKV triggers a full reset and reload. The flag is cleared
     * afterwards, so this runs once per flag.
     */
    override fun onResume() {
        super.onResume()
        if (MmkvUtil.getBooleanNew("isrefresh")) {
            toOne()
            MmkvUtil.set("isrefresh", false)
        }
    }

    /**
     * Returns to the root with empty lists, zeroed indices and default bar visibility, then
     * reloads. Until the view model answers, datas stays empty.
     */
    private fun toOne() {
        isRefresh = true
        childDatas = mutableListOf<FileDaoBean>()
        childTwoDatas = mutableListOf<FileDaoBean>()
        level = 0
        positon = 0
        childPositon = 0
        oldDatas = mutableListOf<FileDaoBean>()
        datas = mutableListOf<FileDaoBean>()
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        getData()
    }

    /**
     * 获取图片类型
     */
    private fun getType(type: Int): String {
        when (type) {
            2 -> return "证件扫描"
            1 -> return "文字提取"
            3 -> return "添加水印"
            4 -> return "拉伸图像恢复"
            5 -> return "格式转换"
            else -> return "文档扫描"
        }
    }

    /**
     * Created on the first rename and reused for later ones.
     */
    var editContentDialog: EditContentDialog? = null
    var commonTipDialog: CommonTipDialog? = null
    var moreFoldDialog: MoreFoldDialogDD? = null

    var progressDialog: ProgressDialogDD? = null
    /**
     * The dialog is created once and shown again on each later call through the child fragment
     * manager.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogDD(requireActivity(), 1)
        }
        progressDialog?.showDialog(childFragmentManager)
    }

}
