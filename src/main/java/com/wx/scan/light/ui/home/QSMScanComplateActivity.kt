/*
 * Shows the pages of one saved document and runs the share dialog's actions, delete and text
 * export, either on all pages or on the ones picked in choose mode. initView takes the pages from
 * the intent so the grid fills at once. initData asks the view model for the top-level row, and
 * startObserve keeps that row and replaces the pages with the images stored in the matching
 * record. Rename and delete change the row itself for a level-0 document; for deeper documents
 * they rewrite the nested JSON inside the top-level row and then store it. Each store is followed
 * by observeStatus, which flags a refresh and closes the screen on a "complate_delete" status.
 */
package com.wx.scan.light.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMPhotoComplateAdapter
import com.wx.scan.light.adapter.QSMPhotoComplateChooseAdapter
import com.wx.scan.light.bean.PhotoAlbumBean
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.DeleteHistoryDialogDD
import com.wx.scan.light.dialog.ShareDialogDD
import com.wx.scan.light.dialog.TextDCDialogDD
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.mine.FileDaoListTypeToken
import com.wx.scan.light.ui.mine.StringListTypeToken
import com.wx.scan.light.ui.zsscan.QSMShareFileScan
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMFileUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * The saved document: its pages, and rename, save as PDF, save to the album, share, export text
 * and delete. Started with `id` (the row, or for a document inside folders the top-level row that
 * holds it) and `photos` (its pages, title, level and creatTime).
 */
class QSMScanComplateActivity : QSMBaseVMActivity<QSMCameraViewModel>() {
    /**
     * Passed to queryFile and to the text export dialog; it is 0 when the intent carries none.
     */
    private var id = 0
    private var photos: Photo? = null
    /** The database row the document is stored in: the document itself at level 0. */
    private var topFile: FileDaoBean? = null
    /**
     * The page paths the grid shows: first those from the intent, then the stored record's list
     * once the query answers.
     */
    private var pages: MutableList<String> = mutableListOf()
    /**
     * Decides both which adapter the grid uses and which pages the actions work on.
     */
    private var isChoose = false
    private val photoAdapter by lazy { QSMPhotoComplateAdapter(this) }
    private val chooseAdapter by lazy { QSMPhotoComplateChooseAdapter(this) }

    override fun initVM(): QSMCameraViewModel {
        return getViewModel(QSMCameraViewModel::class, null, null)
    }

    override fun setLayoutId(): Int = R.layout.dd_activity_scan_complate

    override fun startObserve() {
        mViewModel.fileBean.observe(this, Observer<FileDaoBean> { top ->
            topFile = top
            // When no record matches, the pages from the intent stay as they are.
            val record = top?.let { findRecord(it) } ?: return@Observer
            if (!record.images.isNullOrEmpty()) {
                // Replaces the intent's paths with the stored list; an empty images field keeps
                // the intent's paths.
                pages = Gson().fromJson<List<String>>(record.images, StringListTypeToken().type).toMutableList()
                showPages()
            }
        })
    }

    /** The view model swaps in a fresh status per call, so each call is observed after it is made. */
    private fun observeStatus() {
        mViewModel.status.observe(this, Observer<String> {
            // Set on every status, whichever action it came from.
            MmkvUtil.set("isrefresh", true)
            if (it == "complate_delete") {
                finish()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        id = intent.getIntExtra("id", 0)
        photos = intent.getParcelableExtra("photos")
        // Shown before the query answers; the list is empty when the intent carries no photo.
        pages = photos?.paths?.toMutableList() ?: mutableListOf()
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        findViewById<RecyclerView>(R.id.rv_photo).layoutManager = GridLayoutManager(this, 2)
        // In choose mode, a tap on an item's child passes that position to updateItems.
        chooseAdapter.setOnItemChildClickListener { _, _, position -> chooseAdapter.updateItems(position) }
        showPages()
        findViewById<TextView>(R.id.tv_choose).setOnClickListener {
            // Switching mode swaps the grid's adapter through showPages.
            isChoose = !isChoose
            (it as TextView).text = if (isChoose) "取消" else "选择"
            showPages()
        }
        RxUtils.doubleClick(findViewById(R.id.tv_share), object : RxUtils.OnEvent {
            override fun onEventClick() {
                showShareDialog()
            }
        })
        findViewById<View>(R.id.tv_export_text).run {
            // Export is offered only when qrtext is non-empty.
            visibility = if (photos?.qrtext.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                TextDCDialogDD(this@QSMScanComplateActivity, id.toLong(), photos?.qrtext).apply {
                    setOnSelectButtonListener(object : TextDCDialogDD.OnSelectButtonListener {
                        override fun sure(path: String) {
                            // An empty path means nothing was written, so neither the toast nor
                            // the share follows.
                            if (path.isNotEmpty()) {
                                ToastUtils.showShort("导出成功!")
                                QSMShareFileScan.openPdfByApp(this@QSMScanComplateActivity, File(path))
                            }
                        }
                    })
                }.show()
            }
        }
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            DeleteHistoryDialogDD(this).apply {
                setOnSelectButtonListener(object : DeleteHistoryDialogDD.OnSelectButtonListener {
                    override fun sure() {
                        delete()
                    }
                })
            }.show()
        }
    }

    override fun initData() {
        // The answer arrives through fileBean, which startObserve observes.
        mViewModel.queryFile(id)
    }

    private fun showPages() {
        val list = findViewById<RecyclerView>(R.id.rv_photo)
        if (isChoose) {
            // New beans are built on each switch, so marks set on the beans of an earlier choose
            // session are not kept.
            chooseAdapter.setList(pages.map { PhotoAlbumBean().apply { path = it } })
            list.adapter = chooseAdapter
        } else {
            photoAdapter.setList(pages)
            list.adapter = photoAdapter
        }
    }

    /** The pages an action works on: the chosen ones while choosing, else all. */
    private fun chosenPages(): List<String> =
        if (isChoose) chooseAdapter.data.filter { it.isChoose }.mapNotNull { it.path } else pages

    private fun showShareDialog() {
        ShareDialogDD(this, photos?.title ?: "").apply {
            setOnSelectSaveListener(object : ShareDialogDD.OnSelectSaveListener {
                override fun save(action: Int, title: String) {
                    // Action 0 saves a PDF, 1 saves to the album, 2 shares the files and 3 renames
                    // to the title typed in the dialog.
                    when (action) {
                        0 -> savePdf()
                        1 -> checkAndSaveAlbum()
                        // With nothing chosen the list is empty, and openFileByApp returns without
                        // opening a chooser.
                        2 -> QSMShareFileScan.openFileByApp(this@QSMScanComplateActivity, chosenPages().map { File(it) })
                        3 -> rename(title)
                    }
                }
            })
        }.showDialog(supportFragmentManager)
    }

    private fun exportDir(): File = File(QSMFileUtils.getRootPath(), getString(R.string.app_name))

    private fun savePdf() {
        // A new timestamped path is used each time, because imageToPDF adds a page to whatever it
        // already wrote for a given path.
        val file = File(exportDir(), "${System.currentTimeMillis()}.pdf")
        // One call per page builds the file up. With three chosen pages, the file is written three
        // times and ends with the three pages in order.
        for (page in chosenPages()) {
            QSMShareFileScan.imageToPDF(page, file.absolutePath)
        }
        // If there are no pages, or none that decode, no file is written and no toast is shown.
        if (file.exists()) {
            ToastUtils.showShort("保存成功")
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndSaveAlbum() {
        // all reduces the per-permission results to one boolean, true only when both permissions
        // are granted.
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .all { it.granted }
            .subscribe { granted ->
                if (granted) QSMScanSaveActivity.saveAlbum(this, chosenPages()) {} else ToastUtils.showShort("请开启存储权限")
            }
    }

    private fun rename(title: String) {
        // Before the query has answered there is no row, so nothing changes, not even the title on
        // screen.
        val top = topFile ?: return
        photos!!.title = title
        findViewById<TextView>(R.id.tv_title).text = title
        // A level-0 document is the row itself; deeper documents live as JSON inside it.
        if (photos!!.level == 0) {
            top.title = title
            top.updateTime = System.currentTimeMillis()
            mViewModel.updateFile(top, "complate_rename")
            observeStatus()
        } else {
            // The lambda receives the list that holds the document and the document's index in it.
            editNested(top, "complate_rename") { list, i ->
                list[i].title = title
                list[i].updateTime = System.currentTimeMillis()
            }
        }
    }

    private fun delete() {
        val top = topFile ?: return
        if (photos!!.level == 0) {
            // Removes the whole row; observeStatus then closes the screen once the status equals
            // complate_delete.
            mViewModel.deleteFile(top, "complate_delete")
            observeStatus()
        } else {
            // Removes the nested record and stores the top row under the same tag, so the same
            // status check applies.
            editNested(top, "complate_delete") { list, i -> list.removeAt(i) }
        }
    }

    /**
     * Null or empty JSON gives an empty list. Each call parses the JSON afresh, so changes to the
     * result reach the row only once they are serialised back.
     */
    private fun children(folder: FileDaoBean): MutableList<FileDaoBean> =
        if (folder.fileDaoBeans.isNullOrEmpty()) mutableListOf()
        else Gson().fromJson<List<FileDaoBean>>(folder.fileDaoBeans, FileDaoListTypeToken().type).toMutableList()

    /** A document inside folders is told apart by its creatTime, as the documents list does. */
    private fun findRecord(top: FileDaoBean): FileDaoBean? {
        // Without a creatTime, the top row itself is used.
        val creatTime = photos?.creatTime ?: return top
        // Level 1 searches the row's direct children; any higher level searches the children of
        // the row's sub-folders.
        return when (photos!!.level) {
            0 -> top
            1 -> children(top).find { it.creatTime == creatTime }
            else -> children(top).filter { it.isFolder }.flatMap { children(it) }.find { it.creatTime == creatTime }
        }
    }

    /**
     * Changes the document inside its top-level row's JSON (directly at level 1, inside a
     * sub-folder at level 2) and stores that row.
     */
    private fun editNested(top: FileDaoBean, tag: String, change: (MutableList<FileDaoBean>, Int) -> Unit) {
        val gson = Gson()
        val creatTime = photos!!.creatTime
        val list = children(top)
        if (photos!!.level == 1) {
            // A missing record stops here, before anything is stored.
            val i = list.indexOfFirst { it.creatTime == creatTime }
            if (i < 0) return
            change(list, i)
        } else {
            // Finds the first sub-folder that holds a child with this creatTime; if there is none,
            // nothing is stored.
            val folder = list.filter { it.isFolder }.find { f -> children(f).any { it.creatTime == creatTime } } ?: return
            val inner = children(folder)
            change(inner, inner.indexOfFirst { it.creatTime == creatTime })
            // Written back into the folder object before list is serialised, since that folder is
            // an element of list and so carries the change up.
            folder.fileDaoBeans = gson.toJson(inner)
        }
        // At level 1 the change was made on list directly, so this one serialisation covers both
        // levels.
        top.fileDaoBeans = gson.toJson(list)
        mViewModel.updateFile(top, tag)
        observeStatus()
    }
}
