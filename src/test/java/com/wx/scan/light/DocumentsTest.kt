/*
 * Hosts MineDocumentFragment in a plain AppCompatActivity and checks the list, folders,
 * multi-select delete and share, rename, sorting and search. setUp empties the database through
 * the CameraRepositor taken from Koin. Each test fills it with saveThroughApp, which uses the real
 * save screen, or save, which inserts directly, then calls startTab with the row count it expects.
 * Rows are reached through row, which lays the list out at a fixed size, and dialogs through the
 * fragment's dialog fields. awaitMain pumps the main looper until Room's work shows and fails the
 * test after 5 s.
 */
package com.wx.scan.light

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.wx.scan.light.adapter.QSMMineDocumentAdapter
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.repository.CameraRepositor
import com.wx.scan.light.ui.home.QSMScanComplateActivity
import com.wx.scan.light.ui.home.QSMScanSaveActivity
import com.wx.scan.light.ui.mine.KJSearchActivity
import com.wx.scan.light.ui.mine.MineDocumentFragment
import com.wx.scan.light.ui.mine.PreviewPhotoActivity
import com.wx.scan.light.util.MmkvUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The documents tab (hosted as the main window will host it) and the search screen it opens, on
 * documents saved through the save screen or stored through the app's repository as it does.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    private lateinit var repository: CameraRepositor
    /**
     * Set by startTab together with fragment, so every view helper depends on startTab having run
     * first.
     */
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var fragment: MineDocumentFragment

    @Before
    fun setUp() {
        clearFileProviderCache()
        // Takes the repository from the Koin context the application started.
        repository = KoinContextHandler.get().get()
        // Deletes every stored row so each test starts from an empty list.
        runBlocking { repository.getFileList()?.forEach { repository.deleteFile(it) } }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun listShowsNewestFirstAndOpensDocuments() {
        // Saved in the order 译文, 合同, 发票; the list shows the newest first.
        saveThroughApp("译文", 4)
        saveThroughApp("合同")
        saveThroughApp("发票")
        startTab(3)
        assertEquals(listOf("发票", "合同", "译文"), titles())

        // A type 0 document opens QSMScanComplateActivity with its row id and its photos.
        row(0).performClick()
        val opened = shadowOf(host.get()).nextStartedActivity
        assertEquals(QSMScanComplateActivity::class.java.name, opened.component!!.className)
        assertEquals(stored().single { it.title == "发票" }.id, opened.getIntExtra("id", 0))
        assertEquals("发票", opened.getParcelableExtra<Photo>("photos")!!.title)

        // Row 2 is 译文, saved with type 4, and it opens PreviewPhotoActivity instead.
        row(2).performClick()
        val preview = shadowOf(host.get()).nextStartedActivity
        assertEquals(PreviewPhotoActivity::class.java.name, preview.component!!.className)
        assertEquals("译文", preview.getParcelableExtra<Photo>("photos")!!.title)
        val viewer = Robolectric.buildActivity(PreviewPhotoActivity::class.java, preview).setup().get()
        viewer.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun newFolderTakesADocumentIsRenamedAndDeleted() {
        startTab(0)
        view<View>(R.id.iv_add_fold).performClick()
        // confirmEdit lets the dialog's confirm guard pass before tapping.
        confirmEdit("项目")
        awaitMain { titles() == listOf("项目") }
        val folder = stored().single()
        assertTrue(folder.isFolder)

        // the save screen appends a document saved into the folder to the folder's JSON
        folder.fileDaoBeans = Gson().toJson(listOf(doc("报价单", 3000).apply { level = 1 }))
        // Updating the row alone does not redraw the list. The isrefresh flag and a pause and
        // resume make the fragment reload.
        runBlocking { repository.updateFile(folder) }
        MmkvUtil.set("isrefresh", true)
        host.pause().resume()
        awaitMain { adapter().data.firstOrNull()?.fileDaoBeans != null }
        // Tapping a folder row enters it and lists its children from fileDaoBeans.
        row(0).performClick()
        settle()
        assertEquals(listOf("报价单"), titles())
        // tv_back_level goes back to the top level.
        view<TextView>(R.id.tv_back_level).performClick()

        // iv_fold_more opens moreFoldDialog, which offers rename and delete for the folder.
        row(0).findViewById<View>(R.id.iv_fold_more).performClick()
        fragment.moreFoldDialog!!.requireView().findViewById<TextView>(R.id.tv_rename).performClick()
        confirmEdit("项目二")
        awaitMain { stored().single().title == "项目二" }

        row(0).findViewById<View>(R.id.iv_fold_more).performClick()
        fragment.moreFoldDialog!!.requireView().findViewById<TextView>(R.id.tv_delete).performClick()
        // Deleting needs a second confirmation in commonTipDialog.
        fragment.commonTipDialog!!.findViewById<TextView>(R.id.tv_confirm).performClick()
        awaitMain { stored().isEmpty() && titles().isEmpty() }
    }

    @Test
    fun chosenFilesAreDeletedAtTheTopAndInsideAFolder() {
        save(doc("一", 1000))
        save(doc("二", 2000))
        save(doc("三", 3000))
        // Children at level 1 with creatTime 100, 101 and 102.
        val children = listOf("甲", "乙", "丙").mapIndexed { i, t -> doc(t, 100L + i).apply { level = 1 } }
        save(FileDaoBean().apply {
            title = "归档"; isFolder = true; creatTime = 4000; fileDaoBeans = Gson().toJson(children)
        })
        startTab(4)
        // Sorted by creatTime, newest first: 归档 at 4000, then 3000, 2000 and 1000.
        assertEquals(listOf("归档", "三", "二", "一"), titles())

        // choose taps a row's tv_item_menu; rows 1 and 3 here are 三 and 一.
        choose(1)
        choose(3)
        // the mark's own tap chooses 二 and a second tap unchooses it
        repeat(2) { row(2).findViewById<View>(R.id.iv_check).performClick() }
        // The bottom action bar shows while files are chosen.
        assertEquals(View.VISIBLE, view<LinearLayout>(R.id.ly_buttom_action).visibility)
        deleteChosen()
        // Both lists are sorted, so the order getFileList returns does not matter.
        awaitMain { stored().map { it.title }.sorted() == listOf("二", "归档").sorted() }
        assertEquals(listOf("归档", "二"), titles())

        row(0).performClick()
        settle()
        assertEquals(3, titles().size)
        // Positions are looked up by title because the children's order inside the folder is not
        // asserted.
        choose(titles().indexOf("甲"))
        choose(titles().indexOf("丙"))
        deleteChosen()
        // A delete inside a folder rewrites the folder's JSON, leaving only 乙.
        awaitMain { childTitles(stored().first { it.isFolder }) == listOf("乙") }
        assertEquals(listOf("乙"), titles())
    }

    @Test
    fun selectAllSharesEveryPageOfTheChosenFiles() {
        save(doc("一", 1000))
        save(doc("二", 2000))
        startTab(2)
        choose(0)
        // Select all chooses both documents, and rename is hidden while both are chosen.
        view<TextView>(R.id.tv_all_selector).performClick()
        assertEquals(View.GONE, view<TextView>(R.id.tv_rename).visibility)
        view<TextView>(R.id.tv_share).performClick()
        val chooser = shadowOf(host.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // One stream per page: two one-page documents give two URIs.
        assertEquals(2, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        // Sharing ends selection mode, hiding the action bar.
        assertEquals(View.GONE, view<LinearLayout>(R.id.ly_buttom_action).visibility)
    }

    @Test
    fun renameRefusesAnEmptyTitle() {
        val id = save(doc("草稿", 1000))
        startTab(1)
        choose(0)
        view<TextView>(R.id.tv_rename).performClick()
        val dialog = fragment.editContentDialog!!
        // A title of only spaces is refused like an empty one, and the dialog stays open.
        dialog.findViewById<EditText>(R.id.tv_content).setText("  ")
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        settle()
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("草稿", stored().single().title)

        confirmEdit("定稿")
        awaitMain { stored().single().title == "定稿" }
        // Renaming updates the same row, so its id is unchanged.
        assertEquals(id, stored().single().id)
        assertEquals(listOf("定稿"), titles())
    }

    @Test
    fun sortByNameAndByUpdateTime() {
        // creatTime and updateTime are set in different orders, so each sort gives a different
        // list.
        save(doc("苹果", 1000).apply { updateTime = 30 })
        save(doc("香蕉", 3000).apply { updateTime = 10 })
        save(doc("橙子", 2000).apply { updateTime = 20 })
        startTab(3)
        // The default order is creatTime, newest first: 3000, 2000, 1000.
        assertEquals(listOf("香蕉", "橙子", "苹果"), titles())
        sortBy(R.id.rb_sort_a)
        assertEquals(listOf("橙子", "苹果", "香蕉"), titles())
        sortBy(R.id.rb_sort_z)
        assertEquals(listOf("香蕉", "苹果", "橙子"), titles())
        sortBy(R.id.rv_sort_update)
        // By update time the newest update comes first: 30, 20, 10.
        assertEquals(listOf("苹果", "橙子", "香蕉"), titles())
    }

    @Test
    fun searchFindsATitleInsideASubFolderAndNothingForAnUnknownWord() {
        // Two folder levels: 工作 at level 0 holds 季度 at level 1, which holds 季度报告 at level 2.
        val inner = FileDaoBean().apply {
            title = "季度"; isFolder = true; level = 1; creatTime = 200
            fileDaoBeans = Gson().toJson(listOf(doc("季度报告", 300).apply { level = 2 }))
        }
        save(FileDaoBean().apply {
            title = "工作"; isFolder = true; creatTime = 100; fileDaoBeans = Gson().toJson(listOf(inner))
        })
        save(doc("周报", 400))
        // Only the top level is listed: the folder 工作 and 周报.
        startTab(2)

        view<View>(R.id.iv_search).performClick()
        val box = view<EditText>(R.id.et_search_content)
        box.setText("报告")
        // IME_ACTION_SEARCH acts as the keyboard's search key. The fragment does not filter; it
        // starts KJSearchActivity with the keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val started = shadowOf(host.get()).nextStartedActivity
        assertEquals(KJSearchActivity::class.java.name, started.component!!.className)
        assertEquals("报告", started.getStringExtra("keyword"))

        val search = Robolectric.buildActivity(KJSearchActivity::class.java, started).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        // Search looks inside nested folder JSON, and 周报 does not contain 报告.
        awaitMain { searchTitles(list) == listOf("季度报告") }

        val searchBox = search.findViewById<EditText>(R.id.et_search_content)
        searchBox.setText("不存在的词")
        // Searching again from the search screen updates the same list in place.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitMain { searchTitles(list).isEmpty() }
    }

    /**
     * Builds an unsaved row with one generated page; type defaults to 0.
     */
    private fun doc(name: String, time: Long, type: Int = 0) = FileDaoBean().apply {
        title = name
        creatTime = time
        this.type = type
        cardType = ""
        images = Gson().toJson(listOf(picture(name)))
    }

    private fun picture(name: String): String {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "$name.png")
        // Writes a 4x4 PNG into filesDir named after the title. Reusing a title overwrites the
        // file.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Saves one page as a document through the save screen, as the camera hands it over. */
    private fun saveThroughApp(name: String, type: Int = 0) {
        // The title goes in the Photo, and contentType selects the document type the save screen
        // stores.
        val photos = Photo(listOf(picture(name)), "", name, "", 0, 0L)
        val intent = Intent().putExtra("photos", photos).putExtra("contentType", type)
        val screen = Robolectric.buildActivity(QSMScanSaveActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.tv_complate).performClick()
        awaitMain { stored().any { it.title == name } }
        // The 5 ms pause keeps consecutive saves from sharing a time, which the newest-first order
        // relies on.
        Thread.sleep(5)
    }

    /**
     * Returns the new row id from the insert, as an Int.
     */
    private fun save(bean: FileDaoBean): Int = runBlocking { repository.insertFile(bean).toInt() }

    private fun stored(): List<FileDaoBean> = runBlocking { repository.getFileList().orEmpty() }

    /**
     * Decodes a folder's child JSON and keeps only the titles.
     */
    private fun childTitles(folder: FileDaoBean): List<String> =
        Gson().fromJson(folder.fileDaoBeans, Array<FileDaoBean>::class.java).map { it.title }

    /**
     * Builds a new host and fragment on each call and waits until the adapter holds rows entries.
     */
    private fun startTab(rows: Int) {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        fragment = MineDocumentFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        awaitMain { titles().size == rows }
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    private fun adapter() = view<RecyclerView>(R.id.rv_document).adapter as QSMMineDocumentAdapter

    private fun titles(): List<String> = adapter().data.map { it.title }

    private fun searchTitles(list: RecyclerView) = (list.adapter as QSMMineDocumentAdapter).data.map { it.title }

    private fun row(position: Int): View {
        settle()
        val list = view<RecyclerView>(R.id.rv_document)
        // Measures and lays the list out at exactly 1080x2400 so view holders exist for the
        // visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun choose(position: Int) = row(position).findViewById<View>(R.id.tv_item_menu).performClick()

    /**
     * Taps delete in the bottom bar, then confirms in commonTipDialog.
     */
    private fun deleteChosen() {
        view<TextView>(R.id.tv_delete).performClick()
        fragment.commonTipDialog!!.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    /** Types into the shared input dialog and confirms, past the confirm button's 500 ms guard. */
    private fun confirmEdit(text: String) {
        settle()
        val dialog = fragment.editContentDialog!!
        dialog.findViewById<EditText>(R.id.tv_content).setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    private fun sortBy(option: Int) {
        // Lets 600 ms pass first, because sortBy is called several times in a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view<View>(R.id.iv_sort).performClick()
        fragment.sortDialog!!.requireView().findViewById<RadioButton>(option).performClick()
        settle()
    }

    /**
     * 50 ms of looper time lets posted UI work run without waiting on Room.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper until the condition holds: Room answers on its own threads. */
    private fun awaitMain(condition: () -> Boolean) {
        // Uses a 5 s wall-clock limit, and unlike the cloud test's version it fails with condition
        // not reached when the limit is hit.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not reached", condition())
    }
}
