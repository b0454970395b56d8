/*
 * Builds QSMScanSaveActivity with a Photo of two page images, presses its buttons, and checks the
 * CameraRepositor database, the export directory, the intents it starts and the dialogs it shows.
 * Some tests then open QSMScanComplateActivity with the intent that the save screen started.
 * complete presses save, waits for the save screen to finish and returns that intent. The helpers
 * stored, children and images decode records whose child lists and image paths are held as JSON
 * strings. clearFileProviderCache runs before each test and stopKoin after it.
 */
package com.wx.scan.light

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.FileButtomDialogDD
import com.wx.scan.light.repository.CameraRepositor
import com.wx.scan.light.ui.home.QSMScanComplateActivity
import com.wx.scan.light.ui.home.QSMScanSaveActivity
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMFileUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The save screen as the camera starts it (extras `photos` and `contentType`), and the result
 * screen it opens.
 */
@RunWith(RobolectricTestRunner::class)
class SaveResultTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Looked up in the current Koin context each time it is used, so it always belongs to this
     * test's application.
     */
    private val repository get() = KoinContextHandler.get().get<CameraRepositor>()
    /**
     * Both PNGs are copied from the module's resources into filesDir when the test instance is
     * built; copyTo with true overwrites a copy that is already there.
     */
    private val pages = listOf("iv_dc", "rb_choose_pop1").map { name ->
        File(app.filesDir, "$name.png").also { File("src/main/res/mipmap-xxhdpi/$name.png").copyTo(it, true) }
    }
    /**
     * The nanoTime suffix keeps the title unique, so stored(title) finds only the record saved in
     * this test.
     */
    private val photos = Photo(pages.map { it.path }.toMutableList(), "文档扫描", "文档扫描" + System.nanoTime(), "", 0, 0L)

    @Before
    fun setUp() = clearFileProviderCache()

    @After
    fun tearDown() = stopKoin()

    /**
     * setup() takes the activity through create, start and resume, with contentType 0 in the
     * intent.
     */
    private fun startSave(): QSMScanSaveActivity = Robolectric.buildActivity(
        QSMScanSaveActivity::class.java,
        Intent(app, QSMScanSaveActivity::class.java).putExtra("photos", photos).putExtra("contentType", 0)
    ).setup().get()

    /**
     * Idles the main looper and sleeps 10 ms until the condition holds or 20 s pass; the final
     * assert turns a timeout into an assertion failure.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<TextView>(id).performClick()
        // Runs the work that the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null when no record has the title; the !! assumes that getFileList gives back a
     * list.
     */
    private fun stored(title: String): FileDaoBean? = runBlocking { repository.getFileList() }!!.find { it.title == title }

    private fun children(bean: FileDaoBean): List<FileDaoBean> =
        Gson().fromJson(bean.fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type)

    private fun images(bean: FileDaoBean): List<String> =
        Gson().fromJson(bean.images, object : TypeToken<List<String>>() {}.type)

    /**
     * The app-name folder under the root path, where the gallery copies and shared exports are
     * written.
     */
    private fun exportDir() = File(QSMFileUtils.getRootPath(), app.getString(R.string.app_name))

    /** Completes the save and returns the intent of the screen it opened. */
    private fun complete(activity: QSMScanSaveActivity): Intent {
        click(activity, R.id.tv_complate)
        // The save runs asynchronously and the screen finishes once it is done, so waiting for
        // that guarantees the record and the next intent both exist.
        await { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun savingTwoPagesInsertsOneRecordAndOpensTheResultScreen() {
        val next = complete(startSave())
        val record = stored(photos.title)!!
        // The stored image list keeps the pages in their original order.
        assertEquals(pages.map { it.path }, images(record))
        assertEquals(0, record.level)
        assertEquals(QSMScanComplateActivity::class.java.name, next.component!!.className)
        // The result screen is given the new record's database id as the "id" extra.
        assertEquals(record.id, next.getIntExtra("id", -1))
        assertTrue(MmkvUtil.getBooleanNew("isrefresh"))
    }

    /** Picks the save target in the folder dialog: the folders named in order, then confirm. */
    private fun chooseFolder(activity: QSMScanSaveActivity, vararg names: String) {
        click(activity, R.id.tv_save_index)
        val dialog = activity.supportFragmentManager.findFragmentByTag("fileButtomDialog") as FileButtomDialogDD
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_folder)
        for (name in names) {
            // Waits until the dialog's list has both adapter items and laid-out children, since
            // rows are found among the children.
            await { list.adapter!!.itemCount > 0 && list.childCount > 0 }
            // Rows are plain TextViews matched by their text; first() throws if the name is not
            // among the visible rows.
            val row = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name }
            row.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        dialog.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The save target label shows the last folder that was picked.
        assertEquals(names.last(), activity.findViewById<TextView>(R.id.tv_save_index).text.toString())
    }

    @Test
    fun savingIntoAFolderAndASubFolderUpdatesTheTopFoldersJson() {
        val top = "合同" + System.nanoTime()
        // Level 1 marks a folder that sits inside a top-level folder.
        val sub = FileDaoBean().apply { title = "子目录"; isFolder = true; level = 1; creatTime = 7L }
        runBlocking {
            repository.insertFile(FileDaoBean().apply {
                // Nesting is kept as JSON inside the parent record, so the sub folder gets no row
                // of its own.
                title = top; isFolder = true; creatTime = 5L; fileDaoBeans = Gson().toJson(listOf(sub))
            })
        }

        complete(startSave().also { chooseFolder(it, top) })
        val inFolder = children(stored(top)!!)
        // The new document is appended after the folder's existing child.
        assertEquals(listOf("子目录", photos.title), inFolder.map { it.title })
        assertEquals(pages.map { it.path }, images(inFolder[1]))

        // The same Photo object is put into the next intent, so the second save carries the new
        // title.
        photos.title = "第二份"
        // the sub folder is picked twice: the second pick replaces the first
        complete(startSave().also { chooseFolder(it, top, "子目录"); chooseFolder(it, top, "子目录") })
        val afterSub = children(stored(top)!!)
        // Still two children, because the second document went into the sub folder rather than
        // into the top folder.
        assertEquals(2, afterSub.size)
        val inSub = children(afterSub.first { it.isFolder })
        assertEquals(listOf("第二份"), inSub.map { it.title })
        // One level below the sub folder's level of 1.
        assertEquals(2, inSub[0].level)
    }

    @Test
    fun renameRefusesAnEmptyTitleAndCutsALongOne() {
        val activity = startSave()
        click(activity, R.id.tv_title)
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.tv_content)
        // Whitespace alone is refused like an empty title and leaves the current title as it is.
        input.setText("  ")
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(photos.title, activity.findViewById<TextView>(R.id.tv_title).text.toString())

        input.setText("一".repeat(30))
        // Advances the main looper 600 ms so delayed work from the text change runs before
        // confirming; the title is then cut to 25 characters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("一".repeat(25), activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun savingToTheGalleryCopiesEveryPage() {
        shadowOf(app as Application).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val activity = startSave()
        click(activity, R.id.tv_save_album)
        val saved = exportDir().listFiles()!!
        // The same count as pages, so exactly one file is written for each page.
        assertEquals(pages.size, saved.size)
        for (page in pages) {
            // Pages are matched by content, byte for byte, since the exported file names are not
            // checked.
            assertTrue(saved.any { it.readBytes().contentEquals(page.readBytes()) })
        }
        // Every exported file has to be passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(saved.map { it.absolutePath }))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharingAsPdfWritesBothPagesAndOpensAChooser() {
        val activity = startSave()
        click(activity, R.id.tv_share_pdf)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        // The last path segment of the FileProvider address, taken after its final '/', is the
        // file name inside exportDir.
        val name = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!.substringAfterLast('/')
        // ISO_8859_1 maps each byte to one char, so binary stream data cannot break the text
        // search.
        val pdf = String(File(exportDir(), name).readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // "/Count 2" is the page-tree count; the trailing space in the next pattern counts page
        // objects but not the "/Pages" node.
        assertTrue(pdf.contains("/Count 2"))
        assertEquals(2, Regex("/Type /Page ").findAll(pdf).count())
    }

    @Test
    fun theShareDialogIsBackAfterTheResultScreenIsRecreated() {
        val screen = Robolectric.buildActivity(QSMScanComplateActivity::class.java, complete(startSave())).setup()
        click(screen.get(), R.id.tv_share)
        // Destroys and rebuilds the activity; the fragment manager restores the dialog fragment
        // under its tag.
        screen.recreate()
        assertNotNull(screen.get().supportFragmentManager.findFragmentByTag("ShareDialogDD"))
    }

    @Test
    fun exportingTheTextWritesThePickedFormat() {
        // The newline and the braces are characters that RTF treats specially, so the doc export
        // has to handle them.
        photos.qrtext = "第一行\n{二}"
        val result = Robolectric.buildActivity(QSMScanComplateActivity::class.java, complete(startSave())).setup().get()
        // Each pass picks one format row and expects its MIME type and the first bytes of its
        // file.
        for ((row, type, head) in listOf(Triple(R.id.rl_pdf, "application/pdf", "%PDF"), Triple(R.id.rl_doc, "application/msword", "{\\rtf1"))) {
            click(result, R.id.tv_export_text)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(row).performClick()
            dialog.findViewById<View>(R.id.tv_sure).performClick()
            val send = shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(type, send.type)
            // Opening the stream through the content resolver shows that the shared FileProvider
            // address resolves to a real file.
            val file = app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!
            assertTrue(String(file.use { it.readBytes() }, Charsets.ISO_8859_1).startsWith(head))
        }
    }

    @Test
    fun theResultScreenRenamesAndDeletesTheRecord() {
        val next = complete(startSave())
        val id = next.getIntExtra("id", -1)
        val result = Robolectric.buildActivity(QSMScanComplateActivity::class.java, next).setup().get()
        await { result.findViewById<RecyclerView>(R.id.rv_photo).adapter!!.itemCount == 2 }

        click(result, R.id.tv_share)
        val share = result.supportFragmentManager.findFragmentByTag("ShareDialogDD")!!
        // The title in the share dialog opens the rename dialog.
        share.requireView().findViewById<TextView>(R.id.tv_title).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.tv_content).setText("发票")
        rename.findViewById<TextView>(R.id.tv_confirm).performClick()
        // The rename is saved asynchronously, so the test waits for the database to show it.
        await { runBlocking { repository.queryFile(id) }?.title == "发票" }
        assertEquals("发票", result.findViewById<TextView>(R.id.tv_title).text.toString())

        click(result, R.id.tv_delete)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        await { result.isFinishing }
        // After the confirmed delete the record can no longer be found by its id.
        assertNull(runBlocking { repository.queryFile(id) })
    }
}

/**
 * FileProvider keeps each authority's roots in a static cache, so a later test would look for its
 * files in the first test's data directory: the tests that share files drop it first.
 */
internal fun clearFileProviderCache() = FileProvider::class.java.getDeclaredField("sCache").run {
    isAccessible = true
    // Locks on the cache map itself, as FileProvider does while filling it, and clears every
    // authority's entry.
    synchronized(get(null)) { (get(null) as MutableMap<*, *>).clear() }
}
